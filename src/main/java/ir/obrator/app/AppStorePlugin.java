package ir.obrator.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Reveals which app store installed the app, and can open that store's
 * page for the app.
 */
@CapacitorPlugin(name = "AppStore")
public class AppStorePlugin extends Plugin {

  private static final String BAZAAR = "com.farsitel.bazaar";
  private static final String MYKET = "ir.mservices.market";
  private static final String GOOGLE_PLAY = "com.android.vending";

  /** Resolves with the code of the store that installed the app, or "direct"
      when the installer is unknown or not a recognised store. */
  @PluginMethod
  public void installSource(PluginCall call) {
    JSObject ret = new JSObject();
    ret.put("store", storeOf(installer(getContext())));
    call.resolve(ret);
  }
  @PluginMethod
  public void openUpdatePage(PluginCall call) {
    Context context = getContext();
    String self = context.getPackageName();
    String installer = installer(context);

    String page = null;
    String web;
    switch (storeOf(installer)) {
      case "googleplay":
        page = "market://details?id=" + self;
        web = "https://play.google.com/store/apps/details?id=" + self;
        break;
      case "bazaar":
        page = "bazaar://details?id=" + self;
        web = "https://cafebazaar.ir/app/" + self;
        break;
      case "myket":
        page = "myket://details?id=" + self;
        web = "https://myket.ir/app/" + self;
        break;
      default:
        // Sideloaded, a dev build, or a store we do not recognise: there is no
        // store page to open, so only the caller's fallback URL is used.
        web = call.getString("fallbackUrl", "https://app.example/");
        break;
    }

    // The store URI is tried only when a store was recognised; if that store's app cannot take it,
    // the web page below is used instead.
    if (page != null && open(Uri.parse(page), installer)) {
      call.resolve();
      return;
    }

    // No store app answers the URI: open the web page instead.
    Uri webUri = Uri.parse(web);
    // This guards the caller-supplied fallback: only http or https addresses with a host are
    // opened. No package is pinned here, so any browser may handle the page.
    if (isWebUri(webUri) && open(webUri, null)) {
      call.resolve();
    } else {
      // Nothing could be opened: the caller is told, so it can offer another way.
      call.reject("No update page could be opened");
    }
  }

  /** Whether the URI is an http or https web address. */
  private static boolean isWebUri(Uri uri) {
    String scheme = uri.getScheme();
    return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
        && uri.getHost() != null && !uri.getHost().isEmpty();
  }

  /**
   * Start the store's view. Pinning the package means the intent either
   * reaches the store that installed us or fails here, instead of showing a
   * chooser — and the catch is the fallback, not an error to report.
   */
  private boolean open(Uri uri, String installer) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (installer != null) {
      intent.setPackage(installer);
    }
    try {
      getActivity().startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
  }

  /** Maps an installer package name to our store code. */
  private static String storeOf(String installer) {
    // The constant comes first in each equals call, so a null installer falls through to "direct".
    if (BAZAAR.equals(installer)) {
      return "bazaar";
    }
    if (MYKET.equals(installer)) {
      return "myket";
    }
    if (GOOGLE_PLAY.equals(installer)) {
      return "googleplay";
    }
    return "direct";
  }

  /**
   * The installer package name, or null when it cannot be determined.
   */
  private static String installer(Context context) {
    PackageManager pm = context.getPackageManager();
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API 30 the installer is read through the install source info.
        return pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
      }
      return pm.getInstallerPackageName(context.getPackageName());
    } catch (Exception ignored) {
      return null;
    }
  }
}
