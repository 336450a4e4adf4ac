/*
 * The start: launches the app under Robolectric the way a phone would (the launcher activity,
 * the real classes, the server replacement on this machine, the provider stand-ins registered),
 * then prints the visible screen and saves a screenshot of it under target/screens/.
 * Run: mvn -q test -Dtest=AppStart   (-Dstart.funcMode=1 starts with the fake-mode config)
 */
package com.dradevo.find.host;

import android.app.Dialog;
import android.content.Intent;

import com.dradevo.find.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = Host.server();
        if (System.getProperty("start.funcMode") != null) {
            server.setConfig("funcMode", Integer.valueOf(System.getProperty("start.funcMode")));
        }
        Host.registerProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Host.settle(3000);
        System.out.println("== " + activity.getClass().getSimpleName() + " (server " + server.url() + ")");
        System.out.print(Host.dump(Host.root(activity)));
        File dir = new File("target/screens");
        Host.screenshot(Host.root(activity), new File(dir, "start.png"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            System.out.print(Host.dump(dialog.getWindow().getDecorView()));
            Host.screenshot(dialog.getWindow().getDecorView(), new File(dir, "start-dialog.png"));
        }
        System.out.println("screenshots: " + dir.getAbsolutePath());
    }
}
