/*
 * Starts the app process and hosts React Native. onCreate loads native libraries through SoLoader
 * and then records display metrics. The host builds its package list from the autolinked packages
 * plus three app packages. The timeline package is a single instance that getTimeLinePackage also
 * returns.
 */
package com.pelvivio.appointment;

import android.app.Application;

import com.pelvivio.appointment.calendar.RNTimeLinePackage;
import com.pelvivio.appointment.util.DisplayMetricsHolder;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once with the application, so the host and getTimeLinePackage share the same
     * instance.
     */
    private RNTimeLinePackage timeLinePackage = new RNTimeLinePackage();

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Follows the build flag, which parses to false in this release build.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
            //手动加入自定义新增的功能
            packages.add(new RNBuildConfigPackage());
            packages.add(new RNOrientationPackage());
            // The field is registered here rather than a new instance.
            packages.add(timeLinePackage);

          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          // The name under which the JavaScript bundle's entry module is loaded.
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }


    public RNTimeLinePackage getTimeLinePackage() {
        return timeLinePackage;
    }

    @Override
  public void onCreate() {
    super.onCreate();
    // Runs before anything else here that needs native code; false turns off native exopackage
    // loading.
    SoLoader.init(this, /* native exopackage */ false);

    DisplayMetricsHolder.initDisplayMetrics(this);
  }
}
