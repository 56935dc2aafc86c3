/*
 * Carries an envelope as four doubles and is returned by GetRasterEnvelope and GetFeatureEnvelope;
 * its fields are package-private, so outside com.brarofen.algo only toString exposes them.
 */
package com.brarofen.algo;

/**定义一个范围（xMin, yMin, xMax, yMax）*/
public class Vector4d {
    double xMin;
    double yMin;
    double xMax;
    double yMax;

    public Vector4d(double xmin, double ymin, double xmax, double ymax) {
        this.xMin = xmin;
        this.yMin = ymin;
        this.xMax = xmax;
        this.yMax = ymax;
    }

    public Vector4d() {
        this.xMin = 0;
        this.yMin = 0;
        this.xMax = 0;
        this.yMax = 0;
    }

    @Override
    public String toString() {
        return "Vector4d [xMin=" + xMin + ", yMin=" + yMin + ", xMax=" + xMax + ",yMax=" + yMax + "]";
    }
}
