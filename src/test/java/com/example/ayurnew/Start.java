package com.example.ayurnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric stands in for the Android host. The launcher activity named in the
 * manifest is started, and what its first screen shows is printed. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + ((TextView) home.findViewById(R.id.name)).getText());
        RecyclerView docs = home.findViewById(R.id.rvDocs);
        System.out.println("Documents: " + docs.getAdapter().getItemCount());
        for (int i = 0; i < docs.getChildCount(); i++) {
            System.out.println("  " + ((TextView) docs.getChildAt(i).findViewById(R.id.docName)).getText());
        }
    }
}
