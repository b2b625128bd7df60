/*
 * Holds the string name of the C2D_MESSAGE permission.
 */
package com.fentaro.blescaleintegral;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = ".permission.C2D_MESSAGE";
    }
}
