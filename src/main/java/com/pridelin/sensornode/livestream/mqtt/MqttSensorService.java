/*
 * Runs as a bound, foreground Android service that collects readings from device sensors,
 * location, battery and a sound meter and publishes them to an MQTT broker. Sensor events store
 * the newest three-axis value per sensor type in a locked SparseArray, a location listener keeps
 * the last fix, and the register and unRegister methods set flags. A background thread started by
 * startStreaming polls all of these and publishes each value as a text payload under the base
 * topic. Clients bind, call startStreaming with broker URI, credentials and base topic, then
 * register the sources to stream; stopStreaming disconnects and ends that thread by clearing
 * mIsStreaming. Connection failures clear the same flag and are reported through the registered
 * MqttSensorServiceCallback.
 */
package com.pridelin.sensornode.livestream.mqtt;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.pridelin.sensornode.sensors.SensorUtilities;
import com.pridelin.sensornode.utility.SensorWrapper.Dimen3Object;
import com.pridelin.sensornode.utility.SensorWrapper.MySoundManager;

import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Serves as the sensor listener and as the Runnable of its own publishing thread, so
 * onSensorChanged on the main thread and run on the worker share the fields below.
 */
public class MqttSensorService extends Service implements SensorEventListener, Runnable {

    private static final String LOG_TAG = "MqttSensorService class";

    /**
     * Obtained in onCreate; every sensor register and unregister method goes through it.
     */
    private SensorManager mSensorManager;
    // Binder given to clients
    private IBinder myBinder = new MyBinder();

    /**
     * Array of sensors data. Sensor events put readings on the main thread while the publishing
     * thread gets them, so each access holds the array's lock.
     */
    private SparseArray<Dimen3Object<Float>> mArrayOfSensorData = new SparseArray<Dimen3Object<Float>>() {
        // Keys are Sensor.TYPE_* values and each value is the latest reading of that type; these
        // four overrides make their calls lock on the array instance itself.
        @Override
        public synchronized Dimen3Object<Float> get(int key, Dimen3Object<Float> valueIfKeyNotFound) {
            return super.get(key, valueIfKeyNotFound);
        }

        @Override
        public synchronized void put(int key, Dimen3Object<Float> value) {
            super.put(key, value);
        }

        @Override
        public synchronized void delete(int key) {
            super.delete(key);
        }

        @Override
        public synchronized void clear() {
            super.clear();
        }
    };

    /**
     * Volatile because the main thread and the connect listener write it while the publishing
     * thread reads it as its loop condition; clearing it ends run after the current pass.
     */
    private volatile boolean mIsStreaming;
    /**
     * Publish interval in milliseconds used by run. registerSensor overwrites it on each call, so
     * the rate of the last registered sensor applies to every topic; 1000 means one publish pass
     * per second until then.
     */
    private int mSensorRate = 1000;

    //mqtt parameters
    private MqttAndroidClient mMqttClient;
    /**
     * Prefix of every topic; run appends paths, so base "home/phone" gives
     * "home/phone/Accelerometer/x".
     */
    private String mMqttBaseTopic;

    /**
     * Non-null only between registerSoundSensor and unRegisterSoundSensor; run publishes a noise
     * reading whenever it is set.
     */
    private MySoundManager mSoundManager;

    /**
     * These four flags are set by the register and unRegister methods and read by run to pick
     * which battery and GPS topics to publish.
     */
    private boolean mIsBatterySensorRegistered = false;
    private boolean mIsLocationSensorRegistered = false;
    private boolean mIsBatteryTemperatureSensorRegistered = false;
    private boolean mBatteryVoltageSensorRegistered = false;
    /**
     * Last fix from the location listener; it is kept after unRegisterLocationSensor, so run also
     * checks mIsLocationSensorRegistered.
     */
    private Location mLocation;

