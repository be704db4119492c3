// Stand-in for SoLoader, React Native's loader of its native libraries, which exist only for
// Android devices: on the JVM there is nothing to load. See README.md.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
