// Stand-in for Tapjoy's TJEarnedCurrencyListener: told of currency that the user earned.
package com.tapjoy;

public interface TJEarnedCurrencyListener {

    void onEarnedCurrency(String currencyName, int amount);
}
