/*
 * Immutable circular geofence, holding an id, radius, center and transition bit mask, which
 * GeofenceManager.toPlatformGeofence turns into a Play services Geofence. Equality and hashing
 * cover every field and compare floating values by bit pattern.
 */
package app.geofence;

public final class GeofenceRegion extends RegionBase {

    public final String id;
    public final float radius;
    public final double latitude;
    public final double longitude;
    /**
     * A bit mask of Geofence transition flags; toPlatformGeofence drops any bits other than ENTER,
     * EXIT and DWELL.
     */
    public final int transitionTypes;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GeofenceRegion) {
            GeofenceRegion that = (GeofenceRegion) o;
            // Bitwise float and double comparison makes NaN equal to NaN but 0.0 unequal to -0.0,
            // which matches hashCode.
            return (this.id.equals(that.id))
                    && (Float.floatToIntBits(this.radius) == Float.floatToIntBits(that.radius))
                    && (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude))
                    && (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude))
                    && (this.transitionTypes == that.transitionTypes);
        }
        return false;
    }

    /**
     * A null id throws at once, so equals and hashCode can dereference id without a check.
     */
    public GeofenceRegion(String id, float radius, double latitude, double longitude, int transitionTypes) {
        if (id == null) {
            throw new NullPointerException("Null id");
        }

        this.id = id;
        this.radius = radius;
        this.latitude = latitude;
        this.longitude = longitude;
        this.transitionTypes = transitionTypes;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in declaration order by multiplying by 1000003 and then xoring. Each
        // double first folds its two 32-bit halves, and the compound xor narrows the long back to
        // int.
        int h = 1;
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= Float.floatToIntBits(radius);
        h *= 1000003;
        long    h1, h2;
        h1 = Double.doubleToLongBits(latitude);
        h2 = h1>>>32 ^ h1;
        h ^= h2;
        h *= 1000003;
        h1 = Double.doubleToLongBits(longitude);
        h2 = h1>>>32 ^ h1;
        h ^= h2;
        h *= 1000003;
        h ^= transitionTypes;
        return h;
    }

    @Override
    public String toString() {
        return "GeofenceRegion{"
                + "id=" + id
                + ", radius=" + radius
                + ", latitude=" + latitude
                + ", longitude=" + longitude
                + ", transitionTypes=" + transitionTypes
                + "}";
    }

}
