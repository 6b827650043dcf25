/*
 * A full-screen camera form shows a GL camera preview with an optional mosaic effect, takes a
 * still photo, shows it for confirmation and saves it as a JPEG to a path supplied by the caller.
 * The caller's cameraParamsInterface arrives through onValue and must be set before onCreateView
 * for its mosaic default to apply. onCreateView wires the buttons, sizes the preview after first
 * layout and registers this form as the renderer's callback. The shot button sets a capture flag
 * on the surface view, and the renderer answers through screenCapturedBitmap and glFinishRead. OK
 * saves the shown bitmap and Cancel restarts the preview, while onResume opens the camera and
 * onPause releases it.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.helper.TCommUtil;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.camera.export.MosaicCameraGLSurfaceView;

import android.support.v7.app.AlertDialog;
import unnamed.CameraRenderer;
import unnamed.CameraUtil;
import unnamed.CaptureConfig;

public class FormSTrapdoorCamera extends Form implements View.OnClickListener, CameraRenderer.RenderCallback {

    private static final String TAG = "FormSTrapdoorCamera";
    private MosaicCameraGLSurfaceView mCameraSurfaceView;

    private FrameLayout mVideoBarContainer;
    private FrameLayout mTopBarContainer;
    private FrameLayout mBtnShot;
    private FrameLayout btnCancel, btnOK;
    FrameLayout captureContainer;
    private FrameLayout btnBack;
    private FrameLayout btnSwitchCamera, btnMosaic;
    private FrameLayout surfaceContainer;
    private FrameLayout intentView;
    private ImageView mTouchFocus;

    private int mSurfaceContainerWidth;
    private int mSurfaceContainerHeight;
    private int mScreenWidth;
    private int mScreenHeight;

    private boolean enableMosaic = true;
    private View fillLightView;
    private ImageView previewImageView;

    static {
        // Any Throwable from loading the native library, such as a missing .so, is only printed,
        // so class initialisation still succeeds.
        try {
            System.loadLibrary("fotobeautyengine");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void screenCapturedBuffer(int width, int height, ByteBuffer buff) {

    }

    @Override
    public void screenCapturedBitmap(final Bitmap b) {
        // The work is posted with runOnUiThread because it touches views, and it is skipped when
        // the form is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fill-light overlay shown at capture fades out over 350 ms; when the
                    // animation ends it is hidden and its alpha is reset to 1 so the next shot
                    // shows it fully opaque.
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(350);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            fillLightView.setVisibility(View.INVISIBLE);
                            fillLightView.setAlpha(1.0f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fillLightView.setAnimation(fadeOut);
                    // A null bitmap leaves the confirmation layer hidden, so neither OK nor Cancel
                    // becomes reachable for that capture.
                    if (b != null && previewImageView != null) {
                        intentView.setVisibility(View.VISIBLE);
                        previewImageView.setImageBitmap(b);
                    }
                }
            });
        }
    }

    @Override
    public void glFinishRead() {
        // The renderer calls this once it has read the frame, and the preview is resumed here;
        // before the view exists nothing happens.
        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.resumePreview();
        }
    }

    /**
     * Caller-supplied settings: the file path for saving, a callback with the saved path, the
     * initial mosaic state, and whether an upgrade prompt is only a toast.
     */
    public interface cameraParamsInterface {
        public String getPhotoSavingPath();

        void onePhotoSaved(String path);

        boolean isEnableMosaic();

        boolean isJustToastUpgrade();
    }

    private cameraParamsInterface cameraParams;

    @Override
    public int getAnimExit() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean isScreen() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        // The mosaic flag must be read before initView and initData, because initView hides the
        // mosaic button from it and initData hands it to the surface view.
        if (cameraParams != null) {
            enableMosaic = cameraParams.isEnableMosaic();
        }
        View v = inflater.inflate(R.layout.fragment_video_sticker, rootContainer, false);
        v.setClickable(true);
        initView(v);
        initData();
        return v;
    }

    private void initView(View root) {
        mCameraSurfaceView = (MosaicCameraGLSurfaceView) root.findViewById(R.id.videosticker_surfaceView);
        mVideoBarContainer = (FrameLayout) root.findViewById(R.id.selfie_video_layout);
        mTopBarContainer = (FrameLayout) root.findViewById(R.id.selfie_top_container);
        mBtnShot = (FrameLayout) root.findViewById(R.id.button_continous_record);
        surfaceContainer = (FrameLayout) root.findViewById(R.id.videosticker_afl);
        mTouchFocus = (ImageView) root.findViewById(R.id.img_touch_focus);
        captureContainer = (FrameLayout) root.findViewById(R.id.captureContainer);
        fillLightView = root.findViewById(R.id.view_filllight_use);

        // This only registers a layout listener; the sizing itself runs after the first layout
        // pass, once view sizes are known.
        correctCaptureBar();
        // GONE at start; the shot button makes it VISIBLE, and the fade in screenCapturedBitmap
        // and resetCamSetting hide it again.
        fillLightView.setVisibility(View.GONE);
        mBtnShot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capture proceeds unless all three hold: cameraParams is set, the user's payType
                // equals 1 and mosaic is on. In that case an upgrade message is shown instead: a
                // toast when isJustToastUpgrade is true or the user is a mock user, otherwise a
                // dialog whose positive button sends FORM_ME_BUY.
                if (!(cameraParams != null && RP.Data.user.payType == 1 && enableMosaic)) {
                    Log.e(TAG, "mBtnShot  CaptureClicked");
                    mCameraSurfaceView.setCapturePhoto(true);
                    fillLightView.setVisibility(View.VISIBLE);
                    // The "res" value records whether mosaic was on at capture, as 1 or 0.
                    FBEvent.addFbEvent("takePhotoWithCamera", "res", enableMosaic ? 1 : 0);
                } else {
                    if (cameraParams.isJustToastUpgrade() || RP.Data.isMockUser()) {
                        sendMessage(Event.REQ_TOAST, R.string.mosica_upgrade);
                    } else {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.mosica_upgrade)
                                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MessageCenter.sendMessage(Event.FORM_ME_BUY);
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }
        });
        btnBack = (FrameLayout) root.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(Event.REQ_FORM_BACK);
            }
        });
        btnSwitchCamera = (FrameLayout) root.findViewById(R.id.btn_switch);
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        btnMosaic = (FrameLayout) root.findViewById(R.id.btn_mosaic);
        // The button is only hidden when mosaic starts disabled. When visible, its clicks toggle
        // the same flag the shot button checks.
        if (!enableMosaic) {
            btnMosaic.setVisibility(View.INVISIBLE);
        }
        btnMosaic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraSurfaceView != null) {
                    enableMosaic = !enableMosaic;
                    mCameraSurfaceView.setEnableMosaic(enableMosaic);
                }
            }
        });
        btnCancel = (FrameLayout) root.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intentView is assigned near the end of initView, but this listener only
                // dereferences it on click, after initView has finished.
                intentView.setVisibility(View.INVISIBLE);
                resetCamSetting();
            }
        });
        btnOK = (FrameLayout) root.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentView.setVisibility(View.INVISIBLE);
                resetCamSetting();
                if (cameraParams != null) {
                    // The cast relies on previewImageView holding the BitmapDrawable set by
                    // setImageBitmap in screenCapturedBitmap, so OK is only usable after a
                    // non-null capture.
                    Bitmap bmp = ((BitmapDrawable) previewImageView.getDrawable()).getBitmap();
                    String path = cameraParams.getPhotoSavingPath();
                    try {
                        FileOutputStream out = new FileOutputStream(path);
                        // JPEG at quality 90; onePhotoSaved is reached only when compression and
                        // close both succeed, and an exception is only logged.
                        boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        if (saved)
                            cameraParams.onePhotoSaved(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        intentView = (FrameLayout) root.findViewById(R.id.ly_intentview);
        intentView.setVisibility(View.INVISIBLE);
        previewImageView = (ImageView) root.findViewById(R.id.iv_preview);
    }

    /**
     * Display.getWidth/getHeight give the current window size. Without an attached activity both
     * fields keep their default 0, and initCaptureParam then receives 0 by 0.
     */
    private void initScreenSize() {
        if (getActivity() != null) {
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            mScreenWidth = display.getWidth();
            mScreenHeight = display.getHeight();
        }
    }

    private void initData() {
        mCameraSurfaceView.setUseAutoFocus(true);

        // AutoFocusMoveCallback exists only from API 16, so older devices get no focus indicator.
        if (Build.VERSION.SDK_INT >= 16) {
            mCameraSurfaceView.setAutoFocusCallBack(new Camera.AutoFocusMoveCallback() {

                @Override
                public void onAutoFocusMoving(boolean start, Camera camera) {
                    if (start) {
                        // ignore is true, so the indicator blinks wherever it already is and the
                        // zero coordinates are not used.
                        startFocusAnim(0.0f, 0.0f, true);
                    } else {
                        mTouchFocus.setVisibility(View.INVISIBLE);
                        mTouchFocus.clearAnimation();
                    }
                }
            });
        }

        initScreenSize();
        // STATE_CONTINOUS_RECORD is neither photo state, so initCaptureParam takes its second
        // branch and uses getInitPreviewRatio, which gives 4:3 here.
        initCaptureParam(mScreenWidth, mScreenHeight, CaptureConfig.CaptureState.STATE_CONTINOUS_RECORD);
        Log.e(TAG, "main threadId:" + Thread.currentThread().getId());
        // Registering this form is what routes screenCapturedBitmap and glFinishRead back to it.
        mCameraSurfaceView.setRenderCallBack(this);
        mCameraSurfaceView.setEnableWaterMark(false);
        mCameraSurfaceView.setEnableMosaic(enableMosaic);
    }

    /**
     * Both photo states use Ratio_none; every other state uses getInitPreviewRatio. Both branches
     * set the target size to the given screen dimensions.
     */
    public void initCaptureParam(int screenWidth, int screenHeight, CaptureConfig.CaptureState capState) {

        if (mCameraSurfaceView != null) {
            mCameraSurfaceView.setCaptureState(capState);
            if (capState == CaptureConfig.CaptureState.STATE_TAKE_PHOTO || capState == CaptureConfig.CaptureState.STATE_CONTINUOUS_PHOTO) {
                mCameraSurfaceView.setPreviewRatio(CaptureConfig.PreviewRatio.Ratio_none);
                mCameraSurfaceView.setTargetSize(screenWidth, screenHeight);
            } else {
                CaptureConfig.PreviewRatio preRatio = getInitPreviewRatio();
                mCameraSurfaceView.setPreviewRatio(preRatio);
                mCameraSurfaceView.setTargetSize(screenWidth, screenHeight);
            }

        }
    }

    private void switchCamera() {

        if (mCameraSurfaceView != null) {
            // The orientation is set before switchCamera() and computed from the negation of
            // isFrontCamera(), whereas onResume passes isFrontCamera() unchanged.
            mCameraSurfaceView.setCamDisplayOrientation(CameraUtil.getDisplayOrientation(getActivity(), !mCameraSurfaceView.isFrontCamera()));

            mCameraSurfaceView.switchCamera();
        }
    }

    /**
     * Alpha goes from 1 to 0 over 500 ms and reverses forever, so the indicator blinks until
     * clearAnimation is called in the focus-stop branch or onAutoFocusFinished.
     */
    private void startFocusAnim(float x, float y, boolean ignore) {
        mTouchFocus.setVisibility(View.VISIBLE);

        Animation mAnimation = new AlphaAnimation(1, 0);
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mTouchFocus.startAnimation(mAnimation);

        if (!ignore) {
            mTouchFocus.setX(x);
            mTouchFocus.setY(y);
        }

    }

    public void onAutoFocusFinished() {
        mTouchFocus.setVisibility(View.INVISIBLE);
        mTouchFocus.clearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause; onResume reopens it, so the pair must stay
        // balanced.
        if (mCameraSurfaceView != null)
            mCameraSurfaceView.releaseCamera();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the orientation for the current facing before openCamera, then starts
        // the preview and reapplies camera options. setIsTakingPhoto(false) drops any photo state
        // left from before the pause.
        mCameraSurfaceView.setEnableWaterMark(true);
        mCameraSurfaceView.setCamDisplayOrientation(CameraUtil.getDisplayOrientation(getActivity(), mCameraSurfaceView.isFrontCamera()));
        mCameraSurfaceView.openCamera();
        mCameraSurfaceView.startPreview();

        mCameraSurfaceView.applyCameraOptions(mCameraSurfaceView.isFrontCamera(), false);
        mCameraSurfaceView.setIsTakingPhoto(false);
    }


    /**
     * Public and non-final, so a subclass can return another ratio for the non-photo capture
     * states.
     */
    public CaptureConfig.PreviewRatio getInitPreviewRatio() {
        return CaptureConfig.PreviewRatio.Ratio_four2three;
    }


    private void correctCaptureBar() {
        mVideoBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Pixel sizes come from display metrics; the top bar is 45 dp and the
                        // capture bar starts at 110 dp.
                        int srcH = getContext().getResources().getDisplayMetrics().heightPixels;
                        int srcW = getContext().getResources().getDisplayMetrics().widthPixels;
                        int takingBarH = TCommUtil.dip2px(YMApplication.getInstance().getApplicationContext(), 110);
                        int surfaceW;
                        int surfaceH;

                        int mCameraPreviewWidth = mCameraSurfaceView.getPreviewWidth();
                        int mCameraPreviewHeight = mCameraSurfaceView.getPreviewHeight();
                        // With no preview size yet, nothing is resized, and the listener is still
                        // removed below, so the sizing runs at most once.
                        if (mCameraPreviewWidth != 0 && mCameraPreviewHeight != 0) {
                            int topBar = TCommUtil.dip2px(YMApplication.getInstance().getApplicationContext(), 45);
                            int effectWindoHeightt = srcH - topBar - takingBarH - 0;
                            int effectWindoWidth = srcW;
                            // Fit the preview into the free area while keeping the camera aspect ratio
                            if ((float) effectWindoWidth / effectWindoHeightt < (float) (mCameraPreviewHeight) / mCameraPreviewWidth) {
                                surfaceH = (int) ((float) effectWindoWidth * mCameraPreviewWidth / mCameraPreviewHeight);
                                surfaceW = effectWindoWidth;
                                // The capture bar takes whatever height the preview leaves: for a
                                // 1080x1920 screen at density 3 and a 1280x960 preview, 1920 - 1440 -
                                // 135 = 345 px instead of the initial 330.
                                takingBarH = srcH - surfaceH - topBar - 0;

                            } else {
                                // The height-limited case: for a 1080x1800 screen at density 3
                                // with a 1280x960 preview, the free height is 1800 - 135 - 330 =
                                // 1335. 1080/1335 ≈ 0.81 is not below 0.75, so surfaceH = 1335,
                                // surfaceW = 1335*960/1280 = 1001, and leftMargin = (1080 -
                                // 1001)/2 = 39.
                                surfaceH = effectWindoHeightt;
                                // The camera preview width is the long side, so it maps to the
                                // surface height and the preview height maps to the surface width.
                                surfaceW = (int) ((float) surfaceH * mCameraPreviewHeight / mCameraPreviewWidth);
                            }

                            FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                            // The surface is centred horizontally and placed just under the top
                            // bar.
                            containerLp.leftMargin = (effectWindoWidth - surfaceW) / 2;
                            containerLp.topMargin = topBar;
                            containerLp.height = surfaceH;
                            containerLp.width = surfaceW;
                            containerLp.gravity = Gravity.TOP;
                            surfaceContainer.setLayoutParams(containerLp);
                            mSurfaceContainerWidth = surfaceW;
                            mSurfaceContainerHeight = surfaceH;

                            // The bottom bar and the capture-button container both span the full
                            // screen width and take the height computed above.
                            FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                            bottomLp.leftMargin = 0;
                            bottomLp.bottomMargin = 0;
                            bottomLp.height = takingBarH;
                            bottomLp.width = srcW;
                            bottomLp.gravity = Gravity.BOTTOM;
                            mVideoBarContainer.setLayoutParams(bottomLp);

                            FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                            btnLp.leftMargin = 0;
                            btnLp.gravity = Gravity.BOTTOM;
                            btnLp.width = srcW;
                            btnLp.height = takingBarH;
                            btnLp.bottomMargin = 0;
                            captureContainer.setLayoutParams(btnLp);

                            FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            topLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            topLp.topMargin = surfaceH / 2;

                            // The surface view is given the same size as its container.
                            mCameraSurfaceView.setSurfaceSize(surfaceW, surfaceH);
                            Log.e(TAG, "srcH=" + srcH + ", srcW=" + srcW);
                            Log.e(TAG, "mCameraPreviewWidth=" + mCameraPreviewWidth + ", mCameraPreviewHeight=" + mCameraPreviewHeight);
                            Log.e(TAG, "mSurfaceContainerWidth=" + mSurfaceContainerWidth + ", mSurfaceContainerHeight=" + mSurfaceContainerHeight);
                            Log.e(TAG, "surfaceH=" + surfaceH + ", takingBarH=" + takingBarH);
                        }
                        // removeOnGlobalLayoutListener exists only from API 16; older versions use
                        // the older method of the same purpose.
                        if (Build.VERSION.SDK_INT >= 16) {
                            mVideoBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mVideoBarContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

    }

    private void resetCamSetting() {
        // When the surface view has no camera, the whole activity is finished instead of
        // restarting the preview.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCameraSurfaceView.getCamera() == null) {
                    getActivity().finish();
                } else {
                    mCameraSurfaceView.startPreview();
                    fillLightView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onValue(Object paramObject) {
        super.onValue(paramObject);
        // Only a cameraParamsInterface is kept, after the base class has seen the value; any other
        // value leaves cameraParams unchanged.
        if (paramObject != null && paramObject instanceof cameraParamsInterface) {
            cameraParams = (cameraParamsInterface) paramObject;
        }
    }

    @Override
    public void onPush(boolean anim) {
        // The form type is set to FORM_TOP on every push, whatever the value of anim.
        this.setFormtype(FormType.FORM_TOP);
    }

}
