package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

/**
 * Check Network status
 * 
 */
public class NetState extends FlowPoint{

    final String key_state = "state";
    
    public NetState() {
    }
    
    @Override
    public void run(FlowBox flow) throws Exception {
        
        // 0 means no valid network, 1 GSM, 2 Wifi. Wifi is tested first, so it wins when both
        // report true.
        int type = 0;
        
        if (RP.NetState.isValide()) {
            if (RP.NetState.isWifi()) {
                type = 2;
            }
            else if (RP.NetState.isGsm()) {
                type = 1;
            }
        }
        
        flow.setValue(params.get(key_state), type);
        flow.notifyFlowContinue();
    }

}
