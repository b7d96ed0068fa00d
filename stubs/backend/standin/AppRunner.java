package standin;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ixtabex.poi.android.activities.Launcher;

/**
 * The start: runs the app as a phone would, under Robolectric as its host (see Host), against the back-end
 * stand-in (BackendServer, reached through stubs/hosts). It launches the launcher activity, waits for the
 * screen it reaches, saves that screen as target/start.png and prints its texts.
 * Run it with: mvn test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Host.bindAppService();
        Launcher launcher = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue("the launcher shows no choice", Host.waitFor(() -> ShadowDialog.getLatestDialog() != null, 30000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        File screenshot = new File("target/start.png");
        Host.screenshot(launcher, dialog, screenshot);
        System.out.println("Screen reached: " + launcher.getTitle() + " (" + screenshot + ")");
        for (String text : Host.texts(dialog.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
