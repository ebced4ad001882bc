package app.geofence;

/**
 * An exception carrying a Google Play services error code.
 */
public final class GeofenceException extends IllegalStateException {

    public final int errorCode;

    /**
     * Carries the error code so LocationManagerState.report can pass it on.
     */
    public GeofenceException(int errorCode, String message) {
        super(message);

        this.errorCode = errorCode;
    }

}
