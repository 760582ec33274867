// Stand-in for the game engine's native code (a Robolectric shadow compiled with the tests): it
// receives ZeusGenericCall.ToNative, records each call's id and parameters and answers 0 (tests clear the record).
package com.talvarix.nativecode;

import com.talvarix.zeus.core.ZeusGenericCall;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZeusGenericCall.class)
public class ShadowZeusGenericCall {

    public static final List<Object[]> calls = new ArrayList<>();

    @Implementation
    protected static int ToNative(int iID, String param1, String param2, String param3, String param4) {
        calls.add(new Object[] {iID, param1, param2, param3, param4});
        return 0;
    }
}
