// Stand-in for the beauty engine's native (SWIG) bindings, in plain Java: there is no native library.
package com.brinedor.fotobeautyengine;

public class fotobeautyengineJNI {
    public static long new_BeautyPointVector__SWIG_0() {
        return 0L;
    }

    public static void delete_BeautyPointVector(long cPtr) {
    }
}
