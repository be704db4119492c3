/*
 * Holds one employee's schedule entry for a date: a time range, a title and a working status that
 * defaults to day off.
 */
package com.pelvivio.appointment.model;

public class EmployeeSchedulerInfo extends BaseModel {
    public String scheduleDate;

    public int status = ApptConstants.WORKING_STATUS_DAY_OFF;

    public String fromTime;
    public String toTime;
    public String employeeId;

    public String title;
}
