package com.pridelin.sensornode.utility.SensorWrapper.Phone;

/**
 * This enum is a list of sensors which can be enabled in the application.
 */
public enum PhoneSensor {
  /**
   * Each constant's text is its toString value and matches the names in SensorUtilities.
   */
  Accelerometer("Accelerometer"),
  Gyroscope("Gyroscope"),
  Gravity("Gravity"),
  LightIntensity("LightIntensity"),
  Pressure("Pressure"),
  Humidity("Humidity"),
  AmbientTemperature("AmbientTemperature"),
  Proximity("Proximity"),
  LinearAcceleration("LinearAcceleration"),
  RotationVector("RotationVector"),
  Magnetometer("Magnetometer"),
  /**
   * NoiseLevel and Gps have no Android sensor type in MySensorManager, so enabling them leaves
   * them unused.
   */
  NoiseLevel("NoiseLevel"),
  Gps("Gps");

  private String text;

  PhoneSensor(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return this.text;
  }
}
