/*
 * Holds an employee's name, acceptableSlot, display order, and color as text and as int.
 */
package com.pelvivio.appointment.model;

public class EmployeeInfo extends BaseModel {

    public String fullName;

    public int acceptableSlot = 1;

    public int displayOrder = 1;
    public String color = "#000000";
    public int colorInt;

}
