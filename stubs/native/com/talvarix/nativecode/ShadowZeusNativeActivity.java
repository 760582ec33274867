// Stand-in for the game engine's native code (a Robolectric shadow compiled with the tests): it
// receives ZeusNativeActivity.setCommandLine and records what Java handed to it (tests clear the record).
package com.talvarix.nativecode;

import com.talvarix.zeus.core.ZeusNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ZeusNativeActivity.class)
public class ShadowZeusNativeActivity extends ShadowNativeActivity {

    public static final List<String> commandLines = new ArrayList<>();

    @Implementation
    protected void setCommandLine(String commandLine) {
        commandLines.add(commandLine);
    }
}
