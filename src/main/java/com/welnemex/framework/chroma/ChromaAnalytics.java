/*
 * Turns color sensor callbacks into analytics events and posts them as JSON to a remote endpoint.
 * Each callback that reports starts from build, which stamps a fresh id and device, app,
 * installation and optional user-account fields. It then adds readings or matches converted
 * through toJson and toJsonArray. findIPAndUploadEventAsync submits a task that looks up the
 * public IP, adds it to the event and posts it through the Retrofit service that the constructor
 * builds once with createService. The user account identifier is static, so one value set through
 * setUserAccountIdentifier applies to events that any instance builds afterwards.
 */
package com.welnemex.framework.chroma;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.squareup.okhttp.OkHttpClient;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.ChromaDevice;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.util.Installation;
import com.welnemex.framework.web.HttpUtil;

import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Only the match, reading, spectrum, calibration and Lab-match callbacks produce events; the other
 * callbacks upload nothing.
 */
public class ChromaAnalytics implements ColorSensor.ChromaListener,ChromaDevice.ChromaMatchListener {
    /**
     * Read each time build runs, so a change affects only events built after it.
     */
    private static String userAccountIdentifier;

    public static void setUserAccountIdentifier(String id) {
        userAccountIdentifier = id;
    }

    /**
     * Retrofit turns this into an asynchronous POST of the JSON body to this path under the
     * configured endpoint, and the outcome arrives only through the callback.
     */
    interface AnalyticsService {
        @POST("/variable-app-analytics")
        void uploadEvent(@Body JsonObject analyticsData, Callback<Response> callback);
    }


    private final AnalyticsService mService;
    private final Context mAppContext;

