// Stand-in for the phone and the page: starts MainActivity under Robolectric, as Android would,
// with the installer and apps that the system properties "installer" and "apps" name, then posts
// each line of standard input ("Plugin.method {options}") to the bridge as the page's script would.
package ir.obrator.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Phone {

  private static int calls;

  public static void main(String[] args) {
    Result result = new JUnitCore().run(Phone.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    Activity activity = start(System.getProperty("installer"), System.getProperty("apps"));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      if (!line.isBlank()) {
        String[] call = line.trim().split("\\s+", 2);
        System.out.println(post(activity, call[0], call.length > 1 ? call[1] : "{}"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
          System.out.println("opened: " + opened.getData() + " in " + opened.getPackage());
        }
      }
    }
  }

  /**
   * Starts the app on a phone whose installer is the given package (null: not known), and, when
   * apps is given, whose only apps are those of its package=scheme pairs.
   */
  static Activity start(String installer, String apps) {
    Application application = RuntimeEnvironment.getApplication();
    ShadowPackageManager packages = shadowOf(application.getPackageManager());
    if (installer != null) {
      packages.setInstallSourceInfo(application.getPackageName(), installer, installer);
    }
    if (apps != null) {
      shadowOf(application).checkActivities(true);
      for (String app : apps.split(",")) {
        String[] pair = app.split("=");
        ComponentName activity = new ComponentName(pair[0], pair[0] + ".View");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(pair[1]);
        packages.addIntentFilterForActivity(activity, filter);
      }
    }
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Posts the page's call to the bridge; returns the script the bridge evaluated in answer. */
  static String post(Activity activity, String call, String options) throws Exception {
    ViewGroup content = activity.findViewById(android.R.id.content);
    WebView webView = (WebView) content.getChildAt(0);
    BridgeActivity.MessageHandler bridge =
        (BridgeActivity.MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    int dot = call.indexOf('.');
    JSONObject message = new JSONObject()
        .put("callbackId", String.valueOf(++calls))
        .put("pluginId", call.substring(0, dot))
        .put("methodName", call.substring(dot + 1))
        .put("options", new JSONObject(options));
    bridge.postMessage(message.toString());
    return shadowOf(webView).getLastEvaluatedJavascript();
  }
}
