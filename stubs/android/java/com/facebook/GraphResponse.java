package com.facebook;

import org.json.JSONObject;

/* Stand-in for the Facebook SDK's GraphResponse (facebook-core): the JSON answer or an error. */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
