/*
 * Lets tests drive TimeLineView through the entry points React Native uses. The view manager found
 * among the application's packages creates views with rising tags, props go in through
 * updateProperties, and touches go through dispatchTouchEvent. Each emitted event is recorded in
 * two parallel lists, the name and the payload at the same index, which last relies on. Every step
 * idles the simulated main looper so posted work and animations finish before the test looks. The
 * geometry helpers read DayCalendarView's fields to turn minutes and row numbers into screen
 * coordinates.
 */
package com.pelvivio.appointment.calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvivio.appointment.MainApplication;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Does React Native's part for the tests: creates TimeLineViews, sets their data, touches them and keeps their events. */
class Host {
    final MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
    final ReactApplicationContext reactContext = new ReactApplicationContext(application);
    /**
     * Grows in step with events, one entry each per emitted event, so index i in both lists is the
     * same event.
     */
    final List<String> eventNames = new ArrayList<>();
    final List<HashMap<String, Object>> events = new ArrayList<>();
    /**
     * Stays null if no package returns an RNTimeLineViewManager.
     */
    RNTimeLineViewManager manager;
    /**
     * Starts at 1 and rises with each created view, so each view gets its own React tag.
     */
    private int nextTag = 1;

    Host() {
        // The target tag is dropped, so events from all views of one Host share a single history.
        reactContext.setJSModule(RCTEventEmitter.class, (targetTag, eventName, event) -> {
            eventNames.add(eventName);
            events.add(event.toHashMap());
        });
        for (ReactPackage reactPackage : application.getReactNativeHost().getReactInstanceManager().getPackages()) {
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                if (viewManager instanceof RNTimeLineViewManager) manager = (RNTimeLineViewManager) viewManager;
            }
        }
    }

    /** The example's sample data, shown in the given mode. */
    static JsonObject sample(String mode) throws Exception {
        // The path is relative, so tests must run from the directory that contains example/.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("example/sample.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the mode is replaced; every other field comes from the shared sample.
        data.addProperty("calendarViewMode", mode);
        return data;
    }

    TimeLineView create(JsonObject data) {
        TimeLineView view = manager.createView(nextTag++, new ThemedReactContext(reactContext, application));
        // The default LayoutParams match the window, so the view's size follows the test's screen
        // qualifiers.
        application.getSystemService(WindowManager.class).addView(view, new WindowManager.LayoutParams());
        // A short idle lets the first layout happen, so the view already has a size when its data
        // arrives.
        idle(100);
        setData(view, data);
        return view;
    }

    void setData(TimeLineView view, JsonObject data) {
        manager.updateProperties(view, Collections.singletonMap("data", data.toString()));
        // One second of looper time lets parsing, layout and any scroll animation started by the
        // new data settle.
        idle(1000);
    }

    static DayCalendarView calendar(TimeLineView view) {
        // Assumes the calendar is the TimeLineView's first child; the cast fails otherwise.
        return (DayCalendarView) view.getChildAt(0);
    }

    /** The screen x of a time, and the screen y of the middle of a row. */
    static float x(TimeLineView view, int minute) {
        DayCalendarView c = calendar(view);
        // Content left edge, minus the horizontal scroll, plus the time's offset within the
        // content. With left 200, scrollLeft 50 and offset 300, x is 450.
        return c.mContentRect.left - c.scrollLeft + c.getOffsetXFromTime(minute);
    }

    static float y(TimeLineView view, int row) {
        DayCalendarView c = calendar(view);
        // Row middle: with top 100, scrollTop 0 and a cell height of 192, row 2 lies at 100 + 2.5
        // × 192 = 580.
        return c.mContentRect.top - c.scrollTop + (row + 0.5f) * c.mCellHeight;
    }

    void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms between down and up stays well under the long-press timeout, so the view sees a
        // tap.
        idle(50);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        // One second after the release lets a delayed single-tap confirmation and the resulting
        // event run.
        idle(1000);
    }

    /** Long press at (x, y), then drag in steps to (toX, toY) and let go; what follows is left to run. */
    void longPressAndDrag(View view, float x, float y, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding one second passes the long-press timeout before any move.
        idle(1000);
        for (int i = 1; i <= 10; i++) {
            // Step i sits at fraction i/10 of the way, so the tenth move lands exactly on (toX,
            // toY).
            touch(view, down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
            idle(20);
        }
        // No idle follows the release, so callers idle themselves before checking the drop's
        // outcome.
        touch(view, down, MotionEvent.ACTION_UP, toX, toY);
    }

    static void touch(View view, long downTime, int action, float x, float y) {
        // Every event of a gesture carries the same down time, so the view treats them as one
        // gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    static void idle(long millis) {
        // Advances Robolectric's paused main looper by simulated time, running whatever becomes
        // due; no real waiting happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the view on white, keeping the texts drawn in their order. */
    static Drawing draw(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Drawing drawing = new Drawing(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        drawing.bitmap.eraseColor(Color.WHITE);
        view.draw(drawing);
        return drawing;
    }

    static class Drawing extends Canvas {
        final Bitmap bitmap;
        final List<String> texts = new ArrayList<>();

        Drawing(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Records the text before drawing it, so texts keeps the exact order in which labels
            // were drawn.
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        int pixel(float x, float y) {
            // Truncates to whole pixels; a coordinate outside the bitmap makes getPixel throw.
            return bitmap.getPixel((int) x, (int) y);
        }
    }

    HashMap<String, Object> last(String name) {
        // Returns the most recent event of that name, or null if none was sent.
        int i = eventNames.lastIndexOf(name);
        return i < 0 ? null : events.get(i);
    }
}
