/*
 * Plots live readings from one chosen phone sensor, or the microphone level, on three scrolling
 * line graphs. onCreate reads the sensor type from the launching intent and keeps only that
 * sensor; switching the toggle on registers the listener and starts a sampling thread.
 * onSensorChanged stores the latest three values in volatile fields, and the thread wakes every
 * mSensorDelay milliseconds, stamps the elapsed seconds and posts one point per graph to the UI
 * thread. Switching the toggle off, or pausing the activity, clears the running flag and
 * unregisters the sensor, which ends the loop.
 */
package com.pridelin.sensornode.graphs;

import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.SensorWrapper.MySoundManager;

import java.util.Date;

/**
 * Acts as its own sensor listener, toggle listener and thread body, so all three roles share the
 * fields below directly.
 */
public class GenericGraphActivity extends AppCompatActivity implements SensorEventListener,
        CompoundButton.OnCheckedChangeListener, Runnable {
    /**
     * One series per graph: the first, second and third sensor values go to graph1, graph2 and
     * graph3 in that order.
     */
    private LineGraphSeries<DataPoint> mSeries1, mSeries2, mSeries3;
    /**
     * Latest readings, written by onSensorChanged (or by run for the noise level) and read by the
     * sampling thread; volatile so that thread sees new values. They are not reset between runs,
     * so a sensor that sends nothing keeps plotting the last values, 0 at first.
     */
    private volatile double mData = 0, mData2 = 0, mData3 = 0;
    private SensorManager mSensorManager;
    /**
     * At most one of these sensor fields is non-null: initialiseSensors keeps a sensor only when
     * the type string names it and the device has it.
     */
    private Sensor mAccelerometerSensor;
    private Sensor mGyroscopeSensor;
    private Sensor mMagnetometerSensor;
    private Sensor mAmbientTemperatureSensor;
    private Sensor mGravitySensor;
    private Sensor mProximitySensor;
    private Sensor mLinearAccelerationSensor;
    private Sensor mPressureSensor;
    private Sensor mRotationVectorSensor;
    private Sensor mLightSensor;
    private Sensor mHumiditySensor;
    private Sensor mDeviceTemperatureSensor;
    /**
     * Platform delay constant passed to registerListener; it only sets how often events arrive,
     * not how often points are plotted.
     */
    private int mSensorRate;
    private boolean mIsSensorOn;
    private volatile boolean mIsThreadRunning = false;
    /**
     * The sampling thread last started; an older one that wakes after a quick off and on exits.
     */
    private volatile Thread mThread;
    private ToggleButton mToggleButton;
    /**
     * Seconds since the last start, used as the x value of each new point.
     */
    private volatile double mTime;
    /**
     * Wall-clock milliseconds at the last start; x values are measured from here so each run
     * begins near 0.
     */
    private long mOldTimeStamp;
    private long mPausedTimeStamp;
    String GraphTitle, GraphTitle2, GraphTitle3, mSensorTypeUsed;
    /**
     * Sampling period in milliseconds from preferences; it also divides 10000 to cap how many
     * points each series keeps.
     */
    private int mSensorDelay;
    //microphone
    private MySoundManager mSoundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_graphs_new);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry extras, as GraphSelectionActivity sets them;
        // getExtras returns null otherwise and these lookups throw. A missing key falls back to
        // the empty string, which matches no sensor.
        this.GraphTitle = extras.getString(GraphConstants.GRAPH_TITLE_1, "");
        this.GraphTitle2 = extras.getString(GraphConstants.GRAPH_TITLE_2, "");
        this.GraphTitle3 = extras.getString(GraphConstants.GRAPH_TITLE_3, "");
        this.mSensorTypeUsed = extras.getString(GraphConstants.SENSOR_TYPE, "");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The preference is stored as a string and must parse as a positive integer, since run()
        // sleeps for it and divides by it; the default is 60 ms.
        mSensorDelay = Integer.parseInt(prefs.getString(getString(R.string.key_pref_sensor_rate_ms), "60"));

        // first graph
        GraphView graph = findViewById(R.id.graph1);

        // Fixed window of 0 to 10 seconds; appendData with scrolling on moves it along once time
        // passes 10.
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(10);
        graph.getGridLabelRenderer().setLabelVerticalWidth(150);

        mSeries1 = new LineGraphSeries<>();
        mSeries1.setDrawDataPoints(true);
        mSeries1.setDrawBackground(true);
        graph.addSeries(mSeries1);

        // second graph
        graph = findViewById(R.id.graph2);

        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(10);
        graph.getGridLabelRenderer().setLabelVerticalWidth(150);

        mSeries2 = new LineGraphSeries<>();
        mSeries2.setDrawDataPoints(true);
        mSeries2.setDrawBackground(true);
        graph.addSeries(mSeries2);

        // third graph
        graph = findViewById(R.id.graph3);

        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(10);
        graph.getGridLabelRenderer().setLabelVerticalWidth(150);

        mSeries3 = new LineGraphSeries<>();
        mSeries3.setDrawDataPoints(true);
        mSeries3.setDrawBackground(true);
        graph.addSeries(mSeries3);

        initialiseViewsAndButtons();
        initialiseSensors(this.mSensorTypeUsed);

        // The sound manager is created only for the noise level type; startSensors and stopSensors
        // check the same string before touching it.
        if (this.mSensorTypeUsed.contentEquals("NoiseLevel")) {
            initialiseSoundControlManager();
        }

        // Time starts at 0 until the first toggle; startSensors resets mOldTimeStamp again on each
        // start.
        mTime = 0;
        mOldTimeStamp = new Date().getTime();
        mPausedTimeStamp = new Date().getTime();
    }

    private void initialiseSoundControlManager() {
        mSoundManager = new MySoundManager();
    }

    private void startSoundManager() {
        mSoundManager.start();
    }

    private void stopSoundManager() {
        mSoundManager.stop();
    }

    /**
     * Fetches each default sensor but keeps it only when the type string matches exactly, e.g.
     * "MagneticField" keeps the magnetometer and nulls all others. A string that names no sensor,
     * such as "NoiseLevel", leaves every field null, so startSensors registers nothing.
     */
    private void initialiseSensors(String sensorTypeToBeUsed) {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) && (sensorTypeToBeUsed.contentEquals("Accelerometer"))) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            mAccelerometerSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) && (sensorTypeToBeUsed.contentEquals("Gyroscope"))) {
            mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        } else {
            mGyroscopeSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) && (sensorTypeToBeUsed.contentEquals("MagneticField"))) {
            mMagnetometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } else {
            mMagnetometerSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) && (sensorTypeToBeUsed.contentEquals("AmbientTemperature"))) {
            mAmbientTemperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        } else {
            mAmbientTemperatureSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) && (sensorTypeToBeUsed.contentEquals("Gravity"))) {
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        } else {
            mGravitySensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) && (sensorTypeToBeUsed.contentEquals("Proximity"))) {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } else {
            mProximitySensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) && (sensorTypeToBeUsed.contentEquals("LinearAcceleration"))) {
            mLinearAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        } else {
            mLinearAccelerationSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) && (sensorTypeToBeUsed.contentEquals("Pressure"))) {
            mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        } else {
            mPressureSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) && (sensorTypeToBeUsed.contentEquals("RotationVector"))) {
            mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        } else {
            mRotationVectorSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) && (sensorTypeToBeUsed.contentEquals("LightIntensity"))) {
            mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        } else {
            mLightSensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null) && (sensorTypeToBeUsed.contentEquals("Humidity"))) {
            mHumiditySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        } else {
            mHumiditySensor = null;
        }
        if ((mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE) != null) && (sensorTypeToBeUsed.contentEquals("Temperature"))) {
            mDeviceTemperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
        } else {
            mDeviceTemperatureSensor = null;
        }
    }

    private void initialiseViewsAndButtons() {
        mToggleButton = findViewById(R.id.tbGraphStartStop);
        mToggleButton.setOnCheckedChangeListener(this);
    }

    /**
     * Stops sampling before touching the toggle. Unchecking it fires onCheckedChanged; if it was
     * checked, the off branch clears the flag and stops sensors once more.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsThreadRunning = false;
        stopSensors();
        mToggleButton.setChecked(false);
    }

    /**
     * Does not restart plotting: onPause left the toggle off, so sampling resumes only when the
     * user switches it on again.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the start/stop toggle is handled; any other button passed in is ignored.
        if (buttonView.getId() == R.id.tbGraphStartStop) {
            if (isChecked) {
                this.mIsSensorOn = true;
                // Sensors start and mOldTimeStamp resets before the series are cleared and the
                // thread starts, so the first new point lands near x = 0 on empty graphs.
                startSensors();
                mIsThreadRunning = true;
                mSeries1.resetData(new DataPoint[0]);
                mSeries2.resetData(new DataPoint[0]);
                mSeries3.resetData(new DataPoint[0]);
                // A new thread per start; the previous one ends when the flag is cleared or,
                // if it was still sleeping, when it wakes and is no longer mThread.
                mThread = new Thread(this);
                mThread.start();
            } else {
                mIsThreadRunning = false; // kill thread
                this.mIsSensorOn = false;
                stopSensors();
            }
        }
    }

    /**
     * One unregister call drops whichever sensor was registered, so this method need not know
     * which type was chosen.
     */
    private void stopSensors() {
        mPausedTimeStamp = new Date().getTime();
        mSensorManager.unregisterListener(this);

        if (this.mSensorTypeUsed.contentEquals("NoiseLevel")) {
            stopSoundManager();
        }
    }

    /**
     * Registers only the sensor initialiseSensors kept; if none was kept, no sensor events arrive
     * and the graphs plot the stored values.
     */
    private void startSensors() {
        mOldTimeStamp = new Date().getTime();
        // The plot rate is governed separately by mSensorDelay in run().
        mSensorRate = SensorManager.SENSOR_DELAY_NORMAL;
        if (mAccelerometerSensor != null)
            mSensorManager.registerListener(this, mAccelerometerSensor, mSensorRate);
        if (mGyroscopeSensor != null)
            mSensorManager.registerListener(this, mGyroscopeSensor, mSensorRate);
        if (mMagnetometerSensor != null)
            mSensorManager.registerListener(this, mMagnetometerSensor, mSensorRate);
        if (mAmbientTemperatureSensor != null)
            mSensorManager.registerListener(this, mAmbientTemperatureSensor, mSensorRate);
        if (mGravitySensor != null)
            mSensorManager.registerListener(this, mGravitySensor, mSensorRate);
        if (mProximitySensor != null)
            mSensorManager.registerListener(this, mProximitySensor, mSensorRate);
        if (mLinearAccelerationSensor != null)
            mSensorManager.registerListener(this, mLinearAccelerationSensor, mSensorRate);
        if (mPressureSensor != null)
            mSensorManager.registerListener(this, mPressureSensor, mSensorRate);
        if (mRotationVectorSensor != null)
            mSensorManager.registerListener(this, mRotationVectorSensor, mSensorRate);
        if (mLightSensor != null)
            mSensorManager.registerListener(this, mLightSensor, mSensorRate);
        if (mHumiditySensor != null)
            mSensorManager.registerListener(this, mHumiditySensor, mSensorRate);
        if (mDeviceTemperatureSensor != null)
            mSensorManager.registerListener(this, mDeviceTemperatureSensor, mSensorRate);
        if (this.mSensorTypeUsed.contentEquals("NoiseLevel")) {
            startSoundManager();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Rounded to three decimals, e.g. 9.80665 becomes 9.807. Sensors with one value, such as
        // light or pressure, plot 0 on the missing axes.
        mData = Math.round(event.values[0] * 1000.0) / 1000.0;
        mData2 = event.values.length > 1 ? Math.round(event.values[1] * 1000.0) / 1000.0 : 0;
        mData3 = event.values.length > 2 ? Math.round(event.values[2] * 1000.0) / 1000.0 : 0;
    }

    /**
     * Accuracy changes are ignored; readings are plotted as delivered.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Each pass reads whatever values are stored, so the plot rate follows mSensorDelay rather
     * than the sensor's event rate, and a value that has not changed is plotted again.
     */
    @Override
    public void run() {
        while (mIsThreadRunning && mThread == Thread.currentThread()) {
            if (this.mSensorTypeUsed.contentEquals("NoiseLevel")) {
                // 20 log10(amplitude / 700) dB. Silence (0) and anything below the reference
                // are clamped to 0.
                mData = mSoundManager.getDecibels();
            }

            // Elapsed seconds, e.g. 2500 ms after the start gives x = 2.5.
            mTime = (new Date().getTime() - mOldTimeStamp) / 1000.0;

            // GraphView series are changed on the UI thread, so each append is posted there
            // instead of run from this thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The third argument caps the points kept: with 60 ms, 10000 / 60 = 166 points
                    // in integer division, about the 10 seconds the window shows.
                    mSeries1.appendData(new DataPoint(mTime, mData), true, (1000 * 10) / mSensorDelay);
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSeries2.appendData(new DataPoint(mTime, mData2), true, (1000 * 10) / mSensorDelay);
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSeries3.appendData(new DataPoint(mTime, mData3), true, (1000 * 10) / mSensorDelay);
                }
            });

            // An interrupt only ends the current sleep; the loop goes on until the flag is cleared
            // or a newer thread replaces this one.
            try {
                Thread.sleep(mSensorDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
