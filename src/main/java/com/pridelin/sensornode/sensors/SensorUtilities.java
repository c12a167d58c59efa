/*
 * Builds two lookup tables keyed by Android's sensor type strings for eleven sensor kinds: one
 * maps each type to the device's default Sensor object, the other to a display name. Both methods
 * build and return a new HashMap on every call and cache nothing, so one caller's changes never
 * reach a later caller.
 */
package com.pridelin.sensornode.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

public class SensorUtilities {
  /**
   * Needs a Context to reach the sensor service; when that service is unavailable, the method
   * returns an empty map rather than null.
   */
  public static Map<String, Sensor> SENSORTYPETOSENSORMAP(Context mContext) {
    SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    Map<String, Sensor> SENSORTYPETOSENSOR = new HashMap<>();
    if (sensorManager != null) {
      // getDefaultSensor returns null for a sensor the device lacks, so all eleven keys are
      // present but any value may be null; callers must check the value, not just whether the key
      // exists.
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_ACCELEROMETER, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_GYROSCOPE, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_GRAVITY, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_LIGHT, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_PRESSURE, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_RELATIVE_HUMIDITY, sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_AMBIENT_TEMPERATURE, sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_PROXIMITY, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_LINEAR_ACCELERATION, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_ROTATION_VECTOR, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
      SENSORTYPETOSENSOR.put(Sensor.STRING_TYPE_MAGNETIC_FIELD, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }
    return SENSORTYPETOSENSOR;
  }

  /**
   * Needs no Context and holds the same eleven keys as the sensor map.
   */
  public static Map<String, String> SENSORTYPETOSTRINGMAP() {
    Map<String, String> SENSORTYPETOSTRING = new HashMap<>();
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_ACCELEROMETER, "Accelerometer");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_GYROSCOPE, "Gyroscope");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_GRAVITY, "Gravity");
    // Some names differ from their type strings: light becomes "LightIntensity", relative humidity
    // becomes "Humidity" and magnetic field becomes "Magnetometer"; each of the eleven names
    // equals the text of a PhoneSensor constant.
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_LIGHT, "LightIntensity");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_PRESSURE, "Pressure");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_RELATIVE_HUMIDITY, "Humidity");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_AMBIENT_TEMPERATURE, "AmbientTemperature");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_PROXIMITY, "Proximity");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_LINEAR_ACCELERATION, "LinearAcceleration");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_ROTATION_VECTOR, "RotationVector");
    SENSORTYPETOSTRING.put(Sensor.STRING_TYPE_MAGNETIC_FIELD, "Magnetometer");
    return SENSORTYPETOSTRING;
  }
}
