/*
 * Keeps one shared set of listener registries for node, sensor, chroma, barcode and IO events, and
 * passes each dispatched event to every listener in the matching set. Events travel by one of
 * three routes: most node, connection, status and data-log events are posted to a main-thread
 * Handler, accelerometer, gyroscope, magnetometer and motion-event updates go to a single
 * background executor, and the remaining sensor, crypto, IO and chroma-match events run the loop
 * directly on the caller's thread. Every registry is a CopyOnWriteArraySet, so a listener is held
 * at most once, and a listener added or removed during a dispatch does not disturb the loop
 * already running. Most loops catch exceptions per listener so one failing callback does not skip
 * the rest. Callers reach the one shared object through instance().
 */
package com.welnemex.framework.dispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.ChromaServiceErrorListener;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.node.BarCodeScanner;
import com.welnemex.framework.node.BaseSensor;
import com.welnemex.framework.node.ChromaDevice;
import com.welnemex.framework.node.ClimaSensor;
import com.welnemex.framework.node.IOSensor;
import com.welnemex.framework.node.MotionSensor;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.OxaSensor;
import com.welnemex.framework.node.ThermaSensor;
import com.welnemex.framework.node.ThermocoupleSensor;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.MotionReading;
import com.welnemex.framework.node.reading.SensorReading;
import com.welnemex.framework.node.reading.SpectralColor;
import com.welnemex.framework.node.reading.VTQuatReading;
import com.welnemex.framework.node.reading.VTRGBCReading;
import com.welnemex.framework.node.reading.VTYPRReading;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Singleton that forwards framework events to the registered listeners.
 */
public class DefaultNotifier
{
    /**
     * Created eagerly when the class loads. With the private constructor, this is the only object
     * of the class, and every registry and the Handler belong to it.
     */
    private static final DefaultNotifier INSTANCE = new DefaultNotifier();
    /**
     * Runs the tasks from submit() and the motion dispatches one at a time, in the order they were
     * queued, on a single worker thread kept apart from the main thread. Nothing in this class
     * shuts it down.
     */
    protected final ExecutorService mExecutorService;
    /**
     * Receives dispatchChromaError events. Each listener gets its own copy of the error Bundle.
     */
    protected final Set<ChromaServiceErrorListener> mChromaServiceErrorListeners;
    @NonNull
    protected final Set<BarCodeScanner.BarCodeScannerListener> mBarCodeScannerListeners;
    @NonNull
    protected final Set<NodeDevice.CryptoDataListener> mCryptoListeners;
    @NonNull
    protected final Set<MotionSensor.AccelerometerListener> mAccelListeners;
    @NonNull
    protected final Set<MotionSensor.OrientationListener> mAHRSListeners;
    @NonNull
    protected final Set<NodeDevice.ButtonListener> mButtonListeners;
    /**
     * Entries are typed as the calibration interface, so chroma-reading dispatches check each
     * entry with instanceof ChromaListener and skip calibration-only listeners. The white point
     * dispatch reaches every entry.
     */
    @NonNull
    protected final Set<ColorSensor.ChromaCalibrationResult> mColorListeners; // holds calibration listeners and ChromaListeners alike
    @NonNull
    protected final Set<ClimaSensor.ClimaHumidityListener> mClimaHumidityListeners;
    @NonNull
    protected final Set<ClimaSensor.ClimaLightListener> mClimaLightListeners;
    @NonNull
    protected final Set<ClimaSensor.ClimaPressureListener> mClimaPressureListeners;
    @NonNull
    protected final Set<ClimaSensor.ClimaTemperatureListener> mClimaTempListeners;
    @NonNull
    protected final Set<NodeDevice.ConnectionListener> mConnectionListeners;
    @NonNull
    protected final Set<NodeDevice.DataLoggingListener> mDataLogListeners;
    @NonNull
    protected final Set<MotionSensor.GyroscopeListener> mGyroscopeListeners;
    @NonNull
    protected final Set<MotionSensor.MagnetometerListener> mMagnetometerListeners;
    @NonNull
    protected final Set<OxaSensor.OxaListener> mOxaListeners;
    @NonNull
    protected final Set<ThermaSensor.ThermaListener> mThermaListeners;
    @NonNull
    protected final Set<ThermocoupleSensor.ThermaCoupleListener> mThermaCoupleListeners;
    @NonNull
    protected final Set<NodeDevice.StatusListener> mStatusListeners;
    @NonNull
    protected final Set<IOSensor.IOEventListener> mIOListeners;
    @NonNull
    protected final Set<NodeDevice.SensorDetector> mSensorDetectorListeners;
    @NonNull
    protected final Set<MotionSensor.MotionEventListener> mMotionEventListeners;
    /**
     * Holds plain data finders and ChromaMatchListener objects together. Library and swatch events
     * reach every entry. Match results, match failures and Lab matches reach only the entries that
     * are ChromaMatchListener instances.
     */
    @NonNull
    protected final Set<ChromaDevice.ChromaMatchDataFinder> mChromaMatchListeners;

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread, later and in
     * posting order, never inside the dispatch call itself.
     */
    @NonNull
    private final Handler mHandler;

