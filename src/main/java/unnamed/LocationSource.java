/*
 * Holds a Context, a LocationManager and a LocationState that records whether GPS is enabled and
 * the last fix time, plus a static instance slot.
 */
package unnamed;

import android.content.Context;
import android.location.LocationManager;

public final class LocationSource {

    public static LocationSource instance;

    public final Context context;

    public final LocationManager locationManager;

    /**
     * Created with the object, so it is never null.
     */
    public final LocationState state = new LocationState();

    public LocationSource(final Context context,
                          final LocationManager locationManager) {

        this.context = context;
        this.locationManager = locationManager;
    }

    public static final class LocationState {

        public boolean gpsEnabled;

        public long lastFixTime;
    }

}
