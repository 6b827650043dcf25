// Stand-in for the GPUImage camera renderer: only its RenderCallback.
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class CameraRenderer {
    public interface RenderCallback {
        void screenCapturedBitmap(Bitmap bmp);

        void screenCapturedBuffer(int width, int height, ByteBuffer buffer);

        void glFinishRead();
    }
}
