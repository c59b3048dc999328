/*
 * An Android bound service that does colour-sensor and colour-library work for clients that talk
 * to it only through Messages sent to its Messenger. The Messenger wraps a ChromaServiceHandler
 * built around this instance. The package-private methods here check access keys against local
 * data sources, read or fill the local database, call the remote service through a Retrofit proxy,
 * and answer by sending Messages to the request's reply Messenger. Module setup tasks, data syncs
 * and library writes all go through one single-thread executor, so they run one at a time in the
 * order they were queued. onCreate must run before any other method, because it creates the data
 * sources and the Messenger those methods use.
 */
package com.welnemex.framework.chroma.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalColorLibraryIndex;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.proto.InternalPhotonDeviceMessage;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.node.interfaces.ProgressUpdateListener;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.ColorSense;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.util.CustomProtoConverter;
import com.welnemex.framework.web.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChromaService extends Service {
    /**
     * A single worker thread shared by setup tasks, data syncs and library writes; jobs queue up
     * and run strictly one after another, so a setup task and a sync queued after it never
     * overlap.
     */
    final Executor mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Set in onCreate rather than at construction, so it is null until the service is created;
     * every API key check in this class goes through it.
     */
    @NonNull
    private InternalAccessKeyDataSource mApiKeysDS;
    /**
     * Created in onCreate; downloadChromaDeviceDetails reads it to skip modules whose details are
     * already stored.
     */
    @NonNull
    private ChromaModuleDataSource mChromaModuleDS;
    /**
     * Its binder is what onBind hands to clients, so every request reaches ChromaServiceHandler as
     * a Message.
     */
    private Messenger mMessenger;

    /**
     * Builds a new Retrofit proxy on every call, with logging off, protobuf bodies through
     * CustomProtoConverter and errors passed to a context-bound error handler; callers here do not
     * keep it, so each request flow gets its own adapter.
     */
    public static ChromaMinerService prepareChromaMinerService(Context context) {
        return new RestAdapter.Builder()
                .setEndpoint(HttpUtil.serverUrl("https://b2.colormatch.example"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new ChromaMinerService.CustomErrorHandler(context))
                .setConverter(new CustomProtoConverter())
                .build().create(ChromaMinerService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ChromaService: ", "onCreate");

        // Opening a writable database once here makes the helper create or upgrade the schema
        // before any data source below touches it.
        ChromaMatchDatabaseHelper.instance(this).getWritableDatabase();

        mApiKeysDS = new InternalAccessKeyDataSource(this);
        mChromaModuleDS = new ChromaModuleDataSource(this);
        mMessenger = new Messenger(new ChromaServiceHandler(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Queues a setup task for each serial, skipping serials already stored unless override is
     * true, and blocks the calling thread so that no more than four tasks are outstanding at once.
     */
    void downloadChromaDeviceDetails(List<String> chromaSerials, final String apiKey, boolean override) {
        // Counts tasks queued but not yet finished; each task's finish callback decrements it,
        // possibly from another thread, so it is atomic.
        final AtomicInteger currentRequestCount = new AtomicInteger(0);
        for (String chromaSerial : chromaSerials) {
            ChromaModuleInfo info = mChromaModuleDS.select(chromaSerial);
            if (!override && info != null) {
                //skip if previously downloaded
                continue;
            }
            ChromaSetupTask task = new ChromaSetupTask(apiKey, this, chromaSerial, new ProgressUpdateListener<ChromaModuleInfo, String>() {
                @Override
                public void onProgressUpdated(String update) {

                }

                @Override
                public void onTaskFinished(ChromaModuleInfo result, boolean successful) {
                    currentRequestCount.decrementAndGet();
                }
            });

            mExecutorService.execute(task);
            // Incremented after queuing, so a fast task may already have decremented it, but the
            // total still nets out. Example: with three pending, queuing a fourth gives 4, and the
            // loop below sleeps in 750 ms steps until a finish brings it back to 3; the loop ends
            // only through those finish callbacks.
            int count = currentRequestCount.incrementAndGet();
            // Throttle until fewer than four setup requests are pending
            while (count >= 4) {
                SystemClock.sleep(750);
                count = currentRequestCount.get();
            }
        }
    }

    /**
     * Converts one sensor reading into an internal reading for the given module and observer and
     * replies with DISPATCH_CHROMA_SCAN; an invalid API key yields an ACCOUNT_DEACTIVATED error
     * instead.
     */
    void computeColorScan(@NonNull String apiKey, @NonNull ChromaModuleInfo info, @NonNull ColorSense sense, @NonNull ColorConverter.Observer observer, @NonNull Messenger respondsTo) {
        if (!mApiKeysDS.isValid(apiKey)) {
            sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), respondsTo);
        } else {
            VTRGBCReading reading = sense.toRGBInternal(info, observer);
            // A null reading is only logged, so the client gets no reply at all in that case.
            if (reading == null) {
                Log.e("Node.Framework", "reading construction came back null");
            } else {
                Bundle bundle = new Bundle();
                bundle.putParcelable(VTRGBCReading.class.getName(), reading);
                sendMessage(InternalChromaResponseHandler.DISPATCH_CHROMA_SCAN, bundle, respondsTo);
            }
        }
    }

    /**
     * Looks up a stored scan by swatch ID, uses its D50 Lab values as the reference and matches
     * them against the given libraries; the reply reuses the request Message's what, data and
     * replyTo.
     */
    void computeSwatchMatch(@NonNull String libraryAccess, int swatchID, @NonNull List<InternalColorMatch.ColorLibrary> libs, int maxMatches, int matchTechnique, final Message msg) {
        final InternalChromaScanDataSource chromaScanSource = new InternalChromaScanDataSource(this);
        InternalColorMatch.ColorLibrary.ChromaScan scan = chromaScanSource.selectFromLibrarySwatch(swatchID);
        // If no scan is stored for the swatch, nothing is sent back.
        if (scan != null) {
            final ColorConverter.Lab referenceLAB = new ColorConverter.Lab(scan.getD50LabL(), scan.getD50LabA(), scan.getD50LabB(), ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE);
            // Added to the request data before matching, so the reference colour is in the reply
            // even when there are no libraries to match.
            msg.getData().putParcelable(ColorConverter.Lab.class.getName(), referenceLAB);

            if (libs.size() == 0) {
                sendMessage(msg.what, msg.getData(), msg.replyTo);
            } else {
                // The scan's batch number is passed to the task together with the reference;
                // results come back through onPostExecute.
                ChromaMatchTask chromaMatch = new ChromaMatchTask(this, libraryAccess, libs, scan.getBatchNumber(), referenceLAB, maxMatches, matchTechnique) {
                    @Override
                    protected void onPostExecute(ArrayList<ChromaMatchColor> colors) {
                        msg.getData().putParcelableArrayList(ChromaMatchColor.class.getName(), colors);
                        // An empty result is flagged by FAILURE set to 1 next to the empty list.
                        if (colors.size() == 0) {
                            msg.getData().putInt("FAILURE", 1);
                        }
                        sendMessage(msg.what, msg.getData(), msg.replyTo);
                    }
                };
                chromaMatch.execute();
            }
        }
    }

    /**
     * Same flow as computeSwatchMatch but with a reference and batch supplied by the caller; an
     * empty library list gets an immediate reply with the request data unchanged.
     */
    void computeColorMatch(@NonNull String libraryAccess, @NonNull ColorConverter.Lab referenceLAB, final int batch, @NonNull List<InternalColorMatch.ColorLibrary> colorLibraries, final int maxMatches, int matchTechnique, final Message msg) {
        if (colorLibraries.size() == 0) {
            sendMessage(msg.what, msg.getData(), msg.replyTo);
        } else {
            ChromaMatchTask chromaMatch = new ChromaMatchTask(this, libraryAccess, colorLibraries, batch, referenceLAB, maxMatches, matchTechnique) {
                @Override
                protected void onPostExecute(ArrayList<ChromaMatchColor> colors) {
                    if (colors.size() == 0) {
                        msg.getData().putInt("FAILURE", 1);
                    }

                    msg.getData().putParcelableArrayList(ChromaMatchColor.class.getName(), colors);
                    sendMessage(msg.what, msg.getData(), msg.replyTo);
                }
            };
            chromaMatch.execute();
        }
    }

    /**
     * Replies ACTION_PHOTON_INITIALIZE carrying the device and node serials. With a cached device
     * the reply goes out at once and again after the web download succeeds, so a client can
     * receive it twice; with no cached device only the download path replies.
     */
    void initializePhoton(@NonNull final String apiKey, @NonNull final String serial, @NonNull final String nodeSerial, final Messenger respondsTo) {
        if (!mApiKeysDS.isValid(apiKey)) {
            sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), respondsTo);
        } else {
            //Try to retrieve from local database first, then send as a message
            final InternalPhotonDeviceMessage.PhotonDevice device = ChromaMatchDatabaseHelper.instance(this).selectPhoton(serial);
            if (device != null) {
                Bundle bundle = new Bundle();
                bundle.putString(ChromaServiceHandler.RequestCodes.EXTRA_DEVICE_SERIAL, serial);
                bundle.putString(ChromaServiceHandler.RequestCodes.EXTRA_NODE_SERIAL, nodeSerial);
                sendMessage(ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE, bundle, respondsTo);
            }

            // Runs even when a cached copy exists, so the stored record is refreshed.
            prepareChromaMinerService(this).downloadPhotonDevice(apiKey, serial, new Callback<InternalPhotonDeviceMessage.PhotonDevice>() {
                @Override
                public void success(InternalPhotonDeviceMessage.PhotonDevice photonDevice, Response response) {
                    //Store in the local database for later ..
                    ChromaMatchDatabaseHelper.instance(ChromaService.this).createOrUpdatePhotonDevice(photonDevice);

                    Bundle bundle = new Bundle();
                    bundle.putString(ChromaServiceHandler.RequestCodes.EXTRA_DEVICE_SERIAL, serial);
                    bundle.putString(ChromaServiceHandler.RequestCodes.EXTRA_NODE_SERIAL, nodeSerial);
                    sendMessage(ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE, bundle, respondsTo);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed download counts as an error only when no cached copy was found;
                    // otherwise the earlier reply stands.
                    if (device == null) {
                        //Gracefully handle it.
                        Toast.makeText(ChromaService.this, "Web Failure during photon initialization", Toast.LENGTH_SHORT).show();
                        sendErrorMessage(ChromaServiceErrorListener.Codes.WEB_FAILURE, new Bundle(), respondsTo);
                    }
                }
            });
        }
    }

    /**
     * Queues the module setup task and relays its progress text as CHROMA_INITIALIZING_RESPONSE
     * and its end as CHROMA_INITIALIZED_RESPONSE.
     */
    void initializeChroma(@NonNull String serial, @NonNull String apiKey, @NonNull final String nodeSerial, final Messenger respondsTo) {
        ChromaSetupTask task = new ChromaSetupTask(apiKey, this, serial, new ProgressUpdateListener<ChromaModuleInfo, String>() {
            @Override
            public void onProgressUpdated(String update) {
                Bundle bundle = new Bundle();
                bundle.putString("ProgressText", update);
                sendMessage(InternalChromaResponseHandler.CHROMA_INITIALIZING_RESPONSE, bundle, respondsTo);
            }

            @Override
            public void onTaskFinished(ChromaModuleInfo result, boolean successful) {
                // The module info key is absent when the task gives no result, so the receiver
                // must check for it; the node serial is always present.
                Bundle bundle = new Bundle();
                if (result != null)
                    bundle.putParcelable(ChromaModuleInfo.class.getName(), result);

                bundle.putString(ChromaServiceHandler.RequestCodes.EXTRA_NODE_SERIAL, nodeSerial);
                sendMessage(InternalChromaResponseHandler.CHROMA_INITIALIZED_RESPONSE, bundle, respondsTo);
            }
        });
        mExecutorService.execute(task);

        // Queued after the setup task on the same single thread, so the sync starts only once
        // setup has finished; it is skipped unless a sync is both due and possible.
        final DataUpdater updater = new DataUpdater(this);
        if (updater.requiresSync() && updater.canSync()) {
            mExecutorService.execute(updater);
        }
    }

    /**
     * Posts a notification that an expired subscription is in use; when called off the main thread
     * it re-posts itself to the main looper and does the work there.
     */
    void showInvalidAppNotification() {
        if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showInvalidAppNotification();
                }
            });
        } else {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("Subscription Expired")
                            .setContentText("An application is using an expired subscription to NODE+chroma.");

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // With a fixed ID, repeated calls replace one notification instead of stacking new
            // ones.
            notificationManager.notify(1000, builder.build());
        }
    }

    /**
     * Errors travel as ACTION_ERROR with the ChromaServiceErrorListener code in arg1.
     */
    void sendErrorMessage(int type, Bundle data, Messenger messenger) {
        sendMessage(InternalChromaResponseHandler.ACTION_ERROR, type, data, messenger);
    }

    /**
     * A null Messenger drops the reply silently; a RemoteException, such as when the client's
     * process has gone, is printed and not rethrown.
     */
    void sendMessage(int what, int arg1, Bundle bundle, Messenger messenger) {
        if (messenger != null) {
            try {
                Message message = Message.obtain(null, what);
                message.arg1 = arg1;
                message.setData(bundle);
                messenger.send(message);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Ordinary replies carry -1 in arg1, outside the 0 to 4 range of
     * ChromaServiceErrorListener.Codes.
     */
    void sendMessage(int what, Bundle bundle, Messenger messenger) {
        sendMessage(what, -1, bundle, messenger);
    }

    /**
     * Bulk form of computeColorScan: one reading per sense, in input order, sent together as
     * BULK_CHROMA_SCANS. Readings are not null-checked here, and no observer is passed to the
     * conversion.
     */
    void computeColorScans(@NonNull String apiKey, ChromaModuleInfo data, @NonNull ArrayList<ColorSense> allColorSense, @NonNull Messenger respondsTo) {
        if (!mApiKeysDS.isValid(apiKey)) {
            sendErrorMessage(ChromaServiceErrorListener.Codes.ACCOUNT_DEACTIVATED, new Bundle(), respondsTo);
        } else {
            ArrayList<VTRGBCReading> colorReadings = new ArrayList<>();
            for (ColorSense sense : allColorSense) {
                colorReadings.add(sense.toRGBInternal(data));
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(VTRGBCReading.class.getName(), colorReadings);
            sendMessage(InternalChromaResponseHandler.BULK_CHROMA_SCANS, bundle, respondsTo);
        }
    }

    /**
     * Returns true only if both the API key and the library access key are valid; otherwise it
     * shows the expired-subscription notification and returns false.
     */
    boolean enforceValidation(String apiKey, String libraryAccessKey) {
        InternalColorLibraryKeyDataSource colorLibraryKeyDataSource = new InternalColorLibraryKeyDataSource(ChromaService.this);
        // The non-short-circuit & queries both data sources even when the API key has already
        // failed.
        if (!(mApiKeysDS.isValid(apiKey) & colorLibraryKeyDataSource.isValid(libraryAccessKey))) {
            showInvalidAppNotification();
            return false;
        }

        return true;
    }

    /**
     * This occurs when the User calls to "initialize" the service manually. This allows for additional
     * valid keys to be processed during runtime.
     */
    void initialize(@NonNull final String apiKey, @Nullable final String libraryAccessKey, @Nullable final Message msg) {
        // Both verifications are asynchronous, so this method returns before either answers; a
        // failure is reported to msg.replyTo only when no copy of that key was stored earlier.
        final ChromaMinerService service = prepareChromaMinerService(this);

        service.verifyAccessKey(apiKey, new Callback<InternalAccessKey.ApiAccessKey>() {
            @Override
            public void success(InternalAccessKey.ApiAccessKey apiAccessKey, Response response) {
                // A verified key is stored or refreshed here, and later isValid checks read that
                // stored copy.
                mApiKeysDS.createOrUpdate(apiAccessKey);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Node.Framework", "Verification Error for API Key ", error);

                // A key stored by an earlier success lets work continue without the server, so the
                // error goes out only when none exists and a reply Messenger is known.
                InternalAccessKey.ApiAccessKey key = mApiKeysDS.select(apiKey);

                //If this is the first time, we cannot continue
                if (key == null && msg != null) {
                    sendErrorMessage(ChromaServiceErrorListener.Codes.WEB_FAILURE, new Bundle(), msg.replyTo);
                }
            }
        });

        if (!TextUtils.isEmpty(libraryAccessKey)) {
            //Background verification of this Library Access Key
            service.verifyColorLibraryAccessKey(libraryAccessKey, new Callback<InternalAccessKey.ColorLibraryAccessKey>() {
                @Override
                public void success(InternalAccessKey.ColorLibraryAccessKey colorLibraryAccessKey, Response response) {
                    InternalColorLibraryKeyDataSource ds = new InternalColorLibraryKeyDataSource(ChromaService.this);

                    // Checked before createOrUpdate, because afterwards the key would always be
                    // found; libraries are downloaded only for a key seen for the first time.
                    boolean existed = ds.select(colorLibraryAccessKey.getKey()) != null;

                    //If so, we can update and be done. Otherwise, we need to download the libraries
                    ds.createOrUpdate(colorLibraryAccessKey);

                    if (!existed) {
                        downloadColorLibraries(apiKey, colorLibraryAccessKey, msg);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Node.Framework", "Verification Error for Color Library Key", error);

                    InternalColorLibraryKeyDataSource ds = new InternalColorLibraryKeyDataSource(ChromaService.this);
                    InternalAccessKey.ColorLibraryAccessKey key = ds.select(libraryAccessKey);

                    //If this is the first time, we cannot continue
                    if (key == null && msg != null) {
                        sendErrorMessage(ChromaServiceErrorListener.Codes.WEB_FAILURE, new Bundle(), msg.replyTo);
                    }
                }
            });
        }

        // Queued right away rather than after the verification callbacks, so the sync can run
        // before the keys are stored.
        DataUpdater updater = new DataUpdater(this);
        if (updater.requiresSync() && updater.canSync()) {
            mExecutorService.execute(updater);
        }
    }

    /**
     * Fetches the libraries for a library key and stores them; success sends no reply, and failure
     * is reported only when msg is given.
     */
    void downloadColorLibraries(@NonNull final String apiKey, @NonNull final InternalAccessKey.ColorLibraryAccessKey libraryKey, @Nullable final Message msg) {
        final ChromaMinerService service = prepareChromaMinerService(this);
        service.downloadColorLibrary(apiKey, libraryKey.getKey(), new Callback<InternalColorLibraryIndex.LibraryIndex>() {
            @Override
            public void success(final InternalColorLibraryIndex.LibraryIndex libs, final Response response) {
                //Perform the DB engagements in the background
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the service's single worker thread, so these writes queue behind
                        // any setup task or sync instead of running on the callback's thread.
                        long start = System.currentTimeMillis();
                        InternalColorLibraryDataSource ds = new InternalColorLibraryDataSource(ChromaService.this);
                        ds.createOrUpdate(libs.getLibrariesList());
                        long end = System.currentTimeMillis();
                        Log.d("Node.Framework-BENCMARK", (end - start) + " ms (CREATE/UPDATE) CL");

                        InternalColorLibraryKeyDataSource keyDS = new InternalColorLibraryKeyDataSource(ChromaService.this);
                        // Runs after the libraries are written, linking this key to the downloaded
                        // list.
                        keyDS.enforceLibraryKeyToLibrariesRelation(libraryKey, libs.getLibrariesList());
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Node.Framework", "Downloading Color Libraries Error", error);
                if (msg != null) {
                    sendErrorMessage(ChromaServiceErrorListener.Codes.WEB_FAILURE, new Bundle(), msg.replyTo);
                }
            }
        });
    }

    /**
     * Replies ACTION_LIBRARY_LOOKUP with the libraries the data source selects for the key hash,
     * packed into the bundle by ChromaUtils.
     */
    void loadColorLibraries(@NonNull String keyHash, boolean enableSwatches, @NonNull Messenger respondTo) {
        InternalColorLibraryDataSource ds = new InternalColorLibraryDataSource(this);
        List<InternalColorMatch.ColorLibrary> selected = ds.enableSwatchSelection(enableSwatches).fromLibraryAccessKey(keyHash);

        Bundle data = new Bundle();
        ChromaUtils.packageColorLibraries(data, selected, InternalColorMatch.ColorLibrary.class.getName());

        sendMessage(ChromaServiceHandler.RequestCodes.ACTION_LIBRARY_LOOKUP, data, respondTo);
    }

    void loadColorLibrary(@NonNull String keyHash, @NonNull Integer colorLibraryID, boolean enableSwatches, @Nullable Bundle data, Messenger replyTo) {
        InternalColorLibraryDataSource ds = new InternalColorLibraryDataSource(this);
        InternalColorMatch.ColorLibrary selected = ds.enableSwatchSelection(enableSwatches).select(colorLibraryID, keyHash);

        // A one-slot array of serialized bytes; the slot stays null when no library is found, and
        // the reply is sent anyway, so the receiver must check for an empty slot.
        byte[][] result = new byte[1][];
        if (selected != null) {
            result[0] = selected.toByteArray();
        }

        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable(InternalColorMatch.ColorLibrary.class.getName(), result);
        // Echoes the caller's bundle back unchanged, which may be null.
        resultBundle.putBundle(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE, data);
        sendMessage(ChromaServiceHandler.RequestCodes.ACTION_LIBRARY_LOOKUP, resultBundle, replyTo);
    }

    /**
     * Finds a swatch and its library, either from a name$key string or from a numeric swatch ID,
     * and replies SWATCH_LOOKUP with both as protobuf bytes.
     */
    void lookupSwatch(Message msg) {
        InternalColorMatch.ColorLibrary.LibrarySwatch match = null;
        InternalColorMatch.ColorLibrary matchLib = null;
        if (msg.getData().containsKey("INSPIRE_SWATCH_UUID")) {
            // The second part of the split is read later as the swatch key. A UUID without "$"
            // gives a one-element array, and finds no swatch.
            String[] inspire = msg.getData().getString("INSPIRE_SWATCH_UUID").split(Pattern.quote("$"));

            // Pattern.quote is needed because split takes a regex, in which a bare $ would only
            // match the end of input. Example: "Name$abc" splits into ["Name", "abc"].
            String vendorName = inspire[0];
            Integer colorLibraryID = null;
            // Maps the name to a fixed library ID by prefix, or by substring for the last three
            // tests; the tests run top to bottom and the first hit wins.
            if (vendorName.startsWith("Behr")) {
                colorLibraryID = 15;
            } else if (vendorName.startsWith("Sherwin")) {
                colorLibraryID = 1;
            } else if (vendorName.startsWith("Valspar")) {
                colorLibraryID = 16;
            } else if (vendorName.startsWith("Benjamin")) {
                colorLibraryID = 20;
            } else if (vendorName.startsWith("PPG")) {
                colorLibraryID = 19;
            } else if (vendorName.startsWith("KILZ")) {
                colorLibraryID = 2;
            } else if (vendorName.startsWith("Olympic")) {
                colorLibraryID = 39;
            } else if (vendorName.startsWith("Sikkens")) {
                colorLibraryID = 28;
            } else if (vendorName.contains("Original")) {
                colorLibraryID = 21;
            } else if (vendorName.contains("Histolith")) {
                colorLibraryID = 2;
            } else if (vendorName.contains("3D System Plus")) {
                colorLibraryID = 23;
            }

            // An unrecognised name is only logged, and the request gets no reply at all.
            if (colorLibraryID == null) {
                Log.wtf("Node.Framework", "Unknown Color Library");
                return;
            } else {
                matchLib = new InternalColorLibraryDataSource(this).enableSwatchSelection(false).select(colorLibraryID);
                // The swatch is looked up by the library ID and the part after $.
                match = inspire.length > 1 ? new InternalLibrarySwatchDataSource(this).select(colorLibraryID, inspire[1]) : null;
            }
        } else if (msg.getData().containsKey(ChromaServiceHandler.RequestCodes.EXTRA_SWATCH_ID)) {
            // Here the library comes from the swatch that was found, so a missing swatch leaves
            // both null.
            Integer swatchID = msg.getData().getInt(ChromaServiceHandler.RequestCodes.EXTRA_SWATCH_ID);
            match = new InternalLibrarySwatchDataSource(this).select(swatchID);
            if (match != null) {
                matchLib = new InternalColorLibraryDataSource(this).enableSwatchSelection(false).select(match.getColorLibraryId());
            }
        } else {
            // A request with neither key throws instead of replying.
            throw new RuntimeException("Library Swatch Lookup Must Contain Valid Bundle Data");
        }

        // The library is checked first, so when both are missing the client sees
        // LIBRARY_LOOKUP_FAILURE.
        if (matchLib == null) {
            sendErrorMessage(ChromaServiceErrorListener.Codes.LIBRARY_LOOKUP_FAILURE, new Bundle(), msg.replyTo);
            return;
        }

        if (match == null) {
            sendErrorMessage(ChromaServiceErrorListener.Codes.SWATCH_LOOKUP_FAILURE, new Bundle(), msg.replyTo);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putByteArray(InternalColorMatch.ColorLibrary.LibrarySwatch.class.getName(), match.toByteArray());
        bundle.putByteArray(InternalColorMatch.ColorLibrary.class.getName(), matchLib.toByteArray());
        // The optional caller bundle is copied into the reply only if present.
        if (msg.getData().containsKey(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE)) {
            bundle.putBundle(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE, msg.getData().getBundle(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE));
        }

        sendMessage(InternalChromaResponseHandler.SWATCH_LOOKUP, bundle, msg.replyTo);
    }

    /**
     * Variant of computeColorMatch that uses AdjustedChromaMatchTask and no batch number; an empty
     * result is marked with FAILURE set to 0 rather than 1.
     */
    void computeAdjustedColorMatch(String libraryAccessKey, ColorConverter.Lab referenceLAB, List<InternalColorMatch.ColorLibrary> libs, final int maxMatches, int matchTechnique, final Message msg) {
        if (libs.size() == 0) {
            sendMessage(msg.what, msg.getData(), msg.replyTo);
        } else {
            AdjustedChromaMatchTask chromaMatch = new AdjustedChromaMatchTask(this, libraryAccessKey, libs, referenceLAB, maxMatches, matchTechnique) {
                @Override
                protected void onPostExecute(ArrayList<ChromaMatchColor> matchedColors) {
                    if (matchedColors.size() == 0) {
                        msg.getData().putInt("FAILURE", 0);
                    }

                    msg.getData().putParcelableArrayList(ChromaMatchColor.class.getName(), matchedColors);
                    sendMessage(msg.what, msg.getData(), msg.replyTo);
                }
            };
            chromaMatch.execute();
        }
    }
}
