/*
 * Holds the process-wide application context and access keys, and sends requests to ChromaService
 * through a Messenger. initialize must run first: it registers the analytics object with
 * DefaultNotifier, stores the keys and context, and when an API key is present sends an access
 * check and binds the service. ChromaServiceClient turns each request into a Message carrying the
 * keys, sends it from the main thread, and buffers it in a queue while no service is connected;
 * onServiceConnected drains that queue. The static fields and the single client instance are
 * shared by every caller.
 */
package com.welnemex.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.welnemex.framework.chroma.ChromaAnalytics;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.ChromaService;
import com.welnemex.framework.chroma.service.ChromaServiceHandler;
import com.welnemex.framework.chroma.service.InternalChromaResponseHandler;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.reading.ColorConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NodeApplication {

    /**
     * Set by initialize; while it is null, getAppContext, getChromaServiceClient and every client
     * request throw.
     */
    private static Context APP_CONTEXT;
    public static final String ACTION_CHROMA_SERVICE = "com.welnemex.framework.chroma.service.ChromaService.v29";
    private static String mAPIAccessKey, mColorLibraryAccessKey;
    /**
     * The single client, used both as the ServiceConnection passed to bindService and as the
     * sender of all requests.
     */
    private static final ChromaServiceClient mServiceClient = new ChromaServiceClient();

    /**
     * Tries the remote intent, then the local one, and throws only when neither exists. A
     * SecurityException from binding retries with the local intent, and a second failure there is
     * not caught.
     */
    public static void bindService(Context context, final ServiceConnection connection){
        Intent bindIntent = buildRemoteChromaServiceIntent(context);
        if (bindIntent == null) {
            bindIntent = buildLocalChromaServiceIntent(context);
        }
        if(bindIntent == null){
            throw new RuntimeException("Unable to find a chroma service....");
        }
        try {
            context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException sce){
            bindIntent = buildLocalChromaServiceIntent(context);
            context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static Context getAppContext(){
        enforceInitialization();
        return APP_CONTEXT;
    }

    public static void initialize(@NonNull final Context applicationContext) {
        initialize(applicationContext, null, null);
    }

    public static void initialize(@NonNull final Context applicationContext,
                                  @Nullable final String apiAccessKey, @Nullable final String colorLibraryAccessKey) {
        // Past this check a non-null library key implies a non-null API key, so the condition
        // further down holds exactly when the API key is non-null.
        if (apiAccessKey == null && colorLibraryAccessKey != null) {
            throw new RuntimeException("Invalid Key Configuration. Must provided an API access key when a library access key is provided.");
        }
        final ChromaAnalytics analytics = new ChromaAnalytics(applicationContext);
        DefaultNotifier.instance().addChromaMatchDataFinder(analytics);
        DefaultNotifier.instance().addChromaListener(analytics);
        // Keys are stored before the client's access check, because sendMessageInternal reads them
        // from these static fields, not from the arguments.
        setLibraryAccessKey(colorLibraryAccessKey);
        setAPIAccessKey(apiAccessKey);
        // Must be set before getChromaServiceClient is called, since it throws while APP_CONTEXT
        // is null.
        APP_CONTEXT = applicationContext.getApplicationContext();
        if (apiAccessKey != null || colorLibraryAccessKey != null) {
            getChromaServiceClient().initialize(apiAccessKey, colorLibraryAccessKey);
            bindService(APP_CONTEXT, mServiceClient);
        }
    }

    public static void initialize(@NonNull final Context applicationContext, @Nullable final String apiAccessKey){
        initialize(applicationContext, apiAccessKey, null);
    }

    public static void setLibraryAccessKey(@Nullable final String libraryKey) {
        mColorLibraryAccessKey = libraryKey;
    }

    public static void setAPIAccessKey(final String apiKey) {
        mAPIAccessKey = apiKey;
    }

    @Nullable
    public static String getLibraryAccessKey() {
        return mColorLibraryAccessKey;
    }

    public static String getAPIAccessKey() {
        return mAPIAccessKey;
    }

    // No remote service is used; callers fall back to the local service
    private static Intent buildRemoteChromaServiceIntent(Context context) {
        return null;
    }

    /**
     * Enables the ChromaService component without killing the app, then builds an explicit intent
     * to it with ACTION_CHROMA_SERVICE as its action.
     */
    private static Intent buildLocalChromaServiceIntent(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final ComponentName compName = new ComponentName(context, ChromaService.class);
        packageManager.setComponentEnabledSetting(compName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        final Intent bindIntent = new Intent(context, ChromaService.class);
        Log.d("Node.Framework", ACTION_CHROMA_SERVICE);
        bindIntent.setAction(ACTION_CHROMA_SERVICE);
        return bindIntent;
    }

    public static boolean isInitialized() {
        return APP_CONTEXT != null;
    }

    private static void enforceInitialization() {
        if (!isInitialized()) {
            throw new RuntimeException("Framework not Initialized");
        }
    }

    /**
     * Throws when the API key is null or empty, whatever accessKeyType is; library requests pass 1
     * and downloadSilently passes 0.
     */
    private static void enforceChromaInitialization(final int accessKeyType) {
        if (TextUtils.isEmpty(mAPIAccessKey)) {
            throw new RuntimeException("No API Access Key. Did you forget to call NodeApplication.initialize in your onCreate for your application?");
        }
        if (accessKeyType == 1 && TextUtils.isEmpty(mAPIAccessKey) && TextUtils.isEmpty(mColorLibraryAccessKey)) {
            throw new RuntimeException("Color Library Access Key Required. Did you forget to call NodeApplication.initialize in your onCreate for your application");
        }
    }

    @NonNull
    public static ChromaServiceClient getChromaServiceClient() {
        enforceInitialization();
        return mServiceClient;
    }

    public static class ChromaServiceClient implements ServiceConnection {

        /**
         * Tied to the main looper, so requests made on other threads are posted and sent from the
         * main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Null until onServiceConnected and again after onServiceDisconnected; while it is null,
         * sendMessage queues instead of sending.
         */
        @Nullable
        private Messenger mChromaService;
        /**
         * Concurrent queue holding messages in arrival order until a connection exists.
         */
        private final Queue<Message> mMessageQueue = new ConcurrentLinkedQueue<Message>();

        private ChromaServiceClient() {

        }
        /**
         * Sends ACTION_CHECK_ACCESS with an empty bundle; the keys are added from the static
         * fields by sendMessageInternal.
         */
        private void initialize(@NonNull String apiKey, @Nullable String libraryKey){
            final Bundle b = new Bundle();
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_CHECK_ACCESS, b);
        }

        /**
         * With includeSwatches, EXTRA_LOAD_SWATCHES is set to 1, otherwise it is left out;
         * lookupColorLibrariesSummary sends the same action with no extras.
         */
        public void lookupColorLibraries(final boolean includeSwatches) {
            enforceInitialization();
            enforceChromaInitialization(1);
            final Bundle b = new Bundle();
            if (includeSwatches) {
                b.putByte(ChromaServiceHandler.RequestCodes.EXTRA_LOAD_SWATCHES, (byte) 1);
            }
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_LIBRARY_LOOKUP, b);
        }

        public void lookupColorLibrary(final int colorLibrary) {
            enforceInitialization();
            enforceChromaInitialization(1);
            Bundle b = new Bundle();
            // The library id is keyed by the ColorLibrary class name, and swatches are always
            // requested.
            b.putInt(InternalColorMatch.ColorLibrary.class.getName(), colorLibrary);
            b.putByte(ChromaServiceHandler.RequestCodes.EXTRA_LOAD_SWATCHES, (byte) 1);
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_LIBRARY_LOOKUP, b);
        }

        public void lookupColorLibrariesSummary() {
            enforceInitialization();
            enforceChromaInitialization(1);
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_LIBRARY_LOOKUP, new Bundle());
        }

        public void matchColor(final InternalColorMatch.ColorLibrary colorSet, final ColorConverter.Lab lab,
                               final int batchNumber) {
            matchColor(colorSet, lab, batchNumber, 10);
        }

        public void matchColor(final ArrayList<InternalColorMatch.ColorLibrary> colorSets,
                               final ColorConverter.Lab lab, final int batchNumber, final int batchSize,
                               final int coordinatingMatch) {
            matchColor(colorSets, lab, batchNumber, batchSize, false, coordinatingMatch);
        }

        /**
         * Packs the Lab, batch number, maximum matches and coordinating type, and packs libraries
         * only for a non-empty list, so a null or empty list sends none. conformToExpectation
         * switches the request code from ACTION_MATCH_LAB to 222.
         */
        public void matchColor(final ArrayList<InternalColorMatch.ColorLibrary> colorSets,
                                final ColorConverter.Lab lab, final int batchNumber, final int batchSize,
                                boolean conformToExpectation, final int coordinatingMatch) {
            enforceInitialization();
            enforceChromaInitialization(1);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ColorConverter.Lab.class.getName(), lab);
            bundle.putInt("RealChromaBatchNumber", batchNumber);
            bundle.putInt("MaxMatches", batchSize);
            bundle.putInt(ChromaServiceHandler.RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, coordinatingMatch);
            if(colorSets != null && colorSets.size() > 0){
                ChromaUtils.packageColorLibraries(bundle, colorSets, InternalColorMatch.ColorLibrary.class.getName());
            }

            sendMessageInternal(conformToExpectation ? 222 : ChromaServiceHandler.RequestCodes.ACTION_MATCH_LAB, bundle);
        }

        /**
         * The shorter overloads fill in batch size 10, conformToExpectation false and coordinating
         * type 0.
         */
        public void matchColor(final ArrayList<InternalColorMatch.ColorLibrary> colorSets,
                               final ColorConverter.Lab lab, final int batchNumber) {
            matchColor(colorSets, lab, batchNumber, 10, false, 0);
        }

        public void matchColor(final InternalColorMatch.ColorLibrary colorSet, final ColorConverter.Lab lab,
                               final int batchNumber, final int batchSize) {
            final ArrayList<InternalColorMatch.ColorLibrary> colorSets = new ArrayList<InternalColorMatch.ColorLibrary>(
                    Arrays.asList(colorSet));
            matchColor(colorSets, lab, batchNumber, batchSize, false, 0);
        }

        public void matchSwatch(final List<InternalColorMatch.ColorLibrary> colorSets, final int id){
            matchSwatch(colorSets, id, 10, 0);
        }

        public void matchSwatch(final InternalColorMatch.ColorLibrary colorSet, final int id) {
            final List<InternalColorMatch.ColorLibrary> colorSets = Arrays.asList(colorSet);
            matchSwatch(colorSets, id, 10, 0);
        }

        /**
         * Sends a swatch id in place of a Lab under the same ACTION_MATCH_LAB code, with the same
         * library packing as matchColor.
         */
        public void matchSwatch(final List<InternalColorMatch.ColorLibrary> colorSets, final int id,
                                final int batchSize, final int coordinatingColorType) {
            enforceInitialization();
            enforceChromaInitialization(1);
            Bundle bundle = new Bundle();
            bundle.putInt(ChromaServiceHandler.RequestCodes.EXTRA_SWATCH_ID, id);
            bundle.putInt("MaxMatches", batchSize);
            bundle.putInt(ChromaServiceHandler.RequestCodes.EXTRA_COORDINATING_MATCH_TYPE, coordinatingColorType);
            if(colorSets != null && colorSets.size() > 0){
                ChromaUtils.packageColorLibraries(bundle, colorSets, InternalColorMatch.ColorLibrary.class.getName());

            }

            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_MATCH_LAB, bundle);
        }

        /**
         * The UUIDs travel as one comma-separated string, and extra is nested as given, null
         * included.
         */
        public void legacyLookup(final String comma_delimited_uuids, final Bundle extra) {
            enforceInitialization();
            enforceChromaInitialization(1);
            final Bundle bundle = new Bundle();
            bundle.putString("INSPIRE_SWATCH_UUID", comma_delimited_uuids);
            bundle.putBundle(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE, extra);
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_SWATCH_LOOKUP, bundle);
        }

        public void lookupLibrarySwatch(final int swatchID) {
            lookupLibrarySwatch(swatchID, null);
        }

        public void lookupLibrarySwatch(final int swatchID, final Bundle extra) {
            enforceInitialization();
            enforceChromaInitialization(1);
            final Bundle bundle = new Bundle();
            bundle.putInt(ChromaServiceHandler.RequestCodes.EXTRA_SWATCH_ID, swatchID);
            bundle.putBundle(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE, extra);
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_SWATCH_LOOKUP, bundle);
        }

        /**
         * The API key put here is written again, with the same value, by sendMessageInternal.
         */
        public void downloadSilently(final ArrayList<String> chromaSerials){
            enforceInitialization();
            enforceChromaInitialization(0);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(ChromaServiceHandler.RequestCodes.EXTRA_DEVICE_SERIAL, chromaSerials);
            bundle.putString("com.welnemex.node.bundle.apiaccesskey", NodeApplication.getAPIAccessKey());
            sendMessageInternal(ChromaServiceHandler.RequestCodes.ACTION_DOWNLOAD_CHROMA, bundle);
        }

        /**
         * When connected the message is sent at once, and a RemoteException is printed with the
         * message neither queued nor retried; with no connection it waits in the queue.
         */
        public void sendMessage(Message message) {
            if (mChromaService != null) {
                try {
                    mChromaService.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                mMessageQueue.offer(message);
            }
        }

        /**
         * Adds the API key even when it is null, and the library key only when it is set. replyTo
         * and the send both happen on the main thread; from another thread the send is posted and
         * runs after this method returns. Returns -1 with no API key, 0 when not connected and a
         * new bind was started, and 1 when connected.
         */
        public int sendMessageInternal(final int type, @NonNull final Bundle b) {
            final Message m = Message.obtain(null, type);
            m.setData(b);
            m.getData().putString("com.welnemex.node.bundle.apiaccesskey", NodeApplication.mAPIAccessKey);
            if (NodeApplication.mColorLibraryAccessKey != null) {
                m.getData().putString("com.welnemex.node.bundle.colorlibrarykey", NodeApplication.mColorLibraryAccessKey);
            }
            if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                m.replyTo = new Messenger(new InternalChromaResponseHandler());
                sendMessage(m);
            } else {
                // Messages are sent from the main thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m.replyTo = new Messenger(new InternalChromaResponseHandler());
                        sendMessage(m);
                    }
                });
            }
            return enforceServiceConnection();
        }

        /**
         * Runs after the message was sent, queued or posted, so a result of -1 does not stop that
         * message. Every call made while disconnected starts another bindService.
         */
        private int enforceServiceConnection() {
            int chromaAvailable = 1;
            if (NodeApplication.mAPIAccessKey == null) {
                Log.e("Node.Framework", "No API Access Key Present.....Ignoring Service Request");
                chromaAvailable = -1;
            } else if (mChromaService == null) {
                NodeApplication.bindService(APP_CONTEXT, NodeApplication.mServiceClient);
                chromaAvailable = 0;
            }
            return chromaAvailable;
        }

        @Nullable
        public Messenger getChromaServiceMessenger() {
            return mChromaService;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The messenger is set before draining, so each queued message, taken in arrival
            // order, goes straight to the service.
            mChromaService = new Messenger(iBinder);
            while(mMessageQueue.size() > 0){
                sendMessage(mMessageQueue.poll());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Later requests queue again, and the next sendMessageInternal starts a new bind
            // through enforceServiceConnection.
            mChromaService = null;
        }
    }
}
