/*
 * Screen for a single colour scan. Its button checks that the application's active node is
 * connected, shows the scanning dialog and asks the node's first colour sensor for a colour. The
 * results come back through the ChromaFragment callbacks overridden here, each of which fills one
 * text line or the swatch. Share sends the last reading as plain text.
 */
package com.welnemex.application.chroma.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnemex.application.chroma.ChromaApplication;
import com.welnemex.application.chroma.R;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.SpectralColor;

/**
 * Scans one colour and shows its swatch, RGB, Lab and hex under the reference light chosen in
 * the settings.
 */
public class SingleScanFragment extends ChromaFragment {

    public static final String TAG = SingleScanFragment.class.getName();

    public SingleScanFragment() {

    }

    @Override
    public int getDisplayMode() {
        // The reference light setting is stored as a string, and "0" is used while it is unset.
        // parseInt throws NumberFormatException for a stored value that is not a whole number.
        String mode = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.setting_reference_light_mode), "0");
        return Integer.parseInt(mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.single_scan, container, false);
        rootView.findViewById(R.id.btnSingleScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NodeDevice node = ((ChromaApplication) getActivity().getApplication()).getActiveNode();
                // With no active node, because none was picked in the drawer yet, or with the node
                // disconnected, only a toast is shown and nothing is sent.
                if (node != null && node.isConnected()) {
                    showScanningDialog();
                    node.findFirstColorSensor().requestColor();
                } else {
                    Toast.makeText(getActivity(), "No Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRGBUpdate(float red, float green, float blue) {
        // The casts truncate, so 12.9 is shown as 12.
        setText(R.id.txtRGB, String.format("RGB: %d, %d, %d", (int) red, (int) green, (int) blue));
    }

    @Override
    public void onLABUpdate(double l, double a, double b) {
        // Rounds to three decimals, so 52.34567 becomes 52.346. String.format uses the default
        // locale, which can make the separator a comma.
        setText(R.id.txtLab, String.format("Lab: %.3f, %.3f, %.3f", l, a, b));
    }

    @Override
    public void onHexValue(String hexValue) {
        setText(R.id.txtHex, "HEX: " + hexValue);
    }

    @Override
    public void onColorUpdate(int color) {
        // getView is null before onCreateView and after the view is destroyed, so updates that
        // arrive then are dropped.
        if (getView() != null) {
            getView().findViewById(R.id.imgScanColor).setBackgroundColor(color);
        }
    }

    private void setText(int id, String text) {
        if (getView() != null) {
            ((TextView) getView().findViewById(id)).setText(text);
        }
    }

    @Override
    protected void onShareClicked() {
        if (lastReading == null) {
            Toast.makeText(getActivity(), "Must have a scan", Toast.LENGTH_SHORT).show();
            return;
        }
        // Share always computes with D65 and sRGB, whatever reference light the display mode
        // selects.
        ColorConverter.XYZ xyz = lastReading.getXYZ(ColorConverter.Illuminate.D65);
        ColorConverter.Lab lab = xyz.toLab();
        ColorConverter.RGB rgb = xyz.toRGB(ColorConverter.RGBSpace.sRGB);
        // Gives, for example, "HEX: …", then "RGB: 200, 30, 40" and "Lab: …" lines, each ended by
        // CRLF, and then the D65 note.
        String message = "HEX: " + rgb.toHexString() + "\r\n"
                + String.format("RGB: %d, %d, %d\r\n", rgb.getRed(), rgb.getGreen(), rgb.getBlue())
                + String.format("Lab: %.3f, %.3f, %.3f\r\n", lab.getL(), lab.getA(), lab.getB())
                + "All computations are in D65";

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Export to"));
    }

    @Override
    public void onSpectrumReceived(ColorSensor colorSensor, SpectralColor spectralColor) {

    }
}
