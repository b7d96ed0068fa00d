/*
 * Plain 2D geometry over double coordinates: difference, dot product, norm, sum and scaling
 * combine into point-to-point and point-to-segment distances.
 */
package com.ixtabex.poi.android;

/** Коллекция вспомогательных методов для вычисления математических функций. */
public class MathUtils {
    static public class Point {
        double x;
        double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    static public class Vector extends Point {

        public Vector(double x, double y) {
            super(x, y);
        }
    }

    public static class Segment {
        private final Point p0;
        private final Point p1;
        
        public Segment(Point p0, Point p1) {
            this.p0 = p0;
            this.p1 = p1;
        }
    }

    /** Расстояние между двумя точками. */
    public static double distance(Point p0, Point p1) {
        return norm(diff(p0, p1));
    }

    public static Vector diff(Point p0, Point p1) {
        return new Vector(p0.x - p1.x, p0.y - p1.y);
    }

    /**
     * Projects p onto the segment. c1 <= 0 means the foot lies at or before p0, which also covers
     * a segment whose ends coincide, since v is then zero; c2 <= c1 means at or past p1; otherwise
     * b = c1/c2 lies in (0,1). Example: segment (0,0)-(4,0) and p=(2,3) give c1=8, c2=16, b=0.5,
     * foot (2,0), distance 3.
     */
    public static double distancePointToSegment(Point p, Segment s) {
        Vector v = diff(s.p1, s.p0);
        double c1 = dot(diff(p, s.p0), v);
        if (c1 <= 0)
            return distance(p, s.p0);

        double c2 = dot(v, v);
        if (c2 <= c1)
            return distance(p, s.p1);

        double b = c1 / c2;
        Point pb = summ(s.p0, scale(b, v));
        return distance(p, pb);
    }

    public static double dot(Point p0, Point p1) {
        return p0.x * p1.x + p0.y * p1.y;
    }

    public static double norm(Point p0) {
        return Math.sqrt(dot(p0, p0));
    }

    public static Point summ(Point p, Vector s) {
        return new Point(p.x + s.x, p.y + s.y);
    }

    public static Vector scale(double k, Vector v) {
        return new Vector(k * v.x, k * v.y);
    }
    
}
