/*
 * Receives a reply parsed as JSON, or a status code and failure text.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonResponseHandler {

    public void onSuccess(int statusCode, JSONObject jsonObj);

    public void onFailure(int statusCode, String content);
}
