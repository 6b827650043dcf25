/*
 * Writes the device's Android API level to the variable named by the sdkint param. The write is
 * skipped when isNull reports that name as empty; the flow continues either way.
 */
package com.brinedor.photoplus.flows;

import android.os.Build;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class SDKUtil extends FlowPoint {
    public SDKUtil() {
    }
    
    static final String key_sdkint = "sdkint";

    @Override
    public void run(FlowBox flow) throws Exception {
        String outtag = params.get(key_sdkint);
        if (!isNull(outtag)) flow.setValue(outtag, Build.VERSION.SDK_INT);

        flow.notifyFlowContinue();
    }
}
