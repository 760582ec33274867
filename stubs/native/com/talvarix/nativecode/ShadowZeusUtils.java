// Stand-in for the game engine's native code (a Robolectric shadow compiled with the tests): it
// receives ZeusUtils.OnShareImageResult and records each result code (tests clear the record).
package com.talvarix.nativecode;

import com.talvarix.zeus.core.ZeusUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZeusUtils.class)
public class ShadowZeusUtils {

    public static final List<Integer> shareResults = new ArrayList<>();

    @Implementation
    protected static void OnShareImageResult(String camera, int result) {
        shareResults.add(result);
    }
}
