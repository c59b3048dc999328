/*
 * Runs on a worker thread to make sure an API access key is enabled and a Chroma module record
 * exists for one serial number, downloading and storing the device data when it is not already
 * held locally. run() reports each stage through onProgressUpdated and ends with one
 * onTaskFinished, both forwarded to the listener given to the constructor. Errors are shown as
 * toasts posted to the main thread through mHandler. After the report it asks the server for the
 * access key again and stores the answer, unless the key was found missing or disabled.
 */
package com.welnemex.framework.chroma.service;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.chroma.service.util.ChromaUtils;
import com.welnemex.framework.node.interfaces.ProgressUpdateListener;
import com.welnemex.framework.util.CustomProtoConverter;
import com.welnemex.framework.web.HttpUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Prepares all of the data required by a Chroma device.
 */
class ChromaSetupTask implements ProgressUpdateListener<ChromaModuleInfo, String>,
        Runnable {
    private final String mApiAccessKey;
    private boolean isNetworkAvailable;
    private final ChromaMinerService mRestService;
    @NonNull
    private String mSerialNumber;
    @NonNull
    private final ChromaService mContext;
    /**
     * Bound to the main looper so toasts run on the UI thread, even though run() executes
     * elsewhere.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @NonNull
    private final ProgressUpdateListener<ChromaModuleInfo, String> updateListener;

    /**
     * Builds the Retrofit client once per task: protocol buffer bodies go through
     * CustomProtoConverter, HTTP logging is off, and server errors pass through CustomErrorHandler
     * with the service as context.
     */
    public ChromaSetupTask(String apiKey, @NonNull ChromaService context, String serialNumber,
                           ProgressUpdateListener<ChromaModuleInfo, String> listener) {
        updateListener = listener;
        mSerialNumber = serialNumber;
        mContext = context;
        mRestService = new RestAdapter.Builder()
                .setEndpoint(HttpUtil.serverUrl("https://b2.chroma-service.example"))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new ChromaMinerService.CustomErrorHandler(mContext))
                .setConverter(new CustomProtoConverter())
                .build().create(ChromaMinerService.class);
        mApiAccessKey = apiKey;
    }

    @Override
    public void run() {
        ChromaModuleInfo chromaModuleInfo = null;
        InternalAccessKeyDataSource acessKeyDS = new InternalAccessKeyDataSource(mContext);
        try {
            // The locally stored key is tried first; only when none is stored is the server asked,
            // and its answer is saved so later runs find it in the database.
            InternalAccessKey.ApiAccessKey accessKey = acessKeyDS.select(mApiAccessKey);
            onProgressUpdated("Step 1 of 4 Verifying Application");
            if (accessKey == null) {
                accessKey = mRestService.verifyAccessKey(mApiAccessKey);
                acessKeyDS.createOrUpdate(accessKey);
            }
            // A missing or disabled key ends the task through the else branch: the app is flagged
            // invalid, the finally block reports failure with a null module, and the return skips
            // the later key refresh.
            if (accessKey != null && accessKey.getIsCurrentlyEnabled()) {
                ChromaModuleDataSource chromaModuleDS = new ChromaModuleDataSource(mContext);
                chromaModuleInfo = chromaModuleDS.select(mSerialNumber);
                // A module already stored for this serial is reported by the finally block, with no
                // download.
                if (chromaModuleInfo == null) {
                    //not stored locally, download the chroma device
                    onProgressUpdated("Checking for Internet Connectivity");
                    AtomicReference<String> response = new AtomicReference<>();
                    // The response written into this reference is not read afterwards.
                    HttpUtil.sendInternalGETRequest("https://b2.chroma-service.example", "", response);
                    onProgressUpdated("Step 2 of 4 Contacting Server for Chroma Device");
                    InternalChromaDeviceMessage.ChromaDevice device = mRestService.downloadChromaDevice(mApiAccessKey, mSerialNumber);
                    onProgressUpdated("Step 3 of 4 Processing Chroma Device Data");
                    InternalChromaDeviceMessage.ChromaDevice.ChromaCalibration calibration = ChromaUtils.getTopCalibration(device);
                    // The batch number comes from the calibration ChromaUtils picks from the
                    // device, while serial, model and the full serialized device bytes come from
                    // the downloaded message itself.
                    chromaModuleInfo = new ChromaModuleInfo(calibration.getBatch().getBatchNumber(), device.getSerial(), device.getChromaModel(), device.toByteArray());
                    onProgressUpdated("Step 4 of 4 Storing Chroma Device Data");
                    new ChromaModuleDataSource(mContext).createOrUpdate(chromaModuleInfo);
                }
            } else {
                mContext.showInvalidAppNotification();
                return;
            }
        } catch (RetrofitError e) {
            Log.e("Node.Android.Framework", "Failure in Chroma Initialization - cause=" + e.getMessage());
            // Only network failures and HTTP 404 get a toast; any other Retrofit failure, such as
            // a 500 response, is only logged, and the finally block still reports failure.
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                postToast("Error in Establishing Communication with Chroma Server");
            } else if (e.getResponse() != null && e.getResponse().getStatus() == 404) {
                postToast("Chroma does not exist on our servers");
            }
        } catch (IOException e) {
            // An IOException is printed with no toast.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            postToast("Service is unreachable");
        } finally {
            // The only report: success exactly when a module info was obtained. This runs after
            // the try, after any caught exception and after the return above.
            onTaskFinished(chromaModuleInfo, chromaModuleInfo != null);
        }
        // Reached after a success or a caught error, so the listener already has its result before
        // the stored key is refreshed from the server; a Retrofit failure here is only logged.
        downloadAndStoreAccessKey(acessKeyDS);
    }

    private void downloadAndStoreAccessKey(InternalAccessKeyDataSource dataSource) {
        try {
            InternalAccessKey.ApiAccessKey tokenValidator = mRestService.verifyAccessKey(mApiAccessKey);
            dataSource.createOrUpdate(tokenValidator);
        } catch (RetrofitError e) {
            Log.w("Node.Framework", "Handled Error", e);
        }
    }

    /**
     * A Toast needs a looper thread, so the message is posted to the main-thread handler rather
     * than shown from the task's own thread.
     */
    private void postToast(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Listener callbacks run on the task's own thread: callers on the main thread may be waiting
     * for them, so they must not be posted there.
     */
    @Override
    public void onProgressUpdated(final String progress) {
        // With no listener, progress and finish reports are dropped.
        if (updateListener != null) {
            updateListener.onProgressUpdated(progress);
        }
    }

    @Override
    public void onTaskFinished(final ChromaModuleInfo sender, final boolean isSuccessful) {
        if (updateListener != null) {
            updateListener.onTaskFinished(sender, isSuccessful);
        }
    }
}
