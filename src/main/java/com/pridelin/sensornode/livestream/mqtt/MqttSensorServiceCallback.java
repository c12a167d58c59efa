/*
 * Lets bound clients receive connection failure messages from MqttSensorService.
 */
package com.pridelin.sensornode.livestream.mqtt;

interface MqttSensorServiceCallback {
    void onMqttError(String message);
}
