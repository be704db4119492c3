/*
 * Shop-wide time state with opening hours, appointment bounds, time block size and employee count
 * added to TimeState.
 */
package com.pelvivio.appointment.vm;

import com.pelvivio.appointment.model.ShopBusinessHoursInfo;

public class ShopState extends TimeState<ShopBusinessHoursInfo>{
    public int openTime;
    public int closeTime;
    public Integer firstApptTime;
    public Integer lastApptTime;
    public int timeBlock;
    public int employeeSize;

    /**
     * Compares only openTime, closeTime, timeBlock and employeeSize, so states with different
     * lists, flags or info are still equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof ShopState) {
            ShopState state = (ShopState) obj;
            if (state.openTime == this.openTime && state.closeTime == this.closeTime
                    && state.timeBlock == this.timeBlock && state.employeeSize == this.employeeSize) {
                result = true;
            }
        }

        return result;
    }
}
