/*
 * Turns replies from the chroma service into notifier callbacks, running on whatever thread's
 * looper this Handler is bound to. handleMessage switches on msg.what and hands the message to one
 * private method per reply type. Each method pulls Parcelables, protobuf bytes or strings out of
 * the message Bundle and forwards them to the DefaultNotifier singleton. Initialization replies
 * also look up the NodeDevice by its serial through the node manager; a successful chroma
 * initialization installs a new ChromaDevice on that node before listeners are told the sensor is
 * ready.
 */
package com.welnemex.framework.chroma.service;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary;
import com.welnemex.framework.chroma.proto.InternalColorMatch.ColorLibrary.LibrarySwatch;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;
import com.welnemex.framework.chroma.service.datamodel.ChromaModuleInfo;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.ChromaDevice;
import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.PhotonSensor;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.VTRGBCReading;

import java.util.ArrayList;
import java.util.List;

public class InternalChromaResponseHandler extends Handler {
    /**
     * Values compared against msg.what. They share one switch with the ACTION_LIBRARY_LOOKUP and
     * ACTION_PHOTON_INITIALIZE codes from ChromaServiceHandler.RequestCodes, so a value equal to
     * one of those would not compile.
     */
    static final  int ACTION_ERROR                  = 7;
    static final  int BULK_CHROMA_SCANS             = 8;
    static final  int CHROMA_INITIALIZED_RESPONSE   = 1;
    static final  int CHROMA_INITIALIZING_RESPONSE  = 2;
    static final  int CHROMA_MATCH_SCAN_COMPLETE    = 3;
    static final  int DISPATCH_CHROMA_SCAN          = 0;
    static final  int LAB_MATCH_COMPLETE            = 6;
    public static final  int SWATCH_LOOKUP = 10;

    private void handlePhotonInitialized(Message msg){
        // The serial stored under EXTRA_NODE_SERIAL selects the node, and the cast requires that
        // the node's PHOTON module is a PhotonSensor.
        String nodeSerial = msg.getData().getString(ChromaServiceHandler.RequestCodes.EXTRA_NODE_SERIAL);
        NodeDevice device = NodeDevice.getManager().findFromAddress(nodeSerial);
        PhotonSensor s = (PhotonSensor)device.findSensor(NodeEnums.ModuleType.PHOTON);
        DefaultNotifier.instance().dispatchColorSensorReady(s, device);
    }

    private void handleSwatchLookup(Message msg){
        try{
            // Both protobuf payloads are stored under their class names as byte arrays; the Bundle
            // under EXTRA_BUNDLE is passed on to listeners untouched.
            byte[] b = msg.getData().getByteArray(LibrarySwatch.class.getName());
            LibrarySwatch swatch = LibrarySwatch.parseFrom(b);
            b = msg.getData().getByteArray(ColorLibrary.class.getName());
            ColorLibrary lib = ColorLibrary.parseFrom(b);
            DefaultNotifier.instance().dispatchSwatchFound(lib, swatch, msg.getData().getBundle(ChromaServiceHandler.RequestCodes.EXTRA_BUNDLE));
        }catch(Exception e){}
    }

    private void handleLabMatchComplete(@NonNull Message msg){
        // The class loader is set before each getParcelable so the Bundle can recreate these
        // app-defined Parcelable classes when it unparcels.
        msg.getData().setClassLoader(ColorConverter.Lab.class.getClassLoader());
        ColorConverter.Lab queryLab = msg.getData().getParcelable(ColorConverter.Lab.class.getName());

        msg.getData().setClassLoader(ChromaMatchColor.class.getClassLoader());
        ArrayList<ChromaMatchColor> list = msg.getData().getParcelableArrayList(ChromaMatchColor.class.getName());

        // A missing "FAILURE" key reads as the default -1 and means success; any stored value,
        // even 0, routes to the failure callback. A null match list is replaced by an empty list,
        // so listeners always receive a list.
        if( msg.getData().getInt("FAILURE", -1) == -1 ){
            DefaultNotifier.instance().dispatchLabMatchComplete(queryLab, list == null ? new ArrayList<ChromaMatchColor>() : list);
        } else{
            // Lab matches carry no module info, so the failure callback gets null.
            DefaultNotifier.instance().dispatchChromaMatchFailure(null);
        }
    }

    private void handleChromaMatchScanComplete(@NonNull Message msg){
        msg.getData().setClassLoader(ChromaMatchColor.class.getClassLoader());
        ArrayList<ChromaMatchColor> list = msg.getData().getParcelableArrayList(ChromaMatchColor.class.getName());

        msg.getData().setClassLoader(ChromaModuleInfo.class.getClassLoader());
        ChromaModuleInfo moduleInfo = msg.getData().getParcelable(ChromaModuleInfo.class.getName());

        msg.getData().setClassLoader(VTRGBCReading.class.getClassLoader());
        VTRGBCReading rgb = msg.getData().getParcelable(VTRGBCReading.class.getName());

        // Same convention as the Lab match: with "FAILURE" absent, results, module info and the
        // raw reading are dispatched together; otherwise only the module info, which may itself be
        // null if it was not sent.
        if( msg.getData().getInt("FAILURE", -1) == -1 ){
            DefaultNotifier.instance().dispatchChromaMatchResults(moduleInfo, rgb, list == null ? new ArrayList<ChromaMatchColor>() : list);
        } else{
            DefaultNotifier.instance().dispatchChromaMatchFailure(moduleInfo);
        }
    }

