/*
 * Matches a scanned colour against colour libraries and lists the closest swatches. onCreate asks
 * the chroma service client for a summary of libraries behind a progress dialog, and
 * onColorLibraryResults stores that list. The scan button sends the stored list with its colour
 * request, and onChromaMatchResults hands the returned matches to the list's adapter. Sharing
 * formats the adapter's current data into text. While resumed, the fragment also listens for match
 * callbacks through DefaultNotifier, on top of the chroma listener registered by the base class.
 */
package com.welnemex.application.chroma.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.welnemex.application.NodeApplication;
import com.welnemex.application.chroma.ChromaApplication;
import com.welnemex.application.chroma.R;
import com.welnemex.application.chroma.adapters.ChromaMatchColorAdapter;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.ChromaDevice;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment for displaying color match results
 */
public class ChromaMatchFragment extends ChromaFragment implements ChromaDevice.ChromaMatchListener {
    /**
     * class --> {@link ChromaMatchFragment}
     */
    public static final String TAG = ChromaMatchFragment.class.getName();

    /**
     * Set in onCreateView and used by the scan button's click handler.
     */
    private ChromaApplication app;
    /**
     * A single field serves both the library-loading dialog and the matching dialog, so each
     * result callback dismisses whichever one was shown last.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Stays empty until onColorLibraryResults fills it, and a scan sends whatever it holds at
     * click time.
     */
    private ArrayList<InternalColorMatch.ColorLibrary> libraries = new ArrayList<>();
    private ListView mChromaMatchListView;

    public ChromaMatchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        app = (ChromaApplication) getActivity().getApplication();

        View rootView = inflater.inflate(R.layout.fragment_chroma_match, null, false);
        mChromaMatchListView = (ListView) rootView.findViewById(R.id.chromaMatchListView);
        // The adapter gets a mutable LinkedList, which its setData clears and refills.
        mChromaMatchListView.setAdapter(new ChromaMatchColorAdapter(getActivity(), new LinkedList<ChromaMatchColor>()));

        View btnChromaMatchScan = rootView.findViewById(R.id.btnChromaMatchScan);
        btnChromaMatchScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three-argument show gives a dialog the user cannot cancel, so it stays up
                // until a result callback dismisses it.
                mProgressDialog = ProgressDialog.show(getActivity(), "Matching in Progress", "Please Wait...");
                ColorSensor device = app.getActiveNode().findFirstColorSensor();
                device.requestColor(libraries, 25);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no client is available, no dialog is shown and the library list stays empty.
        NodeApplication.ChromaServiceClient client = NodeApplication.getChromaServiceClient();
        if (client != null) {
            mProgressDialog = ProgressDialog.show(getActivity(), "Loading Libraries", "Please Wait...");
            client.lookupColorLibrariesSummary();
        }
    }

    @Override
    protected void onShareClicked() {
        // The adapter's list is empty until the first match results arrive, so sharing needs at
        // least one completed scan.
        if (((ChromaMatchColorAdapter) mChromaMatchListView.getAdapter()).getData() == null || ((ChromaMatchColorAdapter) mChromaMatchListView.getAdapter()).getData().size() == 0) {
            Toast.makeText(getActivity(), "Must have a scan", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareMessage(((ChromaMatchColorAdapter) mChromaMatchListView.getAdapter()).getData()));
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, "Export to"));
    }

    /**
     * Each match becomes a dashed header with its name, then vendor, library, 0-255 RGB channels
     * and ΔE to two decimals, for example "DeltaE: 1.20", all CRLF-terminated.
     */
    private String buildShareMessage(List<ChromaMatchColor> matches) {
        StringBuilder result = new StringBuilder();
        result.append("Chroma Match Results\r\n\r\n");

        DecimalFormat deltaEFormat = new DecimalFormat("0.00");
        for (ChromaMatchColor match : matches) {
            result.append("---------- Color Name: " + match.getSwatch().getFriendlyName() + "-------------\r\n");
            result.append("Vendor:");
            result.append(match.getLibrary().getColorVendor());
            result.append("\r\nLibrary:");
            result.append(match.getLibrary().getName());
            result.append("\r\nRGB: ");
            // Color.red, Color.green and Color.blue pull the 0-255 channels out of the packed
            // colour int.
            result.append(Color.red(match.getColor()));
            result.append(", ");
            result.append(Color.green(match.getColor()));
            result.append(", ");
            result.append(Color.blue(match.getColor()));
            result.append("\r\n");
            result.append("DeltaE: ");
            result.append(deltaEFormat.format(match.getDeltaE()));
            result.append("\r\n");
        }

        return result.toString();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Match results come through this second registration, separate from the base class's
        // chroma listener.
        DefaultNotifier.instance().addChromaMatchListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        DefaultNotifier.instance().removeChromaMatchListener(this);
    }

    @Override
    public void onIncompatibleColorSet(ChromaModuleInfo chromaDevice) {
        // The pending dialog is dismissed before the alert, which includes the unit's serial
        // number.
        mProgressDialog.dismiss();


        new AlertDialog.Builder(getActivity())
                .setTitle("Incompatible Chroma Unit")
                .setMessage("This chroma unit is incompatible or not supported. Please contact customer service for more information" +
                        " about your chroma (serial: " + chromaDevice.getSerialNumber() + ")")
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onChromaMatchResults(ChromaModuleInfo device, VTRGBCReading reading, List<ChromaMatchColor> matches) {
        // setData copies the matches into the adapter's own list and invalidates the rows.
        mProgressDialog.dismiss();

        ((ChromaMatchColorAdapter) mChromaMatchListView.getAdapter()).setData(matches);
    }

    @Override
    public void onLabMatch(@NonNull ColorConverter.Lab lab, @NonNull List<ChromaMatchColor> list) {

    }

    @Override
    public void onSpectrumReceived(@NonNull ColorSensor colorSensor, @NonNull SpectralColor spectralColor) {

    }

    @Override
    public void onColorLibraryResults(@NonNull List<InternalColorMatch.ColorLibrary> list, Bundle bundle) {
        mProgressDialog.dismiss();
        // The contents of the same list object are replaced, so the next scan sends the fresh
        // libraries.
        libraries.clear();
        libraries.addAll(list);
    }

    @Override
    public void onLibrarySwatchResult(InternalColorMatch.ColorLibrary library, InternalColorMatch.ColorLibrary.LibrarySwatch swatch, Bundle results) {

    }

}
