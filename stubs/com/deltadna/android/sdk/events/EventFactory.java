// Part of a small working replacement for the deltaDNA SDK (no registry serves it): makes events
// and stores them in its SDK's list until they are uploaded.
package com.deltadna.android.sdk.events;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventFactory {
  private final List<JSONObject> storedEvents;

  public EventFactory(List<JSONObject> storedEvents) {
    this.storedEvents = storedEvents;
  }

  public void createEvent(String name, JSONObject params) {
    Map<String, Object> event = new HashMap<>();
    event.put("eventName", name);
    event.put("eventParams", params);
    storedEvents.add(new JSONObject(event));
  }
}
