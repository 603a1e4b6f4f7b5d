// Stand-in for Capacitor's PluginCall: one call from the page, answered through
// window.Capacitor.fromNative in the bridge's WebView.
package com.getcapacitor;

import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginCall {

  private final WebView webView;
  private final String callbackId;
  private final JSONObject options;

  PluginCall(WebView webView, String callbackId, JSONObject options) {
    this.webView = webView;
    this.callbackId = callbackId;
    this.options = options;
  }

  public String getString(String name, String defaultValue) {
    Object value = options.opt(name);
    return value instanceof String ? (String) value : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    answer(true, "data", data);
  }

  /**
   * Only the message form of reject exists here; Capacitor's PluginCall also has forms taking an
   * error code, an exception and data.
   */
  public void reject(String message) {
    answer(false, "error", new JSObject().put("message", message));
  }

  private void answer(boolean success, String key, JSONObject value) {
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("callbackId", callbackId);
    result.put("success", success);
    result.put(key, value);
    webView.evaluateJavascript("window.Capacitor.fromNative(" + new JSONObject(result) + ")", null);
  }
}