    /**
     * Single listener for connection failures; registerCallback replaces any previous one.
     */
    MqttSensorServiceCallback mMqttSensorServiceCallback = null;

    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "onCreate method");

        // onCreate runs before any client can bind, so the sensor manager is ready when clients
        // call the register methods.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only logs, for each entry of the sensor type map, whether the preference named "mqtt_"
        // plus its key is enabled; streaming itself is started through the binder.
        for (Map.Entry<?, ?> entry : SensorUtilities.SENSORTYPETOSENSORMAP(this).entrySet())
            Log.d(LOG_TAG,
                    Boolean.toString(
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .getBoolean("mqtt_" + entry.getKey(),
                                            false
                                    )
                    )
            );

        // The system will not recreate the service after killing it; a client must bind and call
        // startStreaming again.
        return Service.START_NOT_STICKY;
    }

    /**
     * startForeground needs a non-zero id; stopForeground(true) later removes the notification
     * posted under it.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1;

    /**
     * Promotes the service to the foreground so it keeps running while streaming; called from
     * startStreaming and undone by stopForeground in stopStreaming.
     */
    private void createForegroundNotification() {

        // From Android O a notification must be posted on an existing channel, so the channel is
        // created before the notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String id = "my_channel_01";
            CharSequence name = "sensor_node"; // The user-visible name of the channel.
            String description = "SensorUtilities node channel"; // The user-visible description of the channel.

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);

            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);

            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Creating a channel whose id already exists is allowed, so repeated startStreaming
            // calls do not fail here.
            mNotificationManager.createNotificationChannel(mChannel);

            Notification notification =
                    new Notification.Builder(this, id)
                            .setContentTitle("SensorUtilities node")
                            .setContentText("SensorUtilities node")
                            .setSmallIcon(android.R.drawable.arrow_up_float)
                            .setTicker("SensorUtilities node")
                            .build();

            startForeground(ONGOING_NOTIFICATION_ID, notification);

        } else {

            // Older versions have no channels; the compat builder is used and the two flags below
            // mark the notification as ongoing and owned by a foreground service.
            Notification note = new NotificationCompat.Builder(this)
                    .setContentTitle("SensorUtilities node")
                    .setContentText("SensorUtilities node")
                    .setSmallIcon(android.R.drawable.arrow_up_float)
                    .setTicker("SensorUtilities node")
                    .setPriority(64)
                    .setAutoCancel(true)
                    .build();

            note.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            note.flags |= Notification.FLAG_ONGOING_EVENT;

            startForeground(ONGOING_NOTIFICATION_ID, note);
        }
    }

    @Override
    public void onDestroy() {
        // Only logs; sensors, location updates and the MQTT client are released by onUnbind,
        // unRegisterAllSensors and stopStreaming.
        Log.d(LOG_TAG, "onDestroy done");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, whose getService hands out this instance.
        return myBinder;
    }

    /**
     * Local binder: a client in the same process casts the IBinder, calls getService and then uses
     * the public methods directly.
     */
    class MyBinder extends Binder {
        MqttSensorService getService() {
            return MqttSensorService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called once all clients have unbound. While streaming, the sources stay registered and
        // publishing goes on; otherwise everything is released and the service stops itself.
        if (!mIsStreaming) {
            unRegisterAllSensors();
            stopSelf();
        }

        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // A new object per event means the publishing thread never reads a reading that is being
        // overwritten; axes an event lacks stay 0.0, so a light event with values [120.0] becomes
        // (120.0, 0.0, 0.0).
        Dimen3Object<Float> data = new Dimen3Object<>(0.0F, 0.0F, 0.0F);

        // Fall-through is deliberate: a 3-value event sets z, then y, then x. Events with more
        // than 3 values (such as a rotation vector) keep their first three.
        switch (Math.min(event.values.length, 3)) {

            case 3:
                data.setZ(event.values[2]);
            case 2:
                data.setY(event.values[1]);
            case 1:
                data.setX(event.values[0]);
            default:
                break;
        }

        // Replaces the previous reading of this type, so each pass publishes only the newest
        // value.
        mArrayOfSensorData.put(event.sensor.getType(), data);
    }

    /**
     * Accuracy changes are ignored; only values are stored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    //thread parameters
    Thread mThread = null;

    @Override
    public void run() {

        // Both timestamps start at 0, so the first pass after connecting publishes at once,
        // battery data included.
        long lastPublishTime = 0L;
        long lastBatteryTime = 0L;

        while (mIsStreaming) {
            try {

                // A pass runs only when more than mSensorRate ms have passed and the client is
                // connected; with 1000, passes are at least 1001 ms apart. Until the asynchronous
                // connect completes, the loop just sleeps.
                if ((System.currentTimeMillis() - lastPublishTime > mSensorRate) &&
                        mMqttClient.isConnected()) {

                    // Taken before publishing, so time spent in the publish calls counts toward
                    // the next interval.
                    lastPublishTime = System.currentTimeMillis();

                    // A type is published only if it has a stored reading, that is, it was
                    // registered and fired at least once since startStreaming cleared the array.
                    // Each axis is a separate message whose payload is the Float's text, such as
                    // "9.81" on base/Accelerometer/x.
                    if (mArrayOfSensorData.get(Sensor.TYPE_ACCELEROMETER, null) != null) {

                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Accelerometer/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_ACCELEROMETER).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Accelerometer/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_ACCELEROMETER).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Accelerometer/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_ACCELEROMETER).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_GYROSCOPE, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Gyroscope/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_GYROSCOPE).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Gyroscope/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_GYROSCOPE).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Gyroscope/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_GYROSCOPE).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_MAGNETIC_FIELD, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Magnetometer/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_MAGNETIC_FIELD).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Magnetometer/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_MAGNETIC_FIELD).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Magnetometer/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_MAGNETIC_FIELD).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_AMBIENT_TEMPERATURE, null) != null) {

                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/AmbientTemperature/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_AMBIENT_TEMPERATURE).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/AmbientTemperature/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_AMBIENT_TEMPERATURE).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/AmbientTemperature/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_AMBIENT_TEMPERATURE).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_GRAVITY, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Gravity/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_GRAVITY).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Gravity/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_GRAVITY).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Gravity/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_GRAVITY).getZ()
                                                .toString().getBytes()));
                    }

                    // Single-value sensors such as proximity still publish y and z, which hold 0.0
                    // from onSensorChanged.
                    if (mArrayOfSensorData.get(Sensor.TYPE_PROXIMITY, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Proximity/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_PROXIMITY).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Proximity/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_PROXIMITY).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Proximity/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_PROXIMITY).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_LINEAR_ACCELERATION, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/LinearAcceleration/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_LINEAR_ACCELERATION).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/LinearAcceleration/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_LINEAR_ACCELERATION).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/LinearAcceleration/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_LINEAR_ACCELERATION).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_PRESSURE, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Pressure/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_PRESSURE).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Pressure/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_PRESSURE).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Pressure/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_PRESSURE).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_ROTATION_VECTOR, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/RotationVector/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_ROTATION_VECTOR).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/RotationVector/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_ROTATION_VECTOR).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/RotationVector/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_ROTATION_VECTOR).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_LIGHT, null) != null) {
                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/LightIntensity/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_LIGHT).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/LightIntensity/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_LIGHT).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/LightIntensity/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_LIGHT).getZ()
                                                .toString().getBytes()));
                    }

                    if (mArrayOfSensorData.get(Sensor.TYPE_RELATIVE_HUMIDITY, null) != null) {

                        // publish x
                        mMqttClient.publish(mMqttBaseTopic + "/Humidity/x",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_RELATIVE_HUMIDITY).getX()
                                                .toString().getBytes()));
                        // publish y
                        mMqttClient.publish(mMqttBaseTopic + "/Humidity/y",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_RELATIVE_HUMIDITY).getY()
                                                .toString().getBytes()));
                        // publish z
                        mMqttClient.publish(mMqttBaseTopic + "/Humidity/z",
                                new MqttMessage(
                                        mArrayOfSensorData.get(Sensor.TYPE_RELATIVE_HUMIDITY).getZ()
                                                .toString().getBytes()));
                    }

                    // Publishes only once a fix has arrived; bearing, accuracy and speed are
                    // floats widened to double for formatting.
                    if (mIsLocationSensorRegistered && mLocation != null) {
                        // publish lat
                        mMqttClient.publish(mMqttBaseTopic + "/gps/latitude",
                                new MqttMessage(
                                        Double.toString(mLocation.getLatitude()).getBytes()));
                        // publish long
                        mMqttClient.publish(mMqttBaseTopic + "/gps/longitude",
                                new MqttMessage(
                                        Double.toString(mLocation.getLongitude()).getBytes()));
                        // publish altitude
                        mMqttClient.publish(mMqttBaseTopic + "/gps/altitude",
                                new MqttMessage(
                                        Double.toString(mLocation.getAltitude()).getBytes()));
                        // publish bearing
                        mMqttClient.publish(mMqttBaseTopic + "/gps/bearing",
                                new MqttMessage(
                                        Double.toString(mLocation.getBearing()).getBytes()));
                        // publish accuracy
                        mMqttClient.publish(mMqttBaseTopic + "/gps/accuracy",
                                new MqttMessage(
                                        Double.toString(mLocation.getAccuracy()).getBytes()));
                        // publish speed
                        mMqttClient.publish(mMqttBaseTopic + "/gps/speed",
                                new MqttMessage(
                                        Double.toString(mLocation.getSpeed()).getBytes()));
                    }

                    // Battery values are read at most once a minute and only on a publish pass, so
                    // the real interval is 60 s rounded up to the next pass.
                    if (mIsBatterySensorRegistered ||
                            mIsBatteryTemperatureSensorRegistered ||
                            mBatteryVoltageSensorRegistered) {

                        // 1 minute
                        if ((System.currentTimeMillis() - lastBatteryTime) > 60 * 1000) {

                            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            // Registering a null receiver returns the current sticky battery
                            // intent without subscribing, so nothing has to be unregistered.
                            Intent batteryStatus = getApplicationContext()
                                    .registerReceiver(null, ifilter);

                            if (mIsBatterySensorRegistered) {
                                int level = batteryStatus != null ?
                                        batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : 0;
                                int scale = batteryStatus != null ?
                                        batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : 0;

                                // A fraction, not a percent: level 45 with scale 100 gives 0.45.
                                // With no intent both are 0 and 0/0.0 gives NaN, published as
                                // "NaN"; missing extras give -1/-1 = 1.0.
                                float batteryPct = level / (float) scale;

                                // publish battery value
                                mMqttClient.publish(mMqttBaseTopic + "/battery/percentage",
                                        new MqttMessage(Float.toString(batteryPct).getBytes()));
                            }

                            if (mIsBatteryTemperatureSensorRegistered) {
                                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 253 is
                                // published as 25.3.
                                float temperature = batteryStatus != null ?
                                        batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) : 0;

                                // publish battery value
                                mMqttClient.publish(mMqttBaseTopic + "/battery/temperature",
                                        new MqttMessage(Float.toString(temperature / 10.0F).getBytes()));
                            }

                            if (mBatteryVoltageSensorRegistered) {
                                // EXTRA_VOLTAGE is in millivolts, so 4200 is published as 4.2.
                                float voltage = batteryStatus != null ?
                                        batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1) : 0;

                                // publish battery value
                                mMqttClient.publish(mMqttBaseTopic + "/battery/voltage",
                                        new MqttMessage(Float.toString(voltage / 1000.0F).getBytes()));
                            }

                            // Updated only after a battery read, so the one-minute timer restarts
                            // from this pass.
                            lastBatteryTime = System.currentTimeMillis();
                        }
                    }

                    // Read once, as unRegisterSoundSensor may clear the field meanwhile.
                    MySoundManager soundManager = mSoundManager;
                    if (soundManager != null) {
                        // publish decibels
                        mMqttClient.publish(mMqttBaseTopic + "/noise/decibels",
                                new MqttMessage(
                                        Double.toString(soundManager.getDecibels()).getBytes()));
                    }
                }
                // Sleeping 1 ms between checks keeps the loop from spinning while it waits for the
                // next interval.
                Thread.sleep(1);
            } catch (InterruptedException | MqttException e) {
                // A failed publish skips the rest of this pass, and an interrupt does not end the
                // thread; in both cases the loop goes on while mIsStreaming is true.
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts a session only when no publishing thread is alive; calls while one runs are ignored,
     * new broker settings included. The flag is set before the thread starts so run's loop does
     * not exit at once.
     */
    public void startStreaming(String mqttServerURI, String mqttUsername,
                               String mqttPass, String mqttBaseTopic) {

        if (mThread == null || !mThread.isAlive()) {

            // enable streaming
            mIsStreaming = true;

            // mqtt parameters
            mMqttBaseTopic = mqttBaseTopic;

            // create mqtt client
            createMqttClient(mqttServerURI, mqttUsername, mqttPass);

            // clear all previous entries on the array of sensors data
            mArrayOfSensorData.clear();

            // create and start foreground notification
            createForegroundNotification();

            // create new thread that publishes the sensor data
            mThread = new Thread(this);
            // The thread may start before the broker connection exists; run waits on isConnected.
            mThread.start();
        }
    }

    /**
     * Builds a new client with a random client id on each call, installs callbacks that show
     * connection changes as toasts, and starts an asynchronous connect whose result arrives on the
     * action listener.
     */
    private void createMqttClient(String mqttServerURI, final String mqttUsername,
                                  final String mqttPass) {

        mMqttClient = new MqttAndroidClient(getApplicationContext(), mqttServerURI, MqttClient.generateClientId());
        mMqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    Toast.makeText(MqttSensorService.this, "Reconnected to : " + serverURI,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MqttSensorService.this, "Connected to : " + serverURI,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                Toast.makeText(MqttSensorService.this, "Mqtt Connection Lost.",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // With automatic reconnect the client retries after connectionLost without connect being
        // called again; connectComplete then receives reconnect true.
        mqttConnectOptions.setAutomaticReconnect(true);
        // Asks the broker to keep this client's session across reconnects; since each call uses a
        // new random id, a later client does not resume it.
        mqttConnectOptions.setCleanSession(false);

        // An empty username connects without credentials and the password is sent only with a
        // username; both arguments must be non-null because isEmpty and toCharArray are called on
        // them.
        if (!mqttUsername.isEmpty()) {
            mqttConnectOptions.setUserName(mqttUsername);
            mqttConnectOptions.setPassword(mqttPass.toCharArray());
        }

        try {

            // connect returns at once; success or failure comes later through this listener.
            mMqttClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d("Mqtt Service", "Connected on success");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    // a failure caused only by a connect already in progress is ignored
                    if (!(exception instanceof MqttException &&
                            ((MqttException) exception).getReasonCode() == MqttException.REASON_CODE_CONNECT_IN_PROGRESS)) {

                        // Any other failure ends run's loop and forwards the message to the
                        // registered callback, if one is set.
                        mIsStreaming = false;

                        if (mMqttSensorServiceCallback != null) {
                            mMqttSensorServiceCallback.onMqttError(exception.getMessage());
                        }
                    }
                }
            });
        } catch (MqttException e) {
            // Reached when the connect request cannot even be issued; mIsStreaming stays true and
            // run keeps waiting for a connection.
            e.printStackTrace();
        }
    }

    /**
     * Disconnects only a connected client, removes the foreground notification and clears the flag
     * so run exits after its current pass. Registered sources stay active until onUnbind or
     * unRegisterAllSensors releases them.
     */
    public void stopStreaming() {
        if (mMqttClient != null && mMqttClient.isConnected()) {
            try {
                mMqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        stopForeground(true);
        mIsStreaming = false;
    }

    public void registerSensor(Sensor mSensor, int rate) {
        // The same rate is handed to SensorManager for this sensor and becomes the publish
        // interval run uses for all topics.
        mSensorRate = rate;
        mSensorManager.registerListener(this, mSensor, rate);
    }

    public void unRegisterSensor(Sensor mSensor) {
        if (mSensor != null) {
            // Dropping the stored reading makes run stop publishing this type's topics.
            mSensorManager.unregisterListener(this, mSensor);
            mArrayOfSensorData.remove(mSensor.getType());
        }
    }

    /**
     * Clears every flag, stops the sound meter, removes location updates and detaches this
     * listener from all hardware sensors; stored readings stay until the next startStreaming
     * clears them.
     */
    public void unRegisterAllSensors() {
        unRegisterBatteryTemperatureSensor();
        unRegisterSoundSensor();
        unRegisterLocationSensor();
        unRegisterBatteryStatusSensor();
        unRegisterBatteryVoltageSensor();
        mSensorManager.unregisterListener(this);
    }

    /**
     * The battery toggles only set flags; run fetches the battery broadcast itself, so no receiver
     * is registered here.
     */
    public void registerBatteryVoltageSensor() {
        mBatteryVoltageSensorRegistered = true;
    }

    public void unRegisterBatteryVoltageSensor() {
        mBatteryVoltageSensorRegistered = false;
    }

    public void registerSoundSensor() {
        // A new meter is created and started on each call; run reads its decibels on every publish
        // pass.
        mSoundManager = new MySoundManager();
        mSoundManager.start();
    }

    public void unRegisterSoundSensor() {
        // Stops the meter before clearing the field; run copies the field once per pass, so it
        // never calls getDecibels through a null reference.
        if (mSoundManager != null) {
            mSoundManager.stop();
            mSoundManager = null;
        }
    }

    public void registerBatteryStatusSensor() {
        mIsBatterySensorRegistered = true;
    }

    public void unRegisterBatteryStatusSensor() {
        mIsBatterySensorRegistered = false;
    }

    public void registerBatteryTemperatureSensor() {
        mIsBatteryTemperatureSensorRegistered = true;
    }

    public void unRegisterBatteryTemperatureSensor() {
        mIsBatteryTemperatureSensorRegistered = false;
    }

    /**
     * Kept so unRegisterLocationSensor can remove the same listener that was registered.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;

    public void registerLocationSensor() {
        // Either fine or coarse permission is enough; with neither, the flag stays false and no
        // updates are requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            mIsLocationSensorRegistered = false;

        } else {

            mIsLocationSensorRegistered = true;

            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLocation = location;
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            // Network provider with zero minimum time and distance, so every update it delivers
            // replaces mLocation.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                    locationListener);
        }
    }

    public void unRegisterLocationSensor() {

        // Clearing the flag stops run publishing GPS topics even though mLocation keeps the last
        // fix.
        mIsLocationSensorRegistered = false;

        // locationManager stays null until a permitted registerLocationSensor call; after that
        // removeUpdates detaches the stored listener.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public boolean isServiceStreaming() {
        // Also becomes false after a failed connect, not only after stopStreaming.
        return mIsStreaming;
    }

    public void registerCallback(MqttSensorServiceCallback mMqttSensorServiceCallback) {
        // Holds one callback; a later call replaces it, and the connect failure listener invokes
        // it.
        this.mMqttSensorServiceCallback = mMqttSensorServiceCallback;
    }

    public void unRegisterCallback() {
        this.mMqttSensorServiceCallback = null;
    }
}
