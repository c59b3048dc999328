/*
 * Serves as the base for the chroma screens. While resumed, it listens for chroma events through
 * the shared DefaultNotifier. It converts each incoming reading to Lab and sRGB under the
 * illuminant chosen by getDisplayMode, then passes the results to empty hook methods that
 * subclasses override. It also adds a share menu item routed to the abstract onShareClicked. It
 * manages one progress dialog that showScanningDialog and dismissScanningDialog create, reuse and
 * clear on the main thread.
 */
package com.welnemex.application.chroma.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welnemex.application.chroma.R;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.VTRGBCReading;

import java.util.Date;

public abstract class ChromaFragment extends Fragment implements ColorSensor.ChromaListener {

    public static final String TAG = ChromaFragment.class.getName();
    private ProgressDialog mDialog;
    /**
     * Read only through getDisplayMode, which subclasses may override and so bypass this field.
     */
    private int mDisplayMode = 0;

    protected VTRGBCReading lastReading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);
    }

    public int getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; any other item's result comes from the superclass.
        boolean itemHandled = true;
        switch (item.getItemId()) {

            case R.id.action_share:
                onShareClicked();
                break;
            default:
                itemHandled = super.onOptionsItemSelected(item);
                break;

        }

        return itemHandled;
    }

    protected abstract void onShareClicked();

    /**
     * Set the display mode -- this determines the light source used to interpret the color
     *
     * @param mode 0 for D65, 1 for D50
     */
    public void setDisplayMode(final int mode) {
        mDisplayMode = mode;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration spans only onResume to onPause, so this fragment receives reading callbacks
        // only while it is resumed.
        DefaultNotifier.instance().addChromaListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        DefaultNotifier.instance().removeChromaListener(this);
    }

    @Override
    public void onChromaTemperatureReading(ColorSensor colorSensor, Float temperature) {

    }

    @Override
    public void onWhitePointCalComplete(ColorSensor colorSensor, boolean status) {

    }

    @Override
    public void onChromaReadingReceived(ChromaModuleInfo chromaModuleInfo, VTRGBCReading reading) {
        lastReading = reading;

        ColorConverter.XYZ xyz = null;
        // getDisplayMode must return 0 or 1 here; any other value leaves xyz null before the
        // conversions below.
        switch (getDisplayMode()) {
            case 0:
                xyz = reading.getXYZ(ColorConverter.Illuminate.D65);
                break;
            case 1:
                xyz = reading.getXYZ(ColorConverter.Illuminate.D50);
                break;
        }
        ColorConverter.Lab lab = xyz.toLab();
        ColorConverter.RGB rgb = xyz.toRGB(ColorConverter.RGBSpace.sRGB);

        // The hooks run in a fixed order (Lab, hex, RGB, timestamp, colour), and the dialog is
        // dismissed only after all of them.
        onLABUpdate(lab.getL(), lab.getA(), lab.getB());
        onHexValue(rgb.toHexString());
        onRGBUpdate(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
        onTimeStampUpdate(reading.getTimeStamp());
        onColorUpdate(rgb.getColor());

        dismissScanningDialog();
    }

    public void onRGBUpdate(float red, float green, float blue) {

    }

    public void onHexValue(String hexValue) {

    }

    public void onLABUpdate(double l, double a, double b) {

    }

    public void onColorUpdate(int color) {

    }

    public void onTimeStampUpdate(final Date timestamp) {

    }

    public void onTemperatureUpdate(float temperature) {

    }

    public boolean allowScanWhenButtonReleased() {
        return true;
    }

    protected void dismissScanningDialog() {
        // When the fragment is not attached to an activity, nothing happens.
        if (isAdded()) {
            // If the caller is not on the main thread, this method reposts itself through the
            // view's message queue, so the dialog is only touched on the UI thread; that requires
            // getView to be non-null.
            if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissScanningDialog();
                    }
                });
                return;
            }

            if (mDialog != null) {
                mDialog.dismiss();
                // Clearing the field makes the next showScanningDialog build a new dialog.
                mDialog = null;
            }
        }
    }

    protected void showScanningDialog() {
        if (isAdded()) {
            if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        showScanningDialog();
                    }
                });
                return;
            }

            // The first call creates an indeterminate, cancelable dialog, and later calls re-show
            // the kept one while it has not been dismissed.
            if (mDialog == null) {
                mDialog = ProgressDialog.show(getActivity(), "Scanning", "Please Wait...", true, true);
            } else {
                mDialog.show();
            }
        }
    }
}
