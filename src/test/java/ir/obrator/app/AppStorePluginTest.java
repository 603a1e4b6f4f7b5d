package ir.obrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStorePluginTest {

  /** The page's call, answered through the bridge: the object handed to window.Capacitor.fromNative. */
  private static JSONObject call(Activity activity, String call, String options) throws Exception {
    String script = Phone.post(activity, call, options);
    return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
  }

  @Test
  public void installSourceNamesTheStoreThatInstalledTheApp() throws Exception {
    String[][] cases = {
      {null, "direct"},
      {"com.farsitel.bazaar", "bazaar"},
      {"ir.mservices.market", "myket"},
      {"com.android.vending", "googleplay"},
    };
    for (String[] c : cases) {
      JSONObject answer = call(Phone.start(c[0], null), "AppStore.installSource", "{}");
      assertTrue(answer.getBoolean("success"));
      assertEquals(c[1], answer.getJSONObject("data").getString("store"));
    }
  }
}
