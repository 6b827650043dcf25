/*
 * Shows the current trapdoor setting and sends taps to the buy, function description or trapdoor
 * library forms depending on payType. Each onCreateView sends REQ_SECURITY_TRAPDOOR_INIT. The
 * reply, REP_SECURITY_TRAPDOOR_INDEX, carries an index string that picks either the closed text or
 * the type saved in user preferences.
 */
package com.brinedor.photoplus.forms;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.flows.UserData;

public class FormSTrapdoor extends Form {
    View view;

    int payType;
    String index;

    Drawable drawable_selected;
    Drawable drawable_unselected;

    TextView trapdoorType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if(view == null) {
            view = inflater.inflate(R.layout.form_s_trapdoor, null);
            // payType is read only when the view is first built, so it keeps that value for the
            // life of this view.
            payType = RP.Data.user.payType;
            trapdoorType = (TextView)view.findViewById(R.id.form_s_trapdoor_type);

        }
        // The request is sent on every onCreateView, outside the null check, so the label
        // refreshes each time the form is shown.
        sendMessage(Event.REQ_SECURITY_TRAPDOOR_INIT);
        return view;
    }

    @Override
    public void onPush(boolean reentry) {
        setFormtype(FormType.FORM_TOP);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


        if(id == R.id.form_s_trapdoor_back)
        {
            setFormtype(FormType.FORM_TOP);
            sendMessage(Event.REQ_FORM_BACK);
        }
        else if(id == R.id.form_s_trapdoor_tip) {
            // payType 0 or 1 opens the buy form here; other values open the function description.
            if(payType!=1&&payType!=0)
            {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_FUNCTION_DESCRIPT);
            }
            else
            {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            }

        }
        else if(id == R.id.form_trapdoor_library) {
            // Unlike the tip, only payType 1 opens the buy form; 0 and every other value open the
            // library.
            if(payType==1) {
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_ME_BUY);
            }
            else{
                setFormtype(FormType.FORM_ONLY);
                sendMessage(Event.FORM_TRAPDOORLIBRARY);
            }
        }
    }


    @Override
    public boolean onMessage(Event msg, Object param) {

        switch (msg)
        {
            case REP_SECURITY_TRAPDOOR_INDEX:{
                // The param must be a String; "-1" shows the closed text.
                index = (String)param;

                if(index.equals("-1")){
                    trapdoorType.setText(getContext().getString(R.string.form_s_trapddor_close));
                }
                else {
                    SharedPreferences preferences=UserData.getPreference(getContext());
                    String type_str=getContext().getString(R.string.form_s_trapddor_close);
                    // If no type was saved, the closed text is used as the default.
                    String type=preferences.getString("trapdoorType",type_str);
                    trapdoorType.setText(type);
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }
}
