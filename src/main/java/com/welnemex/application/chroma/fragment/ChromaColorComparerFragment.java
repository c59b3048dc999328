/*
 * Lets the user scan two colours, a left and a right, with the connected sensor, and shows how far
 * apart they are. A scan button records which side asked, in scanRequestedFrom and mLatestView,
 * before requesting a colour. The reading that later arrives through onChromaReadingReceived is
 * stored in that side's slot of a static two-element array. Once both slots are filled, the two
 * are compared with CIE2000 under D50 and shown as a percentage or a ΔE value. The inherited
 * reading path calls onColorUpdate, which paints the current side's swatch, and because the array
 * is static, onCreateView can repaint both scans after the view is rebuilt. Sharing builds a
 * plain-text report computed in D65.
 */
package com.welnemex.application.chroma.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnemex.application.chroma.ChromaApplication;
import com.welnemex.application.chroma.R;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.util.CIE2000;

import java.text.DecimalFormat;

public class ChromaColorComparerFragment extends ChromaFragment {

    public static final String TAG = ChromaColorComparerFragment.class.getName();


    /**
     * Static, so both readings are shared by every instance and outlive the fragment's view; index
     * 0 is the left scan and index 1 the right.
     */
    private static VTRGBCReading[] mLatestReadings = new VTRGBCReading[2];
    /**
     * The swatch that the next onColorUpdate paints; it must be set before any reading arrives.
     */
    private View mLatestView;
    /**
     * Used directly as the index into mLatestReadings, so it must stay 0 or 1.
     */
    private int scanRequestedFrom = 0;

    private CIE2000 mDeltaCompare = new CIE2000();

    public ChromaColorComparerFragment() {

    }

    @Override
    public int getDisplayMode() {
        // The mode is kept in preferences as a string and defaults to "0", which means D65.
        // Because this override replaces the base getter, setDisplayMode has no effect on this
        // fragment.
        String key = getString(R.string.setting_reference_light_mode);
        String mode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(key, "0");
        return Integer.parseInt(mode);
    }

