/*
 * Turns a bearing in radians into the drawable id of a matching direction arrow.
 * getAngleRadDirectionImg finds the segment whose range holds the angle and then looks up that
 * segment's drawable. Seven 45-degree segments, centred on north-east through north-west, cover
 * 22.5 to 337.5 degrees. Any other angle, including values near 0 or outside 0 to 2π, falls back
 * to north. Both maps are filled once, in the static initializers.
 */
package com.ixtabex.poi.android.activities.poilist;

import com.melmelio.oppad.R;

import java.util.HashMap;

public final class DirectionUtils {

    /**
     * The codes are keys in both maps, so each one must be distinct.
     */
    public static final byte DIRECTION_NORTH = 1;
    public static final byte DIRECTION_NORTH_EAST = 12;
    public static final byte DIRECTION_EAST = 2;
    public static final byte DIRECTION_SOUTH_EAST = 32;
    public static final byte DIRECTION_SOUTH = 3;
    public static final byte DIRECTION_SOUTH_WEST = 34;
    public static final byte DIRECTION_WEST = 4;
    public static final byte DIRECTION_NORTH_WEST = 14;

    public static final byte DEFAULT_DIRECTION = DIRECTION_NORTH;

    private static long start, end;

    private static final DirectionUtils instance = new DirectionUtils();

    private static final HashMap<Byte, Range<Double>> circleSegmentsRad = new HashMap<Byte, Range<Double>>();

    private static final HashMap<Byte, Integer> circleSegmentsImg;

    // North has no segment: angles outside all ranges fall back to it
    static {
        circleSegmentsRad.put(DIRECTION_NORTH_EAST,
                createRange(Math.toRadians(22.5), Math.toRadians(67.5)));
        circleSegmentsRad.put(DIRECTION_EAST,
                createRange(Math.toRadians(67.5), Math.toRadians(112.5)));
        circleSegmentsRad.put(DIRECTION_SOUTH_EAST,
                createRange(Math.toRadians(112.5), Math.toRadians(157.5)));
        circleSegmentsRad.put(DIRECTION_SOUTH,
                createRange(Math.toRadians(157.5), Math.toRadians(202.5)));
        circleSegmentsRad.put(DIRECTION_SOUTH_WEST,
                createRange(Math.toRadians(202.5), Math.toRadians(247.5)));
        circleSegmentsRad.put(DIRECTION_WEST,
                createRange(Math.toRadians(247.5), Math.toRadians(292.5)));
        circleSegmentsRad.put(DIRECTION_NORTH_WEST,
                createRange(Math.toRadians(292.5), Math.toRadians(337.5)));
    }

    static {
        // All eight directions, north included, get an arrow, so the fallback in
        // getDirectionArrowDrawableById only applies to codes outside this set.
        circleSegmentsImg = new HashMap<Byte, Integer>();

        circleSegmentsImg.put(DIRECTION_NORTH, R.drawable.dir_north);
        circleSegmentsImg.put(DIRECTION_NORTH_EAST, R.drawable.dir_northeast);
        circleSegmentsImg.put(DIRECTION_EAST, R.drawable.dir_east);
        circleSegmentsImg.put(DIRECTION_SOUTH_EAST, R.drawable.dir_southeast);
        circleSegmentsImg.put(DIRECTION_SOUTH, R.drawable.dir_south);
        circleSegmentsImg.put(DIRECTION_SOUTH_WEST, R.drawable.dir_southwest);
        circleSegmentsImg.put(DIRECTION_WEST, R.drawable.dir_west);
        circleSegmentsImg.put(DIRECTION_NORTH_WEST, R.drawable.dir_northwest);
    }

    private DirectionUtils() {
    }

    private static <T extends Comparable> Range<T> createRange(T start, T end) {
        return new Range<T>(start, end);
    }

    public static int getAngleRadDirectionImg(Double radAngle) {
        return getDirectionArrowDrawableById(getAngleRadSegment(radAngle));
    }

    /**
     * HashMap iteration order is not defined, but the ranges do not overlap, so at most one can
     * match. For example, π/2 (90°) lies in (67.5°, 112.5°] and gives EAST, 67.5° exactly gives
     * NORTH_EAST, and 340° matches nothing and gives NORTH.
     */
    private static byte getAngleRadSegment(Double angleRad) {
        start = System.currentTimeMillis();

        for (Byte direction : circleSegmentsRad.keySet()) {
            if (circleSegmentsRad.get(direction).contains(angleRad)) {
                return direction;
            }
        }
        end = System.currentTimeMillis();

        return DIRECTION_NORTH;
    }

    private static int getDirectionArrowDrawableById(byte direction) {
        start = System.currentTimeMillis();

        if (circleSegmentsImg.containsKey(direction)) {
            return circleSegmentsImg.get(direction);
        }

        end = System.currentTimeMillis();

        return circleSegmentsImg.get(DIRECTION_NORTH);
    }

    /**
     * Every method is static, so this shared instance holds no state of its own.
     */
    public static DirectionUtils getInstance() {
        return instance;
    }

    private static class Range<T extends Comparable> {
        private T from = null;
        private T to = null;

        public Range(T from, T to) {
            this.from = from;
            this.to = to;
        }

        /**
         * The range is half-open, from < value <= to, so each boundary angle belongs to the
         * segment below it.
         */
        public boolean contains(T value) {
            return from.compareTo(value) < 0 && to.compareTo(value) >= 0;
        }
    }
}
