package com.pridelin.sensornode.utility.SensorWrapper.Phone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.pridelin.sensornode.utility.SensorWrapper.Dimen3Object;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is a wrapper for the phone internal sensors.
 */
public class MySensorManager implements SensorEventListener, Serializable {

  /**
   * Variables for managing the logic
   */
  // System sensor manager used to register the sensor listeners
  private SensorManager sensorManager;

  // Delay for updating the sensor; set in microseconds once started
  private static int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

  // Status showing if the sensor manager is started
  private boolean isStarted_ = false;

  // Map of active sensors for current object
  private Map<PhoneSensor, Sensor> listOfSensors = new HashMap<>();

  // Map of sensor data for active sensors for current object
  private Map<PhoneSensor, Dimen3Object<Float>> listOfSensorsData = new HashMap<>();

  /**
   * This method will be called once a new object of this instance is created
   *
   * @param context context used to obtain the system sensor manager
   */
  public MySensorManager(Context context) {
    // Initialize the active list of sensors and sensor data based on PhoneSensor enum list
    for (PhoneSensor sensor : PhoneSensor.values()) {
      listOfSensors.put(sensor, null);
      listOfSensorsData.put(sensor,
          new Dimen3Object<>(0f, 0f, 0f));
    }
    // Obtain the system sensor manager
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  /**
   * This property gets if the current routine of sensor connector can use this sensor or not
   *
   * @param type the type of sensor based on the PhoneSensor enum
   * @return boolean indicating if this sensor can be used
   */
  public boolean getSensorUsing(PhoneSensor type) {
    // False both for disabled sensors and for enabled ones the device does not have.
    return listOfSensors.get(type) != null;
  }

  /**
   * This method enable/disable the sensor; changes are ignored once started
   *
   * @param type the type of enabling/disabling sensor based on PhoneSensor enum
   * @param newVal boolean declaring if the sensor should enable or disable
   */
  public void setSensorUsing(PhoneSensor type, boolean newVal) {
    // The sensor set is frozen while started because listeners are registered only in start.
    if (!isStarted_) {
      if (newVal) {
        if (type == PhoneSensor.Accelerometer) {
          // getDefaultSensor may return null here, which leaves the sensor reported as unused.
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        } else if (type == PhoneSensor.Gyroscope) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        } else if (type == PhoneSensor.Magnetometer) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        } else if (type == PhoneSensor.AmbientTemperature) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE));
        } else if (type == PhoneSensor.Gravity) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
        } else if (type == PhoneSensor.Proximity) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY));
        } else if (type == PhoneSensor.LinearAcceleration) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION));
        } else if (type == PhoneSensor.Pressure) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE));
        } else if (type == PhoneSensor.RotationVector) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        } else if (type == PhoneSensor.LightIntensity) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
        } else if (type == PhoneSensor.Humidity) {
          listOfSensors.put(type, sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY));
        }
      } else {
        // Assigning null will cause the sensor not to update
        listOfSensors.put(type, null);
      }
    } else {
      Log.w(getClass().toString(), "Preventing change. Started already");
    }
  }

  /**
   * Get the sensor data of requested sensor
   *
   * @param type the type of requested sensor based on the PhoneSensor enum
   * @return the sensor data of requested sensor type
   */
  public Dimen3Object<Float> getSensorData(PhoneSensor type) {
    // Never null for a PhoneSensor, since the constructor fills every entry; it holds zeros until
    // the first event.
    return listOfSensorsData.get(type);
  }

  /**
   * Initiate listeners for the active sensors
   */
  private void startListeners() {
    for (PhoneSensor sensor : PhoneSensor.values()) {
      if (listOfSensors.get(sensor) != null) {
        // All listeners share the same delay, taken from the static field, which affects every
        // instance.
        sensorManager.registerListener(this, listOfSensors.get(sensor), sensorDelay);
      }
    }
  }

  /**
   * Stop listening for the defined list of sensors
   */
  private void stopListeners() {
    if (sensorManager != null) {
      // Unregisters this listener from every sensor at once.
      sensorManager.unregisterListener(this);
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Exceptions, for example too few values in an event, are dropped so that the last reading
    // stays in place.
    try {
      // Filtering based on the sensor type
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        // Each reading replaces the stored object instead of mutating it, so a reference a caller
        // already holds does not change.
        listOfSensorsData.put(PhoneSensor.Accelerometer, new Dimen3Object<>(event.values[0], event.values[1], event.values[2]));
      } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
        listOfSensorsData.put(PhoneSensor.Gyroscope, new Dimen3Object<>(event.values[0], event.values[1], event.values[2]));
      } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
        listOfSensorsData.put(PhoneSensor.Magnetometer, new Dimen3Object<>(event.values[0], event.values[1], event.values[2]));
      } else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
        // Single-value sensors store their reading in the first slot and zeros in the other two.
        listOfSensorsData.put(PhoneSensor.AmbientTemperature, new Dimen3Object<>(event.values[0], 0f, 0f));
      } else if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
        listOfSensorsData.put(PhoneSensor.Gravity, new Dimen3Object<>(event.values[0], event.values[1], event.values[2]));
      } else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
        listOfSensorsData.put(PhoneSensor.LightIntensity, new Dimen3Object<>(event.values[0], 0f, 0f));
      } else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
        listOfSensorsData.put(PhoneSensor.LinearAcceleration, new Dimen3Object<>(event.values[0], event.values[1], event.values[2]));
      } else if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
        listOfSensorsData.put(PhoneSensor.Pressure, new Dimen3Object<>(event.values[0], 0f, 0f));
      } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
        listOfSensorsData.put(PhoneSensor.Proximity, new Dimen3Object<>(event.values[0], 0f, 0f));
      } else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY) {
        listOfSensorsData.put(PhoneSensor.Humidity, new Dimen3Object<>(event.values[0], 0f, 0f));
      } else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
        listOfSensorsData.put(PhoneSensor.RotationVector, new Dimen3Object<>(event.values[0], event.values[1], event.values[2]));
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // no action
  }

  /**
   * Take delay and start sensor setup
   *
   * @param msDelay delay in milli seconds
   */
  public void start(int msDelay) {
    if (!isStarted_) {
      // The milliseconds are turned into microseconds for registerListener, e.g. 20 ms becomes
      // 20000 µs. Since the field is static, this also changes the delay for other instances.
      sensorDelay = msDelay * 1000;
      // Set before registering, so setSensorUsing is blocked from this point on.
      isStarted_ = true;
      startListeners();
    } else {
      Log.w(getClass().toString(), "Started already");
    }
  }

  /**
   * stop all sensors
   */
  public void stop() {
    if (isStarted_) {
      stopListeners();
      // Once stopped, the sensor selection can be changed again before the next start.
      isStarted_ = false;
    } else {
      Log.w(getClass().toString(), "Already stopped");
    }
  }
}
