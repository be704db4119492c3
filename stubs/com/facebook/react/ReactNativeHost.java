// Stand-in for React Native (the host that loads this app's native code), which does not run on a
// JVM: only the members this project calls. See README.md.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds what the application gives React Native; the instance manager is made on first use. */
public abstract class ReactNativeHost {
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(getPackages());
        }
        return mReactInstanceManager;
    }
}
