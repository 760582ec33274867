// Stand-in for Google Play services (an app on the device, not served by any registry): the account picker,
// handed on to the framework's account chooser.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.content.Intent;

public class a_2 {

    public static Intent a(String[] accountTypes) {
        return AccountManager.newChooseAccountIntent(null, null, accountTypes, null, null, null, null);
    }
}
