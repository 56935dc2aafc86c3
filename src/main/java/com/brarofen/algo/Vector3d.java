package com.brarofen.algo;

/**定义一个三维点（x, y, z）*/
public class Vector3d {
    /**
     * The fields are package-private and are read by name through JNI, so renaming them breaks
     * ComputeLineSight, ComputeFloodSimulation and cressman.
     */
    double x;
    double y;
    double z;

    /**
     * For cressman, z is the value at (x, y) that gets interpolated.
     */
    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "Vector3d [x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
