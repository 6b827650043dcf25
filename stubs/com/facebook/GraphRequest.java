// Stand-in for the Facebook SDK's GraphRequest: sends nothing.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import unnamed.adk;

public class GraphRequest {
    /** GraphJSONObjectCallback */
    public interface c {
        void onCompleted(JSONObject object, adk response);
    }

    /** newMeRequest */
    public static GraphRequest a(AccessToken token, c callback) {
        return new GraphRequest();
    }

    /** setParameters */
    public void a(Bundle parameters) {
    }

    /** executeAsync */
    public void j() {
    }
}
