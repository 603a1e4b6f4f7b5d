// Stand-in for Capacitor's Plugin: a plugin knows the activity that holds its bridge.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

  Activity activity;

  public Context getContext() {
    return activity;
  }

  /**
   * Returns a plain Activity, while Capacitor's returns an AppCompatActivity.
   */
  public Activity getActivity() {
    return activity;
  }
}
