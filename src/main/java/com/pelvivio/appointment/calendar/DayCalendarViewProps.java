/*
 * Holds the state a day calendar view is drawn from: the shown date and focus time, the view mode
 * and type, the displayed shop, viewport rectangles, shop settings, and appointment view models
 * keyed by date and then by shop id. equals decides whether two of these states match. It compares
 * the scalar display fields and the calendar settings, and, when both sides show the same positive
 * shop id, the selected employee, time range and default duration of that shop's view model for
 * each side's own date. The getAppointmentViewModel overloads read the same nested map, so their
 * date key must already be present. Two static methods build sample instances by parsing fixed
 * JSON with Gson.
 */
package com.pelvivio.appointment.calendar;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.model.BaseViewProps;
import com.pelvivio.appointment.vm.AppointmentViewModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All fields are public and are read and written directly. Only the fields checked in equals
 * affect equality, so changing index, the viewports, fromDate, toDate, shopInfos,
 * busyStatesConfig, forceResetViewportTime or displayFirstAdmission alone leaves two instances
 * equal.
 */
public class DayCalendarViewProps extends BaseViewProps {
    public String date;
    public String focusTime;
    /**
     * Starts at -1 and is compared by value in equals.
     */
    public int focusRow = -1;
    public long lastLoadDataTime;
    /**
     * Defaults to "daily". It is compared with TextUtils.equals, so two null modes also count as
     * equal.
     */
    public String calendarViewMode = "daily";
    public long forceResetViewportTime;
    /**
     * Starts as AppointmentDrawingView.VIEW_TYPE_SCHEDULER and is compared by value in equals.
     */
    public int newViewType = AppointmentDrawingView.VIEW_TYPE_SCHEDULER;

    /**
     * index, lastViewIndex and currentViewIndex all start at -1, and none of them is checked by
     * equals.
     */
    public int index = -1;
    public int lastViewIndex = -1;
    public int currentViewIndex = -1;
    /**
     * Zero by default. equals compares view models only when this is above zero on both sides and
     * equal. It is also the inner key used by the no-argument getAppointmentViewModel.
     */
    public int displayingShopId;
    public String fromDate;
    public String toDate;
    /**
     * Both viewport rectangles are held by reference and are ignored by equals.
     */
    public RectF currentViewport;
    public RectF lastGroupStoresViewport;

    // Key1:date, Key2:shopId
    public HashMap<String, HashMap<Integer, AppointmentViewModel>> apptViewModelsByDate = new HashMap<>();
    /**
     * Starts true and is not part of equals.
     */
    public boolean displayFirstAdmission = true;

    public ArrayList<AppointmentSettingsInfo> shopInfos = new ArrayList<>();
    /**
     * Initialized non-null because equals calls equals on the argument's settings; a null there
     * would throw NullPointerException.
     */
    public CalendarViewSettings calendarViewSettings = new CalendarViewSettings();
    /**
     * Nested map keyed by strings at both levels; it is not compared in equals.
     */
    public HashMap<String, HashMap<String, String>> busyStatesConfig = new HashMap<>();


    /**
     * Leaves every field at its declared default. Gson builds instances through this no-argument
     * constructor in the mock methods, so those defaults stay for any key the JSON does not
     * supply.
     */
    public DayCalendarViewProps() {

    }

