/*
 * Drives a node's motion module by sending text commands through the communication controller, and
 * turns the binary replies into scaled readings and events. Outgoing commands switch
 * accelerometer, gyroscope and magnetometer streaming, orientation output and high-speed
 * accelerometer capture on and off, or ask for configuration and calibration.
 * buildPrefixLookupTable registers an expected length and a consumer for each message prefix.
 * canRead maps an incoming type and subtype onto a table key and hands both back, and each
 * consumer parses raw values and dispatches them through the DefaultNotifier singleton. A
 * high-speed fetch runs as a header, then a counted run of readings, then a zero-count header; the
 * fetch flag, reading index and wave fields share that state across these steps.
 */
package com.welnemex.framework.node;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.welnemex.framework.android.bluetooth.BluetoothService;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.enums.NodeEnums;
import com.welnemex.framework.node.interfaces.CommunicationController;
import com.welnemex.framework.node.interfaces.MessageConsumer;
import com.welnemex.framework.node.interfaces.PercentProgressListener;
import com.welnemex.framework.node.reading.KoreConfigurationInfo;
import com.welnemex.framework.node.reading.MotionReading;
import com.welnemex.framework.node.reading.PreciseMotionReading;
import com.welnemex.framework.node.reading.VTQuatReading;
import com.welnemex.framework.node.reading.VTYPRReading;
import com.welnemex.math.ByteUtilities;

import java.util.Date;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicBoolean;

public class MotionSensor extends BaseSensor implements SensorAttributes.Streamable {

  /**
   * Every outgoing command string goes through this controller. Replies come back separately
   * through the consumers registered in the prefix table.
   */
  private final CommunicationController controller;
  /**
   * Compared against 20.0 and 20.9 to choose fixed sensor scales, or to ask the node for its
   * configuration.
   */
  private final float model;
  /**
   * When true, accScale is forced to 2 while high-speed data is started or fetched.
   */
  private boolean hasCustomAccelerometerModule = false;
  /**
   * Set by setHighSpeedAccelerometerCollectionConfig once a non-zero transmission header arrives.
   * Cleared after the last counted reading or on completion. While set, processAccelReading builds
   * timestamps from the sampling grid instead of the stream clock.
   */
  @NonNull
  AtomicBoolean isFetchingAccelStream = new AtomicBoolean(false);
  /**
   * Only notified while high-speed collection is off. It is dropped when a zero-count transmission
   * header arrives.
   */
  @Nullable PercentProgressListener hsaProgressListener;
  /**
   * Wall-clock time at which the collection-start event arrived. It is the base for every
   * high-speed reading timestamp and is reset to -1 on completion.
   */
  private long hsaStartMillis;
  private boolean isHighSpeedOn;
  /**
   * accScale and gyroScale multiply a normalised raw value. magXYScale and magZScale divide the
   * raw magnetometer value. All four stay 0 for older models until the configuration reply is
   * parsed.
   */
  private int accScale, gyroScale, magXYScale, magZScale;
  private boolean isAccelStreaming, isGyroStreaming, isMagStreaming;
  /**
   * Only index 0 is used. A value of 0 means untimed mode, where each reading takes its arrival
   * time. Otherwise it is a running stream clock advanced by each timestamped message.
   */
  private @NonNull long[] sensorTimes = new long[3];
  private KoreConfigurationInfo configuration;
  /**
   * Stride between consecutive high-speed readings on the sampling grid, taken from the
   * transmission header.
   */
  int waveCount;
  private int wave;
  private int hsaReadingLength;
  private float hsaSamplingFrequency;
  /**
   * Number of high-speed readings processed in the current fetch. processAccelReading
   * post-increments it, so the first reading uses 0.
   */
  private long currentReadingIndex = 0;
  /**
   * Package-level constructor that also records the version through setVersion.
   */
  MotionSensor(String serial, CommunicationController controller, byte version, float model) {
    super(NodeEnums.ModuleLocation.Motion, serial, NodeEnums.ModuleType.MOTION, NodeEnums.ModuleSubType.NONE, version);
    setVersion(version);
    this.controller = controller;
    this.model = model;
    // Scale selection by model: 21.0 gives accScale 16, 20.5 gives 8, and both get gyro 2000 and
    // mag 1100/980. A model of 20.0 or lower sends "$KORECONF$" instead, and its scales are filled
    // in by processStatusKoreConf.
    if (this.model > 20.0f) {

      if (this.model > 20.9f)
        this.accScale = 16;
      else
        this.accScale = 8;

      this.gyroScale = 2000;
      this.magXYScale = 1100;
      this.magZScale = 980;
    } else {
      requestKoreConfiguration();
    }
  }

