/*
 * Shows live readings from up to twelve device sensors plus a microphone noise level, and starts
 * or stops them from a toggle button. onCreateView binds the views with ButterKnife, looks up each
 * default sensor (null when the device lacks it) and creates the MySoundManager. Checking the
 * toggle starts sound capture and registers this fragment for every sensor that exists, at a rate
 * taken from shared preferences. onSensorChanged then routes each event by sensor type to its text
 * views. Unchecking the toggle, or pausing the fragment, stops capture and removes all
 * registrations.
 */
package com.pridelin.sensornode.dashboard.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.SensorWrapper.MySoundManager;
import com.pridelin.sensornode.utility.fragments.IFragmentExtension;

import java.util.Locale;

public class MainSensorsFragment extends Fragment implements SensorEventListener, IFragmentExtension {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private View thisView;
    /**
     * Obtained in initialiseSensors; startSensors and stopSensors both need it, so the view must
     * be created first.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private Sensor mGyroscopeSensor;
    private Sensor mMagnetometerSensor;
    private Sensor mAmbientTemperatureSensor;
    private Sensor mGravitySensor;
    private Sensor mLinearAccelerationSensor;
    private Sensor mPressureSensor;
    private Sensor mRotationVectorSensor;
    private Sensor mLightSensor;
    private Sensor mHumiditySensor;
    private Sensor mDeviceTemperatureSensor;
    private Sensor mProximitySensor;
    /**
     * ButterKnife fills these fields in onCreateView, so they are null before that call and must
     * not be touched earlier.
     */
    @BindView(R.id.tbToggleButton)
    ToggleButton mToggleButton;
    @BindView(R.id.tvLightIntensity1)
    TextView mLightIntensity;
    @BindView(R.id.tvAccelerometer1)
    TextView mAccelerometerX;
    @BindView(R.id.tvAccelerometer2)
    TextView mAccelerometerY;
    @BindView(R.id.tvAccelerometer3)
    TextView mAccelerometerZ;
    @BindView(R.id.tvProximity1)
    TextView mProximity;
    @BindView(R.id.tvAmbientTemperature1)
    TextView mAmbientTemperature;
    @BindView(R.id.tvGravity1)
    TextView mGravityX;
    @BindView(R.id.tvGravity2)
    TextView mGravityY;
    @BindView(R.id.tvGravity3)
    TextView mGravityZ;
    @BindView(R.id.tvGyroscope1)
    TextView mGyroscopeX;
    @BindView(R.id.tvGyroscope2)
    TextView mGyroscopeY;
    @BindView(R.id.tvGyroscope3)
    TextView mGyroscopeZ;
    @BindView(R.id.tvMagnetometer1)
    TextView mMagnetometerX;
    @BindView(R.id.tvMagnetometer2)
    TextView mMagnetometerY;
    @BindView(R.id.tvMagnetometer3)
    TextView mMagnetometerZ;
    @BindView(R.id.tvLinearAcceleration1)
    TextView mLinearAccelerationX;
    @BindView(R.id.tvLinearAcceleration2)
    TextView mLinearAccelerationY;
    @BindView(R.id.tvLinearAcceleration3)
    TextView mLinearAccelerationZ;
    @BindView(R.id.tvNoiseLevel1)
    TextView mNoiseLevel;
    @BindView(R.id.tvPressure1)
    TextView mPressure;
    @BindView(R.id.tvRotationVector1)
    TextView mRotationVectorX;
    @BindView(R.id.tvRotationVector2)
    TextView mRotationVectorY;
    @BindView(R.id.tvRotationVector3)
    TextView mRotationVectorZ;
    @BindView(R.id.tvHumidity1)
    TextView mHumidity;
    @BindView(R.id.tvDeviceTemperature1)
    TextView mDeviceTemperature;
    /**
     * Created once per view; startSensors and stopSensors call start and stop on it, and
     * accelerometer events read its amplitude.
     */
    private MySoundManager mSoundManager;
    /**
     * Last displayed amplitude, used to smooth drops; it starts at 0.0, so the first reading is
     * shown unchanged.
     */
    private double mPreviousNoiseLevel;

