// Stand-in for React Native (the host that loads this app's native code), which does not run on a
// JVM: only the members this project calls. See README.md.
package com.facebook.react.bridge;

import java.util.Map;

import javax.annotation.Nullable;

/** A native module that keeps its context; it exports no constants unless it overrides them. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    public @Nullable Map<String, Object> getConstants() {
        return null;
    }
}
