/*
 * Shows the waiting indicator when the show parameter is exactly "true" and hides it for any other
 * value, including a missing one. The flow then continues.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.MessageCenter;

public class DialogWaitting extends FlowPoint {
    @Override
    public void run(FlowBox flowBox) throws Exception {
        boolean show="true".equals(params.get("show"));
        if (show){
            MessageCenter.sendMessage(Event.REQ_WAITTING_SHOW);
        }else{
            MessageCenter.sendMessage(Event.REQ_WAITTING_HIDE);
        }
        flowBox.notifyFlowContinue();
    }
}
