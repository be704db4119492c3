/*
 * Supplies React Native with the timeline's native module and its single view manager. It keeps
 * the manager it builds so other native code can reach the live timeline views through it.
 */
package com.pelvivio.appointment.calendar;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNTimeLinePackage implements ReactPackage {

    private RNTimeLineViewManager timeLineViewManager;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNTimeLineModule(reactContext));
    }


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call replaces the stored manager, so getTimeLineViewManager returns the most
        // recently built one, or null before the first call.
        timeLineViewManager = new RNTimeLineViewManager(); 
        return Collections.<ViewManager>singletonList(timeLineViewManager);
    }

    public RNTimeLineViewManager getTimeLineViewManager() {
        return timeLineViewManager;
    }
}
