// A small working replacement for the deltaDNA SDK (no registry serves it): keeps the events its
// EventFactory makes and uploads them in bulk to the collect server.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.util.Log;

import com.deltadna.android.sdk.events.EventFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the events its EventFactory appends to a shared list. uploadStoredEvents POSTs them as
 * one eventList body to collectURL/envKey/bulk, adding an MD5 hash of the body plus the secret
 * when a secret is set, and clears the list only after a 200 reply. After close, uploads return
 * false.
 */
public class deltaDNASDK {
  private final String envKey;
  private final String collectURL;
  private final String hashSecretKey;
  private final List<JSONObject> storedEvents = new ArrayList<>();
  private final EventFactory eventFactory = new EventFactory(storedEvents);
  private boolean closed = false;

  public deltaDNASDK(Activity activity, String envKey, String collectURL, String engageURL,
      String hashSecretName, String hashSecretKey) {
    this.envKey = envKey;
    this.collectURL = collectURL;
    this.hashSecretKey = hashSecretKey;
  }

  public EventFactory getEventFactory() {
    return eventFactory;
  }

  /** POSTs the stored events; they are kept unless the collect server answers 200. */
  public boolean uploadStoredEvents() {
    if (closed) return false;
    String body = "{\"eventList\":" + new JSONArray(storedEvents) + "}";
    String url = collectURL + "/" + envKey + "/bulk";
    if (hashSecretKey != null && !hashSecretKey.isEmpty()) {
      url += "/hash/" + md5Hex(body + hashSecretKey);
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      if (connection.getResponseCode() != 200) return false;
    } catch (IOException e) {
      Log.e("deltaDNA", "upload failed: " + e);
      return false;
    }
    storedEvents.clear();
    return true;
  }

  public void close() {
    closed = true;
  }

  private static String md5Hex(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
