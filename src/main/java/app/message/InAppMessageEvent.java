package app.message;

/**
 * An in-app message event handed to a MessageCallback when its message is displayed, clicked or
 * dismissed.
 */
public abstract class InAppMessageEvent {
}
