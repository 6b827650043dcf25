/*
 * Puts flow box values into a map held in the flow box, first creating a HashMap and storing it
 * there if none exists.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.util.HashMap;
import java.util.Map;

public class MapSet extends FlowPoint {

    static final String key_data = "data";
    static final String key_values = "values";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        Map map = (Map) flowBox.getValue(params.get(key_data));
        if (map == null) {
            map = new HashMap();
            // Storing the new map makes it the one later steps read under the same name.
            flowBox.setValue(params.get(key_data), map);
        }

        // values lists key:source pairs: the map key is the first part passed through
        // getVarString, and the value is the flow box value named by the second part.
        String[] keys = params.get(key_values).split(",");
        for (String key : keys) {
            String[] mv = key.split(":");
            Object d = flowBox.getValue(mv[1]);
            if (d instanceof String && d != null) {
                String v = (String) d;
                // A string like "int(42)" becomes Integer 42. Any other string is stored unchanged.
                if (v.matches("int\\(-?\\d+\\)")) {
                    d = Integer.parseInt(v.substring(4, v.length() - 1));
                }
            }
            map.put(flowBox.getVarString(mv[0]), d);
        }
        flowBox.notifyFlowContinue();

    }


}
