/*
 * Receives client Messages for the Chroma service and sends each one to a ChromaService operation
 * chosen by its what code. Each handler reads Bundle extras and throws RuntimeException when a
 * required one is missing. Matching and lookup operations first check the API and library keys
 * with enforceValidation and reply ACCOUNT_DEACTIVATED when it fails. Replies and errors go to
 * msg.replyTo. Scan requests need a stored module record, and looking one up can block this
 * handler's thread for up to ten seconds while a setup task runs on the service's executor.
 */
package com.welnemex.framework.chroma.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.node.interfaces.ProgressUpdateListener;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.ColorSense;
import com.welnemex.framework.node.reading.VTRGBCReading;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs on the Looper it is bound to, so requests are handled one at a time in arrival order, and a
 * blocking module lookup delays every message queued behind it.
 */
public class ChromaServiceHandler extends Handler {

    /**
     * The service that does the real work; every handler below delegates to it and never keeps
     * request state of its own.
     */
    private final ChromaService mService;

    public ChromaServiceHandler(@NonNull ChromaService service) {
        mService = service;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);

        Log.d("Node.Framework", "Rec'd Message with what=" + msg.what);

        // A what value with no case here is dropped silently, with no reply.
        switch (msg.what) {
            case RequestCodes.ACTION_CHROMA_INITIALIZE:
                handleChromaInitialization(msg);
                break;
            case RequestCodes.ACTION_CHROMA_SCAN:
                handleColorScanComputationMessage(msg);
                break;
            case RequestCodes.ACTION_MATCH_SCAN:
                // Message.obtain(msg) copies the message, including a copy of its data Bundle. The
                // Looper recycles the original once handleMessage returns, so a message the
                // service keeps for a later reply must be a copy.
                handleChromaMatchScan(Message.obtain(msg));
                break;
            case RequestCodes.ACTION_MATCH_LAB:
                handleLABMatch(Message.obtain(msg));
                break;
            case RequestCodes.ACTION_DOWNLOAD_CHROMA:
                handleDownloadChromaDeviceDetails(Message.obtain(msg));
                break;
            case RequestCodes.ACTION_CHECK_ACCESS:
                handleCheckAccess(Message.obtain(msg));
                break;
            case RequestCodes.ACTION_SWATCH_LOOKUP:
                handleSwatchLookup(Message.obtain(msg));
                break;
            // These two request codes are plain literals with no constant in RequestCodes, so
            // clients must send exactly 222 or 221.
            case 222:
                handleAdjustedMatch(Message.obtain(msg));
                break;
            case 221:
                handleBulkChromaScans(Message.obtain(msg));
                break;
            case RequestCodes.ACTION_LIBRARY_LOOKUP:
                handleLibraryLookup(Message.obtain(msg));
                break;
            case RequestCodes.ACTION_PHOTON_INITIALIZE:
                handlePhotonInitialize(msg);
                break;

        }

    }

    /**
     * Only the API key is required here; the device and node serials are passed through even when
     * they are null.
     */
    private void handlePhotonInitialize(Message msg) {
        enforceMessageReplyTo(msg);
        String apiAccessKey = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        if (TextUtils.isEmpty(apiAccessKey))
            throw new RuntimeException("The message must have an api access key");
        mService.initializePhoton(apiAccessKey, msg.getData().getString(RequestCodes.EXTRA_DEVICE_SERIAL),
                msg.getData().getString(RequestCodes.EXTRA_NODE_SERIAL), msg.replyTo);
    }

    /**
     * Called first by most handlers, so a request with nowhere to reply fails before any other
     * extra is read.
     */
    private void enforceMessageReplyTo(Message msg) {
        if (msg.replyTo == null)
            throw new RuntimeException("The message must have a replyTo handler. Did you forget to set the replyTo property to reference InternalChromaResponseHandler?");
    }

    private void handleAdjustedMatch(Message msg) {
        enforceMessageReplyTo(msg);
        // Setting the class loader lets getParcelable rebuild the Lab type, which the framework's
        // default loader may not know. A missing Lab gives null here rather than an error.
        msg.getData().setClassLoader(ColorConverter.Lab.class.getClassLoader());
        ColorConverter.Lab lab = msg.getData().getParcelable(ColorConverter.Lab.class.getName());
        String libKey = msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY);
        if (TextUtils.isEmpty(libKey))
            throw new RuntimeException("The message must have a color library key");
        // A null list means the libraries extra is absent, which is fatal; an empty list is
        // accepted and passed on unchanged.
        List<InternalColorMatch.ColorLibrary> colorLibraries = ChromaUtils.colorLibrariesFromBundle(msg.getData(), InternalColorMatch.ColorLibrary.class.getName());
        if (colorLibraries == null)
            throw new RuntimeException("The message must have color libraries or at least contain an empty array");
        boolean isValid = mService.enforceValidation(msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY),
                msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY));
        if (isValid) {
            // This is checked only after validation passes, so an invalid key with no Lab still
            // gets ACCOUNT_DEACTIVATED instead of an exception.
            if (lab == null) {
                throw new RuntimeException("The message must contain a lab object or a swatch_id");
            } else {
                // The copied message is relabelled ACTION_SWATCH_LOOKUP before it reaches the
                // service as the reply carrier. An absent MaxMatches reads as 0, and an absent
                // match type defaults to 0.
                msg.what = RequestCodes.ACTION_SWATCH_LOOKUP;
                mService.computeAdjustedColorMatch(msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY),
                        lab, colorLibraries,
                        msg.getData().getInt("MaxMatches"),
                        msg.getData().getInt(RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, 0),
                        msg);
            }
        } else {
            // ACCOUNT_DEACTIVATED is the reply used throughout this handler when enforceValidation
            // rejects the keys.
            mService.sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), msg.replyTo);
        }
    }

    /**
     * The whole message goes to lookupSwatch, so the service reads the swatch extras itself; this
     * handler checks only replyTo and the two keys.
     */
    private void handleSwatchLookup(Message msg) {
        enforceMessageReplyTo(msg);
        boolean isValid = mService.enforceValidation(msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY),
                msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY));
        if (isValid) {
            mService.lookupSwatch(msg);
        } else {
            mService.sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), msg.replyTo);
        }

    }

    /**
     * This path has no replyTo check. The library key may be null, and the full message is handed
     * to initialize so the service can reply through it.
     */
    private void handleCheckAccess(Message msg) {
        String apiAccessKey = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        if (TextUtils.isEmpty(apiAccessKey)) {
            throw new RuntimeException("Chroma Service requires a mandatory API Key for initialization");
        }
        String libraryAccessKey = msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY);
        mService.initialize(apiAccessKey, libraryAccessKey, msg);
    }

    /**
     * No replyTo is checked and no reply target is passed, so any result stays inside the service.
     * Here the device-serial key must hold a string list, not the single string used elsewhere.
     */
    private void handleDownloadChromaDeviceDetails(Message msg) {
        ArrayList<String> chromaSerials = msg.getData().getStringArrayList(RequestCodes.EXTRA_DEVICE_SERIAL);
        if (chromaSerials == null)
            throw new RuntimeException("Message did not specify the chroma serial to download");
        String apiAccessKey = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        // Only null is rejected here, so an empty key string gets through, unlike the
        // TextUtils.isEmpty checks in other handlers.
        if (apiAccessKey == null)
            throw new RuntimeException("Message did not specify an API Access key");
        boolean forceDownload = msg.getData().getBoolean("FORCE_DOWNLOAD", false);
        mService.downloadChromaDeviceDetails(chromaSerials, apiAccessKey, forceDownload);
    }

    private void handleLibraryLookup(@NonNull Message msg) {
        if (msg.replyTo == null) {
            throw new RuntimeException("Message did not specify the replyTo. Make sure to instantiate an InternalChromaResponseHandler");
        }
        String apiAccessKey = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        if (TextUtils.isEmpty(apiAccessKey))
            throw new RuntimeException("Message did not specify the api access key.");
        String colorLibraryAccessKey = msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY);
        if (TextUtils.isEmpty(colorLibraryAccessKey))
            throw new RuntimeException("Message did not specify the library access key.");
        // -1 is the default used when no library ID is given, and it selects the load-all branch
        // below; any other value loads that one library together with the optional extra bundle.
        int colorLibraryID = msg.getData().getInt(InternalColorMatch.ColorLibrary.class.getName(), -1);
        // Only the key's presence counts: a request that stores false under it still loads full
        // swatches.
        boolean loadFullSwatches = msg.getData().containsKey(RequestCodes.EXTRA_LOAD_SWATCHES);
        if (mService.enforceValidation(apiAccessKey, colorLibraryAccessKey)) {
            if (colorLibraryID == -1) {
                mService.loadColorLibraries(colorLibraryAccessKey, loadFullSwatches,
                        msg.replyTo);
            } else {
                mService.loadColorLibrary(colorLibraryAccessKey, colorLibraryID, loadFullSwatches,
                        msg.getData().getBundle(RequestCodes.EXTRA_BUNDLE), msg.replyTo);
            }
        } else {
            mService.sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), msg.replyTo);
        }

    }

    private void handleChromaMatchScan(@NonNull Message msg) {
        enforceMessageReplyTo(msg);
        ChromaModuleInfo chromaModuleInfo = enforceAndExtractChromaModuleInfo(msg);
        msg.getData().setClassLoader(ColorSense.class.getClassLoader());
        ColorSense colorSense = msg.getData().getParcelable(ColorSense.class.getName());
        if (colorSense == null)
            throw new RuntimeException("The message must contain a color sense object");
        List<InternalColorMatch.ColorLibrary> colorLibraries = ChromaUtils.colorLibrariesFromBundle(msg.getData(), InternalColorMatch.ColorLibrary.class.getName());
        // A null reading means the scan could not be converted. CONVERSION_FAILURE is sent without
        // checking the access keys.
        VTRGBCReading reading = colorSense.toRGBInternal(chromaModuleInfo, ColorConverter.Observer.TWO_DEGREE);
        if (reading == null) {
            mService.sendErrorMessage(ChromaServiceErrorListener.Codes.CONVERSION_FAILURE, new Bundle(), msg.replyTo);
        } else {
            // The converted reading is put back into the copied message's Bundle, so it travels
            // with the reply carrier the service receives.
            msg.getData().putParcelable(VTRGBCReading.class.getName(), reading);
            int coordinatingTechnique = msg.getData().getInt(RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, 0);
            // The relabelled what tags the reply as a Lab match, although this request arrived as
            // a scan match.
            msg.what = RequestCodes.ACTION_MATCH_LAB;
            boolean isValid = mService.enforceValidation(msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY),
                    msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY));
            if (isValid) {
                // The Lab value comes from the unadjusted XYZ under D50, and the batch number
                // comes from the stored module record, not from the request.
                mService.computeColorMatch(msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY),
                        reading.getUnadjustedXYZ(ColorConverter.Illuminate.D50).toLab(),
                        chromaModuleInfo.getBatch(),
                        colorLibraries,
                        msg.getData().getInt("MaxMatches"),
                        coordinatingTechnique,
                        msg);
            } else {
                mService.sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), msg.replyTo);
            }

        }
    }

    /**
     * Two inputs are supported: a Lab value, which takes priority, or a swatch ID. If both are
     * missing, that is only reported after key validation passes; bad keys still get
     * ACCOUNT_DEACTIVATED.
     */
    private void handleLABMatch(@NonNull Message msg) {
        Log.d("Node.Framework", "Rec'd Request to Match using LAB");
        enforceMessageReplyTo(msg);
        msg.getData().setClassLoader(ColorConverter.Lab.class.getClassLoader());
        ColorConverter.Lab lab = msg.getData().getParcelable(ColorConverter.Lab.class.getName());
        String libKey = msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY);
        if (TextUtils.isEmpty(libKey))
            throw new RuntimeException("The message must have a color library key");
        List<InternalColorMatch.ColorLibrary> colorLibraries = ChromaUtils.colorLibrariesFromBundle(msg.getData(), InternalColorMatch.ColorLibrary.class.getName());
        if (colorLibraries == null)
            throw new RuntimeException("The message must have color libraries or at least contain an empty array");
        boolean isValid = mService.enforceValidation(msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY),
                msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY));
        if (isValid) {
            if (lab != null) {
                msg.what = RequestCodes.ACTION_SWATCH_LOOKUP;
                // The batch number comes from the "RealChromaBatchNumber" extra; if it is absent,
                // getInt returns 0 and 0 is used.
                mService.computeColorMatch(msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY),
                        lab, msg.getData().getInt("RealChromaBatchNumber"),
                        colorLibraries,
                        msg.getData().getInt("MaxMatches"),
                        msg.getData().getInt(RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, 0),
                        msg);
            } else if (msg.getData().containsKey(RequestCodes.EXTRA_SWATCH_ID)) {
                // A swatch ID must be present as a key; an int of 0 is a valid ID here because
                // only containsKey is tested.
                msg.what = RequestCodes.ACTION_SWATCH_LOOKUP;
                mService.computeSwatchMatch(msg.getData().getString(RequestCodes.EXTRA_COLOR_LIBRARY_KEY),
                        msg.getData().getInt(RequestCodes.EXTRA_SWATCH_ID),
                        colorLibraries,
                        msg.getData().getInt("MaxMatches"),
                        msg.getData().getInt(RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, 0),
                        msg);
            } else {
                throw new RuntimeException("The message must contain a lab object or a swatch_id");
            }
        } else {
            mService.sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), msg.replyTo);
        }

    }

    private void handleColorScanComputationMessage(@NonNull Message msg) {
        enforceMessageReplyTo(msg);
        ChromaModuleInfo chromaModuleInfo = enforceAndExtractChromaModuleInfo(msg);
        msg.getData().setClassLoader(ColorSense.class.getClassLoader());
        ColorSense colorSense = msg.getData().getParcelable(ColorSense.class.getName());
        if (colorSense == null)
            throw new RuntimeException("The message must contain a color sense object");
        // Observer is sent as an enum ordinal with default 0, so a request without it uses the
        // first Observer constant.
        int observerOrdinal = msg.getData().getInt(ColorConverter.Observer.class.getName(), 0);
        ColorConverter.Observer observer = observerFromOrdinal(observerOrdinal);
        String apiAccessKey = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        if (TextUtils.isEmpty(apiAccessKey))
            throw new RuntimeException("Message must contain the API Key for chroma reading computation");
        // Unlike the match handlers, this path does no enforceValidation of its own and passes
        // only the API key to the service.
        mService.computeColorScan(apiAccessKey,  chromaModuleInfo, colorSense, observer, msg.replyTo);
    }

    /**
     * The ColorSense list is checked before the module lookup, so a request with no list fails
     * without ever starting the setup task.
     */
    private void handleBulkChromaScans(Message msg) {
        msg.getData().setClassLoader(ColorSense.class.getClassLoader());
        ArrayList<ColorSense> colorSenses = msg.getData().getParcelableArrayList(ColorSense.class.getName());
        if (colorSenses == null)
            throw new RuntimeException("The message must contain a list of colorsense objects");
        ChromaModuleInfo chromaModuleInfo = enforceAndExtractChromaModuleInfo(msg);
        int observerOrdinal = msg.getData().getInt(ColorConverter.Observer.class.getName(), 0);
        ColorConverter.Observer observer = observerFromOrdinal(observerOrdinal);
        String apiAccessKey = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        if (TextUtils.isEmpty(apiAccessKey))
            throw new RuntimeException("Message must contain the API Key for chroma reading computation");
        mService.computeColorScans(apiAccessKey,  chromaModuleInfo, colorSenses, msg.replyTo);

    }

    /**
     * Out-of-range ordinals fall back to the first constant instead of throwing. For example, -1,
     * or an ordinal equal to values().length, both give observers[0].
     */
    private static ColorConverter.Observer observerFromOrdinal(int ordinal) {
        ColorConverter.Observer[] observers = ColorConverter.Observer.values();
        if (ordinal < 0 || ordinal >= observers.length)
            return observers[0];
        return observers[ordinal];
    }

    /**
     * Either returns a module record from ChromaModuleDataSource or throws. The serial comes from
     * a passed ChromaModuleInfo, or otherwise from the device-serial extra. If no record exists,
     * ChromaSetupTask runs on mService.mExecutorService while this thread waits up to ten seconds,
     * and then the lookup is tried again.
     */
    @Nullable
    private ChromaModuleInfo enforceAndExtractChromaModuleInfo(Message msg) {
        ChromaModuleDataSource chromaModuleDataSource = new ChromaModuleDataSource(mService);
        String chromaSerial;
        msg.getData().setClassLoader(ChromaModuleInfo.class.getClassLoader());
        ChromaModuleInfo chromaModuleInfo = msg.getData().getParcelable(ChromaModuleInfo.class.getName());
        if (chromaModuleInfo != null) {
            chromaSerial = chromaModuleInfo.getSerialNumber();
            // The stored record replaces the parcelled one, so only the serial from the client's
            // object is used; its other fields are ignored.
            chromaModuleInfo = chromaModuleDataSource.select(chromaSerial);
        } else {
            chromaSerial = msg.getData().getString(RequestCodes.EXTRA_DEVICE_SERIAL);
            if (chromaSerial == null) {
                throw new RuntimeException("The message must contain a chroma module info object or a chroma serial");
            }
            chromaModuleInfo = chromaModuleDataSource.select(chromaSerial);
        }
        if (chromaModuleInfo == null) {
            // Unknown module: run the setup task and wait up to 10 seconds before looking it up again
            final CountDownLatch latch = new CountDownLatch(1);
            // The listener counts the latch down on finish whether or not setup succeeded, so a
            // failed setup stops the wait early and the second select decides the outcome.
            mService.mExecutorService.execute(new ChromaSetupTask(msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY),
                    mService,
                    chromaSerial,
                    new ProgressUpdateListener<ChromaModuleInfo, String>() {
                        @Override
                        public void onProgressUpdated(String s) {

                        }

                        @Override
                        public void onTaskFinished(ChromaModuleInfo sender, boolean isSuccessful) {
                            latch.countDown();
                        }
                    }));
            try {
                // The return value is ignored, so a timeout and a finished task both continue to
                // the second lookup. An interrupt is logged and also falls through to it.
                latch.await(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            chromaModuleInfo = chromaModuleDataSource.select(chromaSerial);
        }
        if (chromaModuleInfo == null)
            throw new RuntimeException("Must have a chroma module object");
        return chromaModuleInfo;

    }

    /**
     * Device serial and API key are both required to be non-null, while the node serial may be
     * absent and is passed as null.
     */
    private void handleChromaInitialization(@NonNull Message msg) {
        enforceMessageReplyTo(msg);
        String deviceSerial = msg.getData().getString(RequestCodes.EXTRA_DEVICE_SERIAL);
        if (deviceSerial == null)
            throw new RuntimeException("The messages' data is missing ChromaSerialKey");
        String apiAccess = msg.getData().getString(RequestCodes.EXTRA_API_ACCESS_KEY);
        if (apiAccess == null)
            throw new RuntimeException("Message did not specify an API Access key");
        String nodeSerial = msg.getData().getString(RequestCodes.EXTRA_NODE_SERIAL);
        mService.initializeChroma(deviceSerial, apiAccess, nodeSerial, msg.replyTo);

    }

    /**
     * The what values and Bundle keys clients must use. ACTION_SWATCH_LOOKUP is also the what that
     * match handlers put on the messages they pass to the service.
     */
    public static final class RequestCodes {
        public static final int ACTION_CHROMA_INITIALIZE = 0;
        public static final int ACTION_CHROMA_SCAN = 1;
        public static final int ACTION_MATCH_SCAN = 2;
        public static final int ACTION_MATCH_LAB = 3;
        public static final int ACTION_DOWNLOAD_CHROMA = 4;
        public static final int ACTION_CHECK_ACCESS = 5;
        public static final int ACTION_SWATCH_LOOKUP = 6;
        public static final int ACTION_LIBRARY_LOOKUP = 0xFD;
        public static final int ACTION_PHOTON_INITIALIZE = 9;

        public static final String EXTRA_BUNDLE = "extra_bundle";
        /**
         * This one key holds a single serial for initialization and module lookup, but a string
         * list for device-detail downloads.
         */
        public static final String EXTRA_DEVICE_SERIAL = "com.welnemex.chroma.bundle.chromaserial";
        public static final String EXTRA_API_ACCESS_KEY = "com.welnemex.node.bundle.apiaccesskey";
        public static final String EXTRA_COLOR_LIBRARY_KEY = "com.welnemex.node.bundle.colorlibrarykey";
        public static final String EXTRA_SWATCH_ID = "extra_swatch_id";
        public static final String EXTRA_COORDINATING_MATCH_TYPE = "coordinating_match_type";
        public static final String EXTRA_LOAD_SWATCHES = "load_swatches_for_return";
        public static final String EXTRA_NODE_SERIAL = "com.welnemex.node.bundle.nodeserial";
    }

}
