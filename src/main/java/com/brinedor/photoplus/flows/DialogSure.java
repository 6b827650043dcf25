/*
 * Asks the UI to show a confirmation dialog titled with the variable named by str. The dialog
 * carries, as its button actions, the ordinals of the events named by event_sure and event_cancel.
 * The flow continues without waiting for the user's choice.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.MessageCenter;
import com.brinedor.photoplus.model.MDialogInfo;

public class DialogSure extends FlowPoint {
    @Override
    public void run(final FlowBox flowBox) throws Exception {
        MDialogInfo info=new MDialogInfo();
        info.dialog_title=flowBox.getVarString(params.get("str"));
        info.dialog_btn_ok= Event.valueOf(params.get("event_sure")).ordinal();
        info.dialog_btn_cancel=Event.valueOf(params.get("event_cancel")).ordinal();
        MessageCenter.sendMessage(Event.REQ_DIALOG_SURE, info);
        flowBox.notifyFlowContinue();
    }
}
