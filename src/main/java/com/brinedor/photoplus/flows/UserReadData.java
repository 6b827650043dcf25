package com.brinedor.photoplus.flows;

import android.content.SharedPreferences;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

/**
 * Reads the preferences that UserSaveData writes.
 */
public class UserReadData extends FlowPoint{
    final static String key_key = "key";
    final static String key_value = "value";

    @Override
    public  void  run(FlowBox flowBox) throws Exception {

        // Keys and values are comma-separated lists paired by index, and each value names the
        // variable that gets the stored string (null for a key never saved).
        String[] keys = params.get(key_key).split(",");
        String[] values = params.get(key_value).split(",");

        SharedPreferences prefs = UserData.getPreference( flowBox.getContext() );
        for(int i=0;i<keys.length;i++){
            flowBox.setValue( values[i] , prefs.getString( keys[i], null));
        }

        flowBox.notifyFlowContinue();
    }

}
