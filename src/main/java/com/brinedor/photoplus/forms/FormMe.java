/*
 * Drives the account and settings screen: it shows cloud sync progress, three sync switches backed
 * by RP.Data, two collapsible setting groups, text that depends on the pay type, and a security
 * indicator, and it routes taps to other forms or requests through sendMessage. onCreateView
 * inflates the layout once and binds the widgets. onResume rebuilds every displayed value through
 * initView, and onMessage handles the replies to requests sent from here. The view, the expand
 * flags, isCloud and the delete-switch guard data_init live in fields, so they persist across
 * resumes while the form instance lives.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.MSecurity;

import java.text.SimpleDateFormat;

import android.support.v7.app.AlertDialog;

public class FormMe extends Form {

	/**
	 * Synced file count and limit, read from RP.Data only in onCreateView; initView formats these
	 * cached values, so a plain resume does not refresh them.
	 */
	int current_file;
	int max_file;
	/**
	 * Expand state of the sync and other-settings groups: 0 is collapsed with the down arrow, 1 is
	 * expanded with the up arrow. The state is kept across resumes.
	 */
	int imgflag1 = 0;
	int imgflag2 = 0;
	/**
	 * Copy of RP.Data.user.payType taken in initView. onClick compares it with USERTYPE_FREE, so
	 * before the first initView it holds the default 0.
	 */
	int payType;
	Button button;

	/**
	 * Set by onValue and read in initView, so it takes effect at the next resume. While it is
	 * true, every initView forces the sync group open, even after the user collapsed it.
	 */
	boolean isCloud;
	/**
	 * Guard for deleteListener: while it is true, the next change event is consumed without a
	 * dialog or a stored value, and the guard is cleared.
	 */
	boolean data_init = false;

	String cloud_state;
	String txt_premium;
	String appName;
	int clock_down_type;

	View view;
	/**
	 * Security indicator, set from the REP_SECURITY_DATA_SUCCESS reply and hidden when the
	 * security tab is opened.
	 */
	View flagView;

	ProgressBar progressBar;

	LinearLayout linear_hide1;
	LinearLayout linear_hide2;
	LinearLayout linear_paytype_0;
	LinearLayout linear_paytype_1;
	LinearLayout linear_paytype_2;

	TextView cloud_state_txt;
	TextView text_type;
	TextView form_me_premium;
	TextView text_try;
	TextView text_buy;

	ImageView img1;
	ImageView img2;

	SwitchCompat switchCompat_auto;
	SwitchCompat switchCompat_wifi;
	SwitchCompat switchCompat_delete;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The inflated view is cached in the field and reused when the fragment view is created
		// again; findView then binds the same widgets again.
		if(view == null)
			view = inflater.inflate(R.layout.form_me, null);

		findView();

		View emailNotValidateView = view.findViewById(R.id.email_not_validate);

		max_file = RP.Data.get_max_file_count();
		current_file = RP.Data.get_stat_file_synced_count();

		// setMax runs before setProgress because ProgressBar clamps progress to the current max;
		// with the default max of 100, a synced count of 150 against a limit of 500 would
		// otherwise be cut to 100.
		progressBar.setMax(max_file);
		progressBar.setProgress(current_file);

		// The listeners are attached here, before onResume runs initView. initView's setChecked
		// calls on the auto and wifi switches therefore pass through these listeners and store the
		// value just read back into RP.Data.
		setSwitchListeners();

		//未绑定邮箱下状态
		if (RP.Data.user.emailVerified) {
			emailNotValidateView.setVisibility(View.GONE);
		} else {
			emailNotValidateView.setVisibility(View.VISIBLE);
		}

		//付费用户的入侵者检测
		if (RP.Data.user.payType == 1 && !RP.Local.isSecurityClick) {
			// Security data is requested only when payType is 1 and the security entry hasn't been
			// clicked; onMessage decides the indicator when the reply arrives. Otherwise the
			// indicator is hidden at once.
			sendMessage(Event.REQ_SECURITY_DATA);
		} else {
			flagView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {

		initView();
		super.onResume();
	}

	@Override
	public int getAnimEnter(boolean push) {
		return 0;
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void onValue(Object value) {

		if (value != null) {
			// value must be a Boolean or null. Null clears isCloud, leaving the sync group to
			// follow imgflag1.
			isCloud = (boolean) value; 
		} else {
			isCloud = false;
		}


	}

	//监听的三个控件
	public void setSwitchListeners(){
		//自动同步
		switchCompat_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean auto_isChecked) {
				if (auto_isChecked) {
					RP.Data.setSynAuto(true);
				} else {
					RP.Data.setSynAuto(false);
				}
			}
		});
		//仅WIFI
		switchCompat_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean wifi_isChecked) {

				if (wifi_isChecked) {
					RP.Data.setSyncWifiOnly(true);
				} else {
					RP.Data.setSyncWifiOnly(false);
				}
			}
		});
		//同步后删除
		switchCompat_delete.setOnCheckedChangeListener(deleteListener);

	}

	//监听
	@Override
	public void onClick(View vw) {
		// Each tap that opens another form first sets FormType.FORM_ONLY; onPush switches this
		// back to FORM_TOP.
		switch (vw.getId()) {
		//tab_album
		case R.id.tab_album:
			sendMessage(Event.FORM_MAIN);
			break;
			//跳转入侵者警报界面
		case R.id.tab_security:
			// The indicator is hidden on entering the security form, and only a later
			// REP_SECURITY_DATA_SUCCESS reply shows it again.
			flagView.setVisibility(View.GONE);
			sendMessage(Event.FORM_SECURITY);

			break;
			//同步设置
		case R.id.form_me_sync_settings:
			// Toggle: 0 expands the group and stores 1, and 1 collapses it and stores 0. Any other
			// value leaves the group as it is.
			switch(imgflag1){
			case 0:
				linear_hide1.setVisibility(View.VISIBLE);
				imgflag1=1;
				img1.setImageResource(R.drawable.form_me_up);
				break;
			case 1:
				linear_hide1.setVisibility(View.GONE);
				img1.setImageResource(R.drawable.form_me_down);
				imgflag1=0;
				break;
			}
			break;
			//其他设置
		case R.id.form_me_other_settings:
			switch(imgflag2){
			case 0:
				linear_hide2.setVisibility(View.VISIBLE);
				imgflag2=1;
				img2.setImageResource(R.drawable.form_me_up);
				break;
			case 1:
				linear_hide2.setVisibility(View.GONE);
				img2.setImageResource(R.drawable.form_me_down);
				imgflag2=0;
				break;
			}
			break;
			//修改密码
		case R.id.form_me_revise_pincode:

			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_PIN_UPDATE0);

			break;

			//从云端云端删除全部文件
		case R.id.form_me_delete_all:

			AlertDialog.Builder deleteAllWarningDialog = new AlertDialog.Builder(getContext());
			deleteAllWarningDialog.setMessage(R.string.tip_delete_all_sure);
			deleteAllWarningDialog.setPositiveButton(getContext().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Auto sync is switched off before the delete request. setChecked(false) runs
					// the auto listener, which stores setSynAuto(false) if the switch was on.
					switchCompat_auto.setChecked(false);
					sendMessage(Event.REQ_DELETE_CLOUD_FILES);
				}
			});
			deleteAllWarningDialog.setNegativeButton(getContext().getString(R.string.dialog_nagetive), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			deleteAllWarningDialog.create().show();

			break;

			//升级到PREMIUM
		case R.id.form_me_primary_button:
			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_ME_BUY);


			break;

		case R.id.form_me_premium_more:           //点击购买高级功能
			//免费用户
			if (payType == RP.Data.USERTYPE_FREE) {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_ME_BUY);
				//高级付费用户
			} else {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_FUNCTION_DESCRIPT);
			}


			break;

			//PREMIUM解锁所有Chapter Unlock购买页面
		case R.id.btn_albums_unlock:

			setFormtype(FormType.FORM_ONLY);
			// The third element is the tag that comes back with REQ_VERIFY_CODE_RIGHT, where
			// onMessage matches it and sends REQ_ALBUMS_UNLOCK.
			sendMessage(Event.FORM_VERIFY_CODE, new String[] {
					RP.Data.user.email, "t4", "unlock_all_blums"
			});

			break;

			//帮助/反馈
		case R.id.form_me_help:

			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_ME_HELP);
			//watch：查看点击帮助的次数
			FBEvent.addFbEvent("openHelp");
			break;

			//我的邮箱
		case R.id.btn_my_email:
			///Email Unvalidate email and validated email
			if (!RP.Data.user.emailVerified) {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_VALIDATE_EMAIL);

			} else {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_ME_UPDATE_EMAIL);
			}
			break;


			//登出
		case R.id.form_me_log_out:
			AlertDialog.Builder logOutWarningDialog = new AlertDialog.Builder(getContext());
			logOutWarningDialog.setTitle(R.string.exit_sure);
			logOutWarningDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The RP.Local flags are cleared before the logout request, so isSecurityClick
					// no longer blocks the security request in the next onCreateView.
					resetInitFlag();
					sendMessage(Event.REQ_LOGIN_OUT);
				}
			});
			logOutWarningDialog.setNegativeButton(R.string.btn_cancel, null);
			logOutWarningDialog.create().show();
			break;
			//点击自动同步的LEARN MORE
		case R.id.form_me_learn_more:

			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_ME_BUY);

			break;

			//gift button
		case R.id.form_me_gift:

			if (payType == RP.Data.USERTYPE_FREE) {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_ME_BUY);
			} else {
				setFormtype(FormType.FORM_ONLY);
				sendMessage(Event.FORM_FUNCTION_DESCRIPT);
			}
			break;
		}



	}


	//reset InitFlag
	public void resetInitFlag() {
		RP.Local.isAlarmClick = false;
		RP.Local.isTurnbackClick = false;
		RP.Local.isfakePinClick = false;
		RP.Local.isCloudClick = false;
		// isHaveTrapdoor is cleared along with the click flags, so onMessage ignores s_trapdoor
		// until that flag is set again.
		RP.Local.isHaveTrapdoor = false;
		RP.Local.isSecurityClick = false; 
		RP.Local.isTrapdoorClick = false;
	}

	//同步后删除
	CompoundButton.OnCheckedChangeListener deleteListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean Delete_isChecked) {
			// A raised guard consumes exactly one event: it is lowered here, and nothing is stored
			// or shown.
			if (data_init) {
				data_init = false;
			} else {
				// Turning the switch on asks first, and only the dialog buttons store the choice.
				// Turning it off stores false at once.
				if (Delete_isChecked) {

					final String delete_msg = String.format(getContext().getString(R.string.setting_delete_local_tip), getContext().getString(R.string.app_name));
					AlertDialog.Builder deleteAfterSync = new AlertDialog.Builder(getContext());
					deleteAfterSync.setMessage(delete_msg);
					deleteAfterSync.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RP.Data.setDeleteLocalAfterImport(true);
							// The tap has already turned the switch on, and setChecked calls the
							// listener only when it changes the switch: the guard is raised only for
							// such a call, so it is not left up to swallow the next tap.
							data_init = !switchCompat_delete.isChecked();
							switchCompat_delete.setChecked(true);
						}
					});
					deleteAfterSync.setNegativeButton(R.string.dialog_nagetive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RP.Data.setDeleteLocalAfterImport(false);
							// The tap turned the switch on, so setChecked(false) does change it
							// and fires this listener once. The raised guard makes that call store
							// nothing and show no dialog.
							data_init = true;
							switchCompat_delete.setChecked(false);
						}
					});
					// The dialog is not cancelable, so it can close only through a button, and the
					// switch is never left on without a stored choice.
					deleteAfterSync.setCancelable(false);
					deleteAfterSync.create().show();

				} else {
					RP.Data.setDeleteLocalAfterImport(false);
				}
			}
		}
	};

	//界面跳转
	@Override
	public void onPush(boolean resume) {
		setFormtype(FormType.FORM_TOP);
	}



	//处理消息
	@Override
	public boolean onMessage(Event event, Object value) {
		// Returns true for the three events handled here and false for all others.
		boolean done = true;
		switch (event) {
		//相册解锁成功
		case REP_ALBUMS_UNLOCK_SUCCESS:

			sendMessage(Event.REQ_TOAST,R.string.form_me_unlock_albums);

			break;
			//验证码校验成功
		case REQ_VERIFY_CODE_RIGHT:

			// value must be a non-null String, because a switch on a null String throws
			// NullPointerException. Only the tag sent by btn_albums_unlock triggers a request;
			// other tags are ignored.
			String type = (String) value;

			switch (type) {
			case "unlock_all_blums":
				sendMessage(Event.REQ_ALBUMS_UNLOCK);
				break;
			}



			break;

			//入侵者警报检测
		case REP_SECURITY_DATA_SUCCESS:

			// The checks run in order and the first match shows the indicator: a "0" in s_mockpin,
			// s_clud, s_trapdoor (only while RP.Local.isHaveTrapdoor) or s_alarm, then a
			// clock-down type of 0 or less. For example, s_mockpin "1" with s_clud "0" shows it at
			// the second check. Writing "0".equals(...) keeps a null field from throwing.
			MSecurity security = (MSecurity) value;

			if ("0".equals(security.s_mockpin)) {
				flagView.setVisibility(View.VISIBLE);
				//伪装
			} else if ("0".equals(security.s_clud)) {
				flagView.setVisibility(View.VISIBLE);
				//云端
			} else if (RP.Local.isHaveTrapdoor && "0".equals(security.s_trapdoor)) {
				flagView.setVisibility(View.VISIBLE);
				//暗门
			} else if ("0".equals(security.s_alarm)) {
				flagView.setVisibility(View.VISIBLE);
				//警报
			} else if (RP.Data.getClockDownType() <= 0) {

				flagView.setVisibility(View.VISIBLE);
				//倒计时
			} else {
				flagView.setVisibility(View.GONE);
			}
			break;

		default:
			done = false;
			break;
		}
		return done;

	}

	//控件查找
	public void findView(){
		// This must run before setSwitchListeners and initView, which dereference these fields.
		flagView = view.findViewById(R.id.secrity_flag);
		img1 = (ImageView) view.findViewById(R.id.form_me_img1);
		img2 = (ImageView) view.findViewById(R.id.form_me_img2);

		cloud_state_txt = (TextView) view.findViewById(R.id.form_me_cloud_state);

		linear_hide1 = (LinearLayout) view.findViewById(R.id.form_me_linear_hide1);
		linear_hide2 = (LinearLayout) view.findViewById(R.id.form_me_linear_hide2);
		button = (Button) view.findViewById(R.id.form_me_primary_button);

		switchCompat_auto = (SwitchCompat) view.findViewById(R.id.form_me_switch_auto);
		switchCompat_wifi = (SwitchCompat) view.findViewById(R.id.form_me_switch_wifi);
		switchCompat_delete = (SwitchCompat) view.findViewById(R.id.form_me_switch_delete);

		progressBar = (ProgressBar) view.findViewById(R.id.for_me_progressbar);

		linear_paytype_0 = (LinearLayout) view.findViewById(R.id.form_me_premium);
		linear_paytype_1 = (LinearLayout) view.findViewById(R.id.form_me_primary);
		text_type = (TextView) view.findViewById(R.id.textView_type);
		form_me_premium = (TextView) view.findViewById(R.id.form_me_premium_txt);
		text_try = (TextView) view.findViewById(R.id.form_me_premium_text_try);
		text_buy = (TextView) view.findViewById(R.id.form_me_premium_text_buy);

	}

	//控件赋值
	public void initView(){
		cloud_state = getContext().getString(R.string.form_me_cloud_state);                    //通过一个string.xml得到string
		// The string resource is a format that takes the synced count and then the limit.
		cloud_state = String.format(cloud_state, current_file, max_file);                      //得到与数据有关的状态信息
		cloud_state_txt.setText(cloud_state);                                                  //设置属性

		//从云端入口进入时展开同步设置
		if (isCloud) imgflag1 = 1;
		if (imgflag1 == 0) {

			img1.setImageResource(R.drawable.form_me_down);
			linear_hide1.setVisibility(View.GONE);
		} else {
			img1.setImageResource(R.drawable.form_me_up);
			linear_hide1.setVisibility(View.VISIBLE);
		}
		if (imgflag2 == 0) {
			img2.setImageResource(R.drawable.form_me_down);
			linear_hide2.setVisibility(View.GONE);
		} else {
			img2.setImageResource(R.drawable.form_me_up);
			linear_hide2.setVisibility(View.VISIBLE);
		}

		//设置开关状态
		NLog.i("自动同步按钮状态 %s", RP.Data.user.enableAutoSync);
		NLog.i("仅WIFI同步按钮状态 %s", RP.Data.user.enableOnlyWifiSync);
		NLog.i("删除按钮状态 %s", RP.Data.isDeletLocalAfterImport());

		if (RP.Data.user.enableAutoSync) {                     //自动同步
			switchCompat_auto.setChecked(true);
		} else {
			switchCompat_auto.setChecked(false);
		}
		if (RP.Data.user.enableOnlyWifiSync) {                 //同步WiFi
			switchCompat_wifi.setChecked(true);
		} else {
			switchCompat_wifi.setChecked(false);
		}

		// The listener is detached while the stored value is applied, so this setChecked never
		// shows the confirmation dialog. The guard is lowered again before the method continues.
		data_init = true;
		switchCompat_delete.setOnCheckedChangeListener(null);

		if (RP.Data.isDeletLocalAfterImport()) {               //同步后删除
			switchCompat_delete.setChecked(true);
		} else {                                               //同步后不删除
			switchCompat_delete.setChecked(false);
		}

		switchCompat_delete.setOnCheckedChangeListener(deleteListener);
		data_init = false;

		payType = RP.Data.user.payType;
		txt_premium = getContext().getString(R.string.form_me_premium_txt);
		// The premium text is formatted with the synced count from onCreateView.
		txt_premium = String.format(txt_premium, current_file);
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// getEndTime and currentTime are treated as epoch milliseconds; SimpleDateFormat renders
		// the end time in the default time zone.
		Long endTime = new Long(RP.Data.getEndTime());
		String format1 = format.format(endTime);
		String txtTry = getContext().getString(R.string.form_me_premium_txt_try);
		Long currentTime = new Long(RP.Data.user.currentTime);
		String txtBuy = getContext().getString(R.string.form_me_premium_txt_buy);

		// Pay types outside 0 to 3 change no visibility or labels here.
		switch (payType) {

		//^^^^^^^^^^^^^^^^^^^^^^TRIAL^^^^^^^^^^^^^^^^
		case 0:                                                          //trial user case
			linear_paytype_1.setVisibility(View.GONE);                   //试用线性布局下不能显示Primary的button
			button.setVisibility(View.GONE);                             //升级按钮
			text_type.setText(getContext().getString(R.string.form_me_premium)); //加载string
			form_me_premium.setText(txt_premium);                       //加载string
			text_buy.setVisibility(View.GONE);                           //try界面的文字
			// Remaining whole days are the millisecond gap divided by 86,400,000 and truncated
			// toward zero. For example, a gap of 475,200,000 ms (5.5 days) gives 5, and any gap
			// under one day in either direction gives 0.
			int allMonths = (int) ((Long.valueOf(endTime - currentTime)) / 86400000L); //剩余天数

			// The trial countdown shows for 0 to 10 days left; 11 or more days, or a trial ended
			// by a full day or more, hides it.
			if (allMonths >= 0 && allMonths < 11) {                     //try
				// The trial case fills txtBuy with the day count and the days word, while the
				// premium case below fills txtTry with the end date.
				String template = String.format(txtBuy, allMonths, getContext().getString(R.string.form_me_days));
				text_try.setText(template);
				text_try.setVisibility(View.VISIBLE);
			} else {
				text_try.setVisibility(View.GONE);
			}

			break;
			//^^^^^^^^^^^^^^^^^^^^^^FREE^^^^^^^^^^^^^^^^
		case 1:                                                         //free user case
			// The upgrade button stays visible for this pay type. Views hidden in this switch are
			// never set back to VISIBLE by initView, so a hidden part stays hidden on later
			// resumes of the cached view.
			linear_paytype_0.setVisibility(View.GONE);                  //primary线性布局下不显示免费购买后的一条线性布局
			form_me_premium.setVisibility(View.GONE);
			text_type.setText(getContext().getString(R.string.form_me_primary));
			break;


			//^^^^^^^^^^^^^^^^^^^^^^Premium^^^^^^^^^^^^^^^^

		case 2:
		case 3:                                                         //高级用户：50天会还有提前续余信息
			linear_paytype_1.setVisibility(View.GONE);
			button.setVisibility(View.GONE);                            //此时线性布局下没有PRIMARY的button
			text_type.setText(getContext().getString(R.string.form_me_premium));
			form_me_premium.setText(txt_premium);
			text_try.setVisibility(View.GONE);

			allMonths = (int) ((Long.valueOf(endTime - currentTime)) / 86400000L);

			// The renewal line with the end date appears only above 50 days left: 51 days shows
			// it, while 50 hides it and clears its text.
			if (allMonths > 50) {
				text_buy.setVisibility(View.VISIBLE);
				String template = String.format(txtTry, format1);
				text_buy.setText(template);
			} else {
				text_buy.setText("");
				text_buy.setVisibility(View.GONE);
			}

			break;


		}
	}


}
