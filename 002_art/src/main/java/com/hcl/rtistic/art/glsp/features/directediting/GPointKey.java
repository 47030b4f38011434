/*
 * Wraps a GPoint so that it can serve as a hash key compared by its x and y values. Double.compare
 * treats 0.0 and -0.0 as different and NaN as equal to itself, which matches the boxed Double
 * hashing in Objects.hash. The point is held by reference, so changing it after insertion changes
 * its hash.
 */
package com.hcl.rtistic.art.glsp.features.directediting;

import java.util.Objects;

import org.eclipse.glsp.graph.GPoint;

public class GPointKey {

	private final GPoint gPoint;

    public GPointKey(final GPoint gPoint) {
        this.gPoint = gPoint;
    }

    public GPoint getGPoint() {
        return gPoint;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final GPointKey that = (GPointKey) obj;
        if (Double.compare(that.gPoint.getX(), gPoint.getX()) != 0) {
            return false;
        }
        return Double.compare(that.gPoint.getY(), gPoint.getY()) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(gPoint.getX(), gPoint.getY());
    }

    @Override
    public String toString() {
        return "GPointKey{" + "x=" + gPoint.getX() + ", y=" + gPoint.getY() + '}';
    }
}
