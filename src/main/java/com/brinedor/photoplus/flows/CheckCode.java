package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.AsyncRequest;
import unnamed.JsonResponseHandler;

/**
 * E-mail codes through the app's server: "send" asks it to mail a code of the given type (t1
 * register, t3 forgotten PIN, t4, t5, t6) to "email"; "verify" checks "code" against the one mailed
 * to "email". "result" gets the server's result, 1 or 0 (0 also when the server can't be reached).
 * The flow goes on from the request's callback.
 */
public class CheckCode extends FlowPoint {
    static final String key_method = "method";
    static final String key_email = "email";
    static final String key_type = "type";
    static final String key_code = "code";
    static final String key_result = "result";

    @Override
    public void run(final FlowBox flowBox) throws Exception {
        String email = URLEncoder.encode(String.valueOf(flowBox.getVarString(params.get(key_email))), "UTF-8");
        String url;
        if ("verify".equals(params.get(key_method))) {
            url = RP.Url.BASE + "checkcode/verify?email=" + email + "&code="
                    + URLEncoder.encode(String.valueOf(flowBox.getVarString(params.get(key_code))), "UTF-8");
        } else {
            url = RP.Url.BASE + "checkcode/send?email=" + email + "&type="
                    + URLEncoder.encode(String.valueOf(flowBox.getVarString(params.get(key_type))), "UTF-8");
        }
        new AsyncRequest().execute(flowBox.getContext(), url, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                flowBox.setValue(params.get(key_result), jsonObj.optInt("result", 0));
                flowBox.notifyFlowContinue();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                flowBox.log("checkcode %d %s", statusCode, content);
                flowBox.setValue(params.get(key_result), 0);
                flowBox.notifyFlowContinue();
            }
        });
    }
}
