/*
 * Gives each view-props object its own Res instance, created on construction.
 */
package com.pelvivio.appointment.model;

import com.pelvivio.appointment.Res;

public class BaseViewProps {

    public Res res;

    public BaseViewProps() {
        res = new Res();
    }
}