    public static MainSensorsFragment newInstance(String message) {
        MainSensorsFragment sensorsFragment = new MainSensorsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        sensorsFragment.setArguments(bundle);
        return sensorsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisView = inflater.inflate(R.layout.fragment_sensors,container,false);
        // Binding must come first: it also wires the toggle's OnCheckedChanged handler that starts
        // the sensors.
        ButterKnife.bind(this, thisView);
        initialiseSensors();

        mSoundManager = new MySoundManager();
        return thisView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the microphone and all sensor listeners while the fragment is not visible.
        stopSensors();
        // If the toggle was on, unchecking it fires startStopSensors, which calls stopSensors
        // again; if it was already off, the state does not change and no callback fires.
        mToggleButton.setChecked(false);
    }

    private void stopSensors() {
        mSoundManager.stop();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Nothing restarts here; readings resume only when the user checks the toggle again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    private void startSensors() {
        mSoundManager.start();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MainSensorsFragment.this.getContext());
        // The preference holds milliseconds as a string and is converted to microseconds for
        // registerListener: the default "100" gives 100 * 1000 = 100000 µs. A stored value that is
        // not a plain integer makes parseInt throw NumberFormatException.
        int rate_in_us = Integer.parseInt(SP.getString(this.getString(R.string.key_pref_sensor_rate_ms), "100")) * 1000;
        // Each sensor is registered only if initialiseSensors found it; registering the same
        // listener for several sensors is allowed, and onSensorChanged tells them apart by type.
        if(mAccelerometerSensor!=null){
            mSensorManager.registerListener(this, mAccelerometerSensor, rate_in_us);
        }
        if(mGyroscopeSensor!=null){
            mSensorManager.registerListener(this, mGyroscopeSensor, rate_in_us);
        }
        if(mMagnetometerSensor!=null){
            mSensorManager.registerListener(this, mMagnetometerSensor, rate_in_us);
        }
        if(mAmbientTemperatureSensor!=null){
            mSensorManager.registerListener(this, mAmbientTemperatureSensor, rate_in_us);
        }
        if(mGravitySensor!=null){
            mSensorManager.registerListener(this, mGravitySensor, rate_in_us);
        }
        if(mProximitySensor!=null){
            mSensorManager.registerListener(this, mProximitySensor, rate_in_us);
        }
        if(mLinearAccelerationSensor!=null){
            mSensorManager.registerListener(this, mLinearAccelerationSensor, rate_in_us);
        }
        if(mPressureSensor!=null){
            mSensorManager.registerListener(this, mPressureSensor, rate_in_us);
        }
        if(mRotationVectorSensor!=null){
            mSensorManager.registerListener(this, mRotationVectorSensor, rate_in_us);
        }
        if(mLightSensor!=null){
            mSensorManager.registerListener(this, mLightSensor, rate_in_us);
        }
        if(mHumiditySensor!=null){
            mSensorManager.registerListener(this, mHumiditySensor, rate_in_us);
        }
        if(mDeviceTemperatureSensor!=null){
            mSensorManager.registerListener(this, mDeviceTemperatureSensor, rate_in_us);
        }
    }

