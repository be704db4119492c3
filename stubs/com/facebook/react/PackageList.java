// Stand-in for the file that React Native's autolinking generates. This project autolinks no
// library, so it lists none. See README.md.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
