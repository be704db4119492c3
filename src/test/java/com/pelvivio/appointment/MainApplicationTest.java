/*
 * Boots the real MainApplication under Robolectric and checks what it hands React Native: which
 * packages, in what order and which instance, plus the display metrics it registers for PixelUtil.
 * It also checks the constants the build-config and orientation modules return under various
 * device qualifiers, stored preferences and secure settings. constantsByModule builds every
 * package's modules again on each call, so each call sees the current preferences and
 * configuration.
 */
package com.pelvivio.appointment;

import android.content.Context;
import android.provider.Settings;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.pelvivio.appointment.calendar.RNTimeLinePackage;
import com.pelvivio.appointment.util.PixelUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** The application as React Native starts it, and the modules it hands over. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * Robolectric sets up a new application for each test method, so preferences written in one
     * test do not leak into another.
     */
    private final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Keys are module names, so a later module with the same name would overwrite an earlier one's
     * constants.
     */
    private Map<String, Map<String, Object>> constantsByModule() {
        Map<String, Map<String, Object>> constants = new HashMap<>();
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : application.getReactNativeHost().getReactInstanceManager().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // The cast fails for any module that does not extend ReactContextBaseJavaModule.
                constants.put(module.getName(), ((ReactContextBaseJavaModule) module).getConstants());
            }
        }
        return constants;
    }

    @Test
    public void startHandsReactNativeItsPackagesAndReadsTheDisplay() {
        List<Class<?>> kinds = new ArrayList<>();
        List<ReactPackage> packages = application.getReactNativeHost().getReactInstanceManager().getPackages();
        for (ReactPackage reactPackage : packages) kinds.add(reactPackage.getClass());
        // Both the set and the order matter: the list must equal exactly these three classes in
        // this sequence.
        assertEquals(Arrays.asList(RNBuildConfigPackage.class, RNOrientationPackage.class, RNTimeLinePackage.class), kinds);
        // The timeline package in the list must be the very instance the application exposes, not
        // an equal copy.
        assertSame(application.getTimeLinePackage(), packages.get(2));
        // Shows that start-up has already filled DisplayMetricsHolder. At density 1.5, for
        // example, 10 dp must give 15 px, within 0.001.
        assertEquals(application.getResources().getDisplayMetrics().density * 10, PixelUtil.toPixelFromDIP(10), 0.001);
    }

    @Test
    public void buildConfigGivesTheBuildAndTheDevice() {
        Map<String, Object> constants = constantsByModule().get("RNBuildConfig");
        // The five values are compared as one list, so a mismatch shows all of them at once. The
        // default screen counts as not a tablet.
        assertEquals(Arrays.asList("Production", "3.15.3", 2023042817, "com.pelvivio.appointment", false),
                Arrays.asList(constants.get("buildEnv"), constants.get("versionName"), constants.get("versionCode"), constants.get("applicationId"), constants.get("isTablet")));
        // The expected text follows the device values and SDK level Robolectric simulates, so
        // changing the test SDK changes it.
        assertEquals("robolectric robolectric, Sdk 35, en", constants.get("deviceInfo"));
        // A fresh install has no stored preferences, so the key must be absent rather than mapped
        // to null.
        assertFalse(constants.containsKey("v1Preferences"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void buildConfigKnowsATablet() {
        assertEquals(true, constantsByModule().get("RNBuildConfig").get("isTablet"));
    }

    @Test
    public void v1PreferencesAreHandedOverOnlyWhenAllAreThere() throws Exception {
        // commit writes synchronously, so the next read sees these three values. With no
        // ANDROID_ID set yet, the handover must still be withheld.
        application.getSharedPreferences("SETTING_DATA", Context.MODE_PRIVATE).edit()
                .putBoolean("appt_setting_complete", true).putString("appt_store_id", "S-12").putInt("app_version", 3).commit();
        assertFalse(constantsByModule().get("RNBuildConfig").containsKey("v1Preferences"));

        // Once the secure ANDROID_ID is also present, the constant appears as a JSON string. It
        // carries the store id, the device id and the stored app version.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "d3v1c3");
        JSONObject v1 = new JSONObject((String) constantsByModule().get("RNBuildConfig").get("v1Preferences"));
        assertEquals(Arrays.asList("S-12", "d3v1c3", 3), Arrays.asList(v1.get("appt_store_id"), v1.get("deviceId"), v1.get("app_version")));

        // An app_version of 0 counts as missing, so the key disappears again.
        application.getSharedPreferences("SETTING_DATA", Context.MODE_PRIVATE).edit().putInt("app_version", 0).commit();
        assertFalse(constantsByModule().get("RNBuildConfig").containsKey("v1Preferences"));
    }

    @Test
    @Config(qualifiers = "land")
    public void orientationIsLandscape() {
        assertEquals("LANDSCAPE", constantsByModule().get("RNOrientation").get("orientation"));
    }

    @Test
    @Config(qualifiers = "port")
    public void orientationIsPortrait() {
        assertEquals("PORTRAIT", constantsByModule().get("RNOrientation").get("orientation"));
    }
}
