package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.List;

/**
 * Removes flow values from a list (the first element equal to each); a missing list is left
 * missing.
 */
public class ListRemove extends FlowPoint {

    static final String key_list = "list";
    static final String key_item = "item";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        List list = (List) flowBox.getValue(params.get(key_list));

        // "item" is a comma-separated list of values, each removed once.
        String items = params.get(key_item);
        if (list != null && items != null) {
            synchronized (list) {
                for (String item : items.split(",")) {
                    list.remove(flowBox.getValue(item));
                }
            }
        }
        flowBox.notifyFlowContinue();
    }
}
