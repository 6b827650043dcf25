/*
 * Publishes up to four storage paths into flow variables, one for each param that names an output:
 * the external storage root, the app folder, the private file path and the current local user
 * path. Params that isNull reports as empty are skipped, so a flow step asks only for the paths it
 * needs.
 */
package com.brinedor.photoplus.flows;

import android.os.Environment;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class StorePath extends FlowPoint {

    static final String key_sdcard_path = "sdcard_path";
    static final String key_sdcard_app_path = "sdcard_app_path";
    static final String key_private_path = "private_path";
    static final String key_user_path = "user_path";
    
    public StorePath() {
    }

    @Override
    public void run(FlowBox flow) throws Exception {
        
        String outtag = params.get(key_sdcard_path);
        if (!isNull(outtag)) {
            // Absolute path of the primary external storage directory as reported by Environment.
            flow.setValue(outtag,Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        
        outtag = params.get(key_sdcard_app_path);
        if (!isNull(outtag)) {
            flow.setValue(outtag,RP.Local.apppath);
        }
        
        outtag = params.get(key_private_path);
        if (!isNull(outtag)) {
            flow.setValue(outtag,RP.Local.filepath_private);
        }
        
        outtag = params.get(key_user_path);
        if (!isNull(outtag)) {
            flow.setValue(outtag,RP.Local.getLocalUserPath());
        }
        
        flow.notifyFlowContinue();
    }
}