    /**
     * getDefaultSensor returns null for a sensor type the device lacks, so each field ends up
     * either a sensor or null. startSensors relies on that to skip missing ones.
     */
    private void initialiseSensors() {
        mSensorManager = (SensorManager) thisView.getContext().getSystemService(Context.SENSOR_SERVICE);

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            mAccelerometerSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        } else {
            mGyroscopeSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            mMagnetometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        } else {
            mMagnetometerSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            mAmbientTemperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        } else {
            mAmbientTemperatureSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        } else {
            mGravitySensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } else {
            mProximitySensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null) {
            mLinearAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        } else {
            mLinearAccelerationSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        } else {
            mPressureSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        } else {
            mRotationVectorSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
            mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        } else {
            mLightSensor = null;
        }

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null) {
            mHumiditySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        } else {
            mHumiditySensor = null;
        }

        // TYPE_TEMPERATURE is deprecated in the platform, and most devices return null for it.
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE) != null) {
            mDeviceTemperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);
        } else {
            mDeviceTemperatureSensor = null;
        }
    }

    /**
     * Called by ButterKnife whenever the toggle's checked state changes, including when onPause
     * unchecks it.
     */
    @OnCheckedChanged(R.id.tbToggleButton)
    public void startStopSensors(CompoundButton switchView, boolean isChecked){
        if(isChecked){
            this.startSensors();
        }else{
            this.stopSensors();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Every branch runs on the thread the events are delivered on; an exception from any
        // branch stops all sensors rather than leaving them running.
        try{
            // Accelerometer events also drive the noise display, so the noise level refreshes at
            // the accelerometer's rate and only while it is registered.
            if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                mAccelerometerX.setText(String.format(Locale.ENGLISH, "%.3f", sensorEvent.values[0]));
                mAccelerometerY.setText(String.format(Locale.ENGLISH, "%.3f", sensorEvent.values[1]));
                mAccelerometerZ.setText(String.format(Locale.ENGLISH, "%.3f", sensorEvent.values[2]));
                double noiseLevel = mSoundManager.getAmplitude();
                // Falls are softened but rises show at once: with a previous value of 1000 and a
                // new one of 600, the shown value is (600 + 1000) / 2 = 800. Rising from 600 to
                // 900 shows 900 directly.
                if(noiseLevel<mPreviousNoiseLevel){
                    noiseLevel = (noiseLevel + mPreviousNoiseLevel)/2;
                    mPreviousNoiseLevel = noiseLevel;
                }
                // Repeats the assignment made inside the branch, so the stored value is always the
                // one displayed.
                mPreviousNoiseLevel = noiseLevel;
                // Uses the base-10 log with 700 as the reference, so 700 shows 0 and a zero
                // amplitude gives negative infinity.
                mNoiseLevel.setText(String.format(Locale.ENGLISH, "%.5f", 20 * Math.log10(noiseLevel / MySoundManager.AMPLITUDE_REFERENCE)));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE){
                mGyroscopeX.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
                mGyroscopeY.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[1]));
                mGyroscopeZ.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[2]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
                mMagnetometerX.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
                mMagnetometerY.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[1]));
                mMagnetometerZ.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[2]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
                mAmbientTemperature.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY){
                mGravityX.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
                mGravityY.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[1]));
                mGravityZ.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[2]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT){
                mLightIntensity.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION){
                mLinearAccelerationX.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
                mLinearAccelerationY.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[1]));
                mLinearAccelerationZ.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[2]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_PRESSURE){
                mPressure.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY){
                mProximity.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
                mHumidity.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
                mRotationVectorX.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
                mRotationVectorY.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[1]));
                mRotationVectorZ.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[2]));
            }else if(sensorEvent.sensor.getType() == Sensor.TYPE_TEMPERATURE){
                mDeviceTemperature.setText(String.format(Locale.ENGLISH, "%.5f", sensorEvent.values[0]));
            }
        } catch (Exception ex) {
            // Unregisters every listener and stops sound capture, but the toggle stays checked.
            this.stopSensors();
            // The toast shows the numeric sensor type and the exception text; getActivity may be
            // null if the fragment is detached.
            Toast.makeText(MainSensorsFragment.this.getActivity(), sensorEvent.sensor.getType() + " " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accuracy changes are ignored; readings are shown whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * The title this fragment reports through IFragmentExtension.
     */
    @Override
    public String getFragmentTitle() {
        return "Sensors Readings";
    }
}
