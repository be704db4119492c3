// Stand-in for React Native (the host that loads this app's native code), which does not run on a
// JVM: only the members this project calls. See README.md.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;

/**
 * A context that reaches the JavaScript side. The host hands in each JavaScript module's
 * implementation with setJSModule; on a device React Native's bridge does that.
 */
public class ReactContext extends ContextWrapper {
    private final HashMap<Class<?>, Object> mJSModules = new HashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    public <T> void setJSModule(Class<T> jsInterface, T module) {
        mJSModules.put(jsInterface, module);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        T module = jsInterface.cast(mJSModules.get(jsInterface));
        if (module == null) {
            throw new IllegalStateException("No JavaScript module " + jsInterface.getName());
        }
        return module;
    }
}
