// Stand-in for Capacitor's JSObject: a JSON object whose put throws no checked exception.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

  /**
   * Only the String put hides the checked exception here; Capacitor's JSObject has such overloads
   * for other value types too.
   */
  public JSObject put(String name, String value) {
    try {
      super.put(name, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }
}
