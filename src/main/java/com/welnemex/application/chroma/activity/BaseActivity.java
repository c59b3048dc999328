/*
 * Base for the app's screens: a navigation drawer lists a settings entry and the NODE units, and
 * this activity runs the Bluetooth discovery that fills it. onCreate builds the drawer, registers
 * for connection events and ACTION_FOUND broadcasts, lists the units the manager already knows
 * and, if the subclass asks, reconnects to the last unit. onResume starts discovery and onPause
 * stops it. Picking an entry goes through onGroupItemSelected, which connects or disconnects the
 * unit of that name. When a unit finishes communication setup, its address and type are saved to
 * this activity's preferences, and connectToPrevious reads them at the next start.
 */
package com.welnemex.application.chroma.activity;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.welnemex.application.chroma.ChromaApplication;
import com.welnemex.application.chroma.R;
import com.welnemex.application.chroma.adapters.ExpandableListAdapter;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.NodeDevice;

/**
 * Drawer host: the left drawer lists the NODE units found by Bluetooth discovery and the settings
 * entry; picking a unit connects it, picking the connected one disconnects it. Subclasses add
 * their own drawer entries and handle them in {@link #onGroupItemSelected(String)}.
 */
public abstract class BaseActivity extends Activity implements NodeDevice.ConnectionListener {

