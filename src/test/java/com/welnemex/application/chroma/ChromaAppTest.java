/*
 * Drives the Chroma app through Robolectric. Each test stores keys, starts the web server,
 * registers one Bluetooth unit with a Chroma module, launches SplashActivity and waits for the
 * unit to appear in the drawer. It then taps drawer entries and waits on the main looper for
 * fragments, dialogs, toasts and view text. Tests change the unit's type, serial or sense, or the
 * shared preferences, before or between taps to choose the path the app takes. After each test the
 * activity is destroyed before the units are cleared and the web server is stopped.
 */
package com.welnemex.application.chroma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnemex.Await;
import com.welnemex.application.chroma.fragment.ChromaColorComparerFragment;
import com.welnemex.application.chroma.fragment.ChromaMatchFragment;
import com.welnemex.application.chroma.fragment.SettingsFragment;
import com.welnemex.application.chroma.fragment.SingleScanFragment;
import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.service.StoredKeys;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.stubs.ShadowStandInBluetoothAdapter;
import com.welnemex.stubs.ShadowStandInBluetoothDevice;
import com.welnemex.stubs.StandInNode;
import com.welnemex.stubs.StandInWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Chroma app driven as a user drives it: SplashActivity against the stand-in NODE and the
 * stand-in web server, with the keys stored first as a valid licence leaves them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class})
public class ChromaAppTest {

    // Counts registrations: the address uses the value before the increment and the name uses the
    // value after it, so the first registration gives 00:33:44:55:66:00 and NODE-APP-1.
    private static int nextAddress;
    private StandInWebServer web;
    private InternalAccessKey.ColorLibraryAccessKey libraryKey;
    private StandInNode unit;
    private ActivityController<SplashActivity> controller;
    private SplashActivity activity;

    @Before
    public void start() throws Exception {
        web = StandInWebServer.start();
        // The returned library key is kept for searchColourSetsListsMatches, which downloads the
        // colour libraries with it.
        libraryKey = StoredKeys.store(RuntimeEnvironment.getApplication());
        unit = StandInNode.register(String.format("00:33:44:55:66:%02X", nextAddress++), "NODE-APP-" + nextAddress);
        // These are the defaults for a Chroma unit; a test that needs another module type
        // overwrites them before launch.
        unit.typeA = StandInNode.CHROMA;
        unit.subTypeA = 5;
        unit.serialA = "C0FFEE210001";
    }

    @After
    public void stop() {
        // controller stays null when a test ends before launch, and then there is no activity to
        // tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StandInNode.clear();
        web.stop();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; discovery then runs until
        // the unit's name is a drawer group.
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        activity = controller.get();
        Await.until("discovery", () -> drawerEntries().contains(unit.name));
    }

