package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.MessageCenter;

public class DialogToast extends FlowPoint {
    @Override
    public void run(FlowBox flowBox) throws Exception {
        String id = params.get("str");
        String var = flowBox.getVarString(id);
        // The string value of the variable named by "str" becomes the toast text. The flow does
        // not wait for the toast.
        MessageCenter.sendMessage(Event.REQ_TOAST,var);
        flowBox.notifyFlowContinue();
    }
}
