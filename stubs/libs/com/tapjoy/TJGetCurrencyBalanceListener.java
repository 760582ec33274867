// Plain stand-in for the Tapjoy ad service's SDK, which is not here: written from this project's
// calls only.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currency, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