  /**
   * Public constructor that passes -1 as the version. Scale selection is the same as in the other
   * constructor.
   */
  public MotionSensor(String serial, CommunicationController controller, float model) {
    super(NodeEnums.ModuleLocation.Motion, serial, NodeEnums.ModuleType.MOTION, NodeEnums.ModuleSubType.NONE, (byte) -1);
    this.controller = controller;
    this.model = model;

    if (this.model > 20.0f) {

      if (this.model > 20.9f)
        this.accScale = 16;
      else
        this.accScale = 8;

      this.gyroScale = 2000;
      this.magXYScale = 1100;
      this.magZScale = 980;
    } else {
      requestKoreConfiguration();
    }
  }

  public int getAccScale() {
    return accScale;
  }

  public int getGyroScale() {
    return gyroScale;
  }

  public int getMagXYScale() {
    return magXYScale;
  }

  public int getMagZScale() {
    return magZScale;
  }

  public boolean isAccelStreaming() {
    return isAccelStreaming;
  }

  public boolean isFetchingAccelStreaming() {
    return isFetchingAccelStream.get();
  }

  public boolean isGyroStreaming() {
    return isGyroStreaming;
  }

  public boolean isMagStreaming() {
    return isMagStreaming;
  }

  public boolean isHighSpeedAccelerometerOn() {
    return isHighSpeedOn;
  }

  @Override
  public boolean isStreaming() {
    // True when at least one of the three raw streams is on. This gates the stream-clock advance
    // in incrementTimeStamp.
    return (isMagStreaming || isAccelStreaming || isGyroStreaming);
  }

  void setKoreConfigurationInfo(KoreConfigurationInfo config) {
    this.configuration = config;
  }

  public KoreConfigurationInfo getKoreConfigurationInfo() {
    return this.configuration;
  }

  /**
   * Goes through the five-argument overload, so period and life are sent as 0 and timestamps are
   * on.
   */
  public void setStreamMode(boolean aMode, boolean gMode, boolean mMode) {
    setStreamMode(aMode, gMode, mMode, 0, 0);
  }

  void setHasCustomAccelerometer(boolean isOnNode) {
    this.hasCustomAccelerometerModule = isOnNode;
  }

  /**
   * @param frequency (must be a multiple of 50 between 150 and 1000)
   * @param autoStartEnabled (start collection automatically)
   * @param autoStopEnabled (stop collection automatically)
   */
  public void startHighSpeedAccelerometer(
		  int frequency,
		  boolean autoStartEnabled,
		  boolean autoStopEnabled) {

    // Example: 175 fails the multiple-of-50 check, 100 and 1050 fail the range check, and 150
    // through 1000 in steps of 50 pass.
    if (frequency % 50 != 0)
      throw new IllegalArgumentException("Frequency must be a multiple of 50");

    if (frequency < 150 || frequency > 1000)
      throw new IllegalArgumentException("Frequency must be between 150 - 1000");

    // A custom accelerometer module is read at a scale of 2 while high speed data is involved. The
    // model's own scale is restored on stop or when the transmission completes.
    if (hasCustomAccelerometerModule) {
      accScale = 2;
    }

    // The flag is raised before sending. While it is true, completion handling and progress
    // updates are held off and a fetch does not end by count. Example command for (200, true,
    // false): "$HSAC,1,200,1,0$".
    isHighSpeedOn = true;
    StringBuilder command = new StringBuilder("$HSAC,");
    command.append("1,");
    command.append(frequency);
    command.append(",");
    command.append((autoStartEnabled) ? "1," : "0,");
    command.append((autoStopEnabled) ? "1$" : "0$");
    controller.sendString(command.toString());
    // The streaming fix is switched on whenever a stream or transfer starts. It is switched off
    // only by setStreamMode with no stream left on, by an AHRS off command, or by
    // processHSATXComplete.
    BluetoothService.enableStreamingFixCommand(true);
  }

  /**
   * Clearing the flag first lets a later transmission end by count and lets processHSATXComplete
   * run.
   */
  public void stopHighSpeedAccelerometer() {
    isHighSpeedOn = false;
    controller.sendString("$HSAC,0,0,0,0$");
    restoreAccelerometerScale();
  }

  /**
   * Restores the same scale as the constructor: 16 for models above 20.9, 8 above 20, and for
   * older models the reported configuration, asked for again.
   */
  private void restoreAccelerometerScale() {
    if (this.model > 20.9f)
      accScale = 16;
    else if (this.model > 20.0f)
      accScale = 8;
    else
      requestKoreConfiguration();
  }

  /**
   * The listener is stored before the request, so it is in place when readings start arriving.
   */
  public void fetchHighSpeedAccelerometerCollection(PercentProgressListener listener) {
    this.hsaProgressListener = listener;
    fetchHighSpeedAccelerometerCollection();
  }

