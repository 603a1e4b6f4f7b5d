// Stand-in for Capacitor's BridgeActivity: a WebView whose page calls the registered plugins
// through the androidBridge JavaScript interface.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeActivity extends Activity {

  private final Set<Class<? extends Plugin>> pluginClasses = new LinkedHashSet<>();
  private final Map<String, Plugin> plugins = new HashMap<>();
  private WebView webView;

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    pluginClasses.add(pluginClass);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.activity = this;
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    webView.addJavascriptInterface(new MessageHandler(), "androidBridge");
    setContentView(webView);
  }

  /** What the page's script calls; the call runs on the UI thread, as the WebView needs. */
  public class MessageHandler {

    @JavascriptInterface
    public void postMessage(String json) {
      // Here plugin methods run on the UI thread; Capacitor itself runs them on a background
      // thread of its own.
      runOnUiThread(() -> call(json));
    }
  }

  private void call(String json) {
    JSONObject message;
    try {
      message = new JSONObject(json);
    } catch (JSONException e) {
      Log.e("Capacitor", "Not a plugin call: " + json, e);
      return;
    }
    JSONObject options = message.optJSONObject("options");
    PluginCall call = new PluginCall(webView, message.optString("callbackId"),
        options == null ? new JSONObject() : options);
    String pluginId = message.optString("pluginId");
    String methodName = message.optString("methodName");
    Plugin plugin = plugins.get(pluginId);
    Method method = null;
    try {
      if (plugin != null) {
        method = plugin.getClass().getMethod(methodName, PluginCall.class);
      }
    } catch (NoSuchMethodException ignored) {
      // Answered below as a failed call.
    }
    if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
      call.reject("No plugin method " + pluginId + "." + methodName);
      return;
    }
    try {
      method.invoke(plugin, call);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
