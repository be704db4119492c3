/*
 * Gives every model an id and a shop id, with equality and hash code based only on id.
 */
package com.pelvivio.appointment.model;

import android.text.TextUtils;

public class BaseModel {
    public String id;
    public int shopId;

    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseModel) {
            if (o == this) {
                return true;
            }
            // TextUtils.equals treats two null ids as equal, so two models with null ids compare
            // equal, and hashCode returns 0 for both to match.
            return TextUtils.equals(((BaseModel)o).id, id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
