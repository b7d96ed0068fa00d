package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ixtabex.poi.android.service.DataRefreshService;

/**
 * Stand-in for the phone's host, for the app run under Robolectric: it does only what Android itself does for
 * the app and Robolectric leaves out. It binds the app's own DataRefreshService when the app asks for it, builds
 * each activity the app starts from the Intent the app gave, and lets the main thread run while the app's
 * background threads do their real network work. It also takes a screenshot of a screen and reads its texts.
 */
public final class Host {

    private Host() {
    }

    /**
     * Hands the app's DataRefreshService to every bindService call for it, as the system would;
     * like the system, unbinding does not report the service disconnected.
     */
    public static void bindAppService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent intent = new Intent(app, DataRefreshService.class);
        DataRefreshService service = Robolectric.setupService(DataRefreshService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataRefreshService.class), service.onBind(intent));
    }

    /** Runs the main looper, with the clock moving as in real time, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Unlike a device, where the main thread runs by itself, here the main looper runs
            // only while this loop idles it, 20 ms of clock at a time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The Intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and shows the activity that the Intent names, as the system does for startActivity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window and the dialog above it, if any, into a PNG file. */
    public static void screenshot(Activity activity, Dialog dialog, File file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The window is always laid out at 320 by 480 pixels here, whereas on a device it takes
        // the size of the display.
        layout(screen, 320, 480, true);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            View window = dialog.getWindow().getDecorView();
            layout(window, screen.getWidth() - 20, screen.getHeight() - 20, false);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the visible text views under the view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void layout(View view, int width, int height, boolean exact) {
        int mode = exact ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