    public ChromaAnalytics(Context appContext) {
        mAppContext = appContext;
        // Built once per instance, so every upload reuses the same adapter, converter, HTTP client
        // and auth interceptor.
        mService = createService(AnalyticsService.class, new GsonConverter(new Gson()), "https://analytics.example", "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

    }



    /**
     * No event is uploaded for this callback.
     */
    @Override
    public void onIncompatibleColorSet(ChromaModuleInfo chromaModuleInfo) {

    }

    @Override
    public void onChromaMatchResults(@NonNull ChromaModuleInfo chromaModuleInfo, @NonNull VTRGBCReading vtrgbcReading, @NonNull List<ChromaMatchColor> list) {
        // One call yields two uploads: this match event and then, through the call at the end, a
        // separate chroma-scan event for the same reading.
        JsonObject event = build("chroma-match-from-reading-and-serial");
        event.add("closest-matches", toJsonArray(list));

        JsonObject readings = new JsonObject();


        // Both readings are taken under the D50 illuminant and converted to Lab, each stored as an
        // object with L, a and b.
        readings.add("adjusted-d50",toJson(vtrgbcReading.getXYZ(ColorConverter.Illuminate.D50).toLab()));
        readings.add("unadjusted-d50",toJson(vtrgbcReading.getUnadjustedXYZ(ColorConverter.Illuminate.D50).toLab()));

        event.add("chroma-serial", new JsonPrimitive(chromaModuleInfo.getSerialNumber()));
        // The model is prefixed, so a model value of 2 is sent as chroma-2.
        event.add("chroma-model", new JsonPrimitive("chroma-" + chromaModuleInfo.getModel()));
        event.add("vi-color-reading", readings);

        findIPAndUploadEventAsync(event);

        // Reuses the plain reading handler, so the same reading is also uploaded as a chroma-scan
        // event carrying the batch field, independently of the match upload.
        onChromaReadingReceived(chromaModuleInfo,vtrgbcReading);

    }

    /**
     * No event is uploaded for library results.
     */
    @Override
    public void onColorLibraryResults(@NonNull List<InternalColorMatch.ColorLibrary> list, Bundle bundle) {

    }

    @Override
    public void onLibrarySwatchResult(InternalColorMatch.ColorLibrary colorLibrary, InternalColorMatch.ColorLibrary.LibrarySwatch librarySwatch, Bundle bundle) {

    }

    @Override
    public void onSpectrumReceived(@NonNull ColorSensor colorSensorDevice, @NonNull SpectralColor vichromaSpectralColor) {
        JsonObject event = build("chroma-scan");

        event.add("chroma-serial",new JsonPrimitive(colorSensorDevice.getSerialNumber()));
        // A spectrum gives a single Lab value, computed under D50 with the two degree observer,
        // and it fills both the adjusted and unadjusted slots so the event has the same reading
        // keys as reading-based scans.
        ColorConverter.Lab lab = vichromaSpectralColor.toXYZ(ColorConverter.Illuminate.D50, ColorConverter.Observer.TWO_DEGREE).toLab();

        JsonObject readings = new JsonObject();
        readings.add("adjusted-d50",toJson(lab));
        readings.add("unadjusted-d50",toJson(lab));
        event.add("vi-color-reading", readings);

        JsonArray wavelengthsJSON = new JsonArray();
        JsonArray intensitiesJSON = new JsonArray();
        double[] intensities = vichromaSpectralColor.getTrimmedSpectrum();
        int index = 0;
        // wavelength and index advance together, by 10 and by 1, so the two arrays stay parallel;
        // the trimmed spectrum must hold a value for every step or intensities[index] throws. For
        // example, a range from 400 up to but not including 700 gives 30 pairs, 400 to 690,
        // reading indices 0 to 29.
        for (int wavelength = SpectralColor.MIN_VARIABLE_WAVELENGTH_INCLUDE; wavelength < SpectralColor.MAX_VARIABLE_WAVELENGTH_EXCLUDE; wavelength+=10, index++){
            wavelengthsJSON.add(new JsonPrimitive(wavelength));
            intensitiesJSON.add(new JsonPrimitive(intensities[index]));
        }
        event.add("intensities",intensitiesJSON);
        event.add("wavelengths",wavelengthsJSON);

        findIPAndUploadEventAsync(event);

    }

    @Override
    public void onChromaReadingReceived(@NonNull ChromaModuleInfo chromaModuleInfo, @NonNull VTRGBCReading vichromaVtRgbcReading) {
        // Shares the chroma-scan event type with spectrum scans but adds chroma-batch, which
        // spectrum events lack.
        JsonObject event = build("chroma-scan");

        event.add("chroma-serial",new JsonPrimitive(chromaModuleInfo.getSerialNumber()));
        event.add("chroma-batch",new JsonPrimitive(chromaModuleInfo.getBatch()));

        JsonObject readings = new JsonObject();


        readings.add("adjusted-d50",toJson(vichromaVtRgbcReading.getXYZ(ColorConverter.Illuminate.D50).toLab()));
        readings.add("unadjusted-d50",toJson(vichromaVtRgbcReading.getUnadjustedXYZ(ColorConverter.Illuminate.D50).toLab()));

        event.add("vi-color-reading", readings);

        findIPAndUploadEventAsync(event);

    }

    /**
     * Temperature readings are not reported.
     */
    @Override
    public void onChromaTemperatureReading(@NonNull ColorSensor colorSensorDevice, @NonNull Float tempC) {

    }

    @Override
    public void onWhitePointCalComplete(ColorSensor colorSensorDevice, boolean success) {
        // The calibration outcome goes out as a boolean results field, so failed calibrations are
        // reported as well as successful ones.
        JsonObject event = build("sensor-calibration");

        event.add("chroma-serial",new JsonPrimitive(colorSensorDevice.getSerialNumber()));
        event.add("results",new JsonPrimitive(success));

        findIPAndUploadEventAsync(event);

    }

    /**
     * Each call makes a new object, so events never share fields and each one gets its own random
     * _id.
     */
    private JsonObject build(String eventName) {
        int versionCode = 0;
        String packageName = null;
        // If the package lookup fails, versionCode stays 0 and packageName stays null, and the
        // event is still built with those values.
        try {
            PackageInfo packageInfo = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        JsonObject out = new JsonObject();
        out.add("_id", new JsonPrimitive(UUID.randomUUID().toString()));


        out.add("device-maker",new JsonPrimitive(android.os.Build.MANUFACTURER));
        out.add("device-model",new JsonPrimitive(android.os.Build.MODEL));
        out.add("event-type",new JsonPrimitive(eventName));
        // Integer division truncates milliseconds to whole seconds, so 1234567 ms becomes 1234.
        out.add("timestamp",new JsonPrimitive(System.currentTimeMillis() / 1000));

        out.add("app-version",new JsonPrimitive(versionCode));
        out.add("app-id", new JsonPrimitive(packageName));
        out.add("device-os", new JsonPrimitive("android"));
        out.add("device-os-version",new JsonPrimitive(Build.VERSION.SDK_INT));

        // Read from Installation on every event rather than cached in this class.
        final String id = Installation.id(mAppContext);
        out.add("installation-id", new JsonPrimitive(id));

        out.add("node-framework-version",new JsonPrimitive("2.1.1-B2"));

        out.add("version", new JsonPrimitive(1));

        // TextUtils.isEmpty covers both null and an empty string, so neither adds a user-account
        // key.
        if (!TextUtils.isEmpty(userAccountIdentifier)) {
            out.add("user-account", new JsonPrimitive(userAccountIdentifier));
        }

        return out;
    }




    /**
     * Keeps the list order, one object per match holding the product code and id, the library
     * vendor and name, and delta E; an empty list yields an empty array.
     */
    private static JsonArray toJsonArray(List<ChromaMatchColor> chromaMatchColors){

        JsonArray array = new JsonArray();
        for (ChromaMatchColor chromaMatchColor : chromaMatchColors) {

            JsonObject  match = new JsonObject();
            match.add("code",new JsonPrimitive(chromaMatchColor.getProduct().getCode()));
            match.add("vendor",new JsonPrimitive(chromaMatchColor.getLibrary().getColorVendor()));
            match.add("dE",new JsonPrimitive(chromaMatchColor.getDeltaE()));
            match.add("b2id",new JsonPrimitive(chromaMatchColor.getProduct().getId()));
            match.add("library",new JsonPrimitive(chromaMatchColor.getLibrary().getName()));

            array.add(match);

        }
        return array;
    }

    /**
     * Writes the three Lab components under the keys L, a and b, the shape used for every Lab
     * value in these events.
     */
    private static JsonObject toJson(ColorConverter.Lab lab){

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("L",new JsonPrimitive(lab.getL()));
        jsonObject.add("a",new JsonPrimitive(lab.getA()));
        jsonObject.add("b",new JsonPrimitive(lab.getB()));

        return jsonObject;
    }



    @Override
    public void onLabMatch(@NonNull ColorConverter.Lab reading, @NonNull List<ChromaMatchColor> list) {
        JsonObject event = build("chroma-match-from-lab");
        event.add("closest-matches", toJsonArray(list));

       // Converts the Lab value to sRGB so one object carries both the Lab and the RGB components.
       ColorConverter.RGB rgb = reading.toRGB(ColorConverter.RGBSpace.sRGB);

        JsonObject json = toJson(reading);
        json.add("rgb_r",new JsonPrimitive(rgb.getRed()));
        json.add("rgb_g",new JsonPrimitive(rgb.getGreen()));
        json.add("rgb_b",new JsonPrimitive(rgb.getBlue()));

        event.add("unadjusted-d50-lab-for-match", json);


        findIPAndUploadEventAsync(event);
    }

    /**
     * root is changed in place when ip-addr is added, which happens after this method has already
     * returned.
     */
    public void findIPAndUploadEventAsync(final JsonObject root) {

        // The lookup and upload run inside a Runnable handed to DefaultNotifier rather than
        // directly in the caller.
        DefaultNotifier.instance().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks an external IP lookup service for the device's public address as JSON
                    // and copies its ip member; Gson stores a missing ip member as JSON null.
                    JsonObject ipAddressJSON = HttpUtil.sendInternalGETRequest("http://api.ipify.org?format=json", null,  JsonObject.class);
                    root.add("ip-addr", ipAddressJSON.get("ip"));

                    // The upload is attempted only after the IP lookup returns, so any exception
                    // from the lookup skips the upload and the event is dropped after its stack
                    // trace is printed; the upload's own outcome is ignored.
                    mService.uploadEvent(root, new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {
                            //Not used.
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            //Not used.
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }

    /** Creates a retrofit service from an arbitrary class (serviceClass) */
    private static <S> S createService(
            Class<S> serviceClass, Converter converter, String baseUrl, final String login, final String password) {

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(HttpUtil.endpoint(baseUrl))
                .setConverter(converter)
                .setClient(new OkClient(new OkHttpClient()));
        // Auth headers are added only when both login and password are non-null; otherwise
        // requests go out without them.
        if (login != null && password != null) {
            // concatenate username and password with colon for authentication
            final String credentials = login + ":" + password;
            // The interceptor runs on every request and rebuilds the header from the captured
            // credentials, and NO_WRAP keeps the Base64 text on one line, so user:pw becomes Basic
            // dXNlcjpwdw==.
            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // create Base64 encoded string
                    String authorization = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    request.addHeader("Accept", "text/plain");
                    request.addHeader("Authorization", authorization);
                }
            });

        }
        RestAdapter adapter = builder.build();

        // Retrofit generates an implementation of the interface whose annotated methods map to
        // HTTP calls on this adapter.
        return adapter.create(serviceClass);
    }
}
