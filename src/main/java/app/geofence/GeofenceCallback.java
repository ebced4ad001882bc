/*
 * Receives geofence errors as code plus description, and region transitions.
 */
package app.geofence;

public interface GeofenceCallback {

    void onErrorCode(int errorCode, String errorDescription);

    void onRegionEvent(String regionId, int transitionType);

}
