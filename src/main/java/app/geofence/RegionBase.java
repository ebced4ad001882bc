package app.geofence;

import android.annotation.SuppressLint;

/**
 * The base class for regions of interest.
 */
@SuppressLint("UnknownNullness")
public abstract class RegionBase {
}
