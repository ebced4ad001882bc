/*
 * ManagerState that keeps no callbacks or regions, because every add and remove method is empty.
 * It captures the SDK config's geofencing and proximity flags, a nullable service-availability
 * flag and an optional exception. report turns them into success and error fields on EventArgs.
 */
package app.geofence;

import app.ui.AppConfig;
import app.ui.Events.EventArgs;
import app.ui.Logger;
import app.mobile.sdk.SdkConfig;

import org.json.JSONObject;

/**
 * Location manager state that performs no operations and only reports availability.
 */
public final class LocationManagerState extends ManagerState {

    public final boolean geofencingEnabled;
    public final boolean proximityEnabled;
    public final Boolean serviceAvailable;
    /**
     * When this is a GeofenceException, report also passes on its errorCode.
     */
    public final Exception exception;

    /**
     * config must be a SdkConfig or the casts throw. A null serviceAvailable counts as
     * unknown and adds no error.
     */
    public LocationManagerState(AppConfig config, Boolean serviceAvailable,
                                boolean gmsLocationDependencyAvailable, Exception exception) {
        geofencingEnabled = ((SdkConfig) config).geofencingEnabled;
        proximityEnabled = ((SdkConfig) config).proximityEnabled;

        this.serviceAvailable = serviceAvailable;
        this.exception = exception;

        final JSONObject report = new JSONObject();
        try {
            report.put("geofencingEnabled", ((SdkConfig) config).geofencingEnabled);
            report.put("proximityEnabled", ((SdkConfig) config).proximityEnabled);
            report.put("serviceAvailable", serviceAvailable);
            report.put("gmsLocationDependencyAvailable", gmsLocationDependencyAvailable);
            if (exception != null) {
                report.put("exceptionMessage", exception.getMessage());
            }
        } catch (Exception ex) {
            Logger.logError("Error creating fake LocationManager state.");
        }
    }

    /**
     * All callback and region methods ignore their arguments, so registered callbacks never
     * receive anything.
     */
    @Override
    public void addGeofenceCallback(GeofenceCallback callback) {

    }

    @Override
    public void removeGeofenceCallback(GeofenceCallback callback) {

    }

    @Override
    public void addLocationCallback(LocationCallback callback) {

    }

    @Override
    public void removeLocationCallback(LocationCallback callback) {

    }

    @Override
    public void addRegions(RegionBase... region) {

    }

    @Override
    public void removeRegions(String... regionIds) {

    }

    @Override
    public void report(EventArgs args) {
        // With both features off, success is false and no error detail is set.
        if (!geofencingEnabled && !proximityEnabled) {
            args.setSuccess(false);
            return;
        }

        // Otherwise success is true even when an error is attached. An exception takes precedence
        // over everything else, e.g. serviceAvailable false plus a GeofenceException reports that
        // exception's message and code, not the manifest message.
        args.setSuccess(true);
        if (exception != null) {
            args.setErrorMessage(exception.getMessage());
            if (exception instanceof GeofenceException) {
                args.setErrorCode(((GeofenceException) exception).errorCode);
            }
        } else if (serviceAvailable != null && !serviceAvailable) {
            args.setErrorMessage("RECEIVER_NOT_DECLARED_IN_MANIFEST");
        }

    }

}
