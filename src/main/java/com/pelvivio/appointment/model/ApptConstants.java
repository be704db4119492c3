/*
 * Defines status codes for employee working days and for appointments, a default appointment
 * duration and int bounds. Also provides comparators that sort appointments, employee schedules
 * and employees.
 */
package com.pelvivio.appointment.model;

import java.text.Collator;
import java.util.Comparator;

public class ApptConstants {
    public static final int WORKING_STATUS_NOT_YET = -1;
    public static final int WORKING_STATUS_DAY_OFF = 0;
    public static final int WORKING_STATUS_ACTIVE = 1;
    public static final int WORKING_STATUS_SUSPEND = 2;

    public static final int APPOINTMENT_STATUS_CANCELED = 0;
    public static final int APPOINTMENT_STATUS_UNAPPROVED = 10;
    public static final int APPOINTMENT_STATUS_APPROVED = 11;
    public static final int APPOINTMENT_STATUS_VISITED = 21;
    public static final int APPOINTMENT_STATUS_FINISHED = 31;

    public static final int APPOINTMENT_DURATION_DEFAULT = 60;
    
    public static final int MAX_VALUE = Integer.MAX_VALUE;
    public static final int MIN_VALUE = Integer.MIN_VALUE;

    /**
     * Compares fromTime strings with the default locale's Collator, then puts the later toTime
     * first. The tie-break is skipped when either toTime is null, which leaves such appointments
     * equal.
     */
    public static final Comparator<AppointmentInfo> APPOINTMENT_COMPARATOR = new Comparator<AppointmentInfo>() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(AppointmentInfo a1, AppointmentInfo a2) {
            int compare = sCollator.compare(a1.fromTime, a2.fromTime);
            if (compare == 0 && a1.toTime != null && a2.toTime != null) {
                compare = sCollator.compare(a2.toTime, a1.toTime);
            }
            return compare;
        }
    };

    /**
     * Groups schedules by employeeId, then orders by fromTime and, for equal starts, puts the
     * later toTime first. All three use plain String comparison, so times compare as text and
     * "10:00" sorts before "9:00".
     */
    public static final Comparator<EmployeeSchedulerInfo> EMPLOYEE_SCHEDULER_COMPARATOR = new Comparator<EmployeeSchedulerInfo>() {
        @Override
        public int compare(EmployeeSchedulerInfo scheduler1, EmployeeSchedulerInfo scheduler2) {
            int order = scheduler1.employeeId.compareTo(scheduler2.employeeId);
            if (order == 0) {
                order = scheduler1.fromTime.compareTo(scheduler2.fromTime);
                if (order == 0) {
                    order = scheduler2.toTime.compareTo(scheduler1.toTime);
                }
            }
            return order;
        }
    };

    /**
     * Sorts employees by ascending displayOrder.
     */
    public static final Comparator<EmployeeInfo> EMPLOYEE_COMPARATOR = new Comparator<EmployeeInfo>() {
        @Override
        public int compare(EmployeeInfo employee1, EmployeeInfo employee2) {
            return employee1.displayOrder - employee2.displayOrder;
        }
    };
}
