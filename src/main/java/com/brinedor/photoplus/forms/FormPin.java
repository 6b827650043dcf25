/*
 * Shows the PIN entry screen, collects keypad digits, and asks for verification once the typed
 * length matches the stored PIN. onPush reads the global "#s_alarm" flag before the view is built.
 * That flag decides whether the camera surface is shown, opened in onResume and released in
 * onPause. A REP_PIN_ERROR reply clears the input and shows the forgot-password image; if it
 * carries a path and the alarm is on, the surface is asked for a photo. That photo arrives in
 * screenCapturedBitmap, which writes it on a worker thread and reports it with
 * REQ_SECURITY_ALRAM_SAVE.
 */
package com.brinedor.photoplus.forms;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.common.UIUtil;
import com.brinedor.photoplus.model.DatabaseManager;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.view.LockNumberView;
import com.brinedor.photoplus.view.PasswordInputView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import jp.co.cyberagent.android.gpuimage.camera.export.MosaicCameraGLSurfaceView;

import unnamed.CameraRenderer;
import unnamed.CameraUtil;
import unnamed.CaptureConfig;

public class FormPin extends Form implements LockNumberView.NumberButtonClickLstener ,CameraRenderer.RenderCallback{

	/**
	 * Holds the PIN whose length the typed input is measured against. It is set in onValue from
	 * the passed string or from the "#pin" global value.
	 */
	String pin;
	View view;
	PasswordInputView password;
	LockNumberView  lockNumberView;
	/**
	 * Copied from "#s_alarm" in onPush; every camera call in this form is guarded by it.
	 */
	boolean m_alarm_on = false;
	MosaicCameraGLSurfaceView videosticker_surfaceView;
	ImageView forgetPwdImage;
	/**
	 * True only when onValue received the Integer RP.CK.K_JUST_BACK; it is sent along with each
	 * verify request.
	 */
	boolean is_just_back;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused, so the keypad listener is set only once. The
		// visibility check below runs on every call because m_alarm_on can change between pushes.
		if(view == null) {
			view = inflater.inflate(R.layout.form_pin, null);
			password = (PasswordInputView) ViewIndect(view, R.id.password);
			lockNumberView = (LockNumberView) ViewIndect(view, R.id.number);
			videosticker_surfaceView = (MosaicCameraGLSurfaceView)ViewIndect(view, R.id.videosticker_surfaceView);
			lockNumberView.setListener(this);
			FBEvent.addFbEvent("showPinCode");
		}

		forgetPwdImage =  (ImageView)(view.findViewById(R.id.form_pin_forgetpsd));

		NLog.i("alarm is on:%b onCreateView", m_alarm_on);
		if (m_alarm_on) {
			videosticker_surfaceView.setVisibility(View.VISIBLE);
		}else {
			videosticker_surfaceView.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Camera setup repeats on each resume because onPause releases the camera. The callback,
		// orientation, capture state and sizes are all set before startPreview.
		if (m_alarm_on) {
			videosticker_surfaceView.setEnableMosaic(false);
			videosticker_surfaceView.setRenderCallBack(FormPin.this);
			videosticker_surfaceView.setEnableWaterMark(false);
			videosticker_surfaceView.setCamDisplayOrientation(CameraUtil.getDisplayOrientation(getActivity(), videosticker_surfaceView.isFrontCamera()));
			videosticker_surfaceView.openCamera();
			videosticker_surfaceView.setCaptureState(CaptureConfig.CaptureState.STATE_CONTINOUS_RECORD);
			videosticker_surfaceView.setPreviewRatio(CaptureConfig.PreviewRatio.Ratio_none);


			// Target and surface sizes both take the screen size from UIUtil, paired with
			// Ratio_none just above.
			videosticker_surfaceView.setTargetSize(UIUtil.width, UIUtil.height);
			videosticker_surfaceView.setSurfaceSize(UIUtil.width, UIUtil.height);
			videosticker_surfaceView.startPreview();
		}
	}



