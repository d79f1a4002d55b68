/* Stand-in for the Facebook SDK's GraphResponse: the JSON object a Graph request answered. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    public GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJsonObject() {
        return json;
    }
}
