/*
 * Holds one appointment's date, time range, employee, booker, products, notes and tags; status
 * starts as approved.
 */
package com.pelvivio.appointment.model;

public class AppointmentInfo extends BaseModel {
    public String scheduleDate;
    public int status = ApptConstants.APPOINTMENT_STATUS_APPROVED;

    public String fromTime;
    public String toTime;
    public String employeeId;
    public String booker;
    public String products;
    public String notes;

    public int employeeRequested;

    public String[] tags;
}
