// Stand-in for the Kochava attribution tracker (an ad-attribution service, not rebuilt, no
// network): each call logs under the tag "KochavaTracker" what it was handed.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Feature {
  private static final String TAG = "KochavaTracker";

  public Feature(Context context, HashMap<String, Object> datamap) {
    Log.i(TAG, "start " + datamap);
  }

  public void linkIdentity(Map<String, String> identities) {
    Log.i(TAG, "linkIdentity " + identities);
  }

  public void setAppLimitTracking(boolean limitTracking) {
    Log.i(TAG, "setAppLimitTracking " + limitTracking);
  }

  public void event(String name, String data) {
    Log.i(TAG, "event " + name + " " + data);
  }

  public void eventSpatial(String name, int x, int y, int z, String data) {
    Log.i(TAG, "eventSpatial " + name + " " + x + "," + y + "," + z + " " + data);
  }

  public void setErrorDebug(boolean debug) {
    Log.i(TAG, "setErrorDebug " + debug);
  }

  public void enableDebug(boolean debug) {
    Log.i(TAG, "enableDebug " + debug);
  }
}