	@Override
	public void onClick(View v) {
		// The forgot-password image sends the user's email and the "t3" tag to the
		// verification-code form.
		if (v.getId() == R.id.form_pin_forgetpsd) {
			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_LOGIN_VERFY_CODE ,new String[]{RP.Data.user.email,"t3"});
			
		}
	}

	@Override
	public void onValue(Object obj) {
		// Reset on every value so an earlier just-back flag does not carry over.
		is_just_back = false;
		if (obj != null) {
			// A String value becomes the PIN directly. Any other non-null value, or null, falls
			// back to the "#pin" global, and an Integer equal to K_JUST_BACK also sets
			// is_just_back.
			if(obj instanceof String) {
				pin = (String)obj;
			}else {
				pin = (String) FlowBox.getGlobalValue("#pin");
				if(obj instanceof Integer && RP.CK.K_JUST_BACK == (Integer)obj) {
					is_just_back=true;
				}
			}
		}else {
			pin = (String) FlowBox.getGlobalValue("#pin");
		}
	}

	@Override
	public int getAnimEnter(boolean b) {
		return 0;
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void click(int id) {
		//0~9                
		if(password.getText().length() < PasswordInputView.DIGITS) {
			if (id == R.id.btn0) {
				password.setText(password.getText() + "0");
			}else if (id == R.id.btn1) {
				password.setText(password.getText() + "1");
			}else if (id == R.id.btn2) {
				password.setText(password.getText() + "2");
			}else if (id == R.id.btn3) {
				password.setText(password.getText() + "3");
			}else if (id == R.id.btn4) {
				password.setText(password.getText() + "4");
			}else if (id == R.id.btn5) {
				password.setText(password.getText() + "5");
			}else if (id == R.id.btn6) {
				password.setText(password.getText() + "6");
			}else if (id == R.id.btn7) {
				password.setText(password.getText() + "7");
			}else if (id == R.id.btn8) {
				password.setText(password.getText() + "8");
			}else if (id == R.id.btn9) {
				password.setText(password.getText() + "9");
			}
		}

		//删除
		if (id == R.id.frm_cancel) {
			String text = password.getText().toString();
			// Backspace on empty input returns early, which skips the invalidate and the length
			// check below.
			if(text.equals("") || text.length() == 0) {
				return;
			}
			if(text.length() == 1) {
				password.setText("");
			}else {
				password.setText(text.substring(0,text.length() - 1));
			} 
		}else if (id == R.id.frm_camera) {
			if (!RP.Permission.checkCameraPermission(getActivity())) {
				return;
			}
			// The id is created in getPhotoSavingPath and reused in onePhotoSaved, so the path
			// must be requested before a saved photo is reported.
			FormSTrapdoorCamera.cameraParamsInterface cameraParams =  new FormSTrapdoorCamera.cameraParamsInterface() {
				String id;
				@Override
				public boolean isEnableMosaic() {
					return true;
				}

				@Override
				public String getPhotoSavingPath() {
					// A new push key from the all-files node names the file; for example, key K
					// gives "<local user path>/K.jpg".
					id = DatabaseManager.getInstance().getAllFilesNode().push().getKey();
					return String.format("%s/%s.jpg", RP.Local.getLocalUserPath(),id);
				}

				@Override
				public void onePhotoSaved(String photoPath) {
					FileInfo finfo = FileInfo.fromFile(photoPath,id);
					// Saved photos go into the default main album before the import request is
					// sent.
					finfo.albumId = DatabaseManager.id_default_main;
					sendMessage(Event.REQ_FILE_IMPORT_BY_CAMERA, finfo);
				}

				@Override
				public boolean isJustToastUpgrade() {
					return true;
				}
			};


			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_SECURITY_TRAPDOOR_CAMERA,cameraParams);
			FBEvent.addFbEvent("clickCameraOnPinCodePage");
		}
		else if(id == LockNumberView.CLEAR) {
			password.setText("");
		}

		password.invalidate();

		// Verification fires whenever the typed length equals the stored PIN length. For example,
		// a 4-digit PIN is sent after the fourth digit, and the reply comes back through
		// onMessage.
		if(password.length() == pin.length()) {
			sendMessage(Event.REQ_PIN_VERIFY, new Object[]{password.getText().toString(),is_just_back});
		}
	}

	@Override
	public boolean onMessage(Event event, Object obj) {
		switch (event) {
		case REP_PIN_ERROR:
			// A wrong PIN reveals the forgot-password image and empties the input for another try.
			forgetPwdImage.setVisibility(View.VISIBLE);
			password.setText("");
			password.invalidate();
			// A non-null reply is the photo path. Its parent folder is created first so the worker
			// thread in screenCapturedBitmap can open the file.
			if (obj != null) {
				save_path=obj.toString();
				File file = new File(save_path);
				File file_diretory = file.getParentFile();
				if (!file_diretory.exists()) {
					file_diretory.mkdirs();
				}
				if (m_alarm_on)
				videosticker_surfaceView.setCapturePhoto(true);
			}
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean isScreen() {
		return true;
	}

	/**
	 * Set in onMessage and read later by the worker thread in screenCapturedBitmap.
	 */
	String save_path;
	@Override
	public void screenCapturedBitmap(final Bitmap bmp) {
		if (m_alarm_on) {
			// The file is written off the calling thread; save_path is read when the thread runs,
			// not when it is started.
			new Thread(){

				public void run() {
					NLog.i("capture screen.....");


					try {

						FileOutputStream out = new FileOutputStream(save_path);
						bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();
						// The save request is sent only after the stream closes without error. On
						// any exception nothing is sent and the bitmap is not recycled.
						sendMessage(Event.REQ_SECURITY_ALRAM_SAVE,save_path);

						bmp.recycle();
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					// After capture, the camera is reopened and the preview restarted, but only if
					// the surface view reports itself activated.
					try {
						if(videosticker_surfaceView.isActivated()){
							videosticker_surfaceView.openCamera();
							videosticker_surfaceView.startPreview();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();


		}

	}

	@Override
	public void screenCapturedBuffer(int w, int h, ByteBuffer bmp) {

	}

	@Override
	public void glFinishRead() {

		// Resumes the preview once the GL side reports that its read has finished.
		if (m_alarm_on) {
			if (videosticker_surfaceView != null) {
				videosticker_surfaceView.resumePreview();
			}
		}
	}

	@Override
	public void onPop() {

	}

	@Override
	public void onPause() {
		super.onPause();
		if (m_alarm_on) {
			if (videosticker_surfaceView != null) {
				videosticker_surfaceView.releaseCamera();
			}
		}
	}

	@Override
	public boolean isSecurityForm() {
		return true;
	}

	@Override
	public void onPush(boolean isRefresh) {
		// Reset before reading "#s_alarm" so a missing value means off; only the string "1" turns
		// it on.
		m_alarm_on = false;
		Object value = FlowBox.getGlobalValue("#s_alarm");
		if (value != null) {
			m_alarm_on = "1".equals(value.toString());
		}

		NLog.i("alarm is on:%b onpush", m_alarm_on);
		setFormtype(FormType.FORM_TOP);
	}

}
