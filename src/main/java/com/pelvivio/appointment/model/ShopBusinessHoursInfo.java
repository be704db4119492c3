/*
 * Holds a shop's hours for a date, including the last appointment time and a holiday flag; status
 * defaults to active.
 */
package com.pelvivio.appointment.model;

public class ShopBusinessHoursInfo extends BaseModel {

    public String scheduleDate;

    public int status = ApptConstants.WORKING_STATUS_ACTIVE;

    public String fromTime;
    public String toTime;
    public String lastApptTime;

    public boolean isHoliday = false;
}
