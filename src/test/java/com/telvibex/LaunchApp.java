/*
 * Starts the local API server through Host, finds the package's LAUNCHER activity in the manifest
 * and builds it with Robolectric as the system launcher would. It then prints the activity's
 * title, its view tree and the path of a screenshot, using Screens. The server is started before
 * the activity is built, so the app talks to it from its first call. Host.settle runs after setup
 * so that pending main-thread work has finished before anything is dumped or drawn.
 */
package com.telvibex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.api.ApiServer;

/**
 * Not a test: starts the app as its host would (README, "Start the app"). Its name does not end
 * in Test, so normal runs skip it:
 *
 *   mvn -q test -Dtest=LaunchApp
 *
 * Starts the API stand-in, points the app at it, starts the manifest's LAUNCHER activity, prints
 * its view tree and writes target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ApiServer server = Host.startApi();
        System.out.println("API stand-in: " + server.getUrl());

        // Setting the package limits the query to this app's own activities. If several match, the
        // first one returned is launched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found =
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no LAUNCHER activity in the manifest");
        }
        String name = found.get(0).activityInfo.name;
        // An explicit component makes the built activity receive the same intent that a launcher
        // tap delivers.
        main.setClassName(RuntimeEnvironment.getApplication(), name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        Host.settle();

        System.out.println("launched " + name + " title=\"" + activity.getTitle() + "\"");
        System.out.println(Screens.dump(activity.getWindow().getDecorView()));
        System.out.println("screenshot: " + Screens.screenshot(activity, "launch"));
        server.stop();
    }
}
