package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;
import com.brinedor.photoplus.model.DatabaseManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's plan (RP.Data.user and the user header). Methods: "read" copies the RP.Data.user
 * fields named in "args" (e.g. payType,boughtOnce,expireTime; endTime is RP.Data.getEndTime())
 * into the variables of "result";
 * "setPayType" args=type (0 trial, 1 free, 2 month, 3 year) writes it to the header and to
 * RP.Data.user; "setLastPayTime" args=time,isMonth ("1"/"true" for a month) stores a purchase.
 */
public class UserState extends FlowPoint {
    static final String key_method = "method";
    static final String key_args = "args";
    static final String key_result = "result";

    @Override
    public void run(FlowBox flowBox) throws Exception {
        String method = params.get(key_method);
        String[] a = params.get(key_args).split(",");
        switch (method) {
            case "read": {
                String[] out = params.get(key_result).split(",");
                for (int i = 0; i < a.length; i++) {
                    if ("endTime".equals(a[i])) {
                        flowBox.setValue(out[i], RP.Data.getEndTime());
                        continue;
                    }
                    Field f = RP.Data.user.getClass().getField(a[i]);
                    flowBox.setValue(out[i], f.get(RP.Data.user));
                }
                break;
            }
            case "setPayType": {
                int type = Integer.parseInt(flowBox.getVarString(a[0]));
                Map<String, Object> values = new HashMap<>();
                values.put(DatabaseManager.key_user_property_payType, type);
                DatabaseManager.getInstance().setUserHeaderValues(values);
                RP.Data.setUsertype(type);
                break;
            }
            case "setLastPayTime": {
                String month = flowBox.getVarString(a[1]);
                RP.Data.setLastPayTime(Long.parseLong(flowBox.getVarString(a[0])), "1".equals(month) || "true".equals(month));
                break;
            }
        }
        flowBox.notifyFlowContinue();
    }
}
