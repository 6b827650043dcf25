/*
 * Posts the text of the variable named by str as a toast request and continues the flow at once.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.MessageCenter;

public class DialogToast extends FlowPoint {
    @Override
    public void run(FlowBox flowBox) throws Exception {
        MessageCenter.sendMessage(Event.REQ_TOAST,flowBox.getVarString(params.get("str")));
        flowBox.notifyFlowContinue();
    }
}
