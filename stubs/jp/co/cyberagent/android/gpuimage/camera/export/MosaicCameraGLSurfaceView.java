// Stand-in for the GPUImage mosaic camera view: a plain view that holds the camera open and, when a picture is asked for, hands back a plain picture of the requested size.
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CameraRenderer;
import unnamed.CaptureConfig;

public class MosaicCameraGLSurfaceView extends View {
    private CameraRenderer.RenderCallback callback;
    private Camera camera;
    private boolean front;
    private int width;
    private int height;

    public MosaicCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderCallBack(CameraRenderer.RenderCallback callback) {
        this.callback = callback;
    }

    /** Takes a picture: the callback gets a plain bitmap of the requested size, then the end of the read. */
    public void setCapturePhoto(boolean capture) {
        if (!capture || callback == null) {
            return;
        }
        final Bitmap bmp = Bitmap.createBitmap(width > 0 ? width : Math.max(1, getWidth()), height > 0 ? height : Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.screenCapturedBitmap(bmp);
                callback.glFinishRead();
            }
        });
    }

    /** is the front camera in use */
    public boolean isFrontCamera() {
        return front;
    }

    /** open the camera; null stays when the device has none */
    public void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open(front ? 1 : 0);
            } catch (RuntimeException e) {
                camera = null;
            }
        }
    }

    /** release the camera */
    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** switch between the back and the front camera */
    public void switchCamera() {
        front = !front;
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /** the target size */
    public void setTargetSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** the surface size */
    public void setSurfaceSize(int width, int height) {
        setTargetSize(width, height);
    }

    /** start the preview */
    public void startPreview() {
    }

    /** resume the preview after a capture */
    public void resumePreview() {
    }

    /** camera options after a start */
    public void applyCameraOptions(boolean front, boolean flash) {
    }

    public int getPreviewWidth() {
        return 0;
    }

    public int getPreviewHeight() {
        return 0;
    }

    public void setEnableMosaic(boolean enable) {
    }

    public void setEnableWaterMark(boolean enable) {
    }

    public void setCamDisplayOrientation(int degrees) {
    }

    public void setCaptureState(CaptureConfig.CaptureState state) {
    }

    public void setPreviewRatio(CaptureConfig.PreviewRatio ratio) {
    }

    public void setUseAutoFocus(boolean use) {
    }

    public void setAutoFocusCallBack(Camera.AutoFocusMoveCallback callback) {
    }

    public void setIsTakingPhoto(boolean taking) {
    }
}
