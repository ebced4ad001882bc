// Stand-in for the SDK component framework's internal message (the SDK core that sends these
// between components is not part of this app).
package app.mobile.sdk.message;

/**
 * A message the SDK core dispatches to its components.
 */
public class MessageEvent {
}
