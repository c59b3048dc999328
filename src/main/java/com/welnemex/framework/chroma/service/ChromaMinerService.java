package com.welnemex.framework.chroma.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalAccessKey;
import com.welnemex.framework.chroma.proto.InternalChromaDeviceMessage;
import com.welnemex.framework.chroma.proto.InternalColorLibraryIndex;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.proto.InternalCountryMessage;
import com.welnemex.framework.chroma.proto.InternalPhotonDeviceMessage;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface of the Chroma web service endpoints. Responses are protobuf messages.
 */
public interface ChromaMinerService {

    /**
     * Gets the index of the color libraries available on the chroma service.
     *
     * @return the index that is used to download colorLibraries.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/color_libraries.protobuf")
    InternalColorLibraryIndex.LibraryIndex downloadColorLibrary(
            @Header("VI-Auth-Token") String securityKey, @Header("VI-Clr-Token") String accessKey);

    /**
     * Gets the index of the color libraries available on the chroma service.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/color_libraries.protobuf")
    void downloadColorLibrary(@Header("VI-Auth-Token") String securityKey,
                              @Header("VI-Clr-Token") String accessKey,
                              Callback<InternalColorLibraryIndex.LibraryIndex> callback);

    /**
     * Downloads the color library index as a summary.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/color_libraries.protobuf")
    InternalColorLibraryIndex.LibraryIndex downloadColorLibrarySummary(
            @Header("VI-Auth-Token") String securityKey, @Header("VI-Clr-Token") String accessKey);

    /**
     * Downloads the color library index as a summary.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/color_libraries.protobuf")
    void downloadColorLibrarySummary(@Header("VI-Auth-Token") String securityKey,
                                     @Header("VI-Clr-Token") String accessKey,
                                     Callback<InternalColorLibraryIndex.LibraryIndex> callback);

    /**
     * Downloads a single ColorLibrary.
     *
     * @param colorLibraryId the identifier of the ColorLibrary on the Chroma service.
     * @return Returns the internal protobuf representation of a ColorLibrary on the Chroma
     *     service.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/color_libraries/{id}.protobuf")
    InternalColorMatch.ColorLibrary downloadColorLibrary(
            @Header("VI-Auth-Token") String securityKey,
            @Header("VI-Clr-Token") String accessKey,
            @Path("id") long colorLibraryId);

    /**
     * Downloads a single ColorLibrary.
     *
     * @see InternalColorMatch.ColorLibrary
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/color_libraries/{id}.protobuf")
    void downloadColorLibrary(@Header("VI-Auth-Token") String securityKey,
                              @Header("VI-Clr-Token") String accessKey, @Path("id") long colorLibraryId,
                              Callback<InternalColorMatch.ColorLibrary> callback);

    /**
     * Verifies a Chroma api access key.
     *
     * @param apiKey the api access key.
     * @return the verified access key.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/api_access_key")
    InternalAccessKey.ApiAccessKey verifyAccessKey(@Query("api_key") String apiKey);

    /**
     * Verifies a Chroma api access key.
     *
     * @param apiKey the api access key.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/api_access_key")
    void verifyAccessKey(@Query("api_key") String apiKey,
                         Callback<InternalAccessKey.ApiAccessKey> callback);
    
    /**
     * Validates the library access key.
     *
     * @param apiKey the library access key.
     * @return the verified library access key.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/api_access_key")
    InternalAccessKey.ColorLibraryAccessKey verifyColorLibraryAccessKey(@Query("library_key") String apiKey);
    
    /**
     * Validates the library access key.
	 * 
	 * @param accessKey the library access key.
	 */
	@Headers("Content-Type: application/x-protobuf")
	@GET("/ext_api/v1/api_access_key")
    void verifyColorLibraryAccessKey(@Query("library_key") String accessKey, 
			Callback<InternalAccessKey.ColorLibraryAccessKey> callback);

	/**
	 * Downloads the Chroma Device with the given serial number. Unlike the library endpoints, it
	 * sends only the VI-Auth-Token header.
	 */
	@Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/chroma_device")
    InternalChromaDeviceMessage.ChromaDevice downloadChromaDevice(
            @Header("VI-Auth-Token") String securityKey, @Query("serial") String serial);

	/**
     * Downloads the Chroma Device with the given serial number.
     *
     * @param serial is the serial number of the device
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/chroma_device")
    void downloadChromaDevice(@Header("VI-Auth-Token") String securityKey,
                              @Query("serial") String serial,
                              Callback<InternalChromaDeviceMessage.ChromaDevice> callback);

    /**
     * Downloads the Photon Device with the given serial number.
     *
     * @param serial is the serial number of the device
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/photon_device")
    InternalPhotonDeviceMessage.PhotonDevice downloadPhotonDevice(
            @Header("VI-Auth-Token") String securityKey, @Query("serial") String serial);

    /**
     * Downloads the Photon Device with the given serial number.
     *
     * @param serial is the serial number of the device
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/photon_device")
    void downloadPhotonDevice(@Header("VI-Auth-Token") String securityKey,
                              @Query("serial") String serial,
                              Callback<InternalPhotonDeviceMessage.PhotonDevice> callback);

    /**
     * Gets the index of countries of the Chroma service.
     *
     * @return returns the index of countries related to the Chroma service.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/countries.protobuf")
    InternalCountryMessage.CountryIndex downloadCountries(
            @Header("VI-Auth-Token") String securityKey, @Header("VI-Clr-Token") String accessKey);

    /**
     * Gets the index of countries of the Chroma service.
     */
    @Headers("Content-Type: application/x-protobuf")
    @GET("/ext_api/v1/countries.protobuf")
    void downloadCountries(@Header("VI-Auth-Token") String securityKey,
                              @Header("VI-Clr-Token") String accessKey,
                              Callback<InternalCountryMessage.CountryIndex> callback);

    /**
	 * Logs request errors on the main thread.
	 */
	public static class CustomErrorHandler implements ErrorHandler {
        private final Context appContext;
        /**
         * The Handler is bound to the main looper, so logging in handleError runs on the main
         * thread whichever thread Retrofit reports the error on.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        
		public CustomErrorHandler(Context context) {
            appContext = context;
		}
		
		@Override
		public Throwable handleError(RetrofitError cause) {
			// Posting returns at once, so the error is handed back before the log line is written.
			mHandler.post(new Runnable() {
                public void run() {
                    toastErrorForExample(cause);
                }
            });
			// The returned throwable is what Retrofit raises to the caller, so synchronous calls
			// throw this RetrofitError unchanged.
			return cause;
		}
		
		private void toastErrorForExample(RetrofitError e) {
			// Errors are only logged, under the "Node.Framework" tag; nothing is shown to the
			// user.
			Log.e("Node.Framework", "Chroma Web Service Error", e);
		}
	}
}
