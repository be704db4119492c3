/*
 * Registers a native module under the name TimeLineModule; it declares no methods of its own, so
 * it only exposes that name.
 */
package com.pelvivio.appointment.calendar;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNTimeLineModule extends ReactContextBaseJavaModule {

    public RNTimeLineModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TimeLineModule";
    }
}