    // Joins the group names as [a][b][c], so a contains() check on several bracketed names proves
    // they are adjacent and in that order, leading spaces included.
    private String drawerEntries() {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.left_drawer)).getExpandableListAdapter();
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            entries.append('[').append(adapter.getGroup(i)).append(']');
        }
        return entries.toString();
    }

    /** Taps the drawer entry with this name. */
    private void tap(String entry) {
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).equals(entry)) {
                // The group index is used as the list position, which holds only while no group
                // above it is expanded.
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
                // An always-true condition idles the main looper once, so the work posted by the
                // click has run before the caller checks anything.
                Await.until("tap", () -> true);
                return;
            }
        }
        throw new AssertionError("No drawer entry " + entry + " in " + drawerEntries());
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.center_fragment_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Connecting from the drawer ends on SingleScanFragment, which is the home view unless the
    // view-mode preference selects the comparer.
    private void connectFromDrawer() {
        tap(unit.name);
        Await.until("home view", () -> shown() instanceof SingleScanFragment);
    }

    @Test
    public void connectFromTheDrawerAndScanOneColour() {
        launch();
        connectFromDrawer();
        assertTrue(drawerEntries(), drawerEntries().contains("[Search ColorSets][ Calibrate Chroma][ View Color Comparer]"));
        NodeDevice node = ((ChromaApplication) activity.getApplication()).getActiveNode();
        assertTrue(node.isConnected());

        // The unit returns this sense on its next scan; the checks below test only the formats of
        // the shown values, not the numbers.
        unit.chromaSense = new int[]{20000, 7000, 8250, 4900};
        activity.findViewById(R.id.btnSingleScan).performClick();
        Await.until("scan shown", () -> text(R.id.txtHex).startsWith("HEX: #"));
        assertTrue(text(R.id.txtRGB), text(R.id.txtRGB).matches("RGB: \\d+, \\d+, \\d+"));
        assertTrue(text(R.id.txtLab), text(R.id.txtLab).matches("Lab: -?\\d+\\.\\d{3}, -?\\d+\\.\\d{3}, -?\\d+\\.\\d{3}"));

        // The share action starts a chooser whose EXTRA_INTENT carries the text, and that text
        // must begin with the shown HEX line.
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(R.id.txtHex)));

        // Tapping the connected unit a second time disconnects it and removes the Chroma entries
        // from the drawer.
        tap(unit.name);
        Await.until("entries removed", () -> !drawerEntries().contains("Calibrate"));
        assertFalse(node.isConnected());
    }

    @Test
    public void aUnitWithoutChromaIsTurnedAway() {
        // A CLIMA module in place of Chroma makes the app show the Chroma Not Found dialog, and
        // its negative button disconnects the node.
        unit.typeA = StandInNode.CLIMA;
        launch();
        tap(unit.name);
        Await.until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chroma Not Found", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NodeDevice node = ((ChromaApplication) activity.getApplication()).getActiveNode();
        Await.until("disconnect", () -> !node.isConnected());
    }

    @Test
    public void comparerShowsTheMatchAndKeepsItWhenShownAgain() {
        launch();
        // View mode 1 is set before the unit is tapped, so the home view becomes the comparer and
        // the drawer offers the single-scan view instead.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.setting_chroma_view_mode), "1").apply();
        tap(unit.name);
        Await.until("comparer as home view", () -> shown() instanceof ChromaColorComparerFragment);
        assertTrue(drawerEntries().contains(SplashActivity.CHROMA_DISPLAY_SINGLE_GROUP_NAME));
        activity.findViewById(R.id.btnScanLeft).performClick();
        // The right scan is pressed only once no toast is shown and the fragment's view exists.
        Await.until("left", () -> ShadowToast.getLatestToast() == null && shown().getView() != null);
        activity.findViewById(R.id.btnScanRight).performClick();
        // Both sides read the same sense, so the match is 100 %.
        Await.until("match shown", () -> text(R.id.txtMatchDisplay).startsWith("Match: "));
        assertEquals("Match: 100 %", text(R.id.txtMatchDisplay));

        // With the results mode off, returning to the comparer shows the kept pair as a delta E of
        // 0 instead of a match percentage.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.setting_display_results_mode), false).apply();
        tap(SplashActivity.CHROMA_DISPLAY_SINGLE_GROUP_NAME);
        Await.until("single scan", () -> shown() instanceof SingleScanFragment);
        tap(SplashActivity.CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME);
        Await.until("comparer again", () -> shown() instanceof ChromaColorComparerFragment);
        assertEquals("Delta  E: 0", text(R.id.txtMatchDisplay));
    }

    @Test
    public void searchColourSetsListsMatches() {
        // Libraries are downloaded before launch so the match view has something to search; the
        // scan passes once the list holds an item.
        StoredKeys.downloadLibraries(RuntimeEnvironment.getApplication(), libraryKey);
        launch();
        connectFromDrawer();
        tap(SplashActivity.CHROMA_MATCH_GROUP_NAME);
        Await.until("match view", () -> shown() instanceof ChromaMatchFragment && shown().getView() != null);
        activity.findViewById(R.id.btnChromaMatchScan).performClick();
        ListView list = activity.findViewById(R.id.chromaMatchListView);
        Await.until("matches", () -> list.getAdapter().getCount() > 0);
        assertNotNull(list.getAdapter().getItem(0));
    }

    @Test
    public void calibrateReportsSuccessAndSettingsOpen() {
        launch();
        connectFromDrawer();
        tap(SplashActivity.CALIBRATE_GROUP_NAME);
        // The default sense calibrates. After the sense is changed to 10, 1, 1, 1, the second
        // calibration fails and shows the retry dialog.
        Await.until("calibrated", () -> "Calibration Success".equals(ShadowToast.getTextOfLatestToast()));
        unit.chromaSense = new int[]{10, 1, 1, 1};
        tap(SplashActivity.CALIBRATE_GROUP_NAME);
        Await.until("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Calibration Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The settings entry is found by its string resource and must replace the centre fragment.
        tap(activity.getString(R.string.action_settings));
        Await.until("settings", () -> shown() instanceof SettingsFragment);
    }

    @Test
    public void calibrateWithAPhotonAttached() {
        // A Photon module with sub type 0 must also calibrate through the same drawer entry.
        unit.typeA = StandInNode.PHOTON;
        unit.subTypeA = 0;
        unit.serialA = "FA5E0B000001";
        launch();
        connectFromDrawer();
        tap(SplashActivity.CALIBRATE_GROUP_NAME);
        Await.until("calibrated", () -> "Calibration Success".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoConnectReconnectsThePreviousUnit() {
        launch();
        connectFromDrawer();
        // The first activity is destroyed and the unit disconnected before the preference is set,
        // so only the new activity's auto-connect can bring the link back, with no drawer tap.
        controller.pause().stop().destroy();
        NodeDevice node = ((ChromaApplication) activity.getApplication()).getActiveNode();
        node.disconnect();
        Await.until("disconnect", () -> !node.isConnected());
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.setting_auto_connect_previous), true).apply();

        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        activity = controller.get();
        Await.until("home view", () -> shown() instanceof SingleScanFragment);
        // isLinked shows that the unit itself saw the new connection.
        assertTrue(unit.isLinked());
    }
}
