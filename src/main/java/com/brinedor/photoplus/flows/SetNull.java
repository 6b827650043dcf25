/*
 * Removes each flow variable named in the comma-separated keys param, then continues. Names are
 * not trimmed, so "a, b" removes "a" and " b".
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

/**
 * set variable value to null .
 * 
 */
public class SetNull extends FlowPoint {

    public SetNull() {
    }
    
    @Override
    public void run(FlowBox flow) throws Exception {
        String[] keys = params.get("keys").split(",");
        for(int i=0;i<keys.length;++i)
        {
            flow.remove(keys[i]);
        }
        flow.notifyFlowContinue();
    }

}