  /**
   * "$HSACF$" asks the node to send its collected readings. They arrive as HSA transmission
   * messages handled by processHSATransmission.
   */
  public void fetchHighSpeedAccelerometerCollection() {

    if (hasCustomAccelerometerModule) {
      accScale = 2;
    }

    BluetoothService.enableStreamingFixCommand(true);
    controller.sendString("$HSACF$");
  }

  /**
   * Flags are set first so isStreaming reflects the new mode. The stream clock starts at the
   * current time only when timestamps are requested and some stream is on. Example: (true, false,
   * true, true) sends "$KORE,1,0,1,0,0,1$".
   */
  public void setStreamMode(boolean aMode, boolean gMode, boolean mMode, boolean timeStamp) {

    isAccelStreaming = aMode;
    isMagStreaming = mMode;
    isGyroStreaming = gMode;

    if (isStreaming()) {
      if (timeStamp)
        sensorTimes[0] = System.currentTimeMillis();
      else
        sensorTimes[0] = 0;
    } else {
      sensorTimes[0] = 0;
    }

    StringBuilder command = new StringBuilder("$KORE,");
    command.append((aMode) ? "1," : "0,");
    command.append((gMode) ? "1," : "0,");
    command.append((mMode) ? "1," : "0,");
    command.append((timeStamp) ? "0,0,1$" : "0,0,0$");
    controller.sendString(command.toString());
    BluetoothService.enableStreamingFixCommand(isStreaming());
  }

  /**
   * @param aMode enable accelerometer
   * @param gMode enable gyroscope
   * @param mMode enable magnetometer
   * @param period (the cycle period, capped at 32767)
   * @param life (how long to stream, capped at 32767)
   * @param timeStamp (add timestamp for each reading)
   */
  public void setStreamMode(boolean aMode, boolean gMode, boolean mMode, int period, int life, boolean timeStamp) {

    isAccelStreaming = aMode;
    isMagStreaming = mMode;
    isGyroStreaming = gMode;

    // Period and life are capped to fit a signed 16-bit value. For example, 40000 becomes 32767.
    if (period > Short.MAX_VALUE)
      period = Short.MAX_VALUE;

    if (life > Short.MAX_VALUE)
      life = Short.MAX_VALUE;

    StringBuilder command = new StringBuilder("$KORE,");
    command.append((aMode) ? "1," : "0,");
    command.append((gMode) ? "1," : "0,");
    command.append((mMode) ? "1," : "0,");
    // Example: period 100, life 0, timeStamp true gives "$KORE,1,1,1,100,0,1$".
    command.append(period + "," + life);
    command.append((timeStamp) ? ",1$" : ",0$");
    controller.sendString(command.toString());
    // The stream clock is set after sending here. The rule is the same: the current time only when
    // timestamped and some stream is on, otherwise 0.
    if (isStreaming()) {
      if (timeStamp)
        sensorTimes[0] = System.currentTimeMillis();
      else
        sensorTimes[0] = 0;
    } else {
      sensorTimes[0] = 0;
    }
    BluetoothService.enableStreamingFixCommand(isStreaming());
  }

  /**
   * @param aMode enable accelerometer
   * @param gMode enable gyroscope
   * @param mMode enable magnetometer
   * @param period (the cycle period)
   * @param life (how long to stream)
   */
  public void setStreamMode(boolean aMode, boolean gMode, boolean mMode, int period, int life) {
    setStreamMode(aMode, gMode, mMode, period, life, true);
  }

  /**
   * Applies one on/off value to all three sensors.
   */
  public void setStreamMode(boolean mode, boolean enableTimeStamp) {
    setStreamMode(mode, mode, mode, enableTimeStamp);
  }

  /**
   * The reply is handled by the STATUS plus STATUS_KORE_CONF table entry, which calls
   * processStatusKoreConf.
   */
  public void requestKoreConfiguration() {
    controller.sendString("$KORECONF$");
  }

  /**
   * Calibration target 3 is sent here; requestGyroscopeCalibration sends 2.
   */
  public void requestMagnetometerCalibration() {
    controller.sendString("$KORECAL,3$");
  }

  public void requestGyroscopeCalibration() {
    controller.sendString("$KORECAL,2$");
  }

  /**
   * @param yprMode enable yaw-pitch-roll module
   * @param quatMode enable quaternion module
   */
  public void setOrientationStreamMode(boolean yprMode, boolean quatMode) {
    StringBuilder command = new StringBuilder("$AHRS,");

    // Mode codes sent: 3 for both outputs, 2 for quaternion only, 1 for yaw-pitch-roll only, and 0
    // to turn both off. The replies reach table keys 30 and 45.
    if (yprMode || quatMode) {

      BluetoothService.enableStreamingFixCommand(true);

      if (yprMode && quatMode) {
        command.append("3,1,0$");
        controller.sendString(command.toString());
      } else if (quatMode) {
        command.append("2,1,0$");
        controller.sendString(command.toString());
      } else if (yprMode) {
        command.append("1,1,0$");
        controller.sendString(command.toString());
      }

    } else {
      BluetoothService.enableStreamingFixCommand(false);
      command.append("0,0,0$");
      controller.sendString(command.toString());
    }
  }

