// Stand-in for React Native (the host that loads this app's native code), which does not run on a
// JVM: only the members this project calls. See README.md.
package com.facebook.react;

import java.util.List;

/** Keeps the packages that the host was given, in their order. */
public class ReactInstanceManager {
    private final List<ReactPackage> mPackages;

    ReactInstanceManager(List<ReactPackage> packages) {
        mPackages = packages;
    }

    public List<ReactPackage> getPackages() {
        return mPackages;
    }
}
