/*
 * Runs the main Chroma screen on top of BaseActivity and builds the left drawer's group items from
 * device lifecycle callbacks. When communication setup completes, it looks for a CHROMA sensor and
 * then a PHOTON one; if neither is found, it shows a dialog that disconnects the node. When a
 * color sensor becomes ready, it adds the search and calibrate items and opens the home fragment
 * chosen by a stored preference. Drawer selections switch between the single-scan and comparer
 * fragments, start white-point calibration, or open color-set search. It listens to the shared
 * DefaultNotifier only between onResume and onPause.
 */
package com.welnemex.application.chroma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.welnemex.application.chroma.activity.BaseActivity;
import com.welnemex.application.chroma.adapters.ExpandableListAdapter;
import com.welnemex.application.chroma.fragment.ChromaColorComparerFragment;
import com.welnemex.application.chroma.fragment.ChromaMatchFragment;
import com.welnemex.application.chroma.fragment.SettingsFragment;
import com.welnemex.application.chroma.fragment.SingleScanFragment;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.BaseSensor;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;

public class SplashActivity extends BaseActivity implements ColorSensor.ChromaListener
{

    /**
     * These labels are shown as drawer items and are also the keys matched in onGroupItemSelected,
     * so any change must keep both uses in step; three of them begin with a space.
     */
    public static final String CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME = " View Color Comparer";
    public static final String CHROMA_DISPLAY_SINGLE_GROUP_NAME = " View Single Scan";
    public static final String CALIBRATE_GROUP_NAME = " Calibrate Chroma";
    public static final String CHROMA_MATCH_GROUP_NAME = "Search ColorSets";

    public static final String TAG = SplashActivity.class.getName();

    private ProgressDialog mProgressDialog;
    private ExpandableListAdapter mListAdapter;

