/*
 * Holds the device's latest location and address, set from outside, and decides whether a location
 * lies inside any restricted circular area. checkInsideRestrictedArea measures haversine distance
 * to each area and returns a LocationRestrictionInfo describing acceptance, bypass and the closest
 * area. The shared LocationRequest asks for high-accuracy updates every five seconds. Other
 * helpers check location providers, settings and Play services availability.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.RestrictedLocation;

import java.util.Collection;

public class LocationUtil {
	private static final String LOG_TAG = LocationUtil.class.getSimpleName();
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 5000;
    /**
     * Mean radius in meters used by calculateDistance.
     */
    private static final int EARTH_RADIUS = 6371000; // Approx Earth radius in meters
    /**
     * Upper bound, in meters, on the margin added to each area's radius.
     */
    private static final int LOCATION_ACCURACY_MIN_TOLERANCE = 20; // Accuracy tolerance
    public static final LocationRequest locationRequest;
    public static LocationSettingsRequest locationSettingsRequest;
    private static String address;
    private static Location currentBestLocation;

    static {
    // Built once at class load and shared; the settings request wraps this same request.
    locationRequest = LocationRequest.create();
    locationRequest.setInterval(UPDATE_INTERVAL);
    locationRequest.setFastestInterval(FASTEST_INTERVAL);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(locationRequest);
    locationSettingsRequest = builder.build();
    }

    /**
     * accepted marks success; isRestricted false means no areas were given and the location was
     * not checked.
     */
    public static class LocationRestrictionInfo {
        boolean accepted;
        boolean isRestricted;
        boolean locationAvailable;
        double closestLat;
        double closestLon;

        double currentLat;
        double currentLon;
        long currentAccuracy;
        boolean bypassable;
        long requiredAccuracy;
        long distance;
        long radius;

        /**
         * Used when areas exist but no location is known: not accepted, with bypass taken from the
         * areas.
         */
        LocationRestrictionInfo(boolean bypassable) {
            this.accepted = false;
            this.bypassable = bypassable;
            this.isRestricted = true;
            this.locationAvailable = false;
        }

        /**
         * Used when no areas are set: accepted, with the location copied when present.
         */
        LocationRestrictionInfo(NCheckLocation currentLocation) {
            this.accepted = true;
            this.isRestricted = false;
            this.locationAvailable = currentLocation != null;
            if (this.locationAvailable) {
                this.currentLat = currentLocation.getLatitude();
                this.currentLon = currentLocation.getLongitude();
                this.currentAccuracy = (long) currentLocation.getAccuracy();
            }
        }

        /**
         * distance and radius belong to the closest area, in meters; requiredAccuracy is the
         * figure worked out by the caller.
         */
        LocationRestrictionInfo(boolean accepted, boolean bypassable, double closestLat, double closestLon,
                                NCheckLocation currentLocation,
                                long requiredAccuracy,
                                long distance,
                                long radius) {
            this.accepted = accepted;
            this.isRestricted = true;
            this.bypassable = bypassable;
            this.closestLat = closestLat;
            this.closestLon = closestLon;
            this.locationAvailable = currentLocation != null;
            this.requiredAccuracy = requiredAccuracy;
            this.distance = distance;
            this.radius = radius;
            if (this.locationAvailable) {
                this.currentLat = currentLocation.getLatitude();
                this.currentLon = currentLocation.getLongitude();
                this.currentAccuracy = (long) currentLocation.getAccuracy();
            }
        }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    public boolean isBypassable() {
        return bypassable;
    }

    public long getDistance() {
        return distance;
    }

    public long getCurrentAccuracy() { return currentAccuracy; }

    public long getRadius() {
        return radius;
    }
}

    /**
     * Parameters come as both latitudes, then both longitudes, not as lat, lon pairs. Points 0.001
     * degrees of latitude apart give about 111 m.
     */
    private static double calculateDistance(double lat1, double lat2, double lon1, double lon2) {
        double dLat = Math.toRadians((lat2-lat1));
        // The result is haversine distance in meters.
        double dLon = Math.toRadians((lon2-lon1));
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon/2) * Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return EARTH_RADIUS * c;
    }

    public static LocationRestrictionInfo checkInsideRestrictedArea(NCheckLocation currentLocation, Collection<RestrictedLocation> restrictedLocations) {
        // check to see if location ISNT restricted
        if (restrictedLocations == null || restrictedLocations.isEmpty())
            return new LocationRestrictionInfo(currentLocation);

        // check location IS available
        if (currentLocation == null)
            return new LocationRestrictionInfo(isBypassAllowed(restrictedLocations));

        // Holds only the current area's result.
        boolean isFar = true;

        RestrictedLocation closest = null;
        // Starting at Long.MAX_VALUE lets the first area with a finite distance set closest.
        long min = Long.MAX_VALUE;

        for (RestrictedLocation rl : restrictedLocations) {
            double distanceToRestrictedLocation = calculateDistance(rl.getLatitude(), currentLocation.getLatitude(), rl.getLongitude(), currentLocation.getLongitude());

            //keep track of minimum distance
            if (min > distanceToRestrictedLocation) {
                // Kept truncated to whole meters; it feeds the reported distance and required
                // accuracy.
                min = (long) distanceToRestrictedLocation;
                closest = rl;
            }

            // Margin is 10% of the radius, capped at 20 m: a 100 m radius gets 10 m, a 500 m
            // radius 20 m.
            int requiredAccuracy = (int) Math.min(LOCATION_ACCURACY_MIN_TOLERANCE, 0.1 * rl.getRadius());
            // Inside means distance below radius plus margin; with radius 100 and margin 10, 105 m
            // is inside and 110 m is not.
            isFar = !(distanceToRestrictedLocation < (rl.getRadius() + requiredAccuracy));

            if (!isFar) {
                // check location HAS accuracy
                // check that the accuracy(imprecision) is within the tolerance
                if (currentLocation.hasAccuracy()) {
                    // The reported imprecision must fit the room left inside the widened circle:
                    // at 105 m from a 100 m area with a 10 m margin it must be under 5 m,
                    // otherwise the next area is tried. A location without accuracy is accepted as
                    // it is.
                    if (!(currentLocation.getAccuracy() < (rl.getRadius() - distanceToRestrictedLocation + requiredAccuracy)))
                        continue;
                }
                // Reports the closest area found so far, not necessarily this one; the required
                // accuracy figure uses the fixed 20 m, so radius 100 and distance 105 give 15.
                return new LocationRestrictionInfo(true, isBypassAllowed(restrictedLocations), closest.getLatitude(), closest.getLongitude(), currentLocation, (long) LOCATION_ACCURACY_MIN_TOLERANCE + closest.getRadius() - min, min, (long) closest.getRadius());
            }
        }
        // Reached when no area accepted the location, whether too far or too imprecise, and
        // reports the closest area overall.
        return new LocationRestrictionInfo(false, isBypassAllowed(restrictedLocations), closest.getLatitude(), closest.getLongitude(), currentLocation, (long) LOCATION_ACCURACY_MIN_TOLERANCE + closest.getRadius() - min, min, (long) closest.getRadius());
    }

    /**
     * Bypass is allowed when any one area allows it.
     */
    private static boolean isBypassAllowed(Collection<RestrictedLocation> restrictedLocations) {
        for (RestrictedLocation rl : restrictedLocations)
            if (rl.isAllowBypass()) return true;
        return false;
    }

	public static void checkLocationProviderAvailability(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Toast toast = null;
			// GPS off takes priority; the network message shows only when GPS is on and network is
			// off, so at most one toast appears.
			if (!gpsEnabled)
                toast = Toast.makeText(context, R.string.location_service_not_enabled, Toast.LENGTH_LONG);
			else if (!networkEnabled)
                toast = Toast.makeText(context, R.string.location_high_accuracy_mode_disabled, Toast.LENGTH_LONG);

            if (toast != null)
                toast.show();
		} catch (Exception e) {
			// Failures such as a missing service are logged and not thrown.
			LoggerUtil.log(LOG_TAG, "checkLocationProviderAvailability  exception :", e);
		}
	}

	public static String getAddress() {
		return address;
	}

	public static Location getCurrentBestLocation() {
        // A fix older than ten seconds by its own timestamp is dropped for good, so later calls
        // return null until setLocation is called again.
        if (currentBestLocation != null && System.currentTimeMillis() - currentBestLocation.getTime() > 10000)
            currentBestLocation = null;
        return currentBestLocation;
	}

	public static boolean isGooglePlayServicesAvailable(Context context) {
		int playStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		return playStatus == ConnectionResult.SUCCESS;
}

	public static boolean isLocationServiceEnabled(Context context) {
		try {
			// A missing setting counts as disabled.
			int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isRestricted(Collection<RestrictedLocation>  restrictedLocations) {
		return restrictedLocations != null && !restrictedLocations.isEmpty();
	}

	public static void setAddress(String address) {
		LocationUtil.address = address;
	}

	/**
	 * Clears the address so it never describes an older fix; it stays null until setAddress is
	 * called again.
	 */
	public static void setLocation(Location currentBestLocation) {
		LocationUtil.currentBestLocation = currentBestLocation;
		LocationUtil.address = null;
	}

}