    private void handleChromaInitializingMessage(@NonNull Message msg){
        DefaultNotifier.instance().dispatchOnNodeSetupUpdate(msg.getData().getString("ProgressText"));
    }

    private void handleRawScanMessage(@NonNull Message msg){
        Log.d("Node.Framework", "handleRawScanMessage");
        msg.getData().setClassLoader(VTRGBCReading.class.getClassLoader());
        VTRGBCReading rgb = msg.getData().getParcelable(VTRGBCReading.class.getName());
        // The module info comes from the reading itself rather than a separate extra, so this
        // requires a reading under the VTRGBCReading key.
        DefaultNotifier.instance().dispatchDidChromaReadingReceived(rgb.getChromaModuleInfo(), rgb);
    }

    private void handleChromaInitializedMessage(@NonNull Message msg){
        msg.getData().setClassLoader(ChromaModuleInfo.class.getClassLoader());
        ChromaModuleInfo moduleInfo = msg.getData().getParcelable(ChromaModuleInfo.class.getName());
        String nodeAddress = msg.getData().getString(ChromaServiceHandler.RequestCodes.EXTRA_NODE_SERIAL);
        NodeDevice node = NodeDevice.getManager().findFromAddress(nodeAddress);

        // A null module info is how the service signals that initialization failed.
        if( moduleInfo != null ){
            // The new ChromaDevice goes into the port the node's existing CHROMA sensor reports,
            // replacing that entry. This requires the node to already have a CHROMA sensor.
            NodeEnums.ModuleLocation location = node.findSensor(NodeEnums.ModuleType.CHROMA).getConnectedPort();
            ChromaDevice sensor = new ChromaDevice(node, moduleInfo);
            node.setSensor(location, sensor);
            DefaultNotifier.instance().dispatchColorSensorReady(sensor, node);
        } else {
            DefaultNotifier.instance().dispatchNodeInitFailed(node);
        }
    }

    private void handleLibraryLookup(@NonNull Message msg){
        // The payload is an array of serialized ColorLibrary byte arrays; entries that are null (a
        // library that is not stored) or fail to parse are skipped, so the dispatched list can be
        // shorter than arr.
        Object[] arr = (Object[]) msg.getData().getSerializable(ColorLibrary.class.getName());
        List<ColorLibrary> libs = new ArrayList<>();
        // arr must be non-null, and each non-null entry must be a byte[], or the cast throws.
        for( int i = 0; i < arr.length; i++ ){
            if (arr[i] == null) continue;
            try{
                libs.add(ColorLibrary.parseFrom((byte[]) arr[i]));
            } catch(InvalidProtocolBufferException e){
                e.printStackTrace();
            }
        }
        // Listeners receive the parsed libraries with null as the second argument.
        DefaultNotifier.instance().dispatchColorLibrary(libs, null);
    }

    @Override
    public void handleMessage(@NonNull Message msg){
        super.handleMessage(msg);
        switch( msg.what ){
            case DISPATCH_CHROMA_SCAN:
                handleRawScanMessage(msg);
                break;
            case CHROMA_INITIALIZED_RESPONSE:
                handleChromaInitializedMessage(msg);
                break;
            case CHROMA_INITIALIZING_RESPONSE:
                handleChromaInitializingMessage(msg);
                break;
            case CHROMA_MATCH_SCAN_COMPLETE:
                handleChromaMatchScanComplete(msg);
                break;
            case LAB_MATCH_COMPLETE:
                handleLabMatchComplete(msg);
                break;
            case ACTION_ERROR:
                // arg1 carries the error code, and the whole Bundle is passed along for details.
                DefaultNotifier.instance().dispatchChromaError(msg.arg1, msg.getData());
                break;
            case BULK_CHROMA_SCANS:
                // Bulk scan replies are accepted but dispatch nothing, the same as unknown codes.
                break;
            // color library fetch response
            case ChromaServiceHandler.RequestCodes.ACTION_LIBRARY_LOOKUP:
                handleLibraryLookup(msg);
                break;
            case SWATCH_LOOKUP:
                handleSwatchLookup(msg);
                break;
            // photon sensor initialized
            case ChromaServiceHandler.RequestCodes.ACTION_PHOTON_INITIALIZE:
                handlePhotonInitialized(msg);
                break;
            default:
                break;
        }
    }
}
