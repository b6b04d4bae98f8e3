/*
 * Callback interface that receives either a raw HTTP response or a parsed JSON object.
 */
package com.dralatec.traceback.integration;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public interface ResponseHandler {
  public void onHttpResponse(HttpResponse response);
  public void onJsonResponse(JSONObject response);
}
