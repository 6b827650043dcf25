package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

/**
 * Joins the comma-separated "values" (variables or literal text) into the variable "out", e.g.
 * values "$dir,/alarm/,$time,.png". A null variable adds nothing.
 */
public class StrConcat extends FlowPoint {
    static final String key_values = "values";
    static final String key_out = "out";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String v : params.get(key_values).split(",")) {
            String s = flowBox.getVarString(v);
            if (s != null) b.append(s);
        }
        flowBox.setValue(params.get(key_out), b.toString());
        flowBox.notifyFlowContinue();
    }
}
