/*
 * Holds a pointer to a native point vector together with whether this object owns it; only an
 * owner frees the native memory.
 */
package unnamed;

import com.brinedor.fotobeautyengine.fotobeautyengineJNI;

public class BeautyPointVector {

    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected BeautyPointVector(long cPtr, boolean cMemoryOwn)
    {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }


    protected static long getCPtr(BeautyPointVector obj)
    {
        // A null wrapper maps to pointer 0.
        return obj == null ? 0L : obj.swigCPtr;
    }

    protected void finalize()
    {
        delete();
    }

    /**
     * Synchronized, and it zeroes the pointer, so repeated calls, including the one from finalize,
     * free the memory at most once.
     */
    public synchronized void delete()
    {
        if (this.swigCPtr != 0L) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;

                fotobeautyengineJNI.delete_BeautyPointVector(this.swigCPtr);
            }
            this.swigCPtr = 0L;
        }

    }

    public BeautyPointVector()
    {
        this(fotobeautyengineJNI.new_BeautyPointVector__SWIG_0(), true);
    }
}