    /**
     * Both sides need every listed field to match, plus the view model check. For example, two
     * props alike in all compared fields with displayingShopId 0 on both skip the view model check
     * and are equal. With shop 4 on both sides, they are unequal if only this side's map holds a
     * view model for its date and shop 4.
     */
    @Override
    public boolean equals(Object otherObject) {
        boolean result = false;

        if (otherObject instanceof DayCalendarViewProps) {
            DayCalendarViewProps other = (DayCalendarViewProps) otherObject;
            // Stays true when the shop ids differ or either is not positive. Differing ids still
            // make the result false through the displayingShopId comparison below.
            boolean compareAppointmentViewModels = true;
            if (this.displayingShopId > 0 && other.displayingShopId > 0 && this.displayingShopId == other.displayingShopId) {
                // Each side looks up its own date. Where either side lacks that date or shop in
                // apptViewModelsByDate, the props are not equal.
                HashMap<Integer, AppointmentViewModel> thisByShop = apptViewModelsByDate.get(date);
                HashMap<Integer, AppointmentViewModel> otherByShop = other.apptViewModelsByDate.get(other.date);
                AppointmentViewModel thisViewModel = thisByShop != null ? thisByShop.get(this.displayingShopId) : null;
                AppointmentViewModel otherViewModel = otherByShop != null ? otherByShop.get(other.displayingShopId) : null;
                // Needs both view models present. The selected employee and times are compared
                // with TextUtils.equals, where two nulls match, and default durations are compared
                // with ==.
                compareAppointmentViewModels = thisViewModel != null && otherViewModel != null &&
                        TextUtils.equals(otherViewModel.getSelectedEmployee(), thisViewModel.getSelectedEmployee()) &&
                        TextUtils.equals(otherViewModel.getSelectedFromTime() , thisViewModel.getSelectedFromTime()) &&
                        TextUtils.equals(otherViewModel.getSelectedToTime() , thisViewModel.getSelectedToTime()) &&
                        otherViewModel.getDefaultDuration() == thisViewModel.getDefaultDuration();
            }

            // String fields use TextUtils.equals, so null matches null, while lastLoadDataTime,
            // focusRow, newViewType and displayingShopId must be exactly equal.
            result = (
                    TextUtils.equals(other.date, this.date) &&
                            TextUtils.equals(other.focusTime, this.focusTime) &&
                            other.lastLoadDataTime == this.lastLoadDataTime &&
                            other.focusRow == this.focusRow &&
                            TextUtils.equals(other.calendarViewMode, this.calendarViewMode) &&
                    other.newViewType == newViewType &&
                    other.displayingShopId == this.displayingShopId &&
                    other.calendarViewSettings.equals(this.calendarViewSettings) &&
                    compareAppointmentViewModels);
        }

        // Anything that is not a DayCalendarViewProps, including null, leaves the result false.
        return result;
    }

    /**
     * Looks up this.date, then displayingShopId. It throws NullPointerException if the date has no
     * entry, and returns null if the date exists but the shop does not.
     */
    public AppointmentViewModel getAppointmentViewModel() {
        return apptViewModelsByDate.get(date).get(displayingShopId);
    }

    /**
     * Same lookup with a caller-chosen shop, still within the current date's map; the same null
     * rules apply.
     */
    public AppointmentViewModel getAppointmentViewModel(int shopId) {
        return apptViewModelsByDate.get(date).get(shopId);
    }

    /**
     * The parameter date shadows the field, so the given date, not this.date, selects the inner
     * map. A missing date still throws, and a missing shop returns null.
     */
    public AppointmentViewModel getAppointmentViewModel(int shopId, String date) {
        return apptViewModelsByDate.get(date).get(shopId);
    }

//    ============================= MOCK UP =======================================

