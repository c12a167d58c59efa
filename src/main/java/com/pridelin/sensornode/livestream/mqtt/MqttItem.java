/*
 * Holds one sensor row for MqttAdapter: the label, the mutable checked state, the sensor and its
 * type, a paid flag, and the MQTT path shown as the description. A null sensorType makes the row's
 * checkbox disabled.
 */
package com.pridelin.sensornode.livestream.mqtt;

import android.hardware.Sensor;

public class MqttItem {
    public String sensorName;
    public Boolean isActivated;
    public Sensor sensor;
    public String sensorType;
    public Boolean isPaidSensor;
    public String mqttPath;

    public MqttItem(String name, Boolean activated, Sensor sensor, String sensorType, Boolean paidSensor, String mqttPath) {
        this.sensorName = name;
        this.isActivated = activated;
        this.sensor = sensor;
        this.sensorType = sensorType;
        this.isPaidSensor = paidSensor;
        this.mqttPath = mqttPath;
    }
}
