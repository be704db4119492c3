/*
 * Creates the TimeLineView component for React Native. It passes the JSON data prop and three
 * numeric commands through to each view, and declares the six bubbling events the views emit. It
 * also tracks every live view in a list, so that a view can look up its siblings when its own data
 * changes.
 */
package com.pelvivio.appointment.calendar;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nullable;

public class RNTimeLineViewManager extends SimpleViewManager<TimeLineView> {

    /**
     * Holds views from creation until they are dropped, in creation order; TimeLineView.setData
     * scans it to find a sibling by its props index.
     */
    private ArrayList<TimeLineView> mTimeLineViews = new ArrayList<>();

    private static final String PROP_DATA = "data";

    @Override
    protected TimeLineView createViewInstance(final ThemedReactContext context) {
        final TimeLineView view = new TimeLineView(context);
        mTimeLineViews.add(view);
        return view;
    }

    @Override
    public void onDropViewInstance(TimeLineView view) {
        super.onDropViewInstance(view);
        // Removing the view here keeps the shared list from holding, and letting setData search,
        // views that React has already discarded.
        mTimeLineViews.remove(view);
    }

    @Override
    public String getName() {
        return "TimeLineView";
    }

    @ReactProp(name = PROP_DATA)
    public void setData(final TimeLineView view, String data) {
       // The string is passed on unparsed; TimeLineView.setData does the JSON decoding and ignores
       // empty input.
       view.setData(data);
    }

    /**
     * Command 2 forwards the first argument as the id of the item to select; any other unknown id
     * is ignored.
     */
    @Override
    public void receiveCommand(TimeLineView view, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case 0:
                // 切换预览模式
                view.togglePreviewMode();
                break;
            case 1:
                // 撤销上一步操作
                view.undo();
                break;
            case 2:
                // Command 2 needs a non-empty args array, because its first element is read
                // without a check.
                view.performClick(args.getString(0));
                break;
            default:
        }
    }

    @Override
    public @Nullable
    Map getExportedCustomBubblingEventTypeConstants() {
        // Maps each event name to an identical bubbled registration name, so the receiveEvent
        // calls in TimeLineView reach JS props of the same name.
        MapBuilder.Builder builder = MapBuilder.builder();
        builder.put(
                "onSelect",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onSelect")));
        builder.put(
                "onCreate",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onCreate")));
        builder.put(
                "onChange",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onChange")));
        builder.put(
                "onPressStore",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onPressStore")));
        builder.put(
                "onPressDayOfStore",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onPressDayOfStore")));
        builder.put(
                "onPressBusyTime",
                MapBuilder.of(
                        "phasedRegistrationNames",
                        MapBuilder.of("bubbled", "onPressBusyTime")));
        return builder.build();
    }

    public ArrayList<TimeLineView> getTimeLineViews() {
        // Returns the live list itself, not a copy, so callers see later additions and removals.
        return mTimeLineViews;
    }
}
