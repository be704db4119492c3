// Stand-in for React Native (the host that loads this app's native code), which does not run on a
// JVM: only the members this project calls. See README.md.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

/** JavaScript's receiver of view events; the host hands in its implementation. */
public interface RCTEventEmitter {
    void receiveEvent(int targetTag, String eventName, @Nullable WritableMap event);
}