  @Override
  public void startSensor() {
    // Turns on all three streams with timestamps, which starts the stream clock at the current
    // time.
    setStreamMode(true, true, true, true);
  }

  /**
   * Each axis is a big-endian signed 16-bit value divided by 32767 and multiplied by gyroScale.
   * Example: raw 16384 with scale 2000 gives about 1000.03. The last reading argument is 0 with
   * arrival time and 2 with stream time.
   */
  protected void processGyroReading(byte[] data, int offset) {

    short xRaw = ByteUtilities.byteArrayToShortBE(data, offset);
    short yRaw = ByteUtilities.byteArrayToShortBE(data, (offset + 2));
    short zRaw = ByteUtilities.byteArrayToShortBE(data, (offset + 4));

    float x = ((float) xRaw / (float) Short.MAX_VALUE) * gyroScale;
    float y = ((float) yRaw / (float) Short.MAX_VALUE) * gyroScale;
    float z = ((float) zRaw / (float) Short.MAX_VALUE) * gyroScale;

    MotionReading<Double> reading;
      if (sensorTimes[0] == 0) { // no time stamp
        reading = new PreciseMotionReading(System.currentTimeMillis(), x, y, z, 0);
      }else{
        reading = new PreciseMotionReading(sensorTimes[0], x, y, z, 2);
      }
    DefaultNotifier.instance().dispatchGyroscopeReading(this , reading);
  }

  protected void processAccelReading(byte[] data, int offset) {

    short xRaw = ByteUtilities.byteArrayToShortBE(data, offset);
    short yRaw = ByteUtilities.byteArrayToShortBE(data, (offset + 2));
    short zRaw = ByteUtilities.byteArrayToShortBE(data, (offset + 4));
    // Same normalisation with accScale. Raw -32768 at scale 8 gives about -8.0002, slightly past
    // the nominal range.
    float x = ((float) xRaw / (float) Short.MAX_VALUE) * accScale;
    float y = ((float) yRaw / (float) Short.MAX_VALUE) * accScale;
    float z = ((float) zRaw / (float) Short.MAX_VALUE) * accScale;

    MotionReading<Double> reading;
    // One sample period is 1000/f milliseconds, and t = wave·period + index·waveCount·period.
    // Example: f 200 gives 5 ms; with wave 1, waveCount 4 and index 3, t is 5 + 60 = 65 ms after
    // hsaStartMillis. These readings carry 3 as their last argument.
    if(isFetchingAccelStream.get()){
        double t = (wave * ((1 / hsaSamplingFrequency) * 1000)) + (
         (currentReadingIndex++ * waveCount) * ((1 / hsaSamplingFrequency) * 1000));

        reading = new PreciseMotionReading(hsaStartMillis + t, x, y, z, 3);
    } else {
        if (sensorTimes[0] == 0) { // no time stamp
            reading = new PreciseMotionReading(System.currentTimeMillis(), x, y, z, 0);
        }else{
            reading = new PreciseMotionReading(sensorTimes[0], x, y, z, 2);
        }
    }

    DefaultNotifier.instance().dispatchAccelReading(this, reading);
  }

  protected void processMagReading(byte[] data, int offset) {

    short xRaw = ByteUtilities.byteArrayToShortBE(data, offset);
    short yRaw = ByteUtilities.byteArrayToShortBE(data, (offset + 2));
    short zRaw = ByteUtilities.byteArrayToShortBE(data, (offset + 4));
    // Unlike the other sensors, the raw value is divided by a gain. Raw 1100 with magXYScale 1100
    // gives 1.0. Z uses its own divisor, magZScale.
    float x = (float) xRaw / (float) magXYScale;
    float y = (float) yRaw / (float) magXYScale;
    float z = (float) zRaw / (float) magZScale;
    MotionReading<Double> reading;
    if (sensorTimes[0] == 0) { // no time stamp
      reading = new PreciseMotionReading(System.currentTimeMillis(), x, y, z, 0);
    }else{
      reading = new PreciseMotionReading(sensorTimes[0], x, y, z, 2);
    }

    DefaultNotifier.instance().dispatchMagnetometerReading(this, reading);
  }

