package com.ixtabex.poi.android.activities.poilist;

/**
 * Immutable distance and starting bearing for one POI relative to the user.
 */
public final class PoiLocationExtraInfo {

    private static final String FORMAT_KM = "%.0f km";
    private static final String FORMAT_M = "%.0f m";
    private static final String FORMAT_1_M = "1 m";
    private static final String FORMAT_TH_KM = "9999+km";
    private final double distance;
    private final double startBearing;

    public PoiLocationExtraInfo(double dist, double bear) {
        distance = dist;
        startBearing = bear;
    }

    /**
     * Buckets by absolute value but prints the signed value. For example, 0.4 gives "1 m", 532.7
     * gives "533 m", 12345 gives "12 km", and anything above 9,999,000 gives "9999+km".
     */
    private String format(double distance) {
        double absMeters = Math.abs(distance);
        if (absMeters < 1) {
            return FORMAT_1_M;
        } else if (absMeters < 1e3) {
            return String.format(FORMAT_M, distance);
        }
        else if (absMeters > 9.999E6) {
            return FORMAT_TH_KM;
        } else {
            return String.format(FORMAT_KM, distance/1e3);
        }
    }

    public int getDirectionImg() {
        return DirectionUtils.getAngleRadDirectionImg(startBearing);
    }

    /**
     * The POI's bearing relative to the given one, turned clockwise into 0 to 2π: a POI at 0.5
     * seen on a bearing of 2.0 is at 2π - 1.5, on the left, and at 1.5 the other way round.
     */
    public int getDirectionImg(double bearing) {
        double angleRad =
                startBearing >= bearing
                        ? startBearing - bearing
                        : 2 * Math.PI + startBearing - bearing;
        return DirectionUtils.getAngleRadDirectionImg(angleRad);
    }

    public String getFormattedDistance() {
        return format(distance);
    }
}
