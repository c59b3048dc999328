/*
 * Start of the Chroma app under Robolectric, its host here (not project code). Robolectric creates
 * ChromaApplication and SplashActivity from the manifest, with the stand-in web server running and
 * a stand-in NODE (a Chroma on port A) discoverable, and this prints what the screen shows.
 * Run it with the README's start command.
 */
package com.welnemex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welnemex.application.chroma.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class})
public class StartChroma {

    @Test
    public void start() throws Exception {
        StandInWebServer web = StandInWebServer.start();
        StandInNode unit = StandInNode.register("00:1A:7D:DA:71:13", "NODE+Chroma");
        unit.typeA = StandInNode.CHROMA;
        unit.subTypeA = 5;
        unit.serialA = "C0FFEE210001";
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("=== " + activity.getTitle() + " (stand-in web server at " + web.url() + ")");
            print(activity.getWindow().getDecorView(), "");
            ExpandableListView drawer = activity.findViewById(com.welnemex.application.chroma.R.id.left_drawer);
            ExpandableListAdapter entries = drawer.getExpandableListAdapter();
            System.out.println("Drawer entries:");
            for (int i = 0; i < entries.getGroupCount(); i++) {
                System.out.println("  [" + entries.getGroup(i) + "]");
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            StandInNode.clear();
            web.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup && !(view instanceof ExpandableListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
