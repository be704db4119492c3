/*
 * Per-employee time state whose info is an EmployeeInfo.
 */
package com.pelvivio.appointment.vm;

import com.pelvivio.appointment.model.EmployeeInfo;

public class EmployeeState extends TimeState<EmployeeInfo> {
}