    private ChromaApplication app;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        ExpandableListView listView = (ExpandableListView) this.findViewById(R.id.left_drawer);
        // Reads the adapter from the left drawer after super.onCreate has run; the cast requires
        // this package's ExpandableListAdapter, and every later group-item change goes through
        // this reference.
        mListAdapter = (ExpandableListAdapter) listView.getExpandableListAdapter();
        app = (ChromaApplication)getApplication();
        SettingsFragment.PreferenceKeys.initPrefKeysConstants(this);
    }

    @Override
    public boolean onGroupItemSelected(String groupItem)
    {
        boolean response = true; /* To determine if the selection was handled */
        if(groupItem.equals(CALIBRATE_GROUP_NAME))
        {
            // The calibrate item is added only in onColorSensorReady and removed on disconnect,
            // which ties this branch to a connected node that has a color sensor.
            NodeDevice node = app.getActiveNode();
            node.findFirstColorSensor().requestWhitePointCal();
            viewDeviceDrawer(false);
        }
        else if(groupItem.equals(CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME))
        {
            animateToFragment(new ChromaColorComparerFragment(), ChromaColorComparerFragment.TAG);
            // The two view items act as a toggle: once the comparer is shown, the drawer offers
            // the single-scan view instead, and the next branch does the reverse.
            mListAdapter.removeGroupItem(CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME);
            mListAdapter.addGroupItem(CHROMA_DISPLAY_SINGLE_GROUP_NAME);
            viewDeviceDrawer(false);
        }
        else if(groupItem.equals(CHROMA_DISPLAY_SINGLE_GROUP_NAME))
        {
            animateToFragment(new SingleScanFragment(), SingleScanFragment.TAG);
            mListAdapter.removeGroupItem(CHROMA_DISPLAY_SINGLE_GROUP_NAME);
            mListAdapter.addGroupItem(CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME);
            viewDeviceDrawer(false);
        }
        else if(groupItem.equals(CHROMA_MATCH_GROUP_NAME))
        {
            animateToFragment(new ChromaMatchFragment(), ChromaMatchFragment.TAG);
            viewDeviceDrawer(false);
        }
        else
        {
            // Labels not handled here fall back to BaseActivity, and its result is returned.
            response = super.onGroupItemSelected(groupItem);
        }

        return response;

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration is paired with the removal in onPause, so calibration results reach this
        // activity only while it is in the foreground.
        DefaultNotifier.instance().addChromaListener(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        DefaultNotifier.instance().removeChromaListener(this);
    }

    @Override
    public void onSettingsMenuItemPressed()
    {
        animateToFragment(new SettingsFragment(), SettingsFragment.TAG);
    }

    @Override
    public void onColorSensorReady(NodeDevice nodeDevice, ColorSensor chromaDevice)
    {
        super.onColorSensorReady(nodeDevice, chromaDevice);

        // Items that need a device are added only once a color sensor is ready;
        // displayHomeFragment then adds one of the two view toggles.
        mListAdapter.addGroupItem(CHROMA_MATCH_GROUP_NAME);
        mListAdapter.addGroupItem(CALIBRATE_GROUP_NAME);
        displayHomeFragment();
    }

    @Override
    public void onCommunicationInitCompleted(NodeDevice device)
    {
        super.onCommunicationInitCompleted(device);

        // Falls back to a PHOTON module when no CHROMA module is present; the node is rejected
        // only when both lookups return null.
        BaseSensor sensor = device.findSensor(NodeEnums.ModuleType.CHROMA);

        if(sensor == null)
        {
            sensor = device.findSensor(NodeEnums.ModuleType.PHOTON);
        }

        if(sensor == null)
        {
            showSensorNotFound(device);
        }
    }

    @Override
    public boolean isAutoConnect()
    {
        // Auto-connect is off when the preference has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.setting_auto_connect_previous), false);
    }

    @Override
    public void onDisconnect(NodeDevice device)
    {
        super.onDisconnect(device);
        // Removes all four items that may have been added while connected, because each one needs
        // a device.
        mListAdapter.removeGroupItem(CHROMA_MATCH_GROUP_NAME);
        mListAdapter.removeGroupItem(CHROMA_DISPLAY_SINGLE_GROUP_NAME);
        mListAdapter.removeGroupItem(CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME);
        mListAdapter.removeGroupItem(CALIBRATE_GROUP_NAME);
    }

    @Override
    public void onWhitePointCalComplete(final ColorSensor chroma, boolean pass)
    {
        // On failure the user can retry: Yes sends another white-point request to the same sensor,
        // and No only closes the dialog.
        if(!pass)
        {
            new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog)
                    .setTitle("Calibration Failed")
                    .setMessage("Please check to ensure your have your cap on Chroma during calibration. Improper calibration may lead to inaccurate color scans. Would you like to retry?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            chroma.requestWhitePointCal();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
        else
        {
            Toast.makeText(this, "Calibration Success", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Spectrum, reading and temperature callbacks take no action here; this activity acts only on
     * calibration results.
     */
    @Override
    public void onSpectrumReceived(ColorSensor colorSensor, SpectralColor spectralColor)
    {

    }

    @Override
    public void onChromaReadingReceived(ChromaModuleInfo chromaModuleInfo, VTRGBCReading vtrgbcReading)
    {

    }

    @Override
    public void onChromaTemperatureReading(ColorSensor chromaDevice, Float rawTemperature)
    {
    }

    public void displayHomeFragment()
    {
        this.viewDeviceDrawer(false);
        // The mode is stored as a string and parsed, and the default "0" selects single scan. For
        // example, "1" opens the comparer and puts the single-scan toggle in the drawer. Any other
        // number is only logged, leaving the drawer and fragment as they were, and a non-numeric
        // value makes parseInt throw NumberFormatException.
        String chromaViewMode = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.setting_chroma_view_mode), "0");
        final int viewMode = Integer.parseInt(chromaViewMode);
        switch (viewMode)
        {
            case 0:
                mListAdapter.removeGroupItem(CHROMA_DISPLAY_SINGLE_GROUP_NAME);
                mListAdapter.addGroupItem(CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME);
                animateToFragment(new SingleScanFragment(), SingleScanFragment.TAG);

                break;
            case 1:

                mListAdapter.removeGroupItem(CHROMA_DISPLAY_COMPARER_VIEW_GROUP_NAME);
                mListAdapter.addGroupItem(CHROMA_DISPLAY_SINGLE_GROUP_NAME);
                animateToFragment(new ChromaColorComparerFragment(), ChromaColorComparerFragment.TAG);
                break;
            default:
                Log.d(TAG, "Invalid Chroma View Mode");
        }
    }

    public void showSensorNotFound(final NodeDevice node)
    {
        new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog)
                .setMessage("Please attach a Chroma and reconnect.")
                .setTitle("Chroma Not Found")
                .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Acknowledging the dialog disconnects the node, since it has no usable
                        // color module.
                        node.disconnect();
                    }
                })
                .create().show();
    }

}
