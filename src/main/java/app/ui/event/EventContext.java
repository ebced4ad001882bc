package app.ui.event;

/**
 * Context handed to the stores with every read and write of a message record. The SQLite stores
 * need nothing from it.
 */
public class EventContext {
}