  /**
   * Three little-endian floats at 4-byte steps. Each reading is always stamped with arrival time,
   * whatever the stream clock holds.
   */
  protected void processYPRReading(byte[] data, int offset) {

    float yaw = ByteUtilities.byteArrayToFloatLE(data, offset);
    float pitch = ByteUtilities.byteArrayToFloatLE(data, (offset + 4));
    float roll = ByteUtilities.byteArrayToFloatLE(data, (offset + 8));
    VTYPRReading aReading = new VTYPRReading(new Date(System.currentTimeMillis()), yaw, pitch, roll, 0);
    DefaultNotifier.instance().dispatchYPRreading(this,aReading);
  }

  /**
   * The message carries q3 first, then q0, q1 and q2. They are reordered to q0..q3 for the
   * reading.
   */
  protected void processQuatReading(byte[] data, int offset) {

    float q3 = ByteUtilities.byteArrayToFloatLE(data, offset);
    float q0 = ByteUtilities.byteArrayToFloatLE(data, (offset + 4));
    float q1 = ByteUtilities.byteArrayToFloatLE(data, (offset + 8));
    float q2 = ByteUtilities.byteArrayToFloatLE(data, (offset + 12));

    VTQuatReading quatReading = new VTQuatReading(new Date(System.currentTimeMillis()), q0, q1, q2, q3, 0);
    DefaultNotifier.instance().dispatchORIDidUpdate(this, quatReading);
  }

  /**
   * Reads 10 bytes: 4 for the accelerometer, 4 for the gyroscope and 2 for the magnetometer. Java
   * evaluates the offset++ arguments left to right, so the bytes are consumed in order, which
   * matches the table length of 10.
   */
  protected void processStatusKoreConf(byte[] data, int offset) {

    KoreConfigurationInfo.Accelerometer accInfo = new
            KoreConfigurationInfo.Accelerometer(data[offset++],
            data[offset++], data[offset++], data[offset++]);

    KoreConfigurationInfo.Gyroscope gyroInfo = new
            KoreConfigurationInfo.Gyroscope(data[offset++],
            data[offset++], data[offset++], data[offset++]);

    KoreConfigurationInfo.Magnetometer magInfo = new
            KoreConfigurationInfo.Magnetometer(data[offset++],
            data[offset]);

    // Scales are taken from the reported configuration for models up to 20, the ones that ask for
    // it. Newer models keep the fixed scales set in the constructor.
    if (this.model <= 20.0f) {
      // Accelerometer code 0 gives 2, code 1 gives 4, and any other code gives 8. A gyro code
      // outside 0–3 or a mag gain outside 1–7 leaves the previous scale unchanged.
      switch (accInfo.Scale) {
        case 0:
          accScale = 2;
          break;
        case 1:
          accScale = 4;
          break;
        default:
          accScale = 8;
          break;
      }

      switch (gyroInfo.Scale) {
        case 0:
          gyroScale = 250;
          break;
        case 1:
          gyroScale = 500;
          break;
        case 2:
        case 3:
          gyroScale = 2000;
      }

      switch (magInfo.Gain) {
        case 1:
          magXYScale = 1100;
          magZScale = 980;
          break;
        case 2:
          magXYScale = 855;
          magZScale = 760;
          break;
        case 3:
          magXYScale = 670;
          magZScale = 600;
          break;
        case 4:
          magXYScale = 450;
          magZScale = 400;
          break;
        case 5:
          magXYScale = 400;
          magZScale = 355;
          break;
        case 6:
          magXYScale = 330;
          magZScale = 295;
          break;
        case 7:
          magXYScale = 230;
          magZScale = 205;
      }
    }
    // The parsed configuration is stored for every model, even when the scales above were skipped.
    setKoreConfigurationInfo(new KoreConfigurationInfo(accInfo, gyroInfo, magInfo));
  }

  /**
   * ************************************************************************************************
   * Message Consumer
   * *************************************************************************************************
   */
  @Override
  public boolean canRead(byte type, byte subType, Object[] out) {

    // Builds the lookup key from the message type. KORE uses subType as is, STATUS sums type and
    // subType, ORI uses (subType+1)·15 as a byte, and HSA multiplies. For ORI, subType 1 gives 30
    // (yaw-pitch-roll) and 2 gives 45 (quaternion).
    Object[] t = null; //[length, consumer]

    boolean result = true;

    if (type == PrefixByteCodes.KORE) {
      t = this.mPrefixLookupTable.get(subType);
    } else if (type == PrefixByteCodes.STATUS) {
      // all bulk transfer must be added separately
      t = this.mPrefixLookupTable.get(type + subType);

    } else if (type == PrefixByteCodes.ORI) { // all status messages must be added separately
      byte prefix_offset = (byte) ((subType + 1) * 15);
      t = this.mPrefixLookupTable.get(prefix_offset);
    } else if (type == PrefixByteCodes.HSA) { // high speed accelerometer transmission
      t = this.mPrefixLookupTable.get(PrefixByteCodes.HSA * subType);
    }

    // out must have at least two slots. It receives the expected length and the consumer, and is
    // left untouched when no entry matches, in which case false is returned.
    if (t != null) {
      out[0] = t[0];
      out[1] = t[1];
    }

    if (t == null)
      result = false;

    return result;
  }

