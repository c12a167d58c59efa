/*
 * Streams a chosen set of phone readings to a host and port as a series of small XML documents.
 * The checkboxes pick which hardware sensors to look up, and set the GPS and noise flags. Turning
 * the toggle on registers those sensors, may start location updates and the sound manager, and
 * launches a background thread that runs run(). Sensor and location callbacks overwrite shared
 * latest-value fields. Each sensorRate period the thread reads those fields, serializes them with
 * the node id and a timestamp, and posts a SocketDriver send to the UI thread. Turning the toggle
 * off, or destroying the activity, clears the running flag, joins the thread and unregisters the
 * listeners.
 */
package com.pridelin.sensornode.livestream.xml;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.SensorWrapper.Dimen3Object;
import com.pridelin.sensornode.utility.SensorWrapper.MySoundManager;
import com.pridelin.sensornode.utility.Socket.SocketDriver;

import java.io.StringWriter;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * Acts as both the sensor callback target and the Runnable for the streaming thread, so every
 * field below is shared between the UI thread and that thread.
 */
public class StreamLiveXMLActivity extends AppCompatActivity implements SensorEventListener,Runnable {

    /**
     * Status text that shows the target while streaming and is cleared when streaming stops.
     */
    @BindView(R.id.tvStreamDetailsLiveXML)
    TextView tvDetailsOfStream;
    /**
     * Target host field; prefilled from preferences in onCreate and read into mTargetIPAddress
     * when streaming starts.
     */
    @BindView(R.id.etTargetIPAddress)
    EditText etTargetIPAddress;
    @BindView(R.id.etTargetIPPort)
    EditText etTargetIPPort;

    /**
     * Each Sensor field below is non-null only while its checkbox is checked and the device has a
     * default sensor of that type; run() uses null to mean leave this block out.
     */
    private SensorManager mSensorManager;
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

    /**
     * Keeps the sampling loop in run() going; startSensors sets it and stopSensors clears it
     * before joining.
     */
    private volatile boolean isThreadRunning = false;
    /**
     * The thread started in the latest startSensors call; stopSensors joins it when it is
     * non-null.
     */
    private Thread myThread;

    /**
     * Parsed from preferences; used as the rate argument when registering every sensor and as the
     * loop's sleep in milliseconds.
     */
    private int sensorRate;
    /**
     * Written as the NodeId element of every document; defaults to "0" when no preference is
     * stored.
     */
    String mNodeId;
    /**
     * Copies of the edit-text values taken at start, so the send Runnables use the target that was
     * set when streaming began.
     */
    String mTargetIPAddress;
    String mTargetIPPort;

    /**
     * Latest reading for each sensor, replaced as a whole object by onSensorChanged. They start at
     * zeros, so a selected sensor that has not reported yet is streamed as 0.0.
     */
    private Dimen3Object<Float> mAccelerometerData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mGyroscopeData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mMagnetometerData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mAmbientTemperatureData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mGravityData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mProximityData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mLinearAccelerationData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mPressureData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mRotationVectorData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mLightData = new Dimen3Object<Float>(0f, 0f, 0f);
    private Dimen3Object<Float> mHumidityData = new Dimen3Object<Float>(0f, 0f, 0f);

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Replaced by the location listener on each fix. Until the first fix, run() streams the
     * placeholder values set in onCreate.
     */
    Location mCurrentLocation;

