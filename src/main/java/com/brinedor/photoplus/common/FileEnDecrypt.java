/*
 * Declares JNI entry points into the native endecrypt library, each keyed by a uid and working on
 * a String, a byte array or a file path, where the path forms return a boolean. main encrypts one
 * image file's bytes into a second file as a manual check.
 */
package com.brinedor.photoplus.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileEnDecrypt {

    public static native String encryptStr(String sourceStr, String uid);

    public static native byte[] encryptByte(byte[] sourceByte, String uid);

    public static native boolean encryptVideo(String sourcePath, String uid);

    public static native String decryptStr(String sourceStr, String uid);

    public static native boolean decryptVideo(String sourcePath, String uid);

    public static native byte[] decryptByte(byte[] sourceByte, String uid);
    
    public static native String encryptStr2(String sourceStr);

    public static void main(String[] arg) {
        try {
            FileInputStream fin = new FileInputStream("/sdcard/a.png");
            byte[] source = new byte[fin.available()];
            fin.read(source);
            fin.close();

            NLog.i("encrypt a.png file.length:%d", source.length);
            byte[] encrypt = encryptByte(source, "ZGl6aGFuYmluQGZvdG9hYmxlLmNvbQ==");
            FileOutputStream fos = new FileOutputStream("/sdcard/a_.png");
            fos.write(encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Runs on first use of the class; if the library cannot be loaded, UnsatisfiedLinkError is
        // thrown and no method here can be called.
        System.loadLibrary("endecrypt");
    }
}