    /**
     * Private, so instance() is the only way to reach the registries. The constructor builds every
     * set empty before any listener can be added.
     */
    private DefaultNotifier()
    {
        // single threaded executor guarantees transmission in order.
        mExecutorService = Executors.newSingleThreadExecutor();

        // CopyOnWriteArraySet loops over a snapshot taken when the loop starts. A listener that
        // removes itself inside its callback therefore cannot cause a
        // ConcurrentModificationException. Each add or remove copies the backing array, which
        // suits registries that change rarely and are read on every event.
        mAccelListeners = new CopyOnWriteArraySet<>();
        mAHRSListeners = new CopyOnWriteArraySet<>();
        mButtonListeners = new CopyOnWriteArraySet<>();
        mColorListeners = new CopyOnWriteArraySet<>();
        mClimaHumidityListeners = new CopyOnWriteArraySet<>();
        mClimaLightListeners = new CopyOnWriteArraySet<>();
        mClimaPressureListeners = new CopyOnWriteArraySet<>();
        mClimaTempListeners = new CopyOnWriteArraySet<>();
        mConnectionListeners = new CopyOnWriteArraySet<>();
        mDataLogListeners = new CopyOnWriteArraySet<>();
        mGyroscopeListeners = new CopyOnWriteArraySet<>();
        mMagnetometerListeners = new CopyOnWriteArraySet<>();
        mOxaListeners = new CopyOnWriteArraySet<>();
        mThermaListeners = new CopyOnWriteArraySet<>();
        mThermaCoupleListeners = new CopyOnWriteArraySet<>();
        mStatusListeners = new CopyOnWriteArraySet<>();
        mIOListeners = new CopyOnWriteArraySet<>();
        mSensorDetectorListeners = new CopyOnWriteArraySet<>();
        mCryptoListeners = new CopyOnWriteArraySet<>();
        mMotionEventListeners = new CopyOnWriteArraySet<>();
        mChromaServiceErrorListeners = new CopyOnWriteArraySet<>();
        mBarCodeScannerListeners = new CopyOnWriteArraySet<>();

        // getMainLooper() works from any thread, so the singleton can be created on a background
        // thread and still deliver posted events on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mChromaMatchListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Queues r on the background executor behind any motion dispatch already waiting. If the
     * executor refuses the task, the RejectedExecutionException is logged with Log.wtf and not
     * thrown. The Future from submit is discarded, so an exception thrown by r is held in that
     * Future and never reaches the caller.
     */
    public void submit(@NonNull Runnable r){
        try {
            mExecutorService.submit(r);
        } catch (RejectedExecutionException ex){
            Log.wtf("Node.Framework",ex);
        }
    }

    /***
     * posts a runnable to the Main looper Handler.
     * @param r the runnable to be run on the main thread.
     */
    public void post( Runnable r){
        // Handler.post returns false if the main looper is quitting. That result is ignored here,
        // so the caller cannot tell whether r will run.
        mHandler.post(r);
    }

    @NonNull
    public static DefaultNotifier instance(){
        // Every caller gets this same object, so a listener registered from one part of the app
        // receives events dispatched from any other part.
        return INSTANCE;
    }

    @NonNull
    public Handler getHandler(){
        return mHandler;
    }


    /**
     * Adds a StatusListener to NODE<br/>
     * use: This is used for getting broadcasts from the Framework about the Status of the NODE module, that includes Firmware and Battery Updates.
     * @param l StatusListener
     * @return true if successful
     */
    public boolean addStatusListener(@NonNull final NodeDevice.StatusListener l){
        // Set.add returns false when l is already registered, so registering the same listener
        // twice still gives one callback per event.
        return mStatusListeners.add(l);
    }

    /**
     * Removes the StatusListener from NODE
     * @param l StatusListener to be removed
     * @return true if successful
     */
    public boolean removeStatusListener(@NonNull final NodeDevice.StatusListener l){
        // Returns false when l was not registered. Removing takes effect for dispatch loops that
        // start afterwards, not for one already iterating its snapshot.
        return mStatusListeners.remove(l);
    }

    /**
     * Adds a ConnectionListener
     * @param l ConnectionListener to be added
     * @return true if successful
     */
    public boolean addConnectionListener(@NonNull final NodeDevice.ConnectionListener l){
        // Connection listeners receive discovery, connecting, connected, disconnect, failure, init
        // and setup-message events, all on the main thread.
        return mConnectionListeners.add(l);
    }

    /**
     * Removes the ConnectionListener
     * @param l ConnectionListener to be removed
     * @return true if successful
     */
    public boolean removeConnectionListener(@NonNull final NodeDevice.ConnectionListener l){
        return mConnectionListeners.remove(l);
    }

    /**
     * Adds a DataLoggingListener
     * @param l DataLoggingListener to subcribe to
     * @return true if successful
     */
    public boolean addDataLoggingListener(@NonNull final NodeDevice.DataLoggingListener l){
        // Data-logging listeners receive entry count, operation completed, free space, period,
        // allowed-state and status events, all posted to the main thread.
        return mDataLogListeners.add(l);
    }

    /**
     * Removes the DataLoggingListener
     * @param l DataLoggingListener to be removed
     * @return true if successful
     */
    public boolean removeDataLoggingListener(@NonNull final NodeDevice.DataLoggingListener l){
        return mDataLogListeners.remove(l);
    }
    /**
     * Adds a ThermaCoupleListener<br/>
     * use: This is used to listen for broadcasts about the ThermaCouple value being received by NODE.
     * @param l ThermaCoupleListener
     * @return true if successful
     */
    public boolean addThermaCoupleListener(@NonNull final ThermocoupleSensor.ThermaCoupleListener l){
        // Thermocouple readings are sent synchronously on the thread that calls
        // dispatchThermaCoupleReading.
        return mThermaCoupleListeners.add(l);
    }

    /**
     * Removes the ThermoCoupleListener<br/>
     * @param l ThermaCoupleListener
     * @return true if successful
     */
    public boolean removeThermaCoupleListener(@NonNull final ThermocoupleSensor.ThermaCoupleListener l){
        return mThermaCoupleListeners.remove(l);
    }

    /**
     * Shares mColorListeners with addChromaListener. A ChromaListener is also a
     * ChromaCalibrationResult, so adding the same object through both methods still leaves a
     * single entry.
     */
    public boolean addChromaCalibrationListener(@NonNull ColorSensor.ChromaCalibrationResult listener){
        return this.mColorListeners.add(listener);
    }
    public boolean removeChromaCalibrationListener(@NonNull ColorSensor.ChromaCalibrationResult listener){
        return this.mColorListeners.remove(listener);
    }
    /**
     * A ChromaListener added here also receives the white point calibration callback, because that
     * dispatch reaches every entry in the set.
     */
    public boolean addChromaListener(@NonNull ColorSensor.ChromaListener listener){
        return this.mColorListeners.add(listener);
    }
    public boolean removeChromaListener(@NonNull ColorSensor.ChromaListener listener){
        return this.mColorListeners.remove(listener);
    }

    /**
     * Does the same thing as removeListener(ButtonListener): both remove from mButtonListeners.
     */
    public boolean removeButtonListener(@NonNull NodeDevice.ButtonListener listener){return mButtonListeners.remove(listener);}
    public boolean removeCryptoListener(@NonNull NodeDevice.CryptoDataListener listener){return mCryptoListeners.remove(listener);}

    /**
     * Crypto events are sent synchronously on the dispatching thread, not posted.
     */
    public boolean addCryptoListener(@NonNull NodeDevice.CryptoDataListener listener){return mCryptoListeners.add(listener);}

    /**
     * Adds a Accelerometer Listener
     * @param listener AccelerometerListener to be added
     * @return true if successful
     */
    public boolean addAccelerometerListener(@NonNull MotionSensor.AccelerometerListener listener){return mAccelListeners.add(listener);}
    public boolean removeAccelerometerListener(@NonNull MotionSensor.AccelerometerListener listener){return mAccelListeners.remove(listener);}
    public boolean removeAHRSListener(@NonNull MotionSensor.OrientationListener listener){return mAHRSListeners.remove(listener);}
    /**
     * The same set serves the quaternion dispatch and the YPR dispatch, so an orientation listener
     * receives both kinds of reading.
     */
    public boolean addAHRSListener(@NonNull MotionSensor.OrientationListener listener){return mAHRSListeners.add(listener);}
    public boolean addButtonListener(@NonNull NodeDevice.ButtonListener listener){return mButtonListeners.add(listener);}
    /**
     * Removes from the button set under a generic name. It matches removeButtonListener only
     * through overload resolution on the ButtonListener parameter type.
     */
    public boolean removeListener(@NonNull NodeDevice.ButtonListener listener){return mButtonListeners.remove(listener);}
    public boolean addClimaHumidityListener(@NonNull ClimaSensor.ClimaHumidityListener listener){return mClimaHumidityListeners.add(listener);}
    public boolean removeClimaHumidityListener(@NonNull ClimaSensor.ClimaHumidityListener listener){return mClimaHumidityListeners.remove(listener);}
    /**
     * Unlike its neighbours, this method accepts null: the && short-circuits to false and leaves
     * the set untouched.
     */
    public boolean addClimaLightListener(@Nullable ClimaSensor.ClimaLightListener listener){return listener != null && mClimaLightListeners.add(listener);}
    public boolean removeClimaLightListener(@NonNull ClimaSensor.ClimaLightListener listener){return mClimaLightListeners.remove(listener);}
    public boolean addClimaPressureListener(@NonNull ClimaSensor.ClimaPressureListener listener){return mClimaPressureListeners.add(listener);}
    public boolean removeClimaPressureListener(@NonNull ClimaSensor.ClimaPressureListener listener){return mClimaPressureListeners.remove(listener);}
    public boolean addClimaTemperatureListener(@NonNull ClimaSensor.ClimaTemperatureListener listener){return mClimaTempListeners.add(listener);}
    public boolean removeClimaTemperatureListener(@NonNull ClimaSensor.ClimaTemperatureListener listener){return mClimaTempListeners.remove(listener);}
    /**
     * Gyroscope events reach this listener on the executor thread.
     */
    public boolean addGyroscopeListener(@NonNull MotionSensor.GyroscopeListener listener){ return mGyroscopeListeners.add(listener); }
    public boolean removeGyroscopeListener(@NonNull MotionSensor.GyroscopeListener listener){return mGyroscopeListeners.remove(listener);}
    public boolean addMagnetometerListener(@NonNull MotionSensor.MagnetometerListener listener){return mMagnetometerListeners.add(listener);}
    public boolean removeMagnetometerListener(@NonNull MotionSensor.MagnetometerListener listener){return mMagnetometerListeners.remove(listener);}
    /**
     * The same Oxa listener receives both baseline updates and regular readings, each sent
     * synchronously.
     */
    public boolean addOxaListener(@NonNull OxaSensor.OxaListener listener){return mOxaListeners.add(listener);}

    public boolean removeOxaListener(@NonNull OxaSensor.OxaListener listener){return mOxaListeners.remove(listener);}
    public boolean removeThermaListener(@NonNull ThermaSensor.ThermaListener l){return mThermaListeners.remove(l);}
    public boolean addThermaListener(@NonNull ThermaSensor.ThermaListener l){return mThermaListeners.add(l);}

    /**
     * Runs on the caller's thread. Entries that are only data finders are skipped. Callbacks are
     * not wrapped in try/catch here, so an exception from one listener ends the loop and
     * propagates to the caller.
     */
    public void dispatchChromaMatchResults(@NonNull final ChromaModuleInfo info, @NonNull final VTRGBCReading reading, @NonNull List<ChromaMatchColor> matches) {

        for (ChromaDevice.ChromaMatchDataFinder l: this.mChromaMatchListeners) {
            if(l instanceof ChromaDevice.ChromaMatchListener){
                ((ChromaDevice.ChromaMatchListener)l).onChromaMatchResults(info,reading,matches);
            }
        }

    }

    public void dispatchFirmwareVersionUpdate(final NodeDevice nodeDevice){
        // Posted, so status listeners learn that a firmware update is required on the main thread,
        // after this method has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onFirmwareUpdateRequired(nodeDevice);
                    } catch(Exception e){
                        Log.e("Node.Framework","Application threw error during callback",e);
                    }
                }
            }
        });
    }

    /**
     * Dispatches onPairingFailure event to all ConnectionListeners.<br/>
     * @param node NODE in question
     */
    public void dispatchPairingFailure(final NodeDevice node) {
        // The loop has no per-listener try/catch, so a listener that throws stops the remaining
        // listeners and the exception leaves the posted runnable on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l : mConnectionListeners) {
                    l.onPairingFailure(node);
                }
            }
        });
    }

    /**
     * dispatchChromaDidCompleteWithWhitePointCal is called to notify the ColorListeners that the WhitePoint has been calibrated.
     * @param isSuccessful
     */
    public void dispatchChromaDidCompleteWithWhitePointCal(final ColorSensor colorSensor, final boolean isSuccessful) {
        // Both captured values are final so the anonymous Runnable can use them once it runs later
        // on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the reading, temperature and spectrum dispatches, there is no instanceof
                // filter here, so every calibration listener and every ChromaListener is told.
                for (ColorSensor.ChromaCalibrationResult listener : mColorListeners) {
                    try {
                        listener.onWhitePointCalComplete(colorSensor,isSuccessful);
                    } catch (Exception e){ Log.e("Node.Framework","Exception in Application Code during Chroma's white point calibration callback",e);}
                }
            }
        });
    }

    /**
     * Dispatches that the Crypto Data was transmitted to the Crypto Data listeners.
     * @param nodeDevice
     * @param data
     */
    public void dispatchCryptoDidTransmit(final NodeDevice nodeDevice,final ByteBuffer data){
        // Runs on the caller's thread. Each listener receives the same ByteBuffer object, so a
        // listener that moves its position or limit changes what later listeners read.
        for (NodeDevice.CryptoDataListener l : mCryptoListeners){
            try {
                l.nodeDeviceDidTransmitCryptoData(nodeDevice,data);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The modes and remaining counts are passed to each listener unchanged. The loop runs
     * synchronously on the caller's thread.
     */
    public void dispatchCryptoDataReceived(final NodeDevice nodeDevice,final int modes, final int remaining){
        for (NodeDevice.CryptoDataListener l : mCryptoListeners){
            try {
                l.nodeDeviceDidUpdateCryptoData(nodeDevice,modes,remaining);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the caller's thread and reaches every data finder, including match listeners. All
     * listeners share the same list and Bundle objects.
     */
    public void dispatchColorLibrary(List<InternalColorMatch.ColorLibrary> internal_libraries,Bundle b) {
        for (ChromaDevice.ChromaMatchDataFinder l : mChromaMatchListeners){
            try {
                l.onColorLibraryResults(internal_libraries, b);
            } catch (Exception ex){
                Log.e("Node.Framework","Application threw error",ex);
            }
        }
    }

    public void dispatchDidChromaReadingReceived(@NonNull final ChromaModuleInfo device, @NonNull final VTRGBCReading reading) {
        // Posted to the main thread. Only entries that are ChromaListener instances receive the
        // reading.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ColorSensor.ChromaCalibrationResult listener : mColorListeners) {
                    try {
                        if (listener instanceof ColorSensor.ChromaListener) {
                            ((ColorSensor.ChromaListener)listener).onChromaReadingReceived(device,reading);
                        }
                    } catch (Exception e){
                        Log.e("Node.Framework","Exception in Application Code during chroma reading received callback.",e);
                    }
                }
            }
        });
    }

    /**
     * occurs when the MotionSensor has a AHRS Vector Quaternion to dispatch.
     * @param device
     * @param reading
     */
    public void dispatchORIDidUpdate(MotionSensor device, VTQuatReading reading) {
        // Runs on the calling thread, unlike the other motion readings, which go through the
        // executor.
        for (MotionSensor.OrientationListener listener : mAHRSListeners) {
            try {
                listener.onAHRSReading(device,reading);
            } catch (Exception e){
                Log.e("Node.Framework","Application threw Error in listener",e);
            }
        }
    }

    /**
     * occurs when a YPRReading is dispatched from the MotionSensor.<br/>
     * @param device MotionSensor
     * @param reading YPR data in VTYPRReading
     */
    public void dispatchYPRreading(MotionSensor device, VTYPRReading reading){
        // Shares mAHRSListeners with dispatchORIDidUpdate but calls onYPRReading, so orientation
        // listeners get both forms on the dispatching thread.
        for (MotionSensor.OrientationListener listener : mAHRSListeners){
            try {
                listener.onYPRReading(device,reading);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous. Each light listener is called in turn with the same reading object.
     */
    public void dispatchClimaLightReading(ClimaSensor sensor, SensorReading<Float> reading) {
        for (ClimaSensor.ClimaLightListener listener : mClimaLightListeners){
            try {
                listener.onClimaLightUpdate(sensor, reading);
            } catch (Exception e){e.printStackTrace();}
        }

    }

    public void dispatchButtonDidPressed(final NodeDevice nodeDevice,final boolean b) {
        // The pressed state is captured as b and picked at run time: for example, b == true calls
        // onPushed for every listener, and b == false calls onReleased.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ButtonListener listener : mButtonListeners){
                    try {
                        if (b) {
                            listener.onPushed(nodeDevice);
                        } else {
                            listener.onReleased(nodeDevice);
                        }
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    /**
     * Synchronous, like the other Clima dispatches. A throwing listener's stack trace is printed
     * and the loop goes on.
     */
    public void dispatchClimaHumidityReading(ClimaSensor sensor, SensorReading<Float> humidity) {
        for (ClimaSensor.ClimaHumidityListener listener : mClimaHumidityListeners){
            try {
                listener.onClimaHumidityUpdate(sensor,humidity);
            } catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Pressure readings are typed SensorReading<Integer>, while the other Clima readings use
     * Float.
     */
    public void dispatchClimaPressureReading(ClimaSensor sensor, SensorReading<Integer> reading) {
        for (ClimaSensor.ClimaPressureListener listener : mClimaPressureListeners){
            try {
                listener.onClimaPressureUpdate(sensor,reading);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous, on the thread that calls the dispatch.
     */
    public void dispatchThermaReading(ThermaSensor sensor, SensorReading<Float> reading) {
        for (ThermaSensor.ThermaListener listener : mThermaListeners){
            try {
                listener.onTemperatureReading(sensor,reading);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Clima temperature has its own set, kept apart from the Therma listeners in mThermaListeners.
     */
    public void dispatchClimaTemperatureReading(ClimaSensor sensor, SensorReading<Float> temperature) {
        for (ClimaSensor.ClimaTemperatureListener listener : mClimaTempListeners){
            try {
                listener.onClimaTemperatureUpdate(sensor,temperature);
            } catch (Exception e){e.printStackTrace();}
        }
    }

    public void dispatchAccelReading( final MotionSensor device, final MotionReading reading) {
        // Skips queuing a task when nobody listens. The task loops over whatever the set holds
        // when it runs, so a listener added after this check but before the task starts is still
        // called.
        if (this.mAccelListeners.size() > 0){
            // Tasks run in order on the single executor thread, so readings queued one after
            // another arrive in that order, without using the main thread.
            this.mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (MotionSensor.AccelerometerListener listener : mAccelListeners){
                        try {
                            listener.onAccelerometerUpdate(device,reading);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void dispatchMagnetometerReading(final MotionSensor device, final MotionReading reading) {
        // Same pattern as the accelerometer: no task when the set is empty, otherwise an ordered
        // executor task with per-listener catches.
        if (this.mMagnetometerListeners.size() > 0){
            this.mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (MotionSensor.MagnetometerListener listener : mMagnetometerListeners){
                        try {
                            listener.onMagnetometerUpdate(device,reading);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void dispatchGyroscopeReading( final MotionSensor device, final MotionReading reading) {
        // Same pattern again, so gyroscope, accelerometer and magnetometer tasks interleave in one
        // queue in the order they were dispatched.
        if (this.mGyroscopeListeners.size() > 0){
            this.mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (MotionSensor.GyroscopeListener listener : mGyroscopeListeners){
                        try {
                            listener.onGyroscopeUpdate(device,reading);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Synchronous. Each thermocouple listener gets the same reading object.
     */
    public void dispatchThermaCoupleReading(ThermocoupleSensor sensor, SensorReading<Float> reading) {
        for (ThermocoupleSensor.ThermaCoupleListener l : mThermaCoupleListeners){
            try {
                l.onThermoCoupleReading(sensor, reading);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void dispatchDataLogEntryCount(final NodeDevice device,final int count) {
        // Posted to the main thread. The count is captured as a final value and passed unchanged
        // to each listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.DataLoggingListener l : mDataLogListeners){
                    try {
                        l.onTotalEntryCountTransmitted(device,count);
                    } catch (Exception e){
                        Log.e("Node.Framework","Exception in Application Code",e);
                    }
                }
            }
        });
    }

    public void dispatchDataLogCompleted(final NodeDevice device, final NodeDevice.Operation op) {
        // The operation value is captured so that every listener sees the same op once the
        // runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.DataLoggingListener l : mDataLogListeners){
                    try {
                        l.onOperationCompleted(device,op);
                    } catch (Exception e){
                        Log.e("Node.Framework","Exception in Application Code",e);
                    }
                }
            }
        });
    }

    public void dispatchDataLogDidTransmitFreeSpace(final NodeDevice device,int bytes) {
        // The runnable captures only the device, and listeners receive
        // onFreeSpaceTransmitted(device) without the byte count.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.DataLoggingListener l : mDataLogListeners){
                    try {
                        l.onFreeSpaceTransmitted(device);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
    Logger dispatches
     */

    public void dispatchDataLogPeriod(final NodeDevice device, final int period){
        // Posted to the main thread. Listeners are called with the device alone.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.DataLoggingListener l : mDataLogListeners) {
                    try {
                        l.onPeriodUpdated(device);
                    } catch (Exception e) {
                        Log.e("Node.Framework", "Exception in Application Code", e);
                    }
                }
            }
        });
    }

    public void dispatchDataLogAllowedStatus(final NodeDevice device) {
        // Posted to the main thread and isolated per listener. Exceptions are logged under the
        // framework tag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.DataLoggingListener l : mDataLogListeners) {
                    try {
                        l.onAllowedStateUpdated(device);
                    } catch (Exception e) {
                        Log.e("Node.Framework", "Exception in Application Code", e);
                    }
                }
            }
        });
    }

    public void dispatchDataLogStatus(final NodeDevice device) {
        // Same shape as the other data-log status events: posted, with the device as the only
        // argument.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.DataLoggingListener l : mDataLogListeners) {
                    try {
                        l.onStatusUpdated(device);
                    } catch (Exception e) {
                        Log.e("Node.Framework", "Exception in Application Code", e);
                    }
                }
            }
        });
    }

    /**
     * Synchronous on the caller's thread, using the same Oxa set as dispatchOxaReadingDidUpdate.
     */
    public void dispatchOxaBaseline(OxaSensor sensor, SensorReading<Float> baseline_reading) {
        for (OxaSensor.OxaListener l : mOxaListeners){
            try {
                l.onOxaBaselineUpdate(sensor, baseline_reading);
            } catch (Exception e){e.printStackTrace();}
        }
    }

    public void dispatchOnDisconnect(final NodeDevice device) {
        // Posted to the main thread. No connection-state check is made before notifying.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l : mConnectionListeners){
                    try {
                        l.onDisconnect(device);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    /**
     * Dispatches event when communication is successfully initialized over NODE.<br/>
     * onInitCompleted denotes a successful discovery of modules and communication between the framework and NODE.
     * @param node NODE in question
     */
    public void dispatchOnInitCommunicationCompleted(@NonNull final NodeDevice node) {

        // Checked on the calling thread before posting. If the node is no longer connected,
        // nothing is posted, so listeners never see init-completed for a dropped link. The state
        // can still change between this check and the posted run.
        if(!node.isConnected()){
            Log.d("Node.Framework","Ignoring OnInitCompleted (NODE is not connected)");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l : mConnectionListeners){
                    try {
                        l.onCommunicationInitCompleted(node);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    /**
     * Dispatches event denoting a NODE device has been discovered.
     * @param node NODE in question
     */
    public void dispatchOnDiscovery(final NodeDevice node) {
        // Posted, so discovery callbacks run on the main thread in the order nodes were reported.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l : mConnectionListeners){
                    try {
                        l.onNodeDiscovered(node);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    public void dispatchOnConnectFailed(@NonNull NodeDevice node,Exception e) {

        // A failure reported while the node still reads as connected is dropped as a false
        // negative, so listeners are only told when isConnected() is false at call time.
        if(node.isConnected()){
            Log.d("Node.Framework", "Ignoring Connection Failed ( False Negative )");
            return;
        }

        // The exception e is not declared final, but it is never reassigned, so the anonymous
        // Runnable can capture it as an effectively final variable.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l : mConnectionListeners){
                    try {
                        l.onConnectionFailed(node,e);
                    } catch (Exception ex){
                        Log.e("NodeFramework","Exception during dispatching onConnectionFailed event.",ex);
                    }
                }
            }
        });
    }

    /**
     * Dispatches onConnect notifications to ConnectionListeners.
     * @param node NODE in question
     */
    public void dispatchOnConnected(final NodeDevice node) {
        // Each listener's failure is logged under a separate upper-case tag, and the loop goes on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener listener : mConnectionListeners){
                    try {
                        listener.onConnected(node);
                    } catch (Exception e){ Log.e("NODE.FRAMEWORK","Exception during OnConnect Dispatch",e);}
                }
            }
        });
    }

    /**
     * Dispatches Temperature Reading Callback
     * @param colorSensor ColorSensor in question
     * @param temperature temperature float value
     */
    public void dispatchDidChromaTempReceived(@NonNull final ColorSensor colorSensor, final float temperature) {

        // Posted to the main thread. Only ChromaListener entries get the temperature, and their
        // exceptions are logged at debug level, not error level.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(ColorSensor.ChromaCalibrationResult listener: mColorListeners) {
                    try {
                        if(listener instanceof ColorSensor.ChromaListener) {
                            ((ColorSensor.ChromaListener)listener).onChromaTemperatureReading(colorSensor, temperature);
                        }
                    } catch (Exception e){
                        Log.d("Node.Framework","Exception during Chroma Temperature Callback",e);
                    }
                }
            }
        });
    }


    public void dispatchOnConnecting(final NodeDevice node) {
        // Posted, so onConnecting reaches listeners on the main thread before any later connected
        // or failed event posted from the same thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l : mConnectionListeners) {
                    try {
                        l.onConnecting(node);
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
        });
    }

    /**
     * Dispatches update event letting StatusListeners know the Module Status has been updated.
     * @param node NODE in question
     */
    @Deprecated
    public void dispatchModulesUpdate(final NodeDevice node) {
        // Marked deprecated, but it still posts onModulesUpdate to every status listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onModulesUpdate(node);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    /**
     * Dispatches update event letting StatusListener know the SubModule Status has been updated.
     * @param node NODE in question
     */
    @Deprecated
    public void dispatchSubModuleUpdate(final NodeDevice node) {
        // Marked deprecated, but it still posts onSubModulesUpdate to every status listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onSubModulesUpdate(node);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    /**
     * dispatchBatteryUpdate dispatches to the NODE status listeners that the battery has been updated.
     * @param node Node in question.
     */
    public void dispatchBatteryUpdate(final NodeDevice node) {
        // Posted to the main thread. The battery value itself is not passed, only the node.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onBatteryLevelUpdate(node);
                    } catch (Exception e){
                        Log.e("Node.Framework","Exception in Application Code during Battery Update Callback",e);
                    }
                }
            }
        });
    }

    /**
     * Dispatches event to all StatusListeners that serials have been updated for corresponding module. (deprecated)
     * @param node NODE in question
     * @param serialType The Serial Type that was updated.
     */
    @Deprecated
    public void dispatchSerial(final NodeDevice node, final NodeEnums.ModuleLocation serialType) {
        // The serial type is captured along with the node and passed to every status listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onSerialsReceived(node,serialType);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }


    /**
     * Dispatches quiet mode updates to the StatusListeners.
     * @param node NODE in question
     */
    public void dispatchQuietMode(final NodeDevice node) {
        // Posted to the main thread. Listeners are given only the node.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onQuietModeUpdated(node);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });

    }

    public void dispatchFirmwareVersion(final NodeDevice nodeDevice) {
        // Differs from dispatchFirmwareVersionUpdate: this one calls onFirmwareVersionReceived,
        // not onFirmwareUpdateRequired.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(NodeDevice.StatusListener l : mStatusListeners){
                    try{
                        l.onFirmwareVersionReceived(nodeDevice);
                    } catch(Exception e){
                        Log.e("Node.Framework","Exception in Application Code during Firmware Callback",e);
                    }
                }
            }
        });
    }

    public void dispatchBarcodeBtnStatus(final BarCodeScanner scanner) {
        // Posted to the main thread for every barcode scanner listener. The error log text reuses
        // the firmware callback wording.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(BarCodeScanner.BarCodeScannerListener l : mBarCodeScannerListeners){
                    try{
                        l.onBarcodeButtonSettingUpdated(scanner);
                    } catch(Exception e){
                        Log.e("Node.Framework","Exception in Application Code during Firmware Callback",e);
                    }
                }
            }
        });
    }

    public void dispatchOnNodeSetupUpdate(final String s) {
        // Sends the setup message string to connection listeners on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.ConnectionListener l: mConnectionListeners) {
                    try {
                        l.onInitializationUpdate(s);
                    } catch (Exception e){ Log.e("Node.Framework","Error in Application Code",e);}
                }
            }
        });
    }

    public void dispatchModuleVersions(final NodeDevice node) {
        // Posted to the main thread and isolated per listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners){
                    try {
                        l.onModuleVersionsUpdated(node);
                    } catch (Exception e){e.printStackTrace();}
                }
            }
        });
    }

    /**
     * A null listener is ignored, and the add result is discarded, so the caller cannot tell a new
     * registration from a duplicate.
     */
    public void addMotionEventCodeListener(@Nullable final MotionSensor.MotionEventListener listener){
        if(listener != null){
            this.mMotionEventListeners.add(listener);
        }
    }

    public void removeMotionEventCodeListener(@Nullable final MotionSensor.MotionEventListener listener){
        if(listener != null){
            this.mMotionEventListeners.remove(listener);
        }
    }

    /**
     * Motion events use the same executor as the motion readings, so they stay in order with them.
     */
    public void dispatchMotionEventUpdate(final MotionSensor motionSensor,final MotionSensor.EventCode eventCode) {
        if (this.mMotionEventListeners.size() > 0){
            this.mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (MotionSensor.MotionEventListener l : mMotionEventListeners){
                        // Not wrapped in try/catch, so an exception from one listener ends this
                        // task's loop and skips the listeners after it. Later tasks in the
                        // executor queue still run.
                        l.onMotionEventUpdate(motionSensor,eventCode);
                    }
                }
            });
        }
    }

    public void dispatchModelReceived(final NodeDevice node) {
        // Posted to the main thread and isolated per listener.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.StatusListener l : mStatusListeners) {
                    try {
                        l.onModelReceived(node);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Synchronous. Each listener gets a fresh Bundle copied from errorDataBundle, so changes made
     * by one listener do not reach the next. The log call does not record the caught exception.
     */
    public void dispatchChromaError(int resultCode, Bundle errorDataBundle) {
        for(ChromaServiceErrorListener l: mChromaServiceErrorListeners){
            try {
                l.onError(resultCode, new Bundle(errorDataBundle));
            } catch (Exception e){
                Log.e("Node.Framework","Error in Application Code");
            }
        }
    }

    /**
     * The result of add is dropped, so unlike most add methods this returns nothing.
     */
    public void addChromaErrorListener(@NonNull ChromaServiceErrorListener listener){
        this.mChromaServiceErrorListeners.add(listener);
    }
    public void removeChromaErrorListener(@NonNull ChromaServiceErrorListener listener){
        this.mChromaServiceErrorListeners.remove(listener);
    }

    public void dispatchColorSensorReady(final ColorSensor chroma, final NodeDevice node) {

        // Posted to the main thread. Note the argument order: node first, then the color sensor.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(NodeDevice.ConnectionListener l: mConnectionListeners){
                    try {
                        l.onColorSensorReady(node,chroma);
                    } catch (Exception ex){
                        Log.e("Node.Framework","Application threw exception",ex);
                    }
                }
            }
        });
    }

    public boolean addChromaMatchDataFinder(@NonNull ChromaDevice.ChromaMatchDataFinder l){
        return l != null && mChromaMatchListeners.add(l);
    }

    public boolean removeChromaMatchDataFinder(@NonNull ChromaDevice.ChromaMatchDataFinder l){
        return l != null && this.mChromaMatchListeners.remove(l);
    }

    /**
     * A ChromaMatchListener is also a ChromaMatchDataFinder and goes into the same set, so it also
     * receives library and swatch results.
     */
    public boolean addChromaMatchListener(@Nullable ChromaDevice.ChromaMatchListener l){
        return l != null && mChromaMatchListeners.add(l);
    }

    public boolean removeChromaMatchListener(@Nullable ChromaDevice.ChromaMatchListener l){
        return l != null && this.mChromaMatchListeners.remove(l);
    }

    public void dispatchBarCodeScanned(final BarCodeScanner barCoder,final SensorReading<String> barCode) {
        // Posted to the main thread. All scanner listeners get the same reading object.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BarCodeScanner.BarCodeScannerListener l: mBarCodeScannerListeners) {
                    try {
                        l.onBarCodeTransmitted(barCoder,barCode);
                    } catch (Exception e){ e.printStackTrace();}
                }
            }
        });
    }

    /**
     * Synchronous, and only ChromaMatchListener entries are told. There is no try/catch, so a
     * throwing listener stops the loop and the exception reaches the caller.
     */
    public void dispatchChromaMatchFailure(ChromaModuleInfo info) {
        for (ChromaDevice.ChromaMatchDataFinder l: mChromaMatchListeners){
            if(l instanceof ChromaDevice.ChromaMatchListener)
                ((ChromaDevice.ChromaMatchListener)l).onIncompatibleColorSet(info);
        }
    }

    /**
     * Unlike the IO and Chroma match methods, there is no null check here.
     */
    public boolean addBarCodeScannerListener(BarCodeScanner.BarCodeScannerListener listener) {
        return mBarCodeScannerListeners.add(listener);
    }
    public boolean removeBarCodeScannerListener(BarCodeScanner.BarCodeScannerListener listener) {
        return mBarCodeScannerListeners.remove(listener);
    }

    /**
     * Synchronous. Each Oxa listener receives the same reading object.
     */
    public void dispatchOxaReadingDidUpdate(OxaSensor device, SensorReading<Float> reading) {
        for (OxaSensor.OxaListener l : mOxaListeners){
            try {
                l.onOxaUpdate(device,reading);
            } catch (Exception e){e.printStackTrace();}
        }
    }

    public boolean addSensorDetectorListener(NodeDevice.SensorDetector l) {
        return mSensorDetectorListeners.add(l);
    }

    public boolean removeSensorDetectorListener(NodeDevice.SensorDetector l){
        return mSensorDetectorListeners.remove(l);
    }

    public void dispatchSensorConnected(final NodeDevice node,final BaseSensor moduleSensor) {
        // Posted to the main thread, so sensor-connected events arrive in the order the framework
        // reported them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.SensorDetector detector : mSensorDetectorListeners) {
                    try {
                        detector.onSensorConnected(node,moduleSensor);
                    } catch (Exception e){
                        Log.e("Node.Framework","Exception in Application Code",e);
                    }
                }
            }
        });
    }

    public void dispatchSensorRemoved(final NodeDevice node,final BaseSensor moduleSensor) {
        // Mirrors dispatchSensorConnected but calls onSensorDisconnected with the same node and
        // sensor.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NodeDevice.SensorDetector detector : mSensorDetectorListeners) {
                    try {
                        detector.onSensorDisconnected(node,moduleSensor);
                    } catch (Exception e){
                        Log.e("Node.Framework","Exception in Application Code",e);
                    }
                }
            }
        });
    }

    public void dispatchNodeInitFailed(final NodeDevice device) {
        // The loop has no try/catch, so a listener that throws stops the others from hearing about
        // the failed init.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(NodeDevice.ConnectionListener l : mConnectionListeners){
                    l.nodeDeviceFailedToInit(device);
                }
            }
        });
    }

    /**
     * Synchronous. The irq byte is passed to each IO listener as given.
     */
    public void dispatchIRQTransmitted(IOSensor sensor,byte irq) {
        for (IOSensor.IOEventListener l : mIOListeners){
            try {
                l.transmittedIrq(sensor,irq);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Both byte and float arguments are forwarded unchanged to each listener on the calling
     * thread.
     */
    public void dispatchA2DTransmitted(IOSensor sensor,byte a0_or_a1,float value) {
        for (IOSensor.IOEventListener l : mIOListeners){
            try {
                l.transmittedA2DState(sensor,a0_or_a1,value);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Every listener receives the same array object, so changes one listener makes to data are
     * seen by the listeners after it.
     */
    public void dispatchByteThresholdReceived(IOSensor sensor,byte[] data) {
        for (IOSensor.IOEventListener l : mIOListeners){
            try {
                l.transmittedUartBuffer(sensor,data);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronous. The d7_to_d0 byte is forwarded as is.
     */
    public void dispatchPinStatus(IOSensor sensor,byte d7_to_d0) {
        for (IOSensor.IOEventListener l : mIOListeners){
            try {
                l.transmittedPinStatus(sensor,d7_to_d0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for null without touching the set. Otherwise it returns false only when the
     * listener is already registered.
     */
    public boolean addIOListener(@Nullable IOSensor.IOEventListener l) {
        return l != null && this.mIOListeners.add(l);
    }

    public boolean removeIOListener(@Nullable IOSensor.IOEventListener l) {
        return l != null && this.mIOListeners.remove(l);
    }

    /**
     * Posted to the main thread. Only ChromaMatchListener entries get the Lab result, and they all
     * share the same matches list.
     */
    public void dispatchLabMatchComplete(@NonNull final ColorConverter.Lab lab, @NonNull final ArrayList<ChromaMatchColor> matches) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(ChromaDevice.ChromaMatchDataFinder l : mChromaMatchListeners){
                    try {
                        if (l instanceof ChromaDevice.ChromaMatchListener)
                            ((ChromaDevice.ChromaMatchListener)l).onLabMatch(lab, matches);
                    } catch (Exception e){
                        Log.e("Node.Framework","Application threw error",e);
                    }
                }
            }
        });
    }

    /**
     * Synchronous, and every data finder receives it, including entries that are
     * ChromaMatchListener instances.
     */
    public void dispatchSwatchFound( InternalColorMatch.ColorLibrary library, InternalColorMatch.ColorLibrary.LibrarySwatch swatch, Bundle resultBundle) {

        for(ChromaDevice.ChromaMatchDataFinder listener : mChromaMatchListeners){
            try {
                listener.onLibrarySwatchResult(library, swatch, resultBundle);
            } catch (Exception ex){
                Log.e("Node.Framework","Application threw error during library swatch dispatch",ex);
            }
        }
    }

    /**
     * Synchronous, unlike the reading and temperature dispatches, which are posted. Only
     * ChromaListener entries receive the spectrum.
     */
    public void dispatchPhotonScanComplete(ColorSensor sensor, SpectralColor scan) {

        for(ColorSensor.ChromaCalibrationResult l : mColorListeners){
            try {
                if(l instanceof ColorSensor.ChromaListener){
                    ((ColorSensor.ChromaListener)l).onSpectrumReceived(sensor,scan);
                }
            } catch (Exception ex){
                Log.e("Node.Framework","Application threw error",ex);
            }
        }
    }
}
