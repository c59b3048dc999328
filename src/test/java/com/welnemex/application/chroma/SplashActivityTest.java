/*
 * Launches SplashActivity with no unit registered and checks that the navigation drawer exists and
 * that its first group is Settings.
 */
package com.welnemex.application.chroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startShowsTheDrawer() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ExpandableListView drawer = controller.get().findViewById(R.id.left_drawer);
        assertNotNull(drawer);
        // Group 0 is compared by its plain name, so a renamed or reordered Settings group fails
        // here.
        assertEquals("Settings", drawer.getExpandableListAdapter().getGroup(0));
    }
}
