package com.melvilia.zuan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melvilia.zuan.server.StandInServer;
import com.melvilia.zuan.server.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, runs the app under Robolectric from its Application
 * and the manifest's launcher activity, lets the screen settle, prints the foreground activity's visible texts
 * and saves a PNG of it to target/app-start.png. Its name keeps it out of the normal test run; run it with
 * {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInServer server = TestBackend.start();
        System.out.println("backend stand-in: " + server.baseUrl() + " , " + server.apiUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        AppScreens screens = new AppScreens(app);
        screens.start((Class<? extends Activity>) Class.forName(info.activityInfo.name), launch);
        Activity shown = screens.settle(60, 500);
        System.out.println("foreground: " + shown.getClass().getName());
        for (String text : screens.texts()) System.out.println("  " + text);
        screens.savePng("target/app-start.png");
        System.out.println("screenshot: target/app-start.png");
    }
}
