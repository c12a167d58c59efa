package com.pridelin.sensornode.utility.SensorWrapper;

/**
 * Holds the x, y and z values of one reading; a value never set stays null.
 */
public class Dimen3Object<T> {
    private T x;
    private T y;
    private T z;

    public Dimen3Object() {
    }

    public Dimen3Object(T x, T y, T z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public T getX() {
        return x;
    }

    public void setX(T x) {
        this.x = x;
    }

    public T getY() {
        return y;
    }

    public void setY(T y) {
        this.y = y;
    }

    public T getZ() {
        return z;
    }

    public void setZ(T z) {
        this.z = z;
    }
}
