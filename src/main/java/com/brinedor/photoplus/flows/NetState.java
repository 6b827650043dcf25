/*
 * Stores the current network kind as an integer under the configured state key, then continues the
 * flow. The value is wifi or GSM, or the invalid value when there is no valid connection or it is
 * neither.
 */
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
        
        int type = RP.NetState.NETWORKTYPE_INVALID;
        
        // Wifi is checked before GSM, so a connection reporting both is recorded as wifi.
        if (RP.NetState.isValide()) {
            if (RP.NetState.isWifi()) {
                type = RP.NetState.NETWORKTYPE_WIFI;
            }
            else if (RP.NetState.isGsm()) {
                type = RP.NetState.NETWORKTYPE_GSM;
            }
        }
        
        flow.setValue(params.get(key_state), type);
        flow.notifyFlowContinue();
    }

}
