/*
 * Holds a shop's name and short name; getStoreTitle prefers the short name when it is non-empty.
 */
package com.pelvivio.appointment.model;

import android.text.TextUtils;

public class AppointmentSettingsInfo extends BaseModel {
    public String shopName;
    public String shortName;

    public static String getStoreTitle(AppointmentSettingsInfo store) {
        return !TextUtils.isEmpty(store.shortName) ? store.shortName : store.shopName;
    }
}
