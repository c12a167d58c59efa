/*
 * Keys for telephony readings; toString gives each key's display label.
 */
package com.pridelin.sensornode.utility.SensorWrapper.Telephony;

public enum TelephonySensor {
    CallState("Call State");

    private String text;
    TelephonySensor(String text){ this.text = text;}
    public String toString(){return this.text;}
}
