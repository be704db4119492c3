/*
 * Exports the orientation as a single JS constant. getConstants reads it from the application
 * context's resources each time it is called, so the value reflects the configuration at that
 * moment.
 */
package com.pelvivio.appointment;

import android.content.res.Configuration;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's current orientation, read from the resources' configuration.
 */
public class RNOrientationModule extends ReactContextBaseJavaModule {

	public RNOrientationModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		// JS reaches this module as NativeModules.RNOrientation.
		return "RNOrientation";
	}

	@Override
	public Map<String, Object> getConstants() {
		// A new map on each call, so no earlier orientation is kept between calls.
		Map<String, Object> constants = new HashMap<>();
		int orientation = getReactApplicationContext().getResources().getConfiguration().orientation;
		// Any value other than landscape, including ORIENTATION_UNDEFINED, is reported as
		// "PORTRAIT".
		constants.put("orientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT");
		return constants;
	}
}