    /**
     * Supplies the amplitude for the NoiseLevel element; started and stopped together with
     * streaming.
     */
    private MySoundManager mSoundManager;
    /**
     * GPS and noise are plain flags because neither is looked up through SensorManager.
     */
    private boolean mGpsSensor;
    private boolean mNoiseSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_live_xml);
        ButterKnife.bind(this);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Created once here; startSensors and stopSensors only start and stop it.
        mSoundManager = new MySoundManager();

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The preference is stored as a string, so a value that is not numeric makes parseInt
        // throw and onCreate fails. With the default "100" the loop sleeps 100 ms per document.
        sensorRate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_sensor_rate_ms), "100"));
        mNodeId = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_node_id), "0");
        etTargetIPAddress.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_xml_stream_ip), ""));
        etTargetIPPort.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_xml_stream_port), ""));

        // Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // Placeholder location with latitude, longitude and accuracy at zero, so the GPS block
        // always has something to print before a real fix arrives.
        mCurrentLocation = new Location("None");
        mCurrentLocation.setAccuracy(0);
        mCurrentLocation.setLatitude(0);
        mCurrentLocation.setLongitude(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Turns each checkbox into state that run() reads later. A checked hardware sensor stores
     * SensorManager's default sensor, which is null when the device has none, so a missing sensor
     * is left out of the XML as if it were unchecked.
     */
    public void onSensorCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.cbAccelerometer:
                if (checked)
                    mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                else
                    mAccelerometerSensor = null;
                break;
            case R.id.cbGyroscope:
                if (checked)
                    mGyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                else
                    mGyroscopeSensor = null;
                break;
            case R.id.cbMagnetometer:
                if (checked)
                    mMagnetometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                else
                    mMagnetometerSensor = null;
                break;
            // GPS has no Sensor object; the flag decides both listener setup in startSensors and
            // the GPS block in run().
            case R.id.cbGPS:
                if (checked)
                    mGpsSensor = true;
                else
                    mGpsSensor = false;
                break;
            case R.id.cbAmbientTemperature:
                if (checked)
                    mAmbientTemperatureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                else
                    mAmbientTemperatureSensor = null;
                break;
            case R.id.cbGravity:
                if (checked)
                    mGravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                else
                    mGravitySensor = null;
                break;
            case R.id.cbProximity:
                if (checked)
                    mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                else
                    mProximitySensor = null;
                break;
            // The noise flag only gates the NoiseLevel element; the sound manager is started
            // whenever streaming starts.
            case R.id.cbNoiseLevel:
                if (checked)
                    mNoiseSensor = true;
                else
                    mNoiseSensor = false;
                break;
            case R.id.cbLinearAcceleration:
                if (checked)
                    mLinearAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                else
                    mLinearAccelerationSensor = null;
                break;
            case R.id.cbPressure:
                if (checked)
                    mPressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                else
                    mPressureSensor = null;
                break;
            case R.id.cbRotationVector:
                if (checked)
                    mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                else
                    mRotationVectorSensor = null;
                break;
            case R.id.cbLightIntensity:
                if (checked)
                    mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                else
                    mLightSensor = null;
                break;
            case R.id.cbHumidity:
                if (checked)
                    mHumiditySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                else
                    mHumiditySensor = null;
                break;
            default:
                break;
        }
    }

    /**
     * Locks the sensor choices and the target fields while streaming, since run() and the saved
     * target copies depend on them staying fixed.
     */
    private void setUIEnabled(boolean enabled){
        findViewById(R.id.cbAccelerometer).setEnabled(enabled);
        findViewById(R.id.cbGyroscope).setEnabled(enabled);
        findViewById(R.id.cbMagnetometer).setEnabled(enabled);
        findViewById(R.id.cbGPS).setEnabled(enabled);
        findViewById(R.id.cbAmbientTemperature).setEnabled(enabled);
        findViewById(R.id.cbGravity).setEnabled(enabled);
        findViewById(R.id.cbProximity).setEnabled(enabled);
        findViewById(R.id.cbNoiseLevel).setEnabled(enabled);
        findViewById(R.id.cbLinearAcceleration).setEnabled(enabled);
        findViewById(R.id.cbPressure).setEnabled(enabled);
        findViewById(R.id.cbRotationVector).setEnabled(enabled);
        findViewById(R.id.cbLightIntensity).setEnabled(enabled);
        findViewById(R.id.cbHumidity).setEnabled(enabled);
        etTargetIPAddress.setEnabled(enabled);
        etTargetIPPort.setEnabled(enabled);
    }

    /**
     * The toggle's new checked state picks the branch. The host and port are saved only when
     * streaming starts, which is what onCreate prefills next time.
     */
    public void onLiveStreamClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        if (on) {
            startSensors();

            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.key_pref_xml_stream_ip), etTargetIPAddress.getText().toString()).apply();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.key_pref_xml_stream_port), etTargetIPPort.getText().toString()).apply();
        } else {
            stopSensors();
        }
    }

    /**
     * Order matters here. The flag is cleared first so the loop exits after its current iteration.
     * The join then blocks the calling thread for up to about one sleep period plus one document
     * build.
     */
    private void stopSensors(){
        isThreadRunning = false;
        // Stops the amplitude source before the thread is joined; run() may still read an
        // amplitude from it during its last iteration.
        mSoundManager.stop();
        mSensorManager.unregisterListener(this);

        try {
            if(myThread!=null){
                myThread.join();

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // locationListener is null if GPS was never selected, so there is nothing to remove.
        if(locationListener != null)
            locationManager.removeUpdates(locationListener);

        setUIEnabled(true);

        tvDetailsOfStream.setText("");
    }

    /**
     * The controls are disabled and the running flag is set before anything is registered. All
     * eleven sensor fields are passed to registerListener, whether or not they are null, with the
     * same rate.
     */
    private void startSensors(){
        setUIEnabled(false);
        isThreadRunning = true;

        mSensorManager.registerListener(this, mAccelerometerSensor, sensorRate);
        mSensorManager.registerListener(this, mGyroscopeSensor, sensorRate);
        mSensorManager.registerListener(this, mMagnetometerSensor, sensorRate);
        mSensorManager.registerListener(this, mAmbientTemperatureSensor, sensorRate);
        mSensorManager.registerListener(this, mGravitySensor, sensorRate);
        mSensorManager.registerListener(this, mProximitySensor, sensorRate);
        mSensorManager.registerListener(this, mLinearAccelerationSensor, sensorRate);
        mSensorManager.registerListener(this, mPressureSensor, sensorRate);
        mSensorManager.registerListener(this, mRotationVectorSensor, sensorRate);
        mSensorManager.registerListener(this, mLightSensor, sensorRate);
        mSensorManager.registerListener(this, mHumiditySensor, sensorRate);

        // The listener only stores the newest fix; run() reads mCurrentLocation on its next
        // iteration.
        if(mGpsSensor){
            // Define a listener that responds to location updates
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Called when a new location is found by a location provider.
                    mCurrentLocation = location;
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {}

                public void onProviderEnabled(String provider) {}

                public void onProviderDisabled(String provider) {}
            };

            // Register the listener with the Location Manager to receive location updates
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
                // Nothing streams without the permission: the form unlocks and the toggle turns
                // off, to be pressed again once it is granted.
                stopSensors();
                ((ToggleButton) findViewById(R.id.tbStartStream)).setChecked(false);
                return;
            }
            // A minimum time and distance of 0 ask both the network and GPS providers for every
            // update they produce. Both feed the same listener, so whichever reports last wins.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }

        // Taken just before the thread starts, so every send in this session uses these values
        // even if the fields are edited later.
        mTargetIPAddress = etTargetIPAddress.getText().toString();
        mTargetIPPort = etTargetIPPort.getText().toString();
        // A new thread per session; run() loops on isThreadRunning, which is already true at this
        // point.
        myThread = new Thread(this);
        myThread.start();

        tvDetailsOfStream.setText("Streaming...\n" +
                "Target IP: " + mTargetIPAddress + "\n" +
                "Target Port: " + mTargetIPPort);

        mSoundManager.start();
    }

    /**
     * Dispatches on the event's sensor type. Each event builds a fresh Dimen3Object from values 0
     * to 2 and swaps the reference, rather than changing fields one at a time. The five
     * single-value sensors have value 0 alone, stored with zeros as Y and Z, and are streamed by
     * run() from X only.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            mAccelerometerData = new Dimen3Object<Float>(event.values[0], event.values[1], event.values[2]);
        }else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
            mGyroscopeData = new Dimen3Object<Float>(event.values[0], event.values[1], event.values[2]);
        }else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            mMagnetometerData = new Dimen3Object<Float>(event.values[0], event.values[1], event.values[2]);
        }else if (event.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
            mAmbientTemperatureData = new Dimen3Object<Float>(event.values[0], 0f, 0f);
        }else if (event.sensor.getType() == Sensor.TYPE_GRAVITY){
            mGravityData = new Dimen3Object<Float>(event.values[0], event.values[1], event.values[2]);
        }else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY){
            mProximityData = new Dimen3Object<Float>(event.values[0], 0f, 0f);
        }else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION){
            mLinearAccelerationData = new Dimen3Object<Float>(event.values[0], event.values[1], event.values[2]);
        }else if (event.sensor.getType() == Sensor.TYPE_PRESSURE){
            mPressureData = new Dimen3Object<Float>(event.values[0], 0f, 0f);
        }else if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR){
            mRotationVectorData = new Dimen3Object<Float>(event.values[0], event.values[1], event.values[2]);
        }else if (event.sensor.getType() == Sensor.TYPE_LIGHT){
            mLightData = new Dimen3Object<Float>(event.values[0], 0f, 0f);
        }else if (event.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
            mHumidityData = new Dimen3Object<Float>(event.values[0], 0f, 0f);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Stops streaming when the activity is torn down, even if it never started. In that case
     * myThread is null and the join is skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSensors();
    }

    /**
     * Builds and sends one document per iteration until isThreadRunning is false. The order is
     * NodeId, GPS, each selected sensor in a fixed order, NoiseLevel, then TimeStamp.
     */
    @Override
    public void run() {

        while (isThreadRunning) {

            try {
                // A new serializer and writer each iteration, so every send carries one complete,
                // self-contained document.
                XmlSerializer serializer = Xml.newSerializer();
                // Declared final so the Runnable below can capture it and read the finished text.
                final StringWriter writer = new StringWriter();

                serializer.setOutput(writer);
                // Emits the XML declaration with UTF-8 encoding and standalone set to true.
                serializer.startDocument("UTF-8", true);

                serializer.startTag("", "NodeId");
                serializer.text(mNodeId);
                serializer.endTag("", "NodeId");

                // Reads the shared location, which may still be the zero placeholder from onCreate
                // if no fix has arrived.
                if(mGpsSensor){
                    serializer.startTag("", "GPS");
                    serializer.startTag("", "Latitude");
                    serializer.text(Double.toString(mCurrentLocation.getLatitude()));
                    serializer.endTag("", "Latitude");
                    serializer.startTag("", "Longitude");
                    serializer.text(Double.toString(mCurrentLocation.getLongitude()));
                    serializer.endTag("", "Longitude");
                    serializer.startTag("", "Accuracy");
                    serializer.text(Double.toString(mCurrentLocation.getAccuracy()));
                    serializer.endTag("", "Accuracy");
                    serializer.endTag("", "GPS");
                }
                // Three-axis sensors give a parent element with children suffixed 1, 2 and 3 for
                // X, Y and Z. The Float values are widened to double, so 0.1f is printed as
                // 0.10000000149011612.
                if(mAccelerometerSensor != null){
                    serializer.startTag("", "Accelerometer");
                    serializer.startTag("", "Accelerometer1");
                    serializer.text(Double.toString(mAccelerometerData.getX()));
                    serializer.endTag("", "Accelerometer1");
                    serializer.startTag("", "Accelerometer2");
                    serializer.text(Double.toString(mAccelerometerData.getY()));
                    serializer.endTag("", "Accelerometer2");
                    serializer.startTag("", "Accelerometer3");
                    serializer.text(Double.toString(mAccelerometerData.getZ()));
                    serializer.endTag("", "Accelerometer3");
                    serializer.endTag("", "Accelerometer");
                }
                if(mGyroscopeSensor != null){
                    serializer.startTag("", "Gyroscope");
                    serializer.startTag("", "Gyroscope1");
                    serializer.text(Double.toString(mGyroscopeData.getX()));
                    serializer.endTag("", "Gyroscope1");
                    serializer.startTag("", "Gyroscope2");
                    serializer.text(Double.toString(mGyroscopeData.getY()));
                    serializer.endTag("", "Gyroscope2");
                    serializer.startTag("", "Gyroscope3");
                    serializer.text(Double.toString(mGyroscopeData.getZ()));
                    serializer.endTag("", "Gyroscope3");
                    serializer.endTag("", "Gyroscope");
                }
                if(mMagnetometerSensor != null){
                    serializer.startTag("", "Magnetometer");
                    serializer.startTag("", "Magnetometer1");
                    serializer.text(Double.toString(mMagnetometerData.getX()));
                    serializer.endTag("", "Magnetometer1");
                    serializer.startTag("", "Magnetometer2");
                    serializer.text(Double.toString(mMagnetometerData.getY()));
                    serializer.endTag("", "Magnetometer2");
                    serializer.startTag("", "Magnetometer3");
                    serializer.text(Double.toString(mMagnetometerData.getZ()));
                    serializer.endTag("", "Magnetometer3");
                    serializer.endTag("", "Magnetometer");
                }
                // Single-value sensors write only the X component as the element's text.
                if(mAmbientTemperatureSensor != null){
                    serializer.startTag("", "AmbientTemperature");
                    serializer.text(Double.toString(mAmbientTemperatureData.getX()));
                    serializer.endTag("", "AmbientTemperature");
                }
                if(mGravitySensor != null){
                    serializer.startTag("", "Gravity");
                    serializer.startTag("", "Gravity1");
                    serializer.text(Double.toString(mGravityData.getX()));
                    serializer.endTag("", "Gravity1");
                    serializer.startTag("", "Gravity2");
                    serializer.text(Double.toString(mGravityData.getY()));
                    serializer.endTag("", "Gravity2");
                    serializer.startTag("", "Gravity3");
                    serializer.text(Double.toString(mGravityData.getZ()));
                    serializer.endTag("", "Gravity3");
                    serializer.endTag("", "Gravity");
                }
                if(mProximitySensor != null){
                    serializer.startTag("", "Proximity");
                    serializer.text(Double.toString(mProximityData.getX()));
                    serializer.endTag("", "Proximity");
                }
                if(mLinearAccelerationSensor != null){
                    serializer.startTag("", "LinearAcceleration");
                    serializer.startTag("", "LinearAcceleration1");
                    serializer.text(Double.toString(mLinearAccelerationData.getX()));
                    serializer.endTag("", "LinearAcceleration1");
                    serializer.startTag("", "LinearAcceleration2");
                    serializer.text(Double.toString(mLinearAccelerationData.getY()));
                    serializer.endTag("", "LinearAcceleration2");
                    serializer.startTag("", "LinearAcceleration3");
                    serializer.text(Double.toString(mLinearAccelerationData.getZ()));
                    serializer.endTag("", "LinearAcceleration3");
                    serializer.endTag("", "LinearAcceleration");
                }
                if(mPressureSensor != null){
                    serializer.startTag("", "Pressure");
                    serializer.text(Double.toString(mPressureData.getX()));
                    serializer.endTag("", "Pressure");
                }
                if(mRotationVectorSensor != null){
                    serializer.startTag("", "RotationVector");
                    serializer.startTag("", "RotationVector1");
                    serializer.text(Double.toString(mRotationVectorData.getX()));
                    serializer.endTag("", "RotationVector1");
                    serializer.startTag("", "RotationVector2");
                    serializer.text(Double.toString(mRotationVectorData.getY()));
                    serializer.endTag("", "RotationVector2");
                    serializer.startTag("", "RotationVector3");
                    serializer.text(Double.toString(mRotationVectorData.getZ()));
                    serializer.endTag("", "RotationVector3");
                    serializer.endTag("", "RotationVector");
                }
                if(mLightSensor != null){
                    serializer.startTag("", "LightIntensity");
                    serializer.text(Double.toString(mLightData.getX()));
                    serializer.endTag("", "LightIntensity");
                }
                if(mHumiditySensor != null){
                    serializer.startTag("", "Humidity");
                    serializer.text(Double.toString(mHumidityData.getX()));
                    serializer.endTag("", "Humidity");
                }
                // Converts the amplitude to a level as 20 times the base-10 log of amplitude
                // divided by 700, with negatives clamped to zero. For amplitude 1400 that gives 20
                // times log10 2, about 6.02. Any amplitude of 700 or less ends up as 0.
                if(mNoiseSensor){
                    serializer.startTag("", "NoiseLevel");
                    serializer.text(Double.toString(mSoundManager.getDecibels()));
                    serializer.endTag("", "NoiseLevel");
                }

                // Milliseconds since the epoch at the time of serialization, not the time of any
                // sensor event.
                serializer.startTag("", "TimeStamp");
                serializer.text(Long.toString(new Date().getTime()));
                serializer.endTag("", "TimeStamp");

                serializer.endDocument();

                // The send is posted to the UI thread, so a new SocketDriver is created and
                // executed there for each document rather than on this sampling thread.
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        // Send the XML document to the target asynchronously
                        new SocketDriver().execute(writer.toString(),mTargetIPAddress,mTargetIPPort);
                    }
                };
                runOnUiThread(myRunnable);

                // Sets the pace of the stream. Each cycle takes sensorRate milliseconds plus the
                // time to build the document.
                Thread.sleep(sensorRate);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }
}