    /**
     * Keys in the file from getPreferences, which Android names after the activity's class, so
     * each subclass keeps its own last unit.
     */
    private static final String PREF_PREVIOUS_ADDRESS = "base_activity_previous_node_address";
    private static final String PREF_PREVIOUS_TYPE = "base_activity_previous_node_type";

    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerList;
    private ExpandableListAdapter mDrawerAdapter;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Turns each ACTION_FOUND broadcast into a NodeDevice through the factory. Broadcasts for
     * which the factory returns null are dropped, and the rest go to the notifier's listeners.
     */
    private final BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NodeDevice node = NodeDevice.getFactory().fromDiscoveryIntent(context, intent);
            if (node != null) {
                DefaultNotifier.instance().dispatchOnDiscovery(node);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
        mDrawerAdapter = new ExpandableListAdapter(this);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The group name is the key. Returning true consumes the click; a name that is
                // neither settings nor a known unit returns false, and the list handles the click
                // as usual.
                return onGroupItemSelected((String) mDrawerAdapter.getGroup(groupPosition));
            }
        });
        // Settings is added first, so it heads the list, and unit names follow in the order they
        // are added.
        mDrawerAdapter.addGroupItem(getString(R.string.action_settings));

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        // Registered for the activity's whole life, so events that arrive while a system dialog
        // pauses it are not lost.
        DefaultNotifier.instance().addConnectionListener(this);
        // Paired with the unregister in onDestroy, because unregistering a receiver that is not
        // registered throws.
        registerReceiver(mDiscoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        // Units the manager knows already are listed now, because ACTION_FOUND only reports units
        // found by a discovery run from here on.
        for (NodeDevice node : NodeDevice.getManager().all()) {
            mDrawerAdapter.addGroupItem(node.getName());
        }

        // Subclasses opt in by overriding isAutoConnect, which returns false by default.
        if (isAutoConnect()) {
            connectToPrevious();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's state once that state has been
        // restored.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press that opens or closes the drawer, and any other
        // item goes to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // On a device with no Bluetooth adapter there is no discovery and no enable request.
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            adapter.startDiscovery();
        } else {
            // Asks the user to turn Bluetooth on. Discovery starts on the next onResume, which
            // runs when that system screen closes.
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // Discovery runs only while the activity is in front; onResume starts it again.
            adapter.cancelDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        DefaultNotifier.instance().removeConnectionListener(this);
        unregisterReceiver(mDiscoveryReceiver);
        super.onDestroy();
    }

    /**
     * Handles a drawer entry by its name.
     *
     * @return true when the entry was handled
     */
    public boolean onGroupItemSelected(String groupItem) {
        // Settings is matched by its display string before any lookup, so a unit whose name equals
        // that string can't be picked.
        if (groupItem.equals(getString(R.string.action_settings))) {
            onSettingsMenuItemPressed();
            viewDeviceDrawer(false);
            return true;
        }
        NodeDevice node = NodeDevice.getManager().findFromName(groupItem);
        if (node == null) {
            return false;
        }
        // The same entry toggles the unit: a connected unit is disconnected, and any other is
        // connected.
        if (node.isConnected()) {
            node.disconnect();
        } else {
            connect(node);
        }
        return true;
    }

    /**
     * Discovery is cancelled first because it slows down a Bluetooth connection. The node then
     * becomes the application's active node, which SingleScanFragment reads before scanning, and
     * only after that is it asked to connect.
     */
    private void connect(NodeDevice node) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        ((ChromaApplication) getApplication()).setActiveNode(node);
        node.connect();
    }

    private void connectToPrevious() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Nothing is saved until a unit has completed communication setup, so before that the
        // address is null and this does nothing. If only an address was saved, the type falls back
        // to DEVICE_TYPE_DUAL.
        String address = prefs.getString(PREF_PREVIOUS_ADDRESS, null);
        if (address != null) {
            NodeDevice node = NodeDevice.getFactory().create(this, address,
                    prefs.getInt(PREF_PREVIOUS_TYPE, BluetoothDevice.DEVICE_TYPE_DUAL));
            if (node != null) {
                // The name is added before connecting, so the unit can be picked without discovery
                // finding it; a name that is listed already is not added twice.
                mDrawerAdapter.addGroupItem(node.getName());
                connect(node);
            }
        }
    }

    /**
     * Opens (true) or closes (false) the device drawer.
     */
    public void viewDeviceDrawer(boolean show) {
        if (show) {
            mDrawerLayout.openDrawer(mDrawerList);
        } else {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * Shows the fragment in the centre of the screen.
     */
    public void animateToFragment(Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the swap run even after the state has been saved, where
        // commit would throw, but the change may be missing when the activity is restored.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.center_fragment_container, fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * Called when the settings entry is picked.
     */
    public void onSettingsMenuItemPressed() {
    }

    /**
     * @return true to connect again to the last unit at start
     */
    public boolean isAutoConnect() {
        return false;
    }

    @Override
    public void onInitializationUpdate(String message) {
    }

    @Override
    public void onColorSensorReady(@NonNull NodeDevice device, @NonNull ColorSensor chroma) {
    }

    @Override
    public void nodeDeviceFailedToInit(@NonNull NodeDevice device) {
        // For a unit named "Node A" this shows "Could not set up Node A".
        Toast.makeText(this, "Could not set up " + device.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNodeDiscovered(@NonNull NodeDevice device) {
        // The adapter ignores a name it lists already, so a unit that is discovered again keeps a
        // single entry.
        mDrawerAdapter.addGroupItem(device.getName());
    }

    @Override
    public void onConnecting(@NonNull NodeDevice device) {
    }

    @Override
    public void onConnected(@NonNull NodeDevice device) {
    }

    @Override
    public void onConnectionFailed(@NonNull NodeDevice device, @NonNull Exception e) {
        Toast.makeText(this, "Could not connect to " + device.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnect(@NonNull NodeDevice device) {
    }

    @Override
    public void onPairingFailure(@NonNull NodeDevice device) {
    }

    @Override
    public void onCommunicationInitCompleted(@NonNull NodeDevice device) {
        // apply writes in the background, and connectToPrevious reads these two values at the next
        // start.
        getPreferences(MODE_PRIVATE).edit()
                .putString(PREF_PREVIOUS_ADDRESS, device.getAddress())
                .putInt(PREF_PREVIOUS_TYPE, device.getBluetoothDeviceType())
                .apply();
        // A unit that connects again keeps the colour sensor the service set up before, so it is
        // ready at once; a first connection has none yet.
        ColorSensor sensor = device.findFirstColorSensor();
        // When there is no sensor yet, onColorSensorReady is not called from here.
        if (sensor != null) {
            onColorSensorReady(device, sensor);
        }
    }
}
