package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds flow values to a list, creating it and storing it under "list" if absent.
 */
public class ListAdd extends FlowPoint {

    static final String key_list = "list";
    static final String key_item = "item";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        List list = (List) flowBox.getValue(params.get(key_list));
        if (list == null) {
            list = new ArrayList();
            flowBox.setValue(params.get(key_list), list);
        }

        // "item" is a comma-separated list of values, each added as one element, so a List value
        // becomes one element (a batch) rather than being merged in.
        String items = params.get(key_item);
        if (items != null) {
            synchronized (list) {
                for (String item : items.split(",")) {
                    list.add(flowBox.getValue(item));
                }
            }
        }
        flowBox.notifyFlowContinue();
    }
}
