/*
 * Drives a spectrum-based color sensor that answers every color request by asking the node for a
 * raw spectrum capture. The integration time for each capture is looked up by serial number.
 * Incoming spectrum packets are decoded into 16-bit pixel values. The isCalibrating flag, set by
 * whichever request was made last, decides whether a frame is stored as the white reference.
 * Otherwise the frame is divided pixel by pixel by that reference, if one exists, and converted
 * asynchronously into spectral colors.
 */
package com.welnemex.framework.node;

import android.support.annotation.NonNull;

import com.welnemex.application.NodeApplication;
import com.welnemex.framework.chroma.proto.InternalColorMatch;
import com.welnemex.framework.chroma.service.ChromaMatchDatabaseHelper;
import com.welnemex.framework.devices.ColorSensor;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.reading.ColorConverter;
import com.welnemex.framework.node.reading.PhotonPixelReading;
import com.welnemex.math.ByteUtilities;

import java.util.ArrayList;
import java.util.Date;

public class PhotonSensor extends ColorSensor
{
//region Instance Members
  private double[] mCalibrationPixels;
  private final CommunicationController communicationController;
  /**
   * Written when a request is sent and read when the spectrum arrives, so if a second request goes
   * out before the first frame returns, the second request decides how that frame is used.
   */
  private boolean isCalibrating;
//endregion

//region Object Lifecycle
  PhotonSensor(CommunicationController controller, NodeEnums.ModuleLocation port, final String serial_number, NodeEnums.ModuleType type, byte version)
  {
    super(port, serial_number, type, NodeEnums.ModuleSubType.NONE);
    communicationController=controller;
  }
//endregion

  @Override
  protected void buildPrefixLookupTable()
  {
    // The parent's entries are added first, so the two puts below replace any entry the parent set
    // for PHOTO_TEMPERATURE and PHOTON_SPECTRUM.
    super.buildPrefixLookupTable();

    mPrefixLookupTable.put(PrefixByteCodes.PHOTO_TEMPERATURE, new Object[]{4, new MessageConsumer() {

        @Override
        public int process_message(byte[] message, int offset, int length) {

          onPhotonTemperatureTransmitted(message, offset, length);
          return MessageConsumer.MESSAGE_COMPLETE;
        }
      }});

    // 512 is paired with the spectrum prefix; at two bytes per pixel that gives 256 values when
    // the payload length matches.
    mPrefixLookupTable.put(PrefixByteCodes.PHOTON_SPECTRUM, new Object[]{512, new MessageConsumer(){

      @Override
      public int process_message(byte[] message, int offset, int length) {
        onPhotonSpectrumTransmitted(message, offset, length);
        return MessageConsumer.MESSAGE_COMPLETE;
      }
    }});
  }

  @Override
  public boolean canRead(byte messageType, byte prefix, Object[] out)
  {
    Object[] element = null;

    if (messageType == PrefixByteCodes.PHOTON) {
      element = mPrefixLookupTable.get (prefix);

      if (element != null) {
        out[0] = element[0];
        out[1] = element[1];
      }
    }

    return (element!=null);
  }

//region Instance Methods
  @Override
  public void requestColor()
  {
    // Every requestColor overload ignores its arguments (observer, libraries, match counts) and
    // only requests a spectrum; results come back later through the spectrum packet handler.
    requestSpectrum();
  }

  @Override
  public void requestColor(@NonNull final ColorConverter.Observer observer)
  {
    requestSpectrum();
  }

  @Override
  public void requestColor(@NonNull final InternalColorMatch.ColorLibrary colorSet, final int maxNumberOfMatches)
  {
   requestSpectrum();
  }

  @Override
  public void requestColor(@NonNull final ArrayList<InternalColorMatch.ColorLibrary> colorSets,
                           final int maxNumberOfMatches)
  {
    requestSpectrum();
  }

  @Override
  public void requestColor(@NonNull final ArrayList<InternalColorMatch.ColorLibrary> colorSets,
                           final int maxNumberOfMatches,
                           final int coordinatingMatchType)
  {
    requestSpectrum();
  }

  @Override
  public void requestColor(@NonNull final ArrayList<InternalColorMatch.ColorLibrary> colorSets)
  {
    requestSpectrum();
  }

  @Override
  public void requestColor(final InternalColorMatch.ColorLibrary colorSet)
  {
    requestSpectrum();
  }

  @Override
  public void requestWhitePointCal()
  {
    isCalibrating = true;
    // This uses the same integration time and capture settings as a normal request; only the flag
    // differs, which is what marks the next frame as the white reference.
    final int integration_time = ChromaMatchDatabaseHelper.instance(NodeApplication.getAppContext()).
                                                        selectPhotonIntegrationTime(getSerialNumber());

    requestSpectrum(integration_time, 1, 1);
  }

  private void requestSpectrum(int integration_time,int gain, int led)
  {
    // Power-on, capture and power-off are sent as one string, so integration time 100 gives
    // "$PHOTONPWR,1$$PHOTONCAP,100,1,1$$PHOTONPWR,0$$".
    communicationController.sendString("$PHOTONPWR,1$" + "$PHOTONCAP," + integration_time+ ","+ gain + "," + led + "$" + "$PHOTONPWR,0$" + "$");
  }


  public void requestSpectrum()
  {
    isCalibrating = false;
    final int integration_time = ChromaMatchDatabaseHelper.instance(NodeApplication.getAppContext()).
                                                        selectPhotonIntegrationTime(getSerialNumber());

    requestSpectrum(integration_time, 1, 1);
  }


  private void onPhotonTemperatureTransmitted(final byte[] message, final int offset, final int length)
  {
    //Temperature packets are ignored
  }

  private void onPhotonSpectrumTransmitted(final byte[] message, final int offset, final int length)
  {
    final byte[] pixels = new byte[length];
    System.arraycopy(message, offset, pixels, 0, length);

    //The copied pixel buffer starts at index 0
    final double[] pixelValues = new double[length/2];

    int current_position = 0;
    for(int i =0; i<pixelValues.length;i++)
    {
      // Each pixel is two big-endian bytes; with an odd length the last byte is dropped by
      // length/2.
      pixelValues[i] = ByteUtilities.byteArrayToCharBE(pixels, current_position);
      current_position += 2;
    }

    if (isCalibrating) {
      mCalibrationPixels = pixelValues;
      // A calibration frame replaces any earlier reference and is not turned into a color reading.
      DefaultNotifier.instance().dispatchChromaDidCompleteWithWhitePointCal(this, true);

    } else {

      //Calibrate sensor data if the sensor is calibrated
      if (mCalibrationPixels != null) {
        for (int i = 0; i < pixelValues.length; i++) {
          // Each pixel is divided by its reference, so 1000 over a reference of 2000 gives 0.5; a
          // zero reference pixel yields Infinity or NaN under double division.
          pixelValues[i] /= mCalibrationPixels[i];
        }
      }

      //Convert pixel data into PhotonReading object
      final PhotonPixelReading reading = new PhotonPixelReading(getSerialNumber(),
                                                                 new Date(),
                                                                 pixelValues);
      //Convert photon reading into spectral colors asynchronously
      reading.toSpectralColorAsync(NodeApplication.getAppContext());
    }
  }
//endregion
}
