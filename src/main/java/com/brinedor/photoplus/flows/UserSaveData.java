/*
 * Stores pairs in the user preferences. The comma-separated "key" and "value" parameters are split
 * and matched by position, and each value is resolved through the flow variables. All pairs are
 * committed together before the flow continues.
 */
package com.brinedor.photoplus.flows;

import android.content.SharedPreferences;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class UserSaveData extends FlowPoint{
    final static String key_key = "key";
    final static String key_value = "value";

    public UserSaveData() {
        super();

    }

    @Override
    public  void  run(FlowBox flowBox) throws Exception {

        String[] keys = params.get(key_key).split(",");
        String[] values = params.get(key_value).split(",");

        SharedPreferences.Editor editor = UserData.getPreference( flowBox.getContext() ).edit();
        // The keys drive the loop, so each key needs a value at the same index. For example, key
        // "a,b" with value "x,y" stores a to the resolved x and b to the resolved y. Extra values
        // are ignored, and fewer values than keys throw ArrayIndexOutOfBoundsException.
        for(int i=0;i<keys.length;i++){
            editor.putString( keys[i] , flowBox.getVarString( values[i]));
        }
        // commit writes synchronously, so the values are stored before the next flow step runs.
        editor.commit();


        flowBox.notifyFlowContinue();
    }

}
