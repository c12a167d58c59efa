/*
 * Declares a two-value enum with the constants FREE and PRO.
 */
package com.pridelin.sensornode

enum class AppEnums {
        /**
         * Ordinals follow declaration order, so FREE is 0 and PRO is 1.
         */
        FREE, PRO;
    }
