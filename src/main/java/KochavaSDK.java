/*
 * Hands game-side calls to a Kochava tracker object. s3eKochavaStartSession builds the
 * configuration map and creates kTracker, and every other method calls through kTracker, so the
 * session must be started first or they throw NullPointerException. Identity links and event data
 * arrive as strings of "key:value" pairs joined by "|" and are split into a map or a JSON object
 * before being passed on.
 */
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KochavaSDK {
  Feature kTracker = null;
  Context context = null;
 /**
  * Both maps are fields, so a second session start adds its identity link beside the earlier ones;
  * identityLinkMap is stored inside datamap as the same object, not a copy.
  */
 HashMap<String,Object> datamap = new HashMap<String,Object>();
 HashMap<String,String> identityLinkMap = new HashMap<String,String>();

  public void s3eKochavaStartSession(String kochavaAppID, String currency, String linkIdentityKey,String linkIdentityValue, boolean debug){
    // The Marmalade loader activity serves as the Android context for the tracker.
    context = LoaderActivity.m_Activity;
    identityLinkMap.put(linkIdentityKey, linkIdentityValue);
      datamap.put("kochava_app_id", kochavaAppID);
      datamap.put("currency", currency);
      datamap.put("identity_link", identityLinkMap);
      datamap.put("debug", debug);
    kTracker = new Feature(context, datamap);
  }

  public void s3eKochavaAddIdentityLink(String adString){

      Handler kochavaLinkHandler = new Handler()
      {
          @Override
          public void handleMessage(Message msg)
          {

              Bundle bundle = msg.getData();
              Log.e("s3eKochava", "Identity link data made it to our server : " + bundle.getBoolean("linkIdentityBool"));

          }
      };

    Map<String, String> linkIdentityMap = new HashMap<String, String>();

    // The pipe is escaped because split takes a regular expression, where a bare "|" matches the
    // empty string.
    String[] adArray = adString.split("\\|");

    for(String kvPair: adArray){
      String[] keyPair = kvPair.split(":");
      // An entry without a colon is left out; in "a:b:c" only "b" is kept as the value.
      if(keyPair.length > 1)
        linkIdentityMap.put(keyPair[0], keyPair[1]);
    }

    kTracker.linkIdentity(linkIdentityMap);
  }

  public void s3eKochavaSetAdLimitTracking(boolean trackingEnabled){
    kTracker.setAppLimitTracking(trackingEnabled);
  }

  /**
   * Pairs become string JSON fields, so "level:3|score:10" gives {"level":"3","score":"10"} (26
   * characters), which is sent. If no pair parsed, or the JSON is over 75 characters, the raw
   * eventData is sent instead when it is 75 or fewer; otherwise nothing is sent and only an error
   * is logged.
   */
  public void s3eKochavaCallEvent(String eventName, String eventData){
    boolean hasData =false;
    String[] eventKeyPairs = eventData.split("\\|");
    JSONObject jsonEvent = new JSONObject();
    try {
      for (String kvPair : eventKeyPairs) {
        String[] keyPair = kvPair.split(":");
        if(keyPair.length > 1) {
          if(hasData == false)hasData = true;
          jsonEvent.put(keyPair[0], keyPair[1]);
        }
        else
        {
          Log.e("s3eKochava", "bad-formatted eventData");
        }
      }
    }catch (JSONException e) {
     e.printStackTrace();
    }
    String data = jsonEvent.toString();
    if(data.length() <= 75 && hasData)
        kTracker.event(eventName, data);
      else if(eventData.length() <= 75) {
        kTracker.event(eventName, eventData);
      }else{
        Log.e("s3eKochava", "Characters exceed 75");
      }
  }

  /**
   * Parses and size-checks eventData exactly as s3eKochavaCallEvent does, then sends the event
   * together with the x, y and z coordinates.
   */
  public void s3eKochavaCallEventSpacial(String eventName, int x, int y, int z, String eventData){
    boolean hasData =false;
    String[] eventKeyPairs = eventData.split("\\|");
    JSONObject jsonEvent = new JSONObject();
    try {
      for (String kvPair : eventKeyPairs) {
        String[] keyPair = kvPair.split(":");
        if(keyPair.length > 1) {
          if(hasData == false)hasData = true;
          jsonEvent.put(keyPair[0], keyPair[1]);
        }
        else
        {
          Log.e("s3eKochava", "bad-formatted eventData");
        }
      }
    }catch (JSONException e) {
      e.printStackTrace();
    }
    String data = jsonEvent.toString();
    if(data.length() <= 75 && hasData)
      kTracker.eventSpatial(eventName, x, y, z, data);
    else if(eventData.length() <= 75) {
      kTracker.eventSpatial(eventName, x, y, z, eventData);
    }else{
      Log.e("s3eKochava", "Characters exceed 75");
    }
  }

  /**
   * Like the next method, this passes the flag straight through and needs a started session.
   */
  public void s3eKochavaSetErrorDebug(boolean debug){
    kTracker.setErrorDebug(debug);
  }
  public void s3eKochavaSetEnableDebug(boolean debug){
    kTracker.enableDebug(debug);
  }
}
