/*
 * Starts the Capacitor bridge activity with the AppStore plugin registered for the web app.
 */
package ir.obrator.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Registered before super.onCreate so the plugin is included when the bridge is built.
    registerPlugin(AppStorePlugin.class);
    super.onCreate(savedInstanceState);
  }
}
