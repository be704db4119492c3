/*
 * Exposes exactly one native module and an empty view-manager list, so adding this package to the
 * host contributes only what RNBuildConfigModule exports.
 */
package com.pelvivio.appointment;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands RNBuildConfigModule to React Native; it has no views.
 */
public class RNBuildConfigPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built around the given context on each call. The explicit type argument
        // makes the list a List<NativeModule>.
        return Collections.<NativeModule>singletonList(new RNBuildConfigModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
