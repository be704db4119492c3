/*
 * Exposes build and device details to JavaScript as constants of the native module named
 * RNBuildConfig. getConstants collects build config values, a device description and a tablet flag
 * from a boolean resource. It then adds a JSON string of settings from an earlier version, but
 * only if those settings are complete.
 */
package com.pelvivio.appointment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * build config(buildType,version),Device info...
 */
public class RNBuildConfigModule extends ReactContextBaseJavaModule {

	public RNBuildConfigModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "RNBuildConfig";
	}

	@Override
	public Map<String, Object> getConstants() {
		Map<String, Object> constants = new HashMap<>();

		constants.put("buildEnv", BuildConfig.BUILD_ENV);
		constants.put("versionName", BuildConfig.VERSION_NAME);
		constants.put("versionCode", BuildConfig.VERSION_CODE);
		constants.put("applicationId", BuildConfig.APPLICATION_ID);
		// For example "Maker Model, Sdk 30, en": manufacturer and model, SDK level, then the
		// language code.
		constants.put("deviceInfo", Build.MANUFACTURER + " " + Build.MODEL + ", Sdk " + Build.VERSION.SDK_INT + ", " + Locale.getDefault().getLanguage());
		constants.put("isTablet", isTablet());
		// Runs last and may add a v1Preferences key; its failures are caught, so the other
		// constants are still returned.
		getV1Preferences(constants);
		return constants;
	}

	private boolean isTablet() {
		// Read from an app boolean resource, so the value comes from the resource set that matches
		// the device.
		return getReactApplicationContext().getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * 获取 V1 中已经存储的
	 *
	 * @param constants
	 */
	public void getV1Preferences(Map<String, Object> constants) {
		try {
			SharedPreferences preferences = getReactApplicationContext().getSharedPreferences("SETTING_DATA", Context.MODE_PRIVATE);
			boolean setting_complete = preferences.getBoolean("appt_setting_complete", false);
			// If earlier setup never finished, no v1Preferences key is added at all.
			if (!setting_complete) {
				return;
			}
			String appt_store_id = preferences.getString("appt_store_id", null);
			int app_version = preferences.getInt("app_version",0);
			// The defaults null and 0 fail this check, so both values must have been stored.
			if(appt_store_id!=null&&app_version>0){
				String android_id = getDeviceId(getReactApplicationContext());
				if(android_id==null){
					return;
				}
				// Yields a string such as {"appt_store_id":"s1","deviceId":"…","app_version":3}.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("appt_store_id",appt_store_id);
				jsonObject.put("deviceId",android_id);
				jsonObject.put("app_version",app_version);
				constants.put("v1Preferences",jsonObject.toString());
			}


		} catch (Exception e) {
			// Errors are only logged, and constants that were already put are kept.
			e.printStackTrace();
		}
	}

	public static String getDeviceId(Context context) {
		// Returns the platform ANDROID_ID secure setting, which the caller checks for null.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
