/*
 * Shows a screen in one of two modes chosen by log_in, which is set through onValue. With a
 * non-zero value it is the disguised front: it shows the stored disguise background, the camera
 * button opens the camera form, and a long press on the logo asks for the PIN. With 0 and a
 * TrapdoorMode it is a setup preview: it shows that model's background, and a long press offers to
 * switch the launcher entry, which setIcon does by toggling components and recording the choice in
 * preferences. findView and initView run on every onCreateView, so a reused view picks up a mode
 * set since it was last shown.
 */
package com.brinedor.photoplus.forms;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.flows.UserData;
import com.brinedor.photoplus.model.TrapdoorMode;
import com.brinedor.photoplus.view.ChangeDestopIconTipDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.StorageUtil;

public class FormSTrapdoorSoft extends Form {
    /**
     * 0 selects setup mode for model; other values arrive from onValue as an Integer or as
     * RP.CK.K_JUST_LOGIN, and RP.CK.K_JUST_BACK also makes onMessage swallow back presses.
     */
    private int log_in;
    /**
     * Set only through onValue; setup mode reads its build ID and its type.
     */
    private TrapdoorMode model;
    static String TAG = FormSTrapdoorSoft.class.getSimpleName();
    View view;
    ImageView img_long_click, img_log, img_camera,rootBG;
    RelativeLayout login,trapdoor;
    TextView txt_guide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.form_s_trapdoor_soft, null);
        }
        findView();
        initView();

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Without camera permission the click does nothing. Otherwise the camera form gets its
        // settings through this callback object, which names each photo DCIM/Camera/IMG_ followed
        // by a yyyyMMdd_HHmmssSSS timestamp.
        case R.id.form_s_trapdoor_camera_camera:
            if(RP.Permission.checkCameraPermission(getActivity())){
            FormSTrapdoorCamera.cameraParamsInterface cameraParams = new FormSTrapdoorCamera.cameraParamsInterface() {
                
                @Override
                public void onePhotoSaved(String path) {
                    
                }
                
                @Override
                public boolean isJustToastUpgrade() {
                    return false;
                }
                
                @Override
                public boolean isEnableMosaic() {
                    return false;
                }
                
                @Override
                public String getPhotoSavingPath() {
                    String photoName= new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
                    String photopath=String.format("%s/Camera/IMG_%s.jpg",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),photoName);
                    return photopath;
                } 
            };
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_TRAPDOOR_CAMERA,cameraParams);
            }
            break;
        default:
            break;
        }
    }

    public void findView() {
        rootBG = (ImageView) view.findViewById(R.id.root_bg);
        img_long_click = (ImageView) view
                .findViewById(R.id.form_s_trapdoor_camera_long_click);
        img_log = (ImageView) view.findViewById(R.id.form_s_trapdoor_camera_logo);
        img_camera = (ImageView) view.findViewById(R.id.form_s_trapdoor_camera_camera);
        login = (RelativeLayout) view.findViewById(R.id.form_s_trapdoor_login);
        trapdoor  = (RelativeLayout) view.findViewById(R.id.form_s_trapdoor);
        txt_guide = (TextView) view.findViewById(R.id.form_S_trapdoor_soft_guide);
    }

    public void initView() {
    	String packagename = getContext().getPackageName();
    	if(log_in!=0){
    		// Logged in: show the background of the chosen disguise, if stored
    		img_camera.setClickable(true);
    		trapdoor.setVisibility(View.GONE);
    		String trapdoorpath = UserData.getPreference(getContext())
	                .getString("trapdoorName", "default");
    		// Both "default" and the package name mean no disguise image; any other stored name is
    		// a folder under RP.Local.apppath holding bg.jpg.
    		if(!trapdoorpath.equalsIgnoreCase("default")&&!trapdoorpath.equalsIgnoreCase(packagename)){
    			String trapdoorImg = trapdoorpath+"/bg.jpg";
        		File file = new File(RP.Local.apppath,trapdoorImg);
        		// Only this branch also requires StorageUtil.isAvailable(); the setup branch
        		// checks only that the file exists.
        		if(file.exists()&&StorageUtil.isAvailable()){
        			Bitmap bm = getLocalBitmap(file);
        			if(bm!=null){
        				rootBG.setImageBitmap(bm);
        			}
        		}
    		}
    		img_log.setOnLongClickListener(new LogOnLongClick());
    	}else{
    		// A null build ID leaves the layout's own background.
    		String path = model.getBuildID();
    		if(path!=null&&!path.equalsIgnoreCase(packagename)){
    			String trapdoorImg = model.getBuildID()+"/bg.jpg";
    			File file = new File(RP.Local.apppath,trapdoorImg);
    			if(file.exists()){
    				Bitmap bm = getLocalBitmap(file);
    				if(bm!=null){
    					rootBG.setImageBitmap(bm);
    				}
    			}
    		}
    		// Setup mode hides the login layout and disables the camera, so only a long press on
    		// the picture does anything.
    		login.setVisibility(View.GONE);
    		img_long_click.setOnLongClickListener(new PicOnLongClick());
    		img_camera.setClickable(false);
    	}
    }

    /**
     * Passes log_in to the PIN form, which is pushed as FORM_TOP; returning true consumes the
     * press so no click follows.
     */
    class LogOnLongClick implements View.OnLongClickListener {

        private LogOnLongClick() {
        }

        @Override
        public boolean onLongClick(View v) {
            setFormtype(FormType.FORM_TOP);
            sendMessage(Event.FORM_PIN,log_in);
            return true;
        }

    }

    /**
     * Opens the icon-choice dialog; attached only in setup mode.
     */
    class PicOnLongClick implements View.OnLongClickListener {

        private PicOnLongClick() {
        }

        @Override
        public boolean onLongClick(View v) {
            dialog();
            return true;
        }
    }

    /**
     * try-with-resources closes the stream in every case. The method returns null when reading
     * fails, and BitmapFactory also returns null for data it cannot decode, so both callers test
     * for null.
     */
    public Bitmap getLocalBitmap(File file) {
         try (FileInputStream fis = new FileInputStream(file)) {
              return BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片

           } catch (IOException e) {
              e.printStackTrace();
              return null;
           }
      }

    /**
     * REQ_FORM_BACK is consumed only when log_in is RP.CK.K_JUST_BACK, which keeps the user on
     * this screen; every other message and mode falls through with false.
     */
    @Override
    public boolean onMessage(Event message, Object param) {
        boolean handled = false;
        switch (message) {
        case REQ_FORM_BACK:
            if(log_in==RP.CK.K_JUST_BACK){
                handled = true;
            }
            break;
        default:
        }
        return handled;
    }

    /**
     * Lists the stored "trapdoorType" (default "default") and the model's type, giving one item
     * when they match ignoring case. The positive button always switches from the stored type to
     * the model type, since the listener receives no chosen item; the negative button goes back.
     */
    protected void dialog() {
    	String trapdoorpath = UserData.getPreference(getContext())
                .getString("trapdoorType", "default");
    	ArrayList<String> list = new ArrayList<String>();
    	final String nowBI = trapdoorpath;
    	final String type = model.getType();
    	if(nowBI.equalsIgnoreCase(type)){
    		list.add(nowBI);
    	}else{
    		list.add(nowBI);
    		list.add(type);
    	}
    	String[] items = list.toArray(new String[list.size()]);
    	
    	new ChangeDestopIconTipDialog.Builder(
                getContext(), new ChangeDestopIconTipDialog.Builder.ConfirmListener() {
                    
                    @Override
                    public void onPositiveButtonClick(View view) {
                        setIcon(nowBI, type);
                    }
                    
                    @Override
                    public void onNegativeButtonClick(View view) {
                        setFormtype(FormType.FORM_TOP);
                        sendMessage(Event.REQ_FORM_BACK);
                    }
                },items ).create().show();
    }

    /**
     * Switches launcher entries named "com.brinedor.photoplus." + name, e.g. "default" gives
     * com.brinedor.photoplus.default.
     */
    private void setIcon(String nowName,String changeName) {
        
        PackageManager pm = getContext().getPackageManager();

        ComponentName nowHomeIntent = new ComponentName(getContext(),
                "com.brinedor.photoplus."+nowName);
        ComponentName changeHomeIntent = new ComponentName(getContext(),
                "com.brinedor.photoplus."+changeName);
        // Disabling runs before enabling, so when both names are the same the component ends up
        // enabled. For example, with stored "default" and model type "X", the default entry is
        // disabled, the X entry is enabled, and trapdoorType becomes "X", so the next dialog
        // offers "X" as the current one.
        try {
            disableComponent(pm,nowHomeIntent);
            enableComponent(pm, changeHomeIntent);
            SharedPreferences preferences = UserData.getPreference(getContext());
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("nowIconName", nowName);
            edit.putString("changeToName", changeName);
            edit.putString("trapdoorName", model.getBuildID());
            edit.putString("trapdoorType", changeName);
            // commit writes synchronously, so the choice is saved before the back navigation
            // below.
            edit.commit();
            // Switching back to "default" reports -1 and clears the trapdoor state; any other
            // target reports 0 and sets it.
            if(changeName.equalsIgnoreCase("default")){
            sendMessage(Event.REQ_SECURITY_TRAPDOOR_SAVE,-1);
                RP.Data.set_state_data_trapdoor(false);
            }else{
            sendMessage(Event.REQ_SECURITY_TRAPDOOR_SAVE,0);
                RP.Data.set_state_data_trapdoor(true);
            }
            setFormtype(FormType.FORM_TOP);
            sendMessage(Event.REQ_FORM_BACK);
        } catch (Exception e) {
            // On failure the current entry is enabled again, -1 is reported and the trapdoor state
            // cleared; no back message is sent, so the form stays open.
            enableComponent(pm, nowHomeIntent);
            sendMessage(Event.REQ_SECURITY_TRAPDOOR_SAVE,-1);
            RP.Data.set_state_data_trapdoor(false);
          
        }
       Log.e("Tag", changeName);
       Log.e("TAG", "setIcon----success!!");
    }

    /**
     * Reads the current setting and writes only when it differs; DONT_KILL_APP keeps the running
     * process alive through the switch.
     */
    private void enableComponent(PackageManager packageManager,
            ComponentName componentName) {
        int state = packageManager.getComponentEnabledSetting(componentName);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * The counterpart of enableComponent for the disabled state.
     */
    private void disableComponent(PackageManager packageManager,
            ComponentName componentName) {
        int state = packageManager.getComponentEnabledSetting(componentName);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onValue(Object value) {
        // An Integer sets log_in directly; the exact string "login" maps to RP.CK.K_JUST_LOGIN.
        if (value != null) {
            if (value instanceof Integer) {
                log_in = (Integer) value;
            }else if(value instanceof String){
            	if(value.toString().equals("login")){
            		log_in = RP.CK.K_JUST_LOGIN;
            	}
            }else if(value instanceof TrapdoorMode){
            	// A TrapdoorMode (also to a reused form) means setup mode for that model; a String
            	// other than "login" and other types change nothing.
            	model = (TrapdoorMode) value;
            	log_in = 0;
            }
        }
    }

    @Override
    public int getAnimEnter(boolean push) {
        return 0;
    }

    @Override
    public int getAnimExit() {
        return 0;
    }

    /**
     * Resets the form type to FORM_TOP whatever push is, undoing the FORM_ONLY set before the
     * camera form is opened.
     */
    @Override
    public void onPush(boolean push) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public boolean isSecurityForm() {
        return true;
    }

    @Override
    public boolean isScreen() {
        
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
}
