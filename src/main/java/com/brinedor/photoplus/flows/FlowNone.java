/*
 * Does nothing except let the flow move on to its next step.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

public class FlowNone extends FlowPoint {
    @Override
    public void run(FlowBox flowBox) throws Exception {
        flowBox.notifyFlowContinue();
    }
}
