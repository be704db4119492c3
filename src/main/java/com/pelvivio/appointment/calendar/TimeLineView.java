/*
 * Hosts a DayCalendarView inside a React Native view. It decodes the JSON data prop into
 * DayCalendarViewProps and turns the calendar's callbacks into JS events tagged with this view's
 * id. Moving an existing item is saved through the props' appointment view model, and one undo
 * step is kept so the last successful move can be reverted. setData must have accepted props
 * before onChange or undo run, since both read dayCalendarViewProps. When new props name a
 * different previous view index, the view copies that sibling's viewport from the manager's shared
 * list, so the scroll position carries over.
 */
package com.pelvivio.appointment.calendar;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelvivio.appointment.MainApplication;
import com.pelvivio.appointment.model.AppointmentInfo;
import com.pelvivio.appointment.model.AppointmentSettingsInfo;
import com.pelvivio.appointment.model.EmployeeSchedulerInfo;
import com.pelvivio.appointment.util.PixelUtil;
import com.pelvivio.appointment.util.Util;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeLineView extends FrameLayout {

    private DayCalendarView dayCalendarView;
    /**
     * Last props accepted by setData, and null until then; a sibling view reads its index and this
     * view's calendar viewports.
     */
    private DayCalendarViewProps dayCalendarViewProps;
    /**
     * Undo history. It never holds more than one entry, since each successful edit clears it
     * before adding, and undo removes index 0.
     */
    private ArrayList<Commit> commits = new ArrayList<>();

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        // Every callback builds a WritableMap and sends it through RCTEventEmitter under this
        // view's id, so the context must be a ReactContext.
        dayCalendarView = new DayCalendarView(getContext(), new DayCalendarView.Callback() {
            @Override
            public void onCreate(AppointmentDrawingView view, boolean fromDragging) {
                WritableMap params = Arguments.createMap();
                params.putString("scheduleDate", view.getScheduleDate());
                params.putInt("fromMinute", view.startTime);
                params.putInt("toMinute", view.endTime);
                // singleTap is true when the item came from a tap rather than from dragging out a
                // range.
                params.putBoolean("singleTap", !fromDragging);
                params.putString("employeeId", view.getEmployeeId());
                params.putInt("shopId", view.getShopId());
                ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onCreate", params);
            }
            @Override
            public void onSelect(AppointmentDrawingView view) {
                Gson gson = new Gson();
                // The item's bounds are mapped to a drawing rect and each edge is converted from
                // pixels to DIP, so JS gets the anchor in layout units.
                RectF anchorRect = dayCalendarView.getDrawRect(view.bounds);
                anchorRect.left = PixelUtil.toDIPFromPixel(anchorRect.left);
                anchorRect.top = PixelUtil.toDIPFromPixel(anchorRect.top);
                anchorRect.right = PixelUtil.toDIPFromPixel(anchorRect.right);
                anchorRect.bottom = PixelUtil.toDIPFromPixel(anchorRect.bottom);
                WritableMap params = Arguments.createMap();
                {
                    WritableMap viewParams = Arguments.createMap();
                    viewParams.putInt("viewType", view.viewType);
                    viewParams.putString("data", gson.toJson(view.data));
                    params.putMap("view", viewParams);
                }
                params.putString("anchorRect", gson.toJson(anchorRect));
                ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSelect", params);
            }
            @Override
            public boolean onChange(AppointmentDrawingView view, int startTime, int endTime, String employeeId) {
                // startTime and endTime are minute values, formatted by Util.getHHMM before being
                // handed to the view model.
                String beginTime = Util.getHHMM(startTime);
                String endTimeStr = Util.getHHMM(endTime);
                boolean change = false;
                long delayMillis;
                // An empty data id marks an item that has not been stored yet. If save reports no
                // change, the selected range is updated instead, and either result counts as a
                // change.
                if (TextUtils.isEmpty(view.getDataId())) {
                    // 新增
                    // 保存并发送onChange事件
                    change = dayCalendarViewProps.getAppointmentViewModel(view.getShopId(), view.getScheduleDate()).save(view.data, beginTime, endTimeStr, employeeId);
                    if (!change) {
                        // 变更当前选定的时间段
                        change = dayCalendarViewProps.getAppointmentViewModel(view.getShopId(), view.getScheduleDate()).setSelectedValues(beginTime, endTimeStr, employeeId);
                    }
                    delayMillis = 80;
                } else {
                    // 修改
                    // 变更前先记录原有的值，以便于撤销
                    Commit latest = new Commit(view.getShopId(), view.data, dayCalendarView.getDraggingInitialViewport(), view.getScheduleDate());
                    change = dayCalendarViewProps.getAppointmentViewModel(view.getShopId(), view.getScheduleDate()).save(view.data, beginTime, endTimeStr, employeeId);
                    if (change) {
                        // 变更成功后，之前的历史变更记录便无效了，后续就不需要处理了
                        commits.clear();
                        commits.add(latest);
                        dayCalendarView.notifyOnDataSetChanged();
                    }
                    // Existing items wait 330 ms before the event is sent and new items wait 80
                    // ms.
                    delayMillis = 330;
                }
                if (change) {
                    // The event is posted, not sent at once, so it reaches JS after this method
                    // has returned its result. view.data is serialised when the Runnable runs, so
                    // it reflects the state at that moment.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            WritableMap params = Arguments.createMap();
                            {
                                WritableMap viewParams = Arguments.createMap();
                                viewParams.putInt("viewType", view.viewType);
                                viewParams.putString("data", gson.toJson(view.data));
                                params.putMap("view", viewParams);
                            }
                            params.putInt("fromMinute", startTime);
                            params.putInt("toMinute", endTime);
                            params.putString("employeeId", employeeId);
                            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onChange", params);
                        }
                    }, delayMillis);
                }
                // Returns whether save or setSelectedValues reported a change; the onChange event
                // is only scheduled in that case.
                return change;
            }

            @Override
            public void onPressStore(AppointmentSettingsInfo shop) {
                Gson gson = new Gson();
                WritableMap params = Arguments.createMap();
                params.putString("data", gson.toJson(shop));
                ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPressStore", params);
            }

            @Override
            public void onPressDayOfStore(AppointmentSettingsInfo shop, DrawingDayInfo day) {
                Gson gson = new Gson();
                WritableMap params = Arguments.createMap();
                params.putString("data", gson.toJson(shop));
                params.putString("date", day.yyyymmdd);
                ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPressDayOfStore", params);
            }

            @Override
            public void onPressBusyTime(int startTime, int endTime, RectF anchorRect) {
                Gson gson = new Gson();
                WritableMap params = Arguments.createMap();
                params.putInt("startTime", startTime);
                params.putInt("endTime", endTime);
                params.putString("anchorRect", gson.toJson(anchorRect));
                ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPressBusyTime", params);
            }
        });
        addView(dayCalendarView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(String info) {
        // Empty or incomplete payloads, or an empty list for the date, return early and leave
        // the previous props in place. Gson throws on malformed JSON.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // Empty input is handled above; malformed JSON makes fromJson throw.
        DayCalendarViewProps props = new Gson().fromJson(info, DayCalendarViewProps.class);
        if (props == null || props.date == null || props.apptViewModelsByDate == null || props.apptViewModelsByDate.get(props.date) == null) {
            return;
        }
        if (props.apptViewModelsByDate.get(props.date).size() <= 0) {
            return;
        }
        // The viewport starts as a copy of this view's own, so changing props.currentViewport does
        // not move the calendar's RectF.
        props.currentViewport = new RectF(dayCalendarView.getCurrentViewport());
        // Example: with currentViewIndex 2 and lastViewIndex 1, the first live view whose
        // props.index is 1 lends its viewport and group-stores viewport. A negative lastViewIndex,
        // or one equal to currentViewIndex, keeps this view's own viewport.
        if (props.lastViewIndex >= 0 && props.lastViewIndex != props.currentViewIndex) {
            // Reaching the list this way requires the application context to be MainApplication
            // and the package's createViewManagers to have run.
            ArrayList<TimeLineView> timeLineViews = ((MainApplication) getContext().getApplicationContext()).getTimeLinePackage().getTimeLineViewManager().getTimeLineViews();
            for (TimeLineView view : timeLineViews) {
                DayCalendarViewProps idleProps = view.dayCalendarViewProps;
                if (idleProps == null) {
                    continue;
                }
                if (idleProps.index == props.lastViewIndex) {
                    // set copies the sibling's values into the RectF made above instead of sharing
                    // the sibling's object.
                    props.currentViewport.set(view.dayCalendarView.getCurrentViewport());
                    props.lastGroupStoresViewport = view.dayCalendarView.getLastGroupStoresViewport();
                    break;
                }
            }
        }
        // Stored before setProps, so onChange and undo look up view models in the latest accepted
        // props.
        this.dayCalendarViewProps = props;
        dayCalendarView.setProps(props);
    }

    public void togglePreviewMode() {
        dayCalendarView.togglePreviewMode();
    }

    public void undo() {
        // With no recorded edit, undo does nothing.
        if (commits.size() > 0) {
            Commit pop = commits.remove(0);
            // Saves the recorded old times and employee back onto the same data object, through
            // the view model for the recorded shop and date.
            boolean result = dayCalendarViewProps.getAppointmentViewModel(pop.shopId, pop.scheduleDate).save(pop.data, (String) pop.oldValues.get("fromTime"), (String) pop.oldValues.get("toTime"), (String) pop.oldValues.get("employeeId"));
            if (result) {
                // The view scrolls back to where the drag started and redraws only when the
                // restore succeeded. The entry is already removed either way, so a failed undo
                // cannot be retried.
                dayCalendarView.scrollToViewport(pop.viewport, true, 0);
                dayCalendarView.notifyOnDataSetChanged();
            }
        }
    }

    public void performClick(String id) {
        dayCalendarView.performClick(id);
    }

    /**
     * Holds one undoable edit: which shop and date it belongs to, the edited object, the viewport
     * at drag start and the values before the edit.
     */
    private static class Commit {

        int shopId;
        String scheduleDate;
        Object data;
        RectF viewport;
        HashMap<String, Object> oldValues;

        public Commit(int shopId, Object data, RectF viewport, String date) {
            this.shopId = shopId;
            this.scheduleDate = date;
            this.data = data;
            this.viewport = viewport;
            this.oldValues = new HashMap<>();
            // Only AppointmentInfo and EmployeeSchedulerInfo fill oldValues. For any other data
            // the map stays empty, and undo passes nulls to save.
            if (data instanceof AppointmentInfo) {
                this.oldValues.put("fromTime", ((AppointmentInfo) data).fromTime);
                this.oldValues.put("toTime", ((AppointmentInfo) data).toTime);
                this.oldValues.put("employeeId", ((AppointmentInfo) data).employeeId);
            } else if (data instanceof EmployeeSchedulerInfo) {
                this.oldValues.put("fromTime", ((EmployeeSchedulerInfo) data).fromTime);
                this.oldValues.put("toTime", ((EmployeeSchedulerInfo) data).toTime);
                this.oldValues.put("employeeId", ((EmployeeSchedulerInfo) data).employeeId);
            }
        }
    }
}
