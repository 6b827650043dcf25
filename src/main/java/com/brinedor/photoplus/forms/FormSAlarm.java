/*
 * Shows the alarm screen: a switch that turns the alarm setting on or off, a turn-on button whose
 * label and action depend on the user's pay type, and a list of recorded alarm entries, each with
 * a picture path, a time and a password string. onCreateView binds the views and requests the
 * security data. onMessage answers the security-data reply by setting the switch and panels, and
 * answers the alarm-list reply by building an AlarmAdapter. The adapter holds the same list object
 * as picList, so a deletion through either is seen by both. Row taps reach the two outer listeners
 * through the row position stored in each view's tag.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.FileInfo;
import com.brinedor.photoplus.model.MAlarm;
import com.brinedor.photoplus.model.MSecurity;
import com.brinedor.photoplus.view.PhotoListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.bumptech.glide.Glide;

public class FormSAlarm extends Form implements View.OnClickListener {
    /**
     * Read from RP.Data.user only when the view is first inflated. Values 0 and above 1 get the
     * same button label, while 1 differs.
     */
    int payType;
    ListView listView;
    TextView btn_turnon,textView3;
    SwitchCompat switchCompat;

    LinearLayout linearLayout_list,linearLayout_tip,linearLayout_premium,linearLayout_intruders;
    AlarmAdapter alarmAdapter;
    View view,alarm_view;
    MSecurity data;
    /**
     * Scratch values that AlarmAdapter.getView rewrites for every row, so they only ever hold the
     * elapsed time of the last row drawn.
     */
    int minutes;int hours;private List<MAlarm> picList;int days;long system_time;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across calls, so payType is captured once, while the lookups
        // and the switch listener below are redone on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.form_s_alarm, null);
            payType = RP.Data.user.payType;}
        alarm_view = ViewIndect(view, R.id.form_s_alarm_view);
        listView = (ListView) view.findViewById(R.id.pic_list);
        textView3 = (TextView) view.findViewById(R.id.alarm_textView3);
        switchCompat = (SwitchCompat) view.findViewById(R.id.form_s_alarm_swichcompat);
        linearLayout_list = (LinearLayout) view.findViewById(R.id.form_s_alarm_linear_1);
        linearLayout_premium = (LinearLayout) view.findViewById(R.id.form_s_alarm_linear_premium);
        linearLayout_tip = (LinearLayout) view.findViewById(R.id.form_s_alarm_tip);
        linearLayout_intruders = (LinearLayout) view.findViewById(R.id.form_s_alarm_linear_2);
        btn_turnon = (TextView) view.findViewById(R.id.form_s_alarm_btn);
        // The listener fires whenever the checked state actually changes, including through
        // setChecked in onMessage and onClick, so those code paths also send the enable or disable
        // request here.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listView.setVisibility(View.VISIBLE);
                    linearLayout_premium.setVisibility(View.GONE);
                    btn_turnon.setVisibility(View.GONE);
                    // Turning the switch on asks for the list and sends 1 to store the setting.
                    // Turning it off sends 0 and clears the alarm state flag.
                    sendMessage(Event.REQ_ALARM_LIST);
                    sendMessage(Event.REQ_SECURITY_ALARM_SET, 1);
                } else {
                    listView.setVisibility(View.GONE);
                    linearLayout_list.setVisibility(View.GONE);
                    linearLayout_premium.setVisibility(View.VISIBLE);
                    btn_turnon.setVisibility(View.VISIBLE);
                    sendMessage(Event.REQ_SECURITY_ALARM_SET, 0);
                    RP.Data.set_state_data_alarm(false);
                }
            }
        });

        // initView needs btn_turnon to be bound already.
        initView();
        // The reply comes back through onMessage as REP_SECURITY_DATA_SUCCESS.
        sendMessage(Event.REQ_SECURITY_DATA);
        return view;
    }

    /**
     * Pay type 1 gets the primary text, and 0 or anything above 1 gets the premium text. A
     * negative value matches no branch and leaves the layout's text.
     */
    public void initView(){
        if(this.payType == 0)
            btn_turnon.setText(this.getContext().getString(R.string.alarm_btn_premium));
        if(this.payType == 1)
            btn_turnon.setText(this.getContext().getString(R.string.alarm_btn_primary));
        if(this.payType > 1)
            btn_turnon.setText(this.getContext().getString(R.string.alarm_btn_premium));
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.form_alarm_back) {
            setFormtype(FormType.FORM_TOP);
            sendMessage(Event.REQ_FORM_BACK);
        } else if (id == R.id.form_s_alarm_btn) {
            NLog.i("btn_turnon");
            // Pay type 1 is sent to the purchase form. Any other type turns the alarm on only if
            // the camera permission check passes, and otherwise nothing changes here.
            if (payType == 1) {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            } else if (RP.Permission.checkCameraPermission(getActivity())) {
                linearLayout_list.setVisibility(View.VISIBLE);
                linearLayout_premium.setVisibility(View.GONE);
                btn_turnon.setVisibility(View.GONE);
                // If the switch was off, this triggers its listener, which also sends
                // REQ_ALARM_LIST and the enable request, so the list request goes out twice on
                // this path.
                switchCompat.setChecked(true);
                sendMessage(Event.REQ_ALARM_LIST);
                RP.Data.set_state_data_alarm(true);
            }
        } else if (id == R.id.form_s_alarm_tip) {
            //功能介绍

            if ((payType == 1) || (payType == 0)) {
                // Pay types 0 and 1 go to purchase, and every other type gets the function
                // description.
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            } else {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_FUNCTION_DESCRIPT);
            }
        }
    }

    @Override
    public void onPush(boolean immed) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public boolean onMessage(Event message, Object data) {
        // Returns true for the two handled replies and false for any other event.
        switch (message) {
            case REP_SECURITY_DATA_SUCCESS:
                this.data = (MSecurity) data;
                // A value of "0" means off, which unchecks the switch and shows the premium panel.
                // Any other value, including null, shows the list and checks the switch.
                if ("0".equals(this.data.s_alarm)) {
                    switchCompat.setChecked(false);
                    linearLayout_list.setVisibility(View.GONE);
                    linearLayout_premium.setVisibility(View.VISIBLE);
                    break;
                } else {
                    linearLayout_premium.setVisibility(View.GONE);
                    linearLayout_list.setVisibility(View.VISIBLE);
                    switchCompat.setChecked(true);
                    break;
                }
            case  REP_ALARM_LIST_SUCCESS:
                // The adapter wraps this same list reference. An empty list hides the header row
                // and alarm_view.
                picList = (List<MAlarm>) data;
                alarmAdapter = new AlarmAdapter(picList);
                if(picList == null || picList.size() == 0){
                    linearLayout_intruders.setVisibility(View.GONE);
                    alarm_view.setVisibility(View.GONE);
                }else {
                    linearLayout_intruders.setVisibility(View.VISIBLE);
                    alarm_view.setVisibility(View.VISIBLE);
                }
                // The count text is the list size followed by a localized suffix, e.g. 3 entries
                // give "3" plus the suffix.
                textView3.setText(picList.size()+getContext().getString(R.string.form_s_alarm_times));
                listView.setAdapter(alarmAdapter);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * One instance serves every row's thumbnail, and the row position comes from the tag set in
     * getView.
     */
    View.OnClickListener photo_small_clicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();//得到imageView的tag即位置
            // Gives the preview form every picture path in picList, starting at the tapped
            // position. Entries are path-based images only, with no video and no file info.
            PhotoListener photoListener = new PhotoListener() {
                @Override
                public int getCount() {
                    return picList.size();
                }

                @Override
                public String getPath(int index) {
                    return picList.get(index).pic;
                }

                @Override
                public int getCurrentIndex() {
                    return position;
                }

                @Override
                public boolean isByte() {
                    return false;
                }

                @Override
                public boolean isVideo(int index) {
                    return false;
                }

                @Override
                public String getVideoPath(int index) {
                    return null;
                }

                @Override
                public FileInfo getFileInfo(int index) {
                    return null;
                }
            };
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_PIC_PREVIEW, photoListener);


        }
    };
    /**
     * Shared by all delete icons. The tag is the row position, and removal happens in the adapter
     * on picList.
     */
    View.OnClickListener image_delete_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();//得到imageView的tag即位置
            alarmAdapter.deleteitem(tag) ;

        }
    };


    /**
     * deleteitem edits picList rather than alarms, which is the same object because onMessage
     * builds the adapter from picList.
     */
    public class AlarmAdapter extends BaseAdapter {
        List<MAlarm> alarms;
        List<MAlarm> alarms_revese;
        /**
         * Removes the entry, sends the removed MAlarm with REQ_ALARM_DEL_DATA, then refreshes the
         * rows, the header visibility and the count. An exception such as an out-of-range position
         * is printed and stops the steps after it.
         */
        public void deleteitem(int position){
            try {
                // The removal runs first, so the message carries the removed element.
                sendMessage(Event.REQ_ALARM_DEL_DATA, picList.remove(position));
                notifyDataSetChanged();
                if (picList == null || picList.size() == 0) {
                    linearLayout_intruders.setVisibility(View.GONE);
                    alarm_view.setVisibility(View.GONE);
                } else {
                    linearLayout_intruders.setVisibility(View.VISIBLE);
                    alarm_view.setVisibility(View.VISIBLE);
                }
                textView3.setText(picList.size()+getContext().getString(R.string.form_s_alarm_times));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public AlarmAdapter(List<MAlarm> alarms) {
            this.alarms = alarms;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return alarms == null ? 0 : alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String image_path = alarms.get(position).pic;
            long time = alarms.get(position).time;
            String password = alarms.get(position).pwd;

            // Elapsed time is cut down by integer division. For example, 90 minutes ago gives
            // minutes 90, hours 1 and days 0, so the row shows "1" plus the hour suffix.
            system_time = System.currentTimeMillis();
            minutes = (int) ((system_time - time) / (1000 * 60));
            hours = (int) ((system_time - time) / (3600 * 1000));
            days = (int) ((system_time - time) / (3600 * 1000 * 24));

            // Rows are recycled: a holder is made once per inflated row and kept in that row's
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(parent.getContext(), R.layout.view_alarm_pic, null);
                holder.photoView_small = (ImageView) convertView.findViewById(R.id.alarm_photoview_small);
                holder.textView1 = (TextView) convertView.findViewById(R.id.alarm_textView_password);
                holder.textView2 = (TextView) convertView.findViewById(R.id.alarm_textView_time);
                holder.image_delete = (ImageView) convertView.findViewById(R.id.alarm_img_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The absolute date is used only once 30 or more days have passed.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String date = simpleDateFormat.format(new Date(time));
            // 0 or 1 minute shows the seconds string, and so does a time in the future, whose
            // difference is negative. After that come the minute, hour and day buckets in that
            // order.
            if (minutes <= 1) {
                holder.textView2.setText(getContext().getString(R.string.form_s_alarm_second));
            } else if (minutes < 60) {
                holder.textView2.setText(minutes + getContext().getString(R.string.form_s_alarm_minute));
            } else if (hours < 24) {
                holder.textView2.setText(hours + getContext().getString(R.string.form_s_alarm_hour));
            } else if (days < 30) {
                holder.textView2.setText(days + getContext().getString(R.string.form_s_alarm_day));
            } else {
                holder.textView2.setText(date);
            }
            File file = new File(image_path);
            // Only logs whether the file exists. The image load below runs either way.
            NLog.i("image path:%s :%s", image_path, file.exists() ? "exist" : "not exist");
            holder.textView1.setText(password+getContext().getString(R.string.form_s_alarm_psd));
            Glide.with(getContext()).load(image_path).into(holder.photoView_small);
            holder.photoView_small.setOnClickListener(photo_small_clicker);
            // The tags are reset on every call, because a recycled row would otherwise keep an
            // older row's position.
            holder.photoView_small.setTag(position);
            holder.image_delete.setOnClickListener(image_delete_click);
            holder.image_delete.setTag(position);
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        ImageView photoView_small;
        TextView textView1, textView2;
        ImageView image_delete;
    }


}
