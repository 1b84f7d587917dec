// Part of a small working replacement for the deltaDNA SDK (no registry serves it): a product's
// real currency, its type name and amount.
package com.deltadna.android.sdk.beans;

public class RealCurrency {
  final String name;
  final int amount;

  public RealCurrency(String name, int amount) {
    this.name = name;
    this.amount = amount;
  }
}
