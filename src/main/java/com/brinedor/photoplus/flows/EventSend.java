/*
 * Posts the Event named by the event parameter through MessageCenter, using the value of the
 * variable named by params as payload when that name is set. When delay resolves to a value, the
 * post runs on a new Timer thread after that many milliseconds. Either way the flow continues at
 * once.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.common.MessageCenter;

import java.util.Timer;
import java.util.TimerTask;

public class EventSend extends FlowPoint {
    final String key_event="event";
    final String key_out="params";
    final String key_delay="delay";
    @Override
    public void run(final FlowBox flowBox) throws Exception {
        final Event e=Event.valueOf(params.get(key_event));
        final String payloadVar = params.get(key_out);
        // The payload is read before scheduling, so a delayed post carries the value the variable
        // held when run executed.
        final Object objparam = flowBox.getValue(payloadVar);
        String delay_str = params.get(key_delay);
        delay_str=flowBox.getVarString(delay_str);
        if (!isNull(delay_str)){
            long delay = Long.parseLong(delay_str);
            Timer tm=new Timer();
            tm.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isNull(payloadVar)) {
                        MessageCenter.sendMessage(e,objparam);
                    } else {
                        MessageCenter.sendMessage(e);
                    }
                }
            }, delay);
        }else {
            if (!isNull(payloadVar)) {
                MessageCenter.sendMessage(e,flowBox.getValue(payloadVar));
            } else {
                MessageCenter.sendMessage(e);
            }
        }
        flowBox.notifyFlowContinue();
    }
}
