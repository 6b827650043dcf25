// Stand-in for the native beauty engine: leaves the image as it is.
package unnamed;

import android.content.res.AssetManager;

import java.nio.ByteBuffer;

public class NativeBeautyEngine {
    public void beautify(AssetManager assetMgr, ByteBuffer image, int width, int height, BeautyOptions options, boolean flag, float a, float b) {
    }
}