  @Override
  protected void buildPrefixLookupTable() {
    // Base entries are registered first, then the motion entries are added under their own keys.
    super.buildPrefixLookupTable();

    // Configuration reply of 10 bytes, the layout processStatusKoreConf reads.
    mPrefixLookupTable.put(PrefixByteCodes.STATUS + PrefixByteCodes.STATUS_KORE_CONF, new Object[]{10,
            new MessageConsumer() {
              @Override
              public int process_message(byte[] message, int offset, int length) {
                processStatusKoreConf(message, offset);
                return MessageConsumer.MESSAGE_COMPLETE;
              }
            }});

    // Accelerometer Data
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.ACC,//acc w/ timestamp
            new Object[]{8,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        // Timestamped messages end with a 2-byte little-endian delta, hence length
                        // 8 for one sensor. The clock is advanced before parsing, so the reading
                        // carries the updated time.
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processAccelReading(data, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//acc w/o timestamp

    mPrefixLookupTable.put(PrefixByteCodes.ACC,
            new Object[]{6,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processAccelReading(data, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});


    // Gyroscope Data
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.GYRO,//gyro w/ timestamp
            new Object[]{8,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processGyroReading(data, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//gyro w/o timestamp

    mPrefixLookupTable.put(PrefixByteCodes.GYRO,
            new Object[]{6,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processGyroReading(data, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});


    // Magnetometer
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.MAG,//mag w/ timestamp
            new Object[]{8,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processMagReading(data, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//mag w/o timestamp

    mPrefixLookupTable.put(PrefixByteCodes.MAG,
            new Object[]{6,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processMagReading(data, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});


    // ACC GYRO
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.ACC | PrefixByteCodes.GYRO,//gyro and acc w/ timestamp
            new Object[]{14,
                    new MessageConsumer() {
                      // Sensor blocks are 6 bytes each, in the order accelerometer, gyroscope,
                      // magnetometer, for whichever are present. Two blocks are 12 bytes, or 14
                      // with a timestamp. Every reading in one message shares a single clock
                      // value.
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processAccelReading(data, offset);
                        processGyroReading(data, offset + 6);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//gyro and acc w/o timestamp

    mPrefixLookupTable.put(PrefixByteCodes.ACC | PrefixByteCodes.GYRO,
            new Object[]{12,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processAccelReading(data, offset);
                        processGyroReading(data, offset + 6);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});

    // ACC MAG
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.ACC | PrefixByteCodes.MAG,//mag and acc w/ timestamp
            new Object[]{14,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processAccelReading(data, offset);
                        processMagReading(data, offset + 6);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//acc and mag wo timestamp

    mPrefixLookupTable.put(PrefixByteCodes.ACC | PrefixByteCodes.MAG,
            new Object[]{12,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processAccelReading(data, offset);
                        processMagReading(data, offset + 6);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});

    // GYRO MAG
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.GYRO | PrefixByteCodes.MAG,//gyro and mag w/ timestamp
            new Object[]{14,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processGyroReading(data, offset);
                        processMagReading(data, offset + 6);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//gyro and mag w/o timestamp

    mPrefixLookupTable.put(PrefixByteCodes.GYRO | PrefixByteCodes.MAG,
            new Object[]{12,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processGyroReading(data, offset);
                        processMagReading(data, offset + 6);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});

    // GYRO MAG ACC
    mPrefixLookupTable.put(PrefixByteCodes.TS | PrefixByteCodes.ACC | PrefixByteCodes.GYRO | PrefixByteCodes.MAG,//acc, gyro and mag w/ timestamp
            new Object[]{20,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        int index = offset + length - 2;
                        incrementTimeStamp(data, index);
                        processAccelReading(data, offset);
                        processGyroReading(data, offset + 6);
                        processMagReading(data, offset + 12);

                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});//acc, gyro and mag wo timestamp

    // All three sensors: 18 bytes, or 20 with the trailing timestamp.
    mPrefixLookupTable.put(PrefixByteCodes.ACC | PrefixByteCodes.GYRO | PrefixByteCodes.MAG,
            new Object[]{18,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] data, int offset, int length) {
                        processAccelReading(data, offset);
                        processGyroReading(data, offset + 6);
                        processMagReading(data, offset + 12);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});

    // Two-byte motion event, decoded by processKoreEvent.
    mPrefixLookupTable.put(PrefixByteCodes.MOTION_EVENT,
            new Object[]{2,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] message, int offset, int length) {
                        processKoreEvent(message, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});

    // Orientation Modules

    mPrefixLookupTable.put(30,
            new Object[]{14,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] message, int offset, int length) {
                        // Key 30, the one canRead derives for an ORI subType of 1. The 14-byte
                        // message holds 12 bytes of angles.
                        processYPRReading(message, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});

    // Key 45 comes from (2+1)·15 in canRead. The 18-byte message holds 16 bytes of quaternion.
    mPrefixLookupTable.put(45,
            new Object[]{18,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] message, int offset, int length) {
                        processQuatReading(message, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }});
		
		/*
		  HIGH SPEED ACCELEROMETER
		 */

    mPrefixLookupTable.put(PrefixByteCodes.HSA * PrefixByteCodes.HSA_EVENT,
            new Object[]{2,
                    new MessageConsumer() {
                      @Override
                      public int process_message(byte[] message, int offset, int length) {
                        // Two-byte high-speed state event; the codes are handled in
                        // processHSAEvent.
                        processHSAEvent(message, offset);
                        return MessageConsumer.MESSAGE_COMPLETE;
                      }
                    }
            });

    // Length -1 leaves sizing to the consumer. Its return value comes directly from
    // processHSATransmission.
    mPrefixLookupTable.put(PrefixByteCodes.HSA * PrefixByteCodes.HSA_TRANSMISSION, new Object[]{
            -1, // length is variable
            new MessageConsumer() {
              @Override
              public int process_message(byte[] message, int offset, int length) {
                return processHSATransmission(message, offset, length);
              }
            }
    });
  }

  /**
   * A 10-byte message outside a fetch is a header: a big-endian reading count, a little-endian
   * float frequency, a wave index byte and a wave count byte. A 6-byte message during a fetch is
   * one reading. Returns -2 on completion or on the last reading, -3 while more data is expected,
   * and -1 for any other length or state pair.
   */
  private int processHSATransmission(byte[] message, int offset, int length) {
    int result = -2;
    if (length == 10 && !isFetchingAccelStream.get()) {

      int accelerationReadingCount = ByteUtilities.byteArrayToIntBE(message, offset);
      // A zero count marks the end of the whole transfer. It drops the progress listener and runs
      // completion handling.
      if (accelerationReadingCount == 0) {
        hsaProgressListener = null;
        processHSATXComplete();
      } else {

        float sampling_frequency = ByteUtilities.byteArrayToFloatLE(message, offset + 4);
        int waveIndex = message[offset + 8];
        int waveCount = message[offset + 9];
        this.setHighSpeedAccelerometerCollectionConfig(accelerationReadingCount, sampling_frequency,
              waveIndex, waveCount);
        result = -3;
      }

    } else if (isFetchingAccelStream.get() && length == 6) {

      if (this.hsaProgressListener != null && !isHighSpeedOn) {
        // Percent is computed before processAccelReading advances the index. It is posted only at
        // multiples of 60; for example, index 300 of 600 posts 50%.
        final float percentComplete = ((float) this.currentReadingIndex / (float) this.hsaReadingLength) * 100;
        if (hsaProgressListener != null && (this.currentReadingIndex % 60) == 0) {
          // Posted to the notifier's handler. The listener is checked again inside run because a
          // zero-count header can clear it before the post executes.
          DefaultNotifier.instance().getHandler().post(new Runnable() {
            @Override
            public void run() {
              if (hsaProgressListener != null) {
                hsaProgressListener.onProgressUpdate(MotionSensor.this, percentComplete);
              }
            }
          });
        }
      }

      this.processAccelReading(message, offset);

      // With high-speed collection still on, the count never ends the fetch. Otherwise the fetch
      // ends exactly when the index reaches the advertised count.
      if (!isHighSpeedOn && this.currentReadingIndex == this.hsaReadingLength) {
        this.isFetchingAccelStream.set(false);
      } else
        result = -3;
    } else
      result = -1;

    return result;
  }

  private void processHSAEvent(byte[] data, int offset) {
    EventCode eventCode = null;
    // Code 0 is end, 1 is start, 2 is ready and 3 is failure. Start also records the wall-clock
    // base used for reading timestamps, so it must arrive before the readings.
    int low = ByteUtilities.byteArrayToCharBE(data, offset);
    if (low == 0) {
      eventCode = EventCode.HIGH_SPEED_COLLECTION_END;
    } else if (low == 1) {
      this.hsaStartMillis = System.currentTimeMillis();
      Log.d("Node.Android.Framework", "HSA StartMillis=" + hsaStartMillis);
      eventCode = EventCode.HIGH_SPEED_COLLECTION_START;
    } else if (low == 2) {
      eventCode = EventCode.HIGH_SPEED_COLLECTION_READY;
    } else if (low == 3) {
      eventCode = EventCode.HSA_FAILURE;
    }

    if (eventCode == null)
      Log.e("Node.Android.Framework", "Invalid HSA Event Code");
    else {
      DefaultNotifier.instance().dispatchMotionEventUpdate(this, eventCode);
    }

  }

  private void processHSATXComplete() {

    // Runs only with high-speed collection off. It resets the grid fields to -1 and the length to
    // 0, announces completion, then restores the model's accelerometer scale.
    if (!isHighSpeedAccelerometerOn()) {
      BluetoothService.enableStreamingFixCommand(false);
      this.isFetchingAccelStream.set(false);
      this.waveCount = -1;
      this.wave = -1;
      this.hsaSamplingFrequency = -1;
      this.hsaStartMillis = -1;
      this.hsaReadingLength = 0;
      DefaultNotifier.instance().dispatchMotionEventUpdate(this, EventCode.HIGH_SPEED_TRANSMISSION_COMPLETE);
      restoreAccelerometerScale();
    }
  }

  private void processKoreEvent(byte[] data, int offset) {
    EventCode eventCode = null;
    // Code 0 means no motion and 1 means motion. Any other code is only logged.
    int low = ByteUtilities.byteArrayToCharBE(data, offset);
    if (low == 0) {
      eventCode = EventCode.NO_MOTION_DETECTED;
    } else if (low == 1) {
      eventCode = EventCode.MOTION_DETECTED;
    }

    if (eventCode == null) {
      Log.d("Node.Android.Framework", "Invalid Kore Motion Event Code");
		} else {
			DefaultNotifier.instance().dispatchMotionEventUpdate(this, eventCode);
		}
  }

  private void incrementTimeStamp(byte[] data, int offset) {
    // Example: clock 1000 and delta 20 give 1020. In untimed mode, where the clock is 0, or with
    // no stream on, the delta is ignored.
    int timeStamp = ByteUtilities.byteArrayToShortLE(data, offset);
    if (isStreaming() && sensorTimes[0] != 0)
      sensorTimes[0] += timeStamp;
  }

  @Override
  public void stopSensor() {
    // Stopping high speed first sends the HSAC off command and restores the scale. Then all
    // streams are turned off with timestamps disabled, which resets the clock to 0.
    stopHighSpeedAccelerometer();
    setStreamMode(false, false);
  }

  /**
   * Prepares for an incoming high speed accelerometer transmission.
   *
   * @param available_readings number of readings to be transmitted
   * @param SamplingFrequency  sampling frequency used to space the reading timestamps
   * @param waveIndex          position of the first wave
   * @param waveCount          stride between consecutive readings when computing their timestamps
   */
  private void setHighSpeedAccelerometerCollectionConfig(int available_readings, float SamplingFrequency, int waveIndex, int waveCount) {
    // The index is reset before the fetch flag is raised, so the first reading is placed at grid
    // position 0. Announces the start of the transmission.
    this.wave = waveIndex;
    this.waveCount = waveCount;
    this.currentReadingIndex = 0;
    this.isFetchingAccelStream.set(true);
    this.hsaReadingLength = available_readings;
    this.hsaSamplingFrequency = SamplingFrequency;
    DefaultNotifier.instance().dispatchMotionEventUpdate(this, EventCode.HIGH_SPEED_TRANSMISSION_START);
  }

  /**
   * Every value is sent through dispatchMotionEventUpdate. Start, end, ready and failure come from
   * HSA events; the two motion values come from KORE events; the transmission values come from
   * transmission handling.
   */
  public enum EventCode {
    NO_MOTION_DETECTED,
    MOTION_DETECTED,
    HIGH_SPEED_COLLECTION_START,
    HIGH_SPEED_COLLECTION_END,
    HIGH_SPEED_TRANSMISSION_COMPLETE,
    HIGH_SPEED_COLLECTION_READY,
    HSA_FAILURE,
    HIGH_SPEED_TRANSMISSION_START
  }

	public interface OrientationListener extends EventListener{
		void onAHRSReading(MotionSensor sensor, VTQuatReading aReading);
		void onYPRReading(MotionSensor sensor, VTYPRReading aReading);
	}

	public interface GyroscopeListener extends EventListener{
		void onGyroscopeUpdate(MotionSensor aSensor, MotionReading aReading);
	}

	public interface AccelerometerListener extends EventListener {
		void onAccelerometerUpdate(MotionSensor aSensor, MotionReading aReading);
	}

	/**
	 * Takes an int event code, while MotionEventListener receives the EventCode enum.
	 */
	public interface HighSpeedAccelerometerListener extends AccelerometerListener, EventListener{
		void onEventCodeUpdated(MotionSensor aSensor, int aEventCode);
	}

	public interface MagnetometerListener extends EventListener{
		void onMagnetometerUpdate(MotionSensor aSensor, MotionReading aReading);
	}

	public interface MotionEventListener extends EventListener {
		void onMotionEventUpdate(MotionSensor aSensor, EventCode aEventCode);
	}
}