    public static DayCalendarViewProps mockGetInstance() {
        // Gson assigns only the JSON keys that match fields of this class or its superclass and
        // skips the others, so the result carries the sample's date, focusTime and
        // lastLoadDataTime on top of the field defaults.
        String json = "{\"date\":\"2018-11-08\",\"focusTime\":\"09:45\",\"lastLoadDataTime\":1541134476810,\"apptViewModel\":{\"shopState\":{\"openTime\":540,\"closeTime\":1080,\"lastApptTime\":1080,\"timeBlock\":15,\"isOff\":false,\"isFull\":false,\"isEnable\":true,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":750,\"slot\":5},{\"fromMinute\":750,\"toMinute\":810,\"slot\":6},{\"fromMinute\":810,\"toMinute\":930,\"slot\":5},{\"fromMinute\":930,\"toMinute\":1080,\"slot\":6}],\"fullTimeSlots\":[],\"info\":{\"id\":\"e5762d61-611d-4566-afe8-7c9268e60742\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"09:00\",\"toTime\":\"18:00\",\"status\":1}},\"employeeStates\":{\"43dd3b53-3905-4841-9755-3401d627c013\":{\"isOff\":false,\"isFull\":false,\"isEnable\":true,\"notWorkingTimes\":[],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":750,\"slot\":0},{\"fromMinute\":750,\"toMinute\":810,\"slot\":1},{\"fromMinute\":810,\"toMinute\":930,\"slot\":0},{\"fromMinute\":930,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[{\"fromMinute\":720,\"toMinute\":750,\"slot\":0},{\"fromMinute\":810,\"toMinute\":930,\"slot\":0}],\"info\":{\"id\":\"43dd3b53-3905-4841-9755-3401d627c013\",\"fullName\":\"山本\",\"acceptableSlot\":1,\"displayOrder\":1,\"color\":\"#6dc900\"}},\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\":{\"isOff\":false,\"isFull\":false,\"isEnable\":false,\"notWorkingTimes\":[],\"schedulerTimes\":[{\"fromMinute\":720,\"toMinute\":840,\"slot\":-1073741824},{\"fromMinute\":840,\"toMinute\":1020,\"slot\":-1073741824}],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":1020,\"slot\":-1073741824},{\"fromMinute\":1020,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[],\"info\":{\"id\":\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\",\"fullName\":\"佐藤\",\"acceptableSlot\":1,\"displayOrder\":2,\"color\":\"#ffba00\"}},\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\":{\"isOff\":false,\"isFull\":false,\"isEnable\":true,\"notWorkingTimes\":[{\"fromMinute\":840,\"toMinute\":1080,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":840,\"slot\":1},{\"fromMinute\":840,\"toMinute\":1080,\"slot\":-2147483648}],\"fullTimeSlots\":[],\"info\":{\"id\":\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\",\"fullName\":\"田中\",\"acceptableSlot\":1,\"displayOrder\":3,\"color\":\"#00d994\"}},\"759f340f-b464-4e86-9b68-73b15cc1484e\":{\"isOff\":false,\"isFull\":false,\"isEnable\":false,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[],\"info\":{\"id\":\"759f340f-b464-4e86-9b68-73b15cc1484e\",\"fullName\":\"Mantis\",\"acceptableSlot\":1,\"displayOrder\":4,\"color\":\"#d735ff\"}},\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\":{\"isOff\":false,\"isFull\":false,\"isEnable\":false,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[],\"info\":{\"id\":\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\",\"fullName\":\"Edema\",\"acceptableSlot\":1,\"displayOrder\":5,\"color\":\"#ffba00\"}},\"9943c236-976d-4a12-9dea-4227b8867b59\":{\"isOff\":true,\"isFull\":true,\"isEnable\":false,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":1080,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":1080,\"slot\":-2147483648}],\"fullTimeSlots\":[],\"info\":{\"id\":\"9943c236-976d-4a12-9dea-4227b8867b59\",\"fullName\":\"Lukewarm\",\"acceptableSlot\":1,\"displayOrder\":6,\"color\":\"#00ccff\"}}},\"appointments\":{\"43dd3b53-3905-4841-9755-3401d627c013\":[{\"id\":\"b15b775f-8616-4d5a-8653-853463c14cc9\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"11:00\",\"toTime\":\"12:30\",\"employeeId\":\"43dd3b53-3905-4841-9755-3401d627c013\",\"employeeRequested\":1,\"booker\":\"KoromaJure様\",\"products\":\"カット / 期間限定コース1 / パーマ\",\"notes\":\"Yes we can go over there in case of\",\"tags\":[\"IPADアプリ\",\"常連\",\"VIP\"],\"status\":11},{\"id\":\"4a2c79e3-f7c0-4953-a7bd-066dd20bbe95\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"13:30\",\"toTime\":\"15:30\",\"employeeId\":\"43dd3b53-3905-4841-9755-3401d627c013\",\"employeeRequested\":0,\"booker\":\"Hologram様\",\"products\":\"パーマ / カット\",\"tags\":[\"iPhoneアプリ\",\"新規\",\"常連\"],\"status\":11}],\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\":[],\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\":[],\"759f340f-b464-4e86-9b68-73b15cc1484e\":[],\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\":[],\"9943c236-976d-4a12-9dea-4227b8867b59\":[]},\"employeeSchedulers\":{\"43dd3b53-3905-4841-9755-3401d627c013\":[],\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\":[{\"id\":\"e34e82fd-2007-4cca-8785-245a2f2003fc\",\"employeeId\":\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"12:00\",\"toTime\":\"14:00\",\"title\":\"Go out for dinn\",\"status\":0},{\"id\":\"46ee7ece-f005-46a6-88a0-224cc010418e\",\"employeeId\":\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"14:00\",\"toTime\":\"17:00\",\"title\":\"Yes Me\",\"status\":0}],\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\":[],\"759f340f-b464-4e86-9b68-73b15cc1484e\":[],\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\":[],\"9943c236-976d-4a12-9dea-4227b8867b59\":[]}}}";
        return new Gson().fromJson(json, DayCalendarViewProps.class);
    }

