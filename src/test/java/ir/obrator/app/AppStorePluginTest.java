/*
 * Checks the AppStore plugin through the same bridge a page would use. Each test starts
 * MainActivity with Phone.start on a phone whose installer and view-handling apps it chooses. It
 * then posts a plugin call with Phone.post and reads the success flag and data back out of the
 * script the bridge evaluated. Started pages are read from the Robolectric shadow of the activity,
 * so each check sees the intent the plugin opened, or null when it opened none.
 */
package ir.obrator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStorePluginTest {

  /** The page's call, answered through the bridge: what it hands window.Capacitor.fromNative. */
  private static JSONObject call(Activity activity, String call, String options) throws Exception {
    String script = Phone.post(activity, call, options);
    // The bridge answers with window.Capacitor.fromNative({...}), so the text between the first
    // '(' and the last ')' is that JSON object, holding callbackId, success and either data or
    // error.
    return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
  }

  @Test
  public void installSourceNamesTheStoreThatInstalledTheApp() throws Exception {
    // Each pair is the installer package set on the phone and the store name the plugin must
    // report; null leaves the install source unset, which must read as direct.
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

  /** Calls openUpdatePage, checks that it succeeded, and returns the page that it started. */
  private static Intent openUpdatePage(Activity activity, String options) throws Exception {
    assertTrue(call(activity, "AppStore.openUpdatePage", options).getBoolean("success"));
    // Reading the next started intent also removes it, so a later call sees only its own page;
    // null means nothing was started.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void openUpdatePageOpensTheStorePageInTheStoreAppOrElseOnTheWeb() throws Exception {
    // Each row holds the store's package, the URI scheme its app handles and the web address
    // expected when that app cannot open the page; Google Play's scheme is market, though
    // installSource names that store googleplay.
    String self = "ir.obrator.app";
    String[][] stores = {
      {"com.farsitel.bazaar", "bazaar", "https://cafebazaar.ir/app/" + self},
      {"ir.mservices.market", "myket", "https://myket.ir/app/" + self},
      {"com.android.vending", "market", "https://play.google.com/store/apps/details?id=" + self},
    };
    for (String[] store : stores) {
      // Only a browser handles https on this phone, so the store scheme has no handler and the web
      // address must open with no package pinned.
      Intent web = openUpdatePage(Phone.start(store[0], "com.android.chrome=https"), "{}");
      assertEquals(store[2], web.getDataString());
      assertNull(web.getPackage());

      Intent page = openUpdatePage(Phone.start(store[0], store[0] + "=" + store[1]), "{}");
      assertEquals(store[1] + "://details?id=" + self, page.getDataString());
      assertEquals(store[0], page.getPackage());
    }
  }

  @Test
  public void openUpdatePageFallsBackToTheCallersWebAddressAndFailsWhenNothingOpens()
      throws Exception {
    String fallback = "{\"fallbackUrl\":\"https://example.org/update\"}";
    // With no installer and no app list, the caller's https fallbackUrl is what opens.
    assertEquals("https://example.org/update",
        openUpdatePage(Phone.start(null, null), fallback).getDataString());

    Activity activity = Phone.start(null, null);
    String mail = "{\"fallbackUrl\":\"mailto:a@example.org\"}";
    // A mailto fallback fails and starts nothing, even though without an app list the phone would
    // accept any started page.
    assertFalse(call(activity, "AppStore.openUpdatePage", mail).getBoolean("success"));
    assertNull(shadowOf(activity).getNextStartedActivity());

    activity = Phone.start(null, "com.farsitel.bazaar=bazaar");
    // Installed from no store, with Bazaar as the only app and no browser, the https fallback has
    // no handler, so the call fails and nothing starts.
    assertFalse(call(activity, "AppStore.openUpdatePage", fallback).getBoolean("success"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
