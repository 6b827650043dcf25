/*
 * Loads the native library once, when the class loads, and records whether that worked;
 * UnsatisfiedLinkError is an Error, not an Exception, so it is caught by name. When loading
 * failed, no native engine is created and beautify does nothing.
 */
package unnamed;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class BeautyEngine {

    private NativeBeautyEngine engine;
    private static boolean loaded;
    static {
        loaded = false;
        try
        {
            System.loadLibrary("fotobeautyengine");
            loaded = true;
        } catch (Exception | UnsatisfiedLinkError e ) {
            loaded = false;
        }
    }
    public BeautyEngine() {
        if ( loaded )
            engine = new NativeBeautyEngine();
    }

    public void	beautify( AssetManager assetMgr, ByteBuffer imageBuffer, int imageWidth, int imageHeight, BeautyOptions beautyOptions ) {
        if ( loaded )
          engine.beautify( assetMgr, imageBuffer, imageWidth, imageHeight, beautyOptions, true, 6.0f, 0.1f );
    }
}
