/*
 * Empty marker interface that declares no methods, used to tag types.
 */
package app.message;

public interface MessageMarker {}
