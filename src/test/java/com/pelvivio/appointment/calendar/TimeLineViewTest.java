/*
 * Each test builds views through Host and feeds them the sample with a chosen calendarViewMode. It
 * then checks three kinds of output: texts and pixels of a software drawing, the events Host
 * recorded, and DayCalendarView's viewport and geometry. Commands go through receiveCommand: 0
 * toggles the preview zoom, 1 undoes the last move, and 2 selects the item with the given id and
 * reports it through onSelect. Screen positions come from Host.x and Host.y, so they follow the
 * current scroll and scale. Expected pixel sizes assume the hdpi qualifier, a density of 1.5.
 */
package com.pelvivio.appointment.calendar;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelvivio.appointment.R;
import com.pelvivio.appointment.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The calendar's jobs, driven as React Native drives them: the data prop through the view manager,
 * commands, touches, and the events that reach JavaScript. The sample is the example's data: shop
 * 1 open 09:30-19:30 with Aoki, Baba, Chiba and Doi; shop 2 open 10:00-21:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLineViewTest {

    /**
     * JUnit creates a new test instance per method, so each test gets its own Host with an empty
     * event history.
     */
    private final Host host = new Host();

    private RectF anchorOf(TimeLineView view, String id) {
        // Command 2 selects the item, and its onSelect carries anchorRect as a JSON string in dp.
        // This turns it back into pixels for the drawing, so left 100 dp becomes 150 px at density
        // 1.5.
        host.manager.receiveCommand(view, 2, args(id));
        RectF dp = new Gson().fromJson((String) host.last("onSelect").get("anchorRect"), RectF.class);
        float density = host.application.getResources().getDisplayMetrics().density;
        return new RectF(dp.left * density, dp.top * density, dp.right * density, dp.bottom * density);
    }

    private static ReadableArray args(String id) {
        // Every index yields the id, so the command finds it whichever element it reads.
        return index -> id;
    }

    /** A value of the selected item's data. */
    private static String selected(Host host, String key) {
        Object data = selectedView(host).get("data");
        // The item's data travels as a JSON string. A missing key makes get return null, and
        // getAsString then throws.
        return new Gson().fromJson((String) data, JsonObject.class).get(key).getAsString();
    }

    private static HashMap<String, Object> selectedView(Host host) {
        // The selected item is the "view" map inside the latest onSelect payload.
        return ((WritableMap) host.last("onSelect").get("view")).toHashMap();
    }

    /** The minutes at the left and right edges of the visible window. */
    private static float[] window(TimeLineView view) {
        // Samples the two edges of the content area, so the result is the span of minutes
        // currently on screen.
        return new float[]{minuteAt(view, Host.calendar(view).mContentRect.left), minuteAt(view, Host.calendar(view).mContentRect.right)};
    }

    private static float minuteAt(TimeLineView view, float x) {
        // Interpolates linearly between the x of minute 540 (09:00) and minute 600 (10:00). An x a
        // quarter of that hour width right of 09:00 maps to 555.
        return Util.getMinutes("09:00") + (x - Host.x(view, 540)) / (Host.x(view, 600) - Host.x(view, 540)) * 60;
    }

    @Test
    public void managerRegistersTheModuleTracksViewsAndExportsTheEvents() {
        // The package's first native module must be named TimeLineModule.
        assertEquals("TimeLineModule", host.application.getTimeLinePackage().createNativeModules(host.reactContext).get(0).getName());
        assertEquals("TimeLineView", host.manager.getName());
        TimeLineView first = host.create(new JsonObject());
        TimeLineView second = host.create(new JsonObject());
        // The manager lists live views in creation order and removes one once it is dropped.
        assertEquals(Arrays.asList(first, second), host.manager.getTimeLineViews());
        host.manager.onDropViewInstance(first);
        assertEquals(Collections.singletonList(second), host.manager.getTimeLineViews());

        Map exported = host.manager.getExportedCustomBubblingEventTypeConstants();
        for (String event : Arrays.asList("onCreate", "onSelect", "onChange", "onPressStore", "onPressDayOfStore", "onPressBusyTime")) {
            assertEquals(MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", event)), exported.get(event));
        }
        // Exactly these six event types are exported, each bubbling under its own name.
        assertEquals(6, exported.size());
    }

    @Test
    public void dailyDrawsARowPerEmployeeWithItsBlocksAndCounts() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        // The four anchors give the block positions, so the colour checks below hit each block
        // wherever layout puts it.
        RectF approved = anchorOf(view, "a1"), unapproved = anchorOf(view, "a2"), visited = anchorOf(view, "a3"), lunch = anchorOf(view, "s1");
        Host.Drawing drawing = Host.draw(view);

        // Rows in displayOrder, each with its count, hour columns from 9 (the shop opens at 09:30)
        List<String> texts = drawing.texts;
        // Each row name is followed by its count. The slice ends at the last name, so nothing
        // after it is checked.
        assertEquals(Arrays.asList("Aoki", "2", "Baba", "2", "Chiba", "1", "Doi"), texts.subList(texts.indexOf("Aoki"), texts.indexOf("Doi") + 1));
        assertTrue(texts.contains("Total 5"));
        // The first text drawn must be the first hour column's label.
        assertEquals("9", texts.get(0));
        DayCalendarView calendar = Host.calendar(view);
        // 0.6 of a column right of the content edge is about 09:36 in row 3, yet the created slot
        // must start at 09:30, minute 570.
        host.tap(view, calendar.mContentRect.left + calendar.mCellWidth * 0.6f, Host.y(view, 3));
        assertEquals(Util.getMinutes("09:30"), host.last("onCreate").get("fromMinute"));

        // Points are taken inside each block, 0.4 of its width along or 12 px in from its right or
        // bottom edge, where its fill colour is expected.
        assertEquals(color(R.color.appt_status_approved_bg_color), drawing.pixel(approved.left + approved.width() * 0.4f, approved.centerY()));
        assertEquals(color(R.color.appt_status_unapproved_bg_color), drawing.pixel(unapproved.right - 12, unapproved.centerY()));
        assertEquals(color(R.color.appt_status_visited_bg_color), drawing.pixel(visited.right - 12, visited.bottom - 12));
        assertEquals(color(R.color.appt_scheduler_bg_color), drawing.pixel(lunch.right - 12, lunch.bottom - 12));
        // Chiba does not work until 11:00; the whole shop is full from 11:00 to 11:30
        assertEquals(color(R.color.csInactiveCellColor), drawing.pixel(Host.x(view, 607), Host.y(view, 2)));
        // Minute 667 (11:07) in row 3 lies in the full-shop band.
        int full = drawing.pixel(Host.x(view, 667), Host.y(view, 3));
        // The tint is checked as full red with equal green and blue below 230, so the exact shade
        // can vary.
        assertTrue(Color.red(full) == 255 && Color.green(full) < 230 && Color.green(full) == Color.blue(full));
    }

    private int color(int id) {
        return host.application.getColor(id);
    }

    @Test
    public void dailyDrawsTheCurrentTimeLineOnlyOnToday() throws Exception {
        JsonObject data = Host.sample("daily");
        // Today's key uses the same format as the sample's keys and gets a copy of the sample
        // day's models.
        String today = Util.getYMD(Calendar.getInstance());
        JsonObject models = data.getAsJsonObject("apptViewModelsByDate");
        models.add(today, models.get(data.get("date").getAsString()));
        JsonObject shopState = models.getAsJsonObject(today).getAsJsonObject("1").getAsJsonObject("shopState");
        // Opening the shop from minute 0 to 1440 keeps the current time inside the drawn hours,
        // whatever the clock says.
        shopState.addProperty("openTime", 0);
        shopState.addProperty("closeTime", 1440);
        data.getAsJsonObject("calendarViewSettings").addProperty("defaultZoomMode", 1);
        data.addProperty("date", today);
        TimeLineView view = host.create(data);
        Calendar now = Calendar.getInstance();
        // The x of the current minute; the line must be drawn there.
        float x = Host.x(view, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        int line = color(R.color.colorPrimary);
        // The line may land in either of two neighbouring pixel columns, since x is fractional. It
        // is sampled 4 px above the bottom edge.
        assertTrue(Arrays.asList(Host.draw(view).pixel(x - 1, view.getHeight() - 4), Host.draw(view).pixel(x, view.getHeight() - 4)).contains(line));

        // The same models under a day in the past must show no line at that x.
        data.addProperty("date", "2000-01-01");
        models.add("2000-01-01", models.get(today));
        host.setData(view, data);
        assertNotEquals(line, Host.draw(view).pixel(x, view.getHeight() - 4));
    }

    @Test
    public void anEmptyOrIncompletePayloadIsIgnored() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        JsonObject otherDay = Host.sample("daily");
        otherDay.addProperty("date", "2026-12-24");
        JsonObject noModels = Host.sample("daily");
        noModels.getAsJsonObject("apptViewModelsByDate").add("2026-12-17", new JsonObject());
        // The three payloads are an empty object, a date with no models, and a day whose shop map
        // is empty. Then comes an empty string. None of them may replace what is shown.
        for (JsonObject payload : Arrays.asList(new JsonObject(), otherDay, noModels)) {
            host.setData(view, payload);
        }
        host.manager.updateProperties(view, Collections.singletonMap("data", ""));
        // The item a1 from the original data must still be selectable with its booker.
        assertEquals("Kato", selectedBooker(view, "a1"));

        // Props that show a shop missing from their day are not equal, and comparing them does not throw
        JsonObject noShop = Host.sample("daily");
        noShop.addProperty("displayingShopId", 3);
        // When the displayed shop id has no entry for the day, equals returns false instead of
        // throwing, even for the same JSON parsed twice.
        assertNotEquals(new Gson().fromJson(noShop, DayCalendarViewProps.class), new Gson().fromJson(noShop, DayCalendarViewProps.class));
    }

    @Test
    @Config(qualifiers = "w1280dp-h400dp-land-hdpi")
    public void aFocusRowOffScreenIsScrolledToAtTheInitialCellSize() throws Exception {
        JsonObject data = Host.sample("daily");
        data.addProperty("focusRow", 3);
        TimeLineView view = host.create(data);
        DayCalendarView calendar = Host.calendar(view);
        // At density 1.5, the initial 128 dp cell height is 192 px.
        assertEquals(128 * 1.5f, calendar.mCellHeight, 1);
        // Row 3 was below the 400 dp screen, so it is scrolled until its bottom edge meets the
        // content bottom.
        assertEquals(calendar.mContentRect.bottom, Host.y(view, 3) + calendar.mCellHeight / 2, 1);
    }

    private String selectedBooker(TimeLineView view, String id) {
        host.manager.receiveCommand(view, 2, args(id));
        return selected(host, "booker");
    }

    @Test
    public void weeklyShowsARowPerDayNamedFromTheStrings() throws Exception {
        TimeLineView view = host.create(Host.sample("weekly"));
        List<String> texts = Host.draw(view).texts;
        // Row labels combine the day of the month with a short weekday, each followed by its
        // count, then the week total.
        assertEquals(Arrays.asList("17 Thu", "5", "18 Fri", "2", "19 Sat", "1", "20 Sun", "Total 8"), texts.subList(texts.indexOf("17 Thu"), texts.indexOf("Total 8") + 1));
        // Minute 780 (13:00) in row 1 is on the second day, so onCreate must carry that day's
        // date.
        host.tap(view, Host.x(view, 780), Host.y(view, 1));
        assertEquals("2026-12-18", host.last("onCreate").get("scheduleDate"));
    }

    @Test
    public void weeklyCountsEveryDayAcrossADaylightSavingChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // This zone has a 23-hour day inside the three dates chosen below. Every one of those days
        // must still get its own row label. The finally block restores the original zone for other
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            JsonObject data = Host.sample("weekly");
            JsonObject models = data.getAsJsonObject("apptViewModelsByDate");
            // Each day gets a copy of the sample day's models, so every row has data.
            for (String day : Arrays.asList("2027-03-13", "2027-03-14", "2027-03-15")) models.add(day, models.get("2026-12-17"));
            data.addProperty("date", "2027-03-13");
            data.addProperty("fromDate", "2027-03-13");
            data.addProperty("toDate", "2027-03-15");
            List<String> texts = Host.draw(host.create(data)).texts;
            assertTrue(texts.containsAll(Arrays.asList("13 Sat", "14 Sun", "15 Mon")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void groupStoresShowsARowPerStore() throws Exception {
        TimeLineView view = host.create(Host.sample("groupStores"));
        List<String> texts = Host.draw(view).texts;
        // Store rows appear in order, each followed by its count, then the total.
        assertEquals(Arrays.asList("Shibuya", "5", "Pelvivio Ginza", "3", "Total 8"), texts.subList(texts.indexOf("Shibuya"), texts.indexOf("Total 8") + 1));
        // 12:40 in row 1 falls on the second store, so the created slot must carry shopId 2.
        host.tap(view, Host.x(view, 12 * 60 + 40), Host.y(view, 1));
        assertEquals(2, host.last("onCreate").get("shopId"));
    }

    @Test
    public void timebarMovesTheFloatingSelection() throws Exception {
        TimeLineView view = host.create(Host.sample("timebar"));
        List<String> texts = Host.draw(view).texts;
        // The floating selection starts as 11:00-12:00, and its times are drawn as labels.
        assertTrue(texts.containsAll(Arrays.asList("11:00", "12:00")));

        // Minute 700 lies inside the selection, so the first event must be onSelect.
        host.tap(view, Host.x(view, 700), Host.y(view, 0));
        assertEquals("onSelect", host.eventNames.get(0));
        // A tap at minute 860 moves the one-hour selection to 855-915 (14:15-15:15) for e1, and
        // the new times are then drawn.
        host.tap(view, Host.x(view, 14 * 60 + 20), Host.y(view, 0));
        HashMap<String, Object> change = host.last("onChange");
        assertEquals(Arrays.asList(855, 915, "e1"), Arrays.asList(change.get("fromMinute"), change.get("toMinute"), change.get("employeeId")));
        assertTrue(Host.draw(view).texts.containsAll(Arrays.asList("14:15", "15:15")));
    }

    @Test
    public void tapOrLongPressAndDragOnAnEmptyCellCreates() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        // A tap at 12:40 in row 3 creates a one-hour slot from 750 to 810 (12:30-13:30) for e4 in
        // shop 1.
        host.tap(view, Host.x(view, 12 * 60 + 40), Host.y(view, 3));
        assertEquals(Arrays.asList(true, 750, 810, "e4", 1, "2026-12-17"), values(host.last("onCreate"), "singleTap", "fromMinute", "toMinute", "employeeId", "shopId", "scheduleDate"));

        // A long press at 12:40 in row 2, dragged to 14:00 and released, creates 750-840 for e3
        // with singleTap false.
        host.longPressAndDrag(view, Host.x(view, 12 * 60 + 40), Host.y(view, 2), Host.x(view, 14 * 60), Host.y(view, 2));
        // longPressAndDrag does not idle after the release, so this lets the drop finish.
        Host.idle(1000);
        assertEquals(Arrays.asList(false, 750, 840, "e3"), values(host.last("onCreate"), "singleTap", "fromMinute", "toMinute", "employeeId"));
    }

    private static List<Object> values(HashMap<String, Object> event, String... keys) {
        List<Object> values = new java.util.ArrayList<>();
        for (String key : keys) values.add(event.get(key));
        return values;
    }

    @Test
    public void tapOnAnAppointmentOrSchedulerSelectsIt() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        // 40 px above the row centre hits the block in row 0 at 10:10. Its anchor runs from minute
        // 600 to 690 in dp, hence the division by 1.5.
        host.tap(view, Host.x(view, 10 * 60 + 10), Host.y(view, 0) - 40);
        assertEquals("Kato", selected(host, "booker"));
        RectF anchor = new Gson().fromJson((String) host.last("onSelect").get("anchorRect"), RectF.class);
        assertEquals(Host.x(view, 600) / 1.5f, anchor.left, 1);
        assertEquals(Host.x(view, 690) / 1.5f, anchor.right, 1);

        // Row 1 at 12:30 holds a scheduler item, which reports viewType 4.
        host.tap(view, Host.x(view, 12 * 60 + 30), Host.y(view, 1) - 40);
        assertEquals("Lunch", selected(host, "title"));
        assertEquals(4, selectedView(host).get("viewType"));
    }

    @Test
    public void dragSavesAValidMoveAndUndoTakesItBack() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        // Sato (Baba, 10:30-11:30) to Doi's row, an hour and a half later
        host.longPressAndDrag(view, Host.x(view, 10 * 60 + 45), Host.y(view, 1) - 40, Host.x(view, 12 * 60 + 30), Host.y(view, 3) - 40);
        Host.idle(1000);
        // onChange must report the new slot 720-780 (12:00-13:00) on e4, and a3 must then show
        // those times.
        assertEquals(Arrays.asList(720, 780, "e4"), values(host.last("onChange"), "fromMinute", "toMinute", "employeeId"));
        host.manager.receiveCommand(view, 2, args("a3"));
        assertEquals(Arrays.asList("12:00", "13:00", "e4"), Arrays.asList(selected(host, "fromTime"), selected(host, "toTime"), selected(host, "employeeId")));

        // Command 1 takes no arguments. After it, a3 is back at 10:30-11:30 on e2.
        host.manager.receiveCommand(view, 1, null);
        Host.idle(1000);
        host.manager.receiveCommand(view, 2, args("a3"));
        assertEquals(Arrays.asList("10:30", "11:30", "e2"), Arrays.asList(selected(host, "fromTime"), selected(host, "toTime"), selected(host, "employeeId")));
    }

    @Test
    public void anInvalidDropChangesNothing() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        // onto Chiba, who does not work until 11:00
        host.longPressAndDrag(view, Host.x(view, 10 * 60 + 45), Host.y(view, 1) - 40, Host.x(view, 9 * 60 + 45), Host.y(view, 2) - 40);
        // Touches wait while the item goes back
        host.tap(view, Host.x(view, 12 * 60 + 40), Host.y(view, 3));
        // Neither the rejected drop nor the tap made right after it may send any event.
        assertEquals(Collections.emptyList(), host.eventNames);
        host.manager.receiveCommand(view, 2, args("a3"));
        assertEquals(Arrays.asList("10:30", "e2"), Arrays.asList(selected(host, "fromTime"), selected(host, "employeeId")));
        // Undo after the rejected drop must leave a3 where it was, so the drop recorded nothing to
        // undo.
        host.manager.receiveCommand(view, 1, null);
        host.manager.receiveCommand(view, 2, args("a3"));
        assertEquals("10:30", selected(host, "fromTime"));
    }

    @Test
    public void togglePreviewModeZoomsOutToTheWholeGridAndBack() throws Exception {
        TimeLineView view = host.create(Host.sample("groupStores"));
        RectF before = new RectF(Host.calendar(view).getCurrentViewport());
        // The first toggle zooms out to the whole grid, (-1, -1, 1, 1) in the calendar's viewport
        // coordinates. The second must restore the exact earlier viewport.
        host.manager.receiveCommand(view, 0, null);
        Host.idle(1000);
        assertEquals(new RectF(-1, -1, 1, 1), Host.calendar(view).getCurrentViewport());
        host.manager.receiveCommand(view, 0, null);
        Host.idle(1000);
        assertEquals(before, Host.calendar(view).getCurrentViewport());
    }

    @Test
    public void performClickSelectsTheItemOfTheId() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        host.manager.receiveCommand(view, 2, args("s2"));
        assertEquals("Training", selected(host, "title"));
        // An unknown id sends no event, so only the first onSelect is recorded.
        host.manager.receiveCommand(view, 2, args("unknown"));
        assertEquals(1, host.eventNames.size());
    }

    @Test
    public void tapOnAStoreOrDayHeaderReportsIt() throws Exception {
        TimeLineView view = host.create(Host.sample("groupStores"));
        // x 40 lies in the row-header column. Row 1 in groupStores is the second store.
        host.tap(view, 40, Host.y(view, 1));
        assertTrue(((String) host.last("onPressStore").get("data")).contains("\"shopName\":\"Pelvivio Ginza\""));

        host.setData(view, Host.sample("weekly"));
        // After switching to weekly, the same column holds day headers. Row 2 is the third day of
        // shop 1.
        host.tap(view, 40, Host.y(view, 2));
        assertEquals("2026-12-19", host.last("onPressDayOfStore").get("date"));
        assertTrue(((String) host.last("onPressDayOfStore").get("data")).contains("\"shopId\":1"));
    }

    @Test
    public void tapOnTheBusyBandReportsItsTimeOnlyWhenEnabled() throws Exception {
        JsonObject data = Host.sample("daily");
        TimeLineView view = host.create(data);
        float headerBottom = Host.calendar(view).mContentRect.top;
        // 10 px above the content top is the busy band. Minute 620 falls in the 615-630 quarter
        // hour.
        host.tap(view, Host.x(view, 10 * 60 + 20), headerBottom - 10);
        HashMap<String, Object> busy = host.last("onPressBusyTime");
        assertEquals(Arrays.asList(615, 630), values(busy, "startTime", "endTime"));
        RectF anchor = new Gson().fromJson((String) busy.get("anchorRect"), RectF.class);
        // The anchor's bottom meets the header's bottom, converted to dp.
        assertEquals(headerBottom / 1.5f, anchor.bottom, 1);

        // Disables the band with the string "false" and changes lastLoadDataTime in the same
        // update. The same tap must then add no event.
        data.getAsJsonObject("busyStatesConfig").getAsJsonObject("1").addProperty("enabled", "false");
        data.addProperty("lastLoadDataTime", 2);
        host.setData(view, data);
        host.tap(view, Host.x(view, 10 * 60 + 20), headerBottom - 10);
        assertEquals(1, host.eventNames.size());
    }

    @Test
    public void scrollFlingAndPinchMoveTheViewportWithinBounds() throws Exception {
        TimeLineView view = host.create(Host.sample("groupStores"));
        RectF viewport = Host.calendar(view).getCurrentViewport();
        float left = viewport.left, width = viewport.width();

        // 40 px every 16 ms scrolls the viewport right while keeping its width.
        swipe(view, 40, 16);
        float scrolled = viewport.left;
        assertTrue(scrolled > left);
        assertEquals(width, viewport.width(), 0.002);
        // 120 px every 5 ms is fast enough to fling. After 3 s the viewport has moved on and stops
        // at the right bound, 1.
        swipe(view, 120, 5);
        Host.idle(3000);
        assertTrue(viewport.left > scrolled);
        assertEquals(1, viewport.right, 0.002);

        long down = SystemClock.uptimeMillis();
        Host.touch(view, down, MotionEvent.ACTION_DOWN, 900, 800);
        // The second pointer's index 1 is encoded in the action's pointer-index bits.
        view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (int i = 1; i <= 10; i++) {
            Host.idle(16);
            // Each step spreads the fingers 40 px further, from 100 to 500 px apart. This zooms
            // in, so the viewport narrows but stays within -1..1.
            view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, 100 + 40 * i));
        }
        assertTrue(viewport.width() < width);
        assertTrue(viewport.left >= -1 && viewport.right <= 1 && viewport.top >= -1 && viewport.bottom <= 1);
    }

    /** Ten moves to the left, then up: a scroll when slow, a fling when fast. */
    private static void swipe(TimeLineView view, int step, long millis) {
        long down = SystemClock.uptimeMillis();
        // Starts at (1800, 1000) in pixels and moves left along a horizontal line.
        Host.touch(view, down, MotionEvent.ACTION_DOWN, 1800, 1000);
        for (int i = 1; i <= 10; i++) {
            Host.idle(millis);
            Host.touch(view, down, MotionEvent.ACTION_MOVE, 1800 - step * i, 1000);
        }
        Host.touch(view, down, MotionEvent.ACTION_UP, 1800 - step * 10, 1000);
    }

    /** Two fingers on a horizontal line around x 1000, the given distance apart. */
    private static MotionEvent twoFingers(long downTime, int action, float distance) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Distance 100 puts the fingers at x 950 and 1050.
            coords[i].x = 1000 + (i == 0 ? -distance : distance) / 2;
            coords[i].y = 800;
            coords[i].pressure = 1;
        }
        // Two pointers, with zero meta state, buttons, device, edge flags, source and flags, and a
        // precision of 1 on both axes.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void newPropsWithAnotherLastViewIndexStartFromThatViewsViewport() throws Exception {
        JsonObject data = Host.sample("daily");
        data.addProperty("index", 0);
        TimeLineView first = host.create(data);
        // The first view, at index 0, is switched to the full-grid preview.
        host.manager.receiveCommand(first, 0, null);
        Host.idle(1000);
        // A view created in between must not affect which viewport the later one takes.
        host.create(Host.sample("daily"));

        data.addProperty("index", 1);
        data.addProperty("lastViewIndex", 0);
        data.addProperty("currentViewIndex", 1);
        TimeLineView second = host.create(data);
        // The view at index 1, whose lastViewIndex is 0, must start from view 0's preview
        // viewport.
        assertEquals(new RectF(-1, -1, 1, 1), Host.calendar(second).getCurrentViewport());
    }

    @Test
    public void switchingModesKeepsTheVisibleTimeWindow() throws Exception {
        TimeLineView view = host.create(Host.sample("daily"));
        long down = SystemClock.uptimeMillis();
        // Drags 200 px left in five 40 px steps, 100 ms apart. It then rests 200 ms before letting
        // go.
        Host.touch(view, down, MotionEvent.ACTION_DOWN, 1200, 1000);
        for (int i = 1; i <= 5; i++) {
            Host.idle(100);
            Host.touch(view, down, MotionEvent.ACTION_MOVE, 1200 - 40 * i, 1000);
        }
        Host.idle(200);
        Host.touch(view, down, MotionEvent.ACTION_UP, 1000, 1000);
        Host.idle(3000);
        // The visible minutes after the scroll; each mode switch must keep both edges within one
        // minute of them.
        float[] daily = window(view);
        for (String mode : Arrays.asList("groupStores", "weekly", "daily")) {
            host.setData(view, Host.sample(mode));
            assertEquals(mode, daily[0], window(view)[0], 1);
            assertEquals(mode, daily[1], window(view)[1], 1);
        }
    }
}
