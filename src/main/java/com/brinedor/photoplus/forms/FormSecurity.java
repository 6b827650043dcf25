/*
 * Shows the security dashboard. For each feature (mock PIN, private cloud, trapdoor, alarm,
 * clock-down and recycle bin) it keeps a plain card, an opened card and a marker, and shows one
 * card depending on whether the feature is on. onCreateView inflates the view once, recomputes the
 * red dots from RP.Local clicked flags and sends REQ_SECURITY_DATA. The REP_SECURITY_DATA_SUCCESS
 * reply in onMessage switches the cards and turns the number of enabled features into a grade
 * image and text. Card and tab clicks set the form type and send the event that opens the next
 * form.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.model.AlbumInfo;
import com.brinedor.photoplus.model.MSecurity;

public class FormSecurity extends Form {
    View view;
    /**
     * Last payload from REP_SECURITY_DATA_SUCCESS. Each s_ field holds "0" when its feature is
     * off.
     */
    MSecurity data;
    // 欺骗密码卡片
    LinearLayout form_security_mock_pin;
    // 私密云盘卡片
    LinearLayout form_security_private_cloud;
    // 陷阱门卡片
    LinearLayout form_security_trapdoor;
    // 防盗报警卡片
    LinearLayout form_security_alarm;
    // 回收站卡片
    LinearLayout form_security_trash;

    // 欺骗密码卡片
    LinearLayout form_security_opened_mock_pin;
    // 私密云盘卡片
    LinearLayout form_security_opened_private_cloud;
    // 陷阱门卡片
    LinearLayout form_security_opened_trapdoor;
    // 防盗报警卡片
    LinearLayout form_security_opened_alarm;
    // 回收站卡片
    LinearLayout form_security_opened_trash;

    // 离开后定时卡片
    LinearLayout form_security_turnback;
    // 离开后定时卡片
    LinearLayout form_security_opened_turnback;

    // 隐私保护状态图
    ImageView img_state;
    /**
     * Markers inside the opened cards, shown only when the matching feature is on.
     */
    View mock_pin;
    View private_cloud;
    View trapdoor;
    View alarm;
    View trash;
    View turnback;
    /**
     * Red dots over the cards. initRedFlag shows them only for payType 1, and only for features
     * whose RP.Local clicked flag is still false.
     */
    View mock_pin_redFlag;
    View cloud_redFlag;
    View alarm_redFlag;
    View trapdoor_redFlag;
    View turnback_redFlag;
    TextView youhua;
    int i;

    /**
     * Number of features found on in the last data update. It runs from 1 to 6, because the trash
     * card always adds one, and it picks the grade image and text.
     */
    int security_state;

    TextView text_security_state;

    /**
     * Copied from RP.Data.user.payType on each onCreateView, so initRedFlag uses the value current
     * at that moment.
     */
    int payType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and its widgets looked up once; later calls reuse them.
        if (view == null) {
            view = inflater.inflate(R.layout.form_security, null);
            findView();
        }
        payType = RP.Data.user.payType;
        // Red dots are recomputed on each call, so a card clicked earlier loses its dot when this
        // form's view is created again.
        initRedFlag();
        // Records in RP.Local that the security screen has been opened.
        RP.Local.isSecurityClick = true;
        // The cards are set later, when onMessage receives REP_SECURITY_DATA_SUCCESS; until then
        // the layout's own visibility applies.
        sendMessage(Event.REQ_SECURITY_DATA);
        return (view);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.form_security_opened_turnback) {
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_TURNBACK);

        } else if (vid == R.id.form_security_turnback) {
            RP.Local.isTurnbackClick = true;
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_TURNBACK);

        } else if (vid == R.id.form_security_mock_pin) {
            RP.Local.isfakePinClick = true;
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECUTIRY_MOCK_PIN);

        } else if (vid == R.id.form_security_private_cloud) {
            RP.Local.isCloudClick = true;
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_ME, true);

        } else if (vid == R.id.form_security_trapdoor) {
            RP.Local.isTrapdoorClick = true;
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_TRAPDOOR);

        } else if (vid == R.id.form_security_alarm) {
            RP.Local.isAlarmClick = true;
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_ALARM);

        } else if (vid == R.id.form_security_trash) {
            setFormtype(FormType.FORM_ONLY);
            // The recycle bin is entered as an album whose Id is "recycleBin"; both trash cards
            // send this same request.
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.Id = "recycleBin";
            sendMessage(Event.REQ_ENTER_ALBUM, albumInfo);

        } else if (vid == R.id.form_security_opened_mock_pin) {
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECUTIRY_MOCK_PIN);

        } else if (vid == R.id.form_security_opened_private_cloud) {
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_ME, true);

        } else if (vid == R.id.form_security_opened_trapdoor) {
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_TRAPDOOR);

        } else if (vid == R.id.form_security_opened_alarm) {
            setFormtype(FormType.FORM_ONLY);
            sendMessage(Event.FORM_SECURITY_ALARM);

        } else if (vid == R.id.form_security_opened_trash) {
            setFormtype(FormType.FORM_ONLY);
            AlbumInfo albumInfo = new AlbumInfo();
            albumInfo.Id = "recycleBin";
            sendMessage(Event.REQ_ENTER_ALBUM, albumInfo);

        } else if (vid == R.id.form_security_tab_me) {
            setFormtype(FormType.FORM_TOP);
            sendMessage(Event.FORM_ME, false);

        } else if (vid == R.id.form_security_tab_album) {
            sendMessage(Event.FORM_MAIN);
            setFormtype(FormType.FORM_TOP);

        }
    }

    @Override
    public void onPush(boolean bPush) {
        setFormtype(FormType.FORM_TOP);
    }


    @Override
    public int getAnimEnter(boolean toParent) {
        return 0;
    }

    @Override
    public int getAnimExit() {
        return 0;
    }


    /**
     * Must run after view is inflated. initRedFlag and onMessage rely on every field set here.
     */
    public void findView() {
        //优化
        youhua = ViewIndect(view, R.id.form_security_textView_youhua);

        form_security_mock_pin = (LinearLayout) view.findViewById(R.id.form_security_mock_pin);
        form_security_private_cloud = (LinearLayout) view.findViewById(R.id.form_security_private_cloud);
        form_security_trapdoor = (LinearLayout) view.findViewById(R.id.form_security_trapdoor);
        form_security_alarm = (LinearLayout) view.findViewById(R.id.form_security_alarm);
        form_security_trash = (LinearLayout) view.findViewById(R.id.form_security_trash);

        form_security_opened_mock_pin = (LinearLayout) view.findViewById(R.id.form_security_opened_mock_pin);
        form_security_opened_private_cloud = (LinearLayout) view.findViewById(R.id.form_security_opened_private_cloud);
        form_security_opened_trapdoor = (LinearLayout) view.findViewById(R.id.form_security_opened_trapdoor);
        form_security_opened_alarm = (LinearLayout) view.findViewById(R.id.form_security_opened_alarm);
        form_security_opened_trash = (LinearLayout) view.findViewById(R.id.form_security_opened_trash);

        img_state = (ImageView) view.findViewById(R.id.form_security_state);

        mock_pin = view.findViewById(R.id.form_security_opened_mock_pin_view);
        private_cloud = view.findViewById(R.id.form_security_opened_private_cloud_view);
        trapdoor = view.findViewById(R.id.form_security_opened_trapdoor_view);
        alarm = view.findViewById(R.id.form_security_opened_alarm_view);
        trash = view.findViewById(R.id.form_security_opened_trash_view);

        text_security_state = (TextView) view.findViewById(R.id.form_security_text_state);

        form_security_turnback = (LinearLayout) view.findViewById(R.id.form_security_turnback);
        form_security_opened_turnback = (LinearLayout) view.findViewById(R.id.form_security_opened_turnback);
        turnback = view.findViewById(R.id.form_security_opened_turnback_view);

        mock_pin_redFlag = view.findViewById(R.id.fakepin_red);
        cloud_redFlag = view.findViewById(R.id.cloud_red);
        alarm_redFlag = view.findViewById(R.id.alarm_red);
        trapdoor_redFlag = view.findViewById(R.id.trapdoor_red);
        turnback_redFlag = view.findViewById(R.id.turnback_red);
    }

    /**
     * With payType 1, each feature shows its red dot until onClick sets its RP.Local clicked flag;
     * any other payType hides all five dots. The trash card has no dot.
     */
    private void initRedFlag() {
        if (payType == 1) {
            if (RP.Local.isAlarmClick) {
                hidenView(alarm_redFlag);
            } else {
                showView(alarm_redFlag);
            }

            if (RP.Local.isCloudClick) {
                hidenView(cloud_redFlag);
            } else {
                showView(cloud_redFlag);
            }

            if (RP.Local.isTrapdoorClick) {
                hidenView(trapdoor_redFlag);
            } else {
                showView(trapdoor_redFlag);
            }

            if (RP.Local.isfakePinClick) {
                hidenView(mock_pin_redFlag);
            } else {
                showView(mock_pin_redFlag);
            }

            if (RP.Local.isTurnbackClick) {
                hidenView(turnback_redFlag);
            } else {
                showView(turnback_redFlag);
            }
        } else {
            hidenView(alarm_redFlag);
            hidenView(cloud_redFlag);
            hidenView(trapdoor_redFlag);
            hidenView(mock_pin_redFlag);
            hidenView(turnback_redFlag);
        }
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so hidden dots take no layout space.
     */
    private void hidenView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public boolean onMessage(Event event, Object data) {
        // Only REP_SECURITY_DATA_SUCCESS is handled, and the method returns false for every event.
        switch (event) {
            case REP_SECURITY_DATA_SUCCESS:
                this.data = (MSecurity) data;
                // The count restarts at zero on each reply, so repeated replies do not add up.
                security_state = 0;

                // Each feature shows exactly one of its two cards: the plain card when off, or the
                // opened card with its marker when on. A field equal to "0" means off. A null or
                // any other value counts as on, because "0".equals returns false for them.
                if ("0".equals(this.data.s_mockpin)) {
                    form_security_opened_mock_pin.setVisibility(View.GONE);
                    form_security_mock_pin.setVisibility(View.VISIBLE);
                    mock_pin.setVisibility(View.GONE);
                } else {
                    form_security_mock_pin.setVisibility(View.GONE);
                    form_security_opened_mock_pin.setVisibility(View.VISIBLE);
                    mock_pin.setVisibility(View.VISIBLE);
                    security_state++;
                }
                if ("0".equals(this.data.s_clud)) {
                    form_security_private_cloud.setVisibility(View.VISIBLE);
                    form_security_opened_private_cloud.setVisibility(View.GONE);
                    private_cloud.setVisibility(View.GONE);
                } else {
                    form_security_private_cloud.setVisibility(View.GONE);
                    form_security_opened_private_cloud.setVisibility(View.VISIBLE);
                    private_cloud.setVisibility(View.VISIBLE);
                    security_state++;
                }
                if ("0".equals(this.data.s_trapdoor)) {
                    form_security_trapdoor.setVisibility(View.VISIBLE);
                    form_security_opened_trapdoor.setVisibility(View.GONE);
                    trapdoor.setVisibility(View.GONE);
                } else {
                    form_security_trapdoor.setVisibility(View.GONE);
                    form_security_opened_trapdoor.setVisibility(View.VISIBLE);
                    trapdoor.setVisibility(View.VISIBLE);
                    security_state++;
                }
                if ("0".equals(this.data.s_alarm)) {
                    form_security_alarm.setVisibility(View.VISIBLE);
                    form_security_opened_alarm.setVisibility(View.GONE);
                    alarm.setVisibility(View.GONE);
                } else {
                    form_security_alarm.setVisibility(View.GONE);
                    form_security_opened_alarm.setVisibility(View.VISIBLE);
                    alarm.setVisibility(View.VISIBLE);
                    security_state++;
                }
                // This feature is read from the stored clock-down type, not from the reply. Any
                // type above 0, close or app, counts as on.
                if (RP.Data.getClockDownType() > 0) {
                    form_security_opened_turnback.setVisibility(View.VISIBLE);
                    form_security_turnback.setVisibility(View.GONE);
                    turnback.setVisibility(View.VISIBLE);
                    security_state++;
                } else {
                    form_security_turnback.setVisibility(View.VISIBLE);
                    form_security_opened_turnback.setVisibility(View.GONE);
                    turnback.setVisibility(View.GONE);
                }
                // The trash card is always shown as opened and always adds one, so the count is at
                // least 1.
                form_security_trash.setVisibility(View.GONE);
                form_security_opened_trash.setVisibility(View.VISIBLE);
                trash.setVisibility(View.VISIBLE);
                security_state++;
                // Example: mock PIN on, cloud off, trapdoor on, alarm off and clock-down type 0
                // give 2; trash makes it 3, so state_3 is shown with the good text. Counts 2 to 5
                // share the good text and colour but use different images. Only 6, with everything
                // on, hides the youhua label and shows the excellent grade.
                switch (security_state) {
                    case 0:
                    case 1:
                        // A count of 1 means only the trash card counted, which gives the normal
                        // grade.
                        youhua.setVisibility(View.VISIBLE);
                        img_state.setImageResource(R.drawable.form_security_state_1);
                        text_security_state.setText(R.string.form_security_state_normal);
                        text_security_state.setTextColor(text_security_state.getResources().getColor(R.color.form_security_grade_normal));
                        break;
                    case 2:
                        youhua.setVisibility(View.VISIBLE);
                        img_state.setImageResource(R.drawable.form_security_state_2);
                        text_security_state.setText(R.string.form_security_state_good);
                        text_security_state.setTextColor(text_security_state.getResources().getColor(R.color.form_security_grade_good));
                        break;
                    case 3:
                        youhua.setVisibility(View.VISIBLE);
                        img_state.setImageResource(R.drawable.form_security_state_3);
                        text_security_state.setText(R.string.form_security_state_good);
                        text_security_state.setTextColor(text_security_state.getResources().getColor(R.color.form_security_grade_good));
                        break;
                    case 4:
                        youhua.setVisibility(View.VISIBLE);
                        img_state.setImageResource(R.drawable.form_security_state_4);
                        text_security_state.setText(R.string.form_security_state_good);
                        text_security_state.setTextColor(text_security_state.getResources().getColor(R.color.form_security_grade_good));
                        break;
                    case 5:
                        youhua.setVisibility(View.VISIBLE);
                        img_state.setImageResource(R.drawable.form_security_state_5);
                        text_security_state.setText(R.string.form_security_state_good);
                        text_security_state.setTextColor(text_security_state.getResources().getColor(R.color.form_security_grade_good));
                        break;
                    case 6:
                        youhua.setVisibility(View.INVISIBLE);
                        img_state.setImageResource(R.drawable.form_security_state_6);
                        text_security_state.setText(R.string.form_security_state_excellent);
                        text_security_state.setTextColor(text_security_state.getResources().getColor(R.color.form_security_grade_excellent));
                        break;
                }

                break;
        }
        return false;
    }

}
