// Part of a small working replacement for the deltaDNA SDK (no registry serves it): a product's
// virtual currency, its name, type and amount.
package com.deltadna.android.sdk.beans;

public class VirtualCurrency {
  final String name;
  final String type;
  final int amount;

  public VirtualCurrency(String name, String type, int amount) {
    this.name = name;
    this.type = type;
    this.amount = amount;
  }
}