    @Override
    protected void onShareClicked() {
        // A comparison needs both sides, so sharing stops here until both scans exist.
        if(mLatestReadings[0] == null || mLatestReadings[1] == null ) {
            Toast.makeText(getActivity(), "Must have 2 scans", Toast.LENGTH_SHORT).show();
            return;
        }

        VTRGBCReading left = mLatestReadings[0];
        VTRGBCReading right = mLatestReadings[1];

        // The shared ΔE is computed under D65, while the on-screen value uses D50, so the two
        // figures can differ for the same pair of scans.
        double deltaE = mDeltaCompare.compare(mLatestReadings[0].getXYZ(ColorConverter.Illuminate.D65).toLab(),
                mLatestReadings[1].getXYZ(ColorConverter.Illuminate.D65).toLab());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareMessage(left, right, deltaE));
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, "Export to"));
    }

    private String buildShareMessage(final VTRGBCReading left,
                                     final VTRGBCReading right,
                                     final double deltaE) {
        ColorConverter.XYZ xyz =  left.getXYZ(ColorConverter.Illuminate.D65);
        ColorConverter.Lab lab = left.getXYZ(ColorConverter.Illuminate.D65).toLab();
        ColorConverter.RGB rgb = xyz.toRGB(ColorConverter.RGBSpace.sRGB);

        DecimalFormat deltaEFormat = new DecimalFormat("0.00");
        String formattedDeltaE = deltaEFormat.format(deltaE);

        // Each side's block has three CRLF-terminated lines: hex, integer RGB and Lab with three
        // decimals.
        String leftMessage =
                "HEX: " + rgb.toHexString() + "\r\n" +
                        String.format("RGB: %d, %d, %d\r\n", rgb.getRed(), rgb.getGreen(), rgb.getBlue()) +
                        String.format("Lab: %.3f, %.3f, %.3f\r\n", lab.getL(), lab.getA(), lab.getB());

        // The same variables are reused for the right scan, this time all derived from a single
        // XYZ conversion.
        xyz =  right.getXYZ(ColorConverter.Illuminate.D65);
        lab = xyz.toLab();
        rgb = xyz.toRGB(ColorConverter.RGBSpace.sRGB);

        String rightMessage =
                "HEX: " + rgb.toHexString() + "\r\n" +
                        String.format("RGB: %d, %d, %d\r\n", rgb.getRed(), rgb.getGreen(), rgb.getBlue()) +
                        String.format("Lab: %.3f, %.3f, %.3f\r\n", lab.getL(), lab.getA(), lab.getB());
        // Example layout: "Delta E:1.23", a blank line, the left block, the right block, then the
        // D65 note.
        return "Delta E:" + formattedDeltaE + "\r\n\r\n"
                + "Left Color Scan \r\n"
        + leftMessage
        +"Right Color Scan\r\n"
        + rightMessage
        + "All computations are in D65";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.compare_color, null, false);

        View btnScanLeft = rootView.findViewById(R.id.btnScanLeft);
        View btnScanRight = rootView.findViewById(R.id.btnScanRight);

        // Restores the left swatch from a stored reading.
        if(mLatestReadings[0] != null) {
            mLatestView = rootView.findViewById(R.id.imgLeft);
            scanRequestedFrom = 0;
            onColorUpdate(swatchColor(mLatestReadings[0]));
        }
        // The right side is replayed through the full reading path, which also recomputes the
        // match text, while a node is connected; otherwise only its swatch is restored, as the
        // left one is.
        if(mLatestReadings[1] != null) {
            mLatestView = rootView.findViewById(R.id.imgRight);
            // When both sides are restored, this leaves scanRequestedFrom and mLatestView pointing
            // at the right side, so a reading that arrives before any button press is filed and
            // painted there.
            scanRequestedFrom = 1;

            ChromaApplication app = (ChromaApplication) getActivity().getApplication();
            NodeDevice node = app.getActiveNode();

            if (node != null && node.isConnected()) {
                // Posted, so it runs once the view is the fragment's and the text can be set.
                rootView.post(() -> onChromaReadingReceived(null, mLatestReadings[1]));
            } else {
                onColorUpdate(swatchColor(mLatestReadings[1]));
            }
        }

        btnScanLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The side is recorded before the request because the reply arrives asynchronously
                // and is stored under whichever side is current when it lands. Pressing the other
                // button before the reply comes redirects it.
                scanRequestedFrom =0;
                mLatestView = getView().findViewById(R.id.imgLeft);

                ChromaApplication app = (ChromaApplication) getActivity().getApplication();
                NodeDevice node = app.getActiveNode();

                // Without an active, connected node, no dialog is shown and only a toast appears.
                // A scan starts by showing the dialog, which the base class dismisses when a
                // reading arrives.
                if (node != null && node.isConnected()) {
                    showScanningDialog();
                    ColorSensor sensor = node.findFirstColorSensor();
                    sensor.requestColor();
                    return;
                } else {
                    Toast.makeText(getActivity(), "No Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnScanRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the left button with index 1 and the right swatch.
                scanRequestedFrom =1;
                mLatestView = getView().findViewById(R.id.imgRight);

                ChromaApplication app = (ChromaApplication) getActivity().getApplication();
                NodeDevice node = app.getActiveNode();

                if (node != null && node.isConnected()) {
                    showScanningDialog();
                    ColorSensor sensor = node.findFirstColorSensor();
                    sensor.requestColor();
                    return;
                } else {
                    Toast.makeText(getActivity(), "No Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return rootView;
    }

    /**
     * A stored reading's swatch colour: D65 for display mode 0, D50 for any other mode.
     */
    private int swatchColor(VTRGBCReading reading) {
        ColorConverter.Illuminate illuminate = getDisplayMode() == 0 ? ColorConverter.Illuminate.D65
                : ColorConverter.Illuminate.D50;
        // The reading is converted to XYZ, then to sRGB, and packed into an Android colour int for
        // setBackgroundColor.
        return reading.getXYZ(illuminate).toRGB(ColorConverter.RGBSpace.sRGB).getColor();
    }


    @Override
    public void onColorUpdate(int color) {
        super.onColorUpdate(color);

        // Paints whichever swatch the last button press or restore selected.
        mLatestView.setBackgroundColor(color);
    }

    @Override
    public void onSpectrumReceived(ColorSensor colorSensor, SpectralColor spectralColor) {

    }

    @Override
    public void onChromaReadingReceived(ChromaModuleInfo chromaDevice, VTRGBCReading reading) {
        // The base call converts the reading, paints mLatestView through onColorUpdate and
        // dismisses the dialog, all before the reading is stored below.
        super.onChromaReadingReceived(chromaDevice, reading);

        //Store the reading for the side that requested the scan
        mLatestReadings[scanRequestedFrom] = reading;

        VTRGBCReading leftReading = mLatestReadings[0];
        VTRGBCReading rightReading = mLatestReadings[1];

        // Until both sides have a reading, the match text keeps its previous content.
        if (rightReading != null && leftReading != null) {

            // compare both readings under D50
            double deltaE = mDeltaCompare.compare(leftReading.getXYZ(ColorConverter.Illuminate.D50).toLab(),
                    rightReading.getXYZ(ColorConverter.Illuminate.D50).toLab());

            String matchText;
            if (displayMatchAsPercentage()) {
                // The percentage is simply 100 minus ΔE; for example ΔE 2.5 gives 97.5, and
                // "###.##" drops trailing zeros, so the text is "Match: 97.5 %".
                double percentMatch = 100 - deltaE;
                DecimalFormat percentFormat = new DecimalFormat("###.##");
                matchText = "Match: " + percentFormat.format(percentMatch) + " %";
            } else
                matchText = "Delta  E: " + new DecimalFormat("0.###").format(deltaE);

            // getView is null when no view exists, for example during the posted replay if the
            // view has gone, and then the text is skipped.
            if (getView() != null) {
                ((TextView) getView().findViewById(R.id.txtMatchDisplay))
                        .setText(matchText);
            }
        }
    }

    public boolean displayMatchAsPercentage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to true, so matches show as percentages unless the preference is turned off.
        return prefs.getBoolean(SettingsFragment.PreferenceKeys.PREF_RESULTS_DISPLAY_MODE, true);
    }
}
