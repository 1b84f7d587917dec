// Part of a small working replacement for the deltaDNA SDK (no registry serves it): one product
// of deltaDNA's event schema, its real currency, virtual currencies and items.
package com.deltadna.android.sdk.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSet {
  private RealCurrency realCurrency;
  private final List<VirtualCurrency> virtualCurrencies = new ArrayList<>();
  private final List<Item> items = new ArrayList<>();

  public void addItem(Item item) {
    if (item != null) items.add(item);
  }

  public void addVirtualCurrency(VirtualCurrency virtualCurrency) {
    if (virtualCurrency != null) virtualCurrencies.add(virtualCurrency);
  }

  /** One real currency a product: a later one replaces the earlier. */
  public void setRealCurrency(RealCurrency realCurrency) {
    if (realCurrency != null) this.realCurrency = realCurrency;
  }

  public JSONObject getJSON() throws JSONException {
    JSONObject product = new JSONObject();
    if (realCurrency != null) {
      product.put("realCurrency", new JSONObject()
          .put("realCurrencyType", realCurrency.name)
          .put("realCurrencyAmount", realCurrency.amount));
    }
    JSONArray virtualCurrencyList = new JSONArray();
    for (VirtualCurrency currency : virtualCurrencies) {
      virtualCurrencyList.put(entry("virtualCurrency", currency.name, currency.type, currency.amount));
    }
    JSONArray itemList = new JSONArray();
    for (Item item : items) {
      itemList.put(entry("item", item.name, item.type, item.amount));
    }
    return product.put("virtualCurrencies", virtualCurrencyList).put("items", itemList);
  }

  /** {"item":{"itemName":…,"itemType":…,"itemAmount":…}}, and likewise for a virtual currency. */
  private static JSONObject entry(String kind, String name, String type, int amount)
      throws JSONException {
    return new JSONObject().put(kind, new JSONObject()
        .put(kind + "Name", name).put(kind + "Type", type).put(kind + "Amount", amount));
  }
}