    public static DayCalendarViewProps mockGetInstance1() {
        // A second sample that differs from mockGetInstance in date, focus time and load time. The
        // two results are therefore unequal under equals through those three checks alone.
        String json = "{\"date\":\"2018-11-02\",\"focusTime\":\"16:16\",\"lastLoadDataTime\":1541134476812,\"apptViewModel\":{\"shopState\":{\"openTime\":540,\"closeTime\":1080,\"lastApptTime\":1080,\"timeBlock\":15,\"isOff\":false,\"isFull\":false,\"isEnable\":true,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":750,\"slot\":5},{\"fromMinute\":750,\"toMinute\":810,\"slot\":6},{\"fromMinute\":810,\"toMinute\":930,\"slot\":5},{\"fromMinute\":930,\"toMinute\":1080,\"slot\":6}],\"fullTimeSlots\":[],\"info\":{\"id\":\"e5762d61-611d-4566-afe8-7c9268e60742\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"09:00\",\"toTime\":\"18:00\",\"status\":1}},\"employeeStates\":{\"43dd3b53-3905-4841-9755-3401d627c013\":{\"isOff\":false,\"isFull\":false,\"isEnable\":true,\"notWorkingTimes\":[],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":750,\"slot\":0},{\"fromMinute\":750,\"toMinute\":810,\"slot\":1},{\"fromMinute\":810,\"toMinute\":930,\"slot\":0},{\"fromMinute\":930,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[{\"fromMinute\":720,\"toMinute\":750,\"slot\":0},{\"fromMinute\":810,\"toMinute\":930,\"slot\":0}],\"info\":{\"id\":\"43dd3b53-3905-4841-9755-3401d627c013\",\"fullName\":\"山本\",\"acceptableSlot\":1,\"displayOrder\":1,\"color\":\"#6dc900\"}},\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\":{\"isOff\":false,\"isFull\":false,\"isEnable\":false,\"notWorkingTimes\":[],\"schedulerTimes\":[{\"fromMinute\":720,\"toMinute\":840,\"slot\":-1073741824},{\"fromMinute\":840,\"toMinute\":1020,\"slot\":-1073741824}],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":1020,\"slot\":-1073741824},{\"fromMinute\":1020,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[],\"info\":{\"id\":\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\",\"fullName\":\"佐藤\",\"acceptableSlot\":1,\"displayOrder\":2,\"color\":\"#ffba00\"}},\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\":{\"isOff\":false,\"isFull\":false,\"isEnable\":true,\"notWorkingTimes\":[{\"fromMinute\":840,\"toMinute\":1080,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":840,\"slot\":1},{\"fromMinute\":840,\"toMinute\":1080,\"slot\":-2147483648}],\"fullTimeSlots\":[],\"info\":{\"id\":\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\",\"fullName\":\"田中\",\"acceptableSlot\":1,\"displayOrder\":3,\"color\":\"#00d994\"}},\"759f340f-b464-4e86-9b68-73b15cc1484e\":{\"isOff\":false,\"isFull\":false,\"isEnable\":false,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[],\"info\":{\"id\":\"759f340f-b464-4e86-9b68-73b15cc1484e\",\"fullName\":\"Mantis\",\"acceptableSlot\":1,\"displayOrder\":4,\"color\":\"#d735ff\"}},\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\":{\"isOff\":false,\"isFull\":false,\"isEnable\":false,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":720,\"slot\":-2147483648},{\"fromMinute\":720,\"toMinute\":1080,\"slot\":1}],\"fullTimeSlots\":[],\"info\":{\"id\":\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\",\"fullName\":\"Edema\",\"acceptableSlot\":1,\"displayOrder\":5,\"color\":\"#ffba00\"}},\"9943c236-976d-4a12-9dea-4227b8867b59\":{\"isOff\":true,\"isFull\":true,\"isEnable\":false,\"notWorkingTimes\":[{\"fromMinute\":540,\"toMinute\":1080,\"slot\":-2147483648}],\"schedulerTimes\":[],\"timeSlots\":[{\"fromMinute\":540,\"toMinute\":1080,\"slot\":-2147483648}],\"fullTimeSlots\":[],\"info\":{\"id\":\"9943c236-976d-4a12-9dea-4227b8867b59\",\"fullName\":\"Lukewarm\",\"acceptableSlot\":1,\"displayOrder\":6,\"color\":\"#00ccff\"}}},\"appointments\":{\"43dd3b53-3905-4841-9755-3401d627c013\":[{\"id\":\"b15b775f-8616-4d5a-8653-853463c14cc9\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"15:00\",\"toTime\":\"17:00\",\"employeeId\":\"43dd3b53-3905-4841-9755-3401d627c013\",\"employeeRequested\":1,\"booker\":\"KoromaJure様\",\"products\":\"カット / 期間限定コース1 / パーマ\",\"notes\":\"Yes we can go over there in case of\",\"tags\":[\"IPADアプリ\",\"常連\",\"VIP\"],\"status\":11},{\"id\":\"4a2c79e3-f7c0-4953-a7bd-066dd20bbe95\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"16:00\",\"toTime\":\"17:00\",\"employeeId\":\"43dd3b53-3905-4841-9755-3401d627c013\",\"employeeRequested\":0,\"booker\":\"Hologram様\",\"products\":\"パーマ / カット\",\"tags\":[\"iPhoneアプリ\",\"新規\",\"常連\"],\"status\":11}],\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\":[],\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\":[],\"759f340f-b464-4e86-9b68-73b15cc1484e\":[],\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\":[],\"9943c236-976d-4a12-9dea-4227b8867b59\":[]},\"employeeSchedulers\":{\"43dd3b53-3905-4841-9755-3401d627c013\":[],\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\":[{\"id\":\"e34e82fd-2007-4cca-8785-245a2f2003fc\",\"employeeId\":\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"12:00\",\"toTime\":\"14:00\",\"title\":\"Go out for dinn\",\"status\":0},{\"id\":\"46ee7ece-f005-46a6-88a0-224cc010418e\",\"employeeId\":\"55fc4805-fa27-4bfe-8123-ecbe178c3b16\",\"scheduleDate\":\"2018-11-02\",\"fromTime\":\"15:00\",\"toTime\":\"16:00\",\"title\":\"Yes Me\",\"status\":0}],\"9e36f97b-d52b-41d7-9144-d5dc04a2f72b\":[],\"759f340f-b464-4e86-9b68-73b15cc1484e\":[],\"7c7108d5-4f4d-4ce7-8e6f-46d041afdca0\":[],\"9943c236-976d-4a12-9dea-4227b8867b59\":[]}}}";
        return new Gson().fromJson(json, DayCalendarViewProps.class);
    }
}
