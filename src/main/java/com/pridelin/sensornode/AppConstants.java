/*
 * Fixes the FREE variant, which MainActivity checks to gate paid features.
 */
package com.pridelin.sensornode;

public class AppConstants {

    public static final AppEnums variant = AppEnums.FREE;
}
