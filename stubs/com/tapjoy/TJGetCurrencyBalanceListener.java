// Stand-in for Tapjoy's TJGetCurrencyBalanceListener: answers a request for the currency balance.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
