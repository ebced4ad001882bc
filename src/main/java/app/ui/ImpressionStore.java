package app.ui;

/**
 * Store of message impressions. {@link SqlImpressionStore} is the implementation.
 */
public interface ImpressionStore {
}
