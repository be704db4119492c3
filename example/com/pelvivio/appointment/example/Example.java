/*
 * Runs the app's native side under Robolectric with no JavaScript engine. It collects every
 * ReactPackage the application's host registers, prints what each module and view manager exports,
 * and keeps the timeline view manager for rendering. Events from the view go to a replacement
 * RCTEventEmitter that prints them instead of reaching JavaScript. The view must be attached to a
 * window and the main looper idled before drawing. Until then its width and height are 0, and
 * Bitmap.createBitmap rejects a zero size.
 */
package com.pelvivio.appointment.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pelvivio.appointment.MainApplication;
import com.pelvivio.appointment.calendar.RNTimeLineViewManager;
import com.pelvivio.appointment.calendar.TimeLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, run under Robolectric: what React Native does with this app's native code. It
 * prints the native modules and view managers, shows the data prop of the JSON file named by
 * -Ddata (example/sample.json by default) in a TimeLineView at a tablet size, prints the events
 * the view sends and saves the view as target/NAME.png, NAME being the file's name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class Example {

    @Test
    public void start() throws Exception {
        // The -Ddata property overrides the path. A relative path resolves against the working
        // directory, so the default is found only when the run starts in the directory that holds
        // example/.
        File data = new File(System.getProperty("data", "example/sample.json"));
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        // Replaces the JS module, so each event a view dispatches through RCTEventEmitter is
        // printed with the target view's tag and its payload.
        reactContext.setJSModule(RCTEventEmitter.class, (targetTag, eventName, event) ->
                System.out.println("event " + eventName + " from view " + targetTag + ": " + event));

        // Stays null if no package returns an RNTimeLineViewManager, and createView below then
        // throws a NullPointerException.
        RNTimeLineViewManager manager = null;
        for (ReactPackage reactPackage : application.getReactNativeHost().getReactInstanceManager().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // The cast assumes each module extends ReactContextBaseJavaModule. getConstants is
                // the map the module exports to JS.
                System.out.println("module " + module.getName() + ": " + ((ReactContextBaseJavaModule) module).getConstants());
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                System.out.println("view manager " + viewManager.getName() + ": " + viewManager.getExportedCustomBubblingEventTypeConstants());
                // If several packages returned such a manager, the last one found is used.
                if (viewManager instanceof RNTimeLineViewManager) manager = (RNTimeLineViewManager) viewManager;
            }
        }

        // Tag 1 becomes the React tag, so printed events read "from view 1".
        TimeLineView view = manager.createView(1, new ThemedReactContext(reactContext, application));
        // Going through updateProperties means the manager's own setter for the "data" prop
        // receives the whole file as one UTF-8 string.
        manager.updateProperties(view, Collections.singletonMap("data", new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
        // Attaching the view to the window at 1280x800 pixels triggers its layout. Without it,
        // getWidth() and getHeight() stay 0.
        application.getSystemService(WindowManager.class).addView(view, new WindowManager.LayoutParams(1280, 800));
        // Advances the simulated main looper by two seconds, so posted layout, data handling and
        // animations finish before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The bitmap takes the laid-out view's size. Erasing to white first makes any transparent
        // areas come out white in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        // Only a trailing ".json" is stripped, so "sample.json" becomes target/sample.png while
        // "sample.txt" would give target/sample.txt.png. The target directory must already exist,
        // or FileOutputStream throws.
        File png = new File("target", data.getName().replaceFirst("\\.json$", "") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }
}
