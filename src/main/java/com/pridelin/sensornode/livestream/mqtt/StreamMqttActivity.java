/*
 * Lets the user pick sensors and MQTT broker settings, then drives a bound MqttSensorService that
 * streams them. onCreate builds one MqttItem row per platform sensor type plus five fixed rows
 * (battery, noise and GPS), restores each row's checked state from shared preferences under
 * "mqtt_" plus its type, and fills the connection fields from saved preferences. onStart starts
 * and binds the service; once it connects, the activity registers itself for error callbacks and
 * locks the form if a stream is already running. Tapping the stream toggle saves the form, then
 * either registers every checked source with the service and starts streaming, or unregisters
 * everything and stops. Checking a paid row in a non-PRO variant reverts it and shows a dialog,
 * while checking GPS in PRO may trigger a location permission request.
 */
package com.pridelin.sensornode.livestream.mqtt;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridelin.sensornode.AppConstants;
import com.pridelin.sensornode.AppEnums;
import com.pridelin.sensornode.R;
import com.pridelin.sensornode.sensors.SensorUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StreamMqttActivity extends AppCompatActivity implements MqttSensorServiceCallback, MqttAdapter.Callbacks{

    @BindView(R.id.my_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.etTargetUsername)
    EditText mUsername;
    @BindView(R.id.etTargetIPAddress)
    EditText mTargetIpAddress;
    @BindView(R.id.etBaseTopicName)
    EditText mBaseTopicName;
    @BindView(R.id.etTargetPassword)
    EditText mPassword;
    @BindView(R.id.tbStartStream)
    ToggleButton mTbStartStream;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    private static final String LOG_TAG = "StreamMqttActivity";
    /**
     * True from onServiceConnected until onServiceDisconnected or the unbind in onStop, so
     * unbindService runs at most once per binding.
     */
    private boolean mBound;
    /**
     * Null until the first connection and not cleared anywhere in this class, so it can stay set
     * after unbinding.
     */
    private MqttSensorService mService;
    private MqttAdapter mAdapter;
    /**
     * The same list object is handed to MqttAdapter, so rows added or changed here appear on
     * screen after a notify call on the adapter.
     */
    List<MqttItem> mListOfSensors;
    /**
     * Filled by loadConfig (default "1000") and passed to every registerSensor call; the fixed
     * battery, noise and GPS sources take no rate.
     */
    private int sensorRate_;
    CheckBox mCbGps;

    /**
     * Ties the requestPermissions call in onChecked to its branch in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_READ_LOCATION_RETURN_CODE = 1;


    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            MqttSensorService.MyBinder binder = (MqttSensorService.MyBinder) service;
            // The cast works because the service returns its own MyBinder in the same process, so
            // the activity can then call the service's methods directly.
            mService = binder.getService();
            mBound = true;
            // Once registered, the service can report failures back through onMqttError.
            mService.registerCallback(StreamMqttActivity.this); // register
            // A new activity instance can bind to a service that is still streaming, so the toggle
            // and the locked form are brought in line with it here.
            if (mService.isServiceStreaming()) {
                setUIEnabled(false);
                mTbStartStream.setChecked(true);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this only when the service is lost unexpectedly, not after
            // unbindService; mService keeps its old reference.
            mBound = false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_live_mqtt);
        // Fills the @BindView fields and wires the toggle's click handler; these fields are null
        // before this call, so nothing above it may touch them.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mListOfSensors = new ArrayList<>();
        mAdapter = new MqttAdapter(mListOfSensors, this);
        mRecyclerView.setAdapter(mAdapter);
        // The rows are built only here, once per activity creation, so the unbind and rebind in
        // onStop and onStart do not duplicate them.
        setupCheckBoxes();
        loadConfig();
    }

    private void setupCheckBoxes() {
        // Fill the recyclerView
        for (Map.Entry<String, Sensor> sensor : SensorUtilities.SENSORTYPETOSENSORMAP(this).entrySet()) {
            mListOfSensors.add(
                    new MqttItem(
                            SensorUtilities.SENSORTYPETOSTRINGMAP().get(sensor.getKey()),
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mqtt_" + sensor.getKey(), false),
                            sensor.getValue(),
                            sensor.getKey(),
                            false,
                            SensorUtilities.SENSORTYPETOSTRINGMAP().get(sensor.getKey()) + "/#"));
            // A row with no hardware sensor gets a null type, so onLiveStreamClicked skips it even
            // if checked, and its path reads "Not available".
            if (mListOfSensors.get(mListOfSensors.size() - 1).sensor == null) {
                mListOfSensors.get(mListOfSensors.size() - 1).sensorType = null;
                mListOfSensors.get(mListOfSensors.size() - 1).mqttPath = "Not available";
            }
        }
        // The five fixed rows carry no Sensor object; their type strings are what
        // onLiveStreamClicked and onChecked compare against, so those strings must match exactly.
        mListOfSensors.add(new MqttItem("Battery Percent", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mqtt_Battery Percent", false), null, "Battery Percent", false, "battery/#"));
        mListOfSensors.add(new MqttItem("Noise Sensor", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mqtt_Noise Sensor", false), null, "Noise Sensor", false, "noise/#"));
        mListOfSensors.add(new MqttItem("Gps", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mqtt_Gps", false), null, "Gps", true, "gps/#"));
        mListOfSensors.add(new MqttItem("Battery Temperature", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mqtt_Battery Temperature", false), null, "Battery Temperature", true, "battery/#"));
        mListOfSensors.add(new MqttItem("Battery Voltage", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mqtt_Battery Voltage", false), null, "Battery Voltage", true, "battery/#"));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reached from onChecked when a paid row is checked outside the PRO variant; the dialog has no
     * buttons, so the user dismisses it with back or by tapping outside it.
     */
    private void showPurchaseProDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please download PRO to use this feature")
                .setTitle("Feature not available in FREE version");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Puts the stream settings saved by onLiveStreamClicked back into the form; the empty-string
     * defaults leave the fields blank on first run.
     */
    private void loadConfig() {
        // parseInt throws NumberFormatException if the stored value is not an integer string, and
        // that would abort onCreate.
        sensorRate_ = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_sensor_rate_ms), "1000"));

        mTargetIpAddress.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_mqtt_stream_url), ""));
        mUsername.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_mqtt_stream_username), ""));
        mBaseTopicName.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_mqtt_stream_basetopic), "sensornode/livestream"));
        mPassword.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_pref_mqtt_stream_password), ""));

    }


    /**
     * mService is set only after the binding completes, so a tap before onServiceConnected turns
     * the toggle back off.
     */
    @OnClick(R.id.tbStartStream)
    public void onLiveStreamClicked(View view) {
        // First save the setting (pecause the edittext field will be disabled, so we need to do it now
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.key_pref_mqtt_stream_url), mTargetIpAddress.getText().toString()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.key_pref_mqtt_stream_username), mUsername.getText().toString()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.key_pref_mqtt_stream_basetopic), mBaseTopicName.getText().toString()).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(R.string.key_pref_mqtt_stream_password), mPassword.getText().toString()).apply();

        // By the time the click handler runs, isChecked already reflects this tap, so true means
        // the user asked to start.
        boolean selected = ((ToggleButton) view).isChecked();
        if (mService == null) {
            ((ToggleButton) view).setChecked(false);
            return;
        }
        // All checked sources are registered first, and startStreaming comes last with the current
        // field values.
        if (selected) {
            setUIEnabled(false);
            for (MqttItem sensor : mListOfSensors) {
                if (sensor.isActivated && sensor.sensor != null) {
                    // Rows backed by a hardware Sensor all share the one rate from preferences.
                    mService.registerSensor(sensor.sensor, sensorRate_);
                } else {
                    if (sensor.isActivated && sensor.sensorType != null) {
                        // Rows that lost their sensor also lost their type in setupCheckBoxes and
                        // are skipped; an unmatched type is ignored.
                        if (sensor.sensorType.equals("Gps")) {
                            mService.registerLocationSensor();
                        } else if (sensor.sensorType.equals("Battery Percent")) {
                            mService.registerBatteryStatusSensor();
                        } else if (sensor.sensorType.equals("Noise Sensor")) {
                            mService.registerSoundSensor();
                        } else if (sensor.sensorType.equals("Battery Temperature")) {
                            mService.registerBatteryTemperatureSensor();
                        } else if (sensor.sensorType.equals("Battery Voltage")) {
                            mService.registerBatteryVoltageSensor();
                        }
                    }
                }
            }
            mService.startStreaming(mTargetIpAddress.getText().toString(),
                    mUsername.getText().toString(),
                    mPassword.getText().toString(),
                    mBaseTopicName.getText().toString()
            );
        } else {
            // Every registration is cleared, so the next start registers only the rows that are
            // checked at that moment.
            setUIEnabled(true);
            mService.unRegisterAllSensors();
            mService.stopStreaming();
        }
    }

    /**
     * Locks or unlocks the sensor rows (through the adapter) and the four connection fields
     * together; the fields are looked up by id rather than through the bound fields.
     */
    private void setUIEnabled(boolean enable) {
        mAdapter.setEnable(enable);
        findViewById(R.id.etTargetIPAddress).setEnabled(enable);
        findViewById(R.id.etBaseTopicName).setEnabled(enable);
        findViewById(R.id.etTargetPassword).setEnabled(enable);
        findViewById(R.id.etTargetUsername).setEnabled(enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        Log.d("onStop", "onStop");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Start the service explicitly so it keeps running after unbinding
        Intent serviceIntent = new Intent(this, MqttSensorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        // Then bind to it
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        Log.d("onStart", "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onServiceConnected was never called, mService is still null and there is no
        // callback to unregister.
        if (mService != null) {
            // Stops the service from calling onMqttError on an activity that has been destroyed.
            mService.unRegisterCallback(); // unregister
        }
        Log.d("onDestroy", "onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_READ_LOCATION_RETURN_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    for (MqttItem sensor : mListOfSensors) {
                        if ("Gps".equals(sensor.sensorType)) {
                            sensor.isActivated = true;
                        }
                    }
                } else {
                    // permission denied
                    for (MqttItem sensor : mListOfSensors) {
                        // On denial every Gps row is unchecked and the list is redrawn so the
                        // checkbox shows the change.
                        if ("Gps".equals(sensor.sensorType)) {
                            sensor.isActivated = false;
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }
            }

        }
    }

    @Override
    public void onMqttError(String error) {
        // Returns to the stopped state the same way the off branch of onLiveStreamClicked does:
        // toggle off, form unlocked, all sources unregistered and streaming stopped.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        mTbStartStream.setChecked(false);
        setUIEnabled(true);
        mService.unRegisterAllSensors();
        mService.stopStreaming();
    }

    @Override
    public void onChecked(int position, Boolean checked) {
        // Save Checkbox settings
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mqtt_" + mListOfSensors.get(position).sensorType, checked).apply();
        // Only checking a paid row, not unchecking it, goes through the variant and permission
        // handling.
        if (checked && mListOfSensors.get(position).isPaidSensor) {
            if (AppConstants.variant == AppEnums.PRO) {
                // The request is made only when neither fine nor coarse location is granted;
                // either one on its own is enough to skip it.
                if (mListOfSensors.get(position).sensorType.equals("Gps")
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // We need to check permissions
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSIONS_READ_LOCATION_RETURN_CODE);
                }
            } else {
                // We are in Free version display a dialog that PRO is required

                // We will uncheck the checkbox, and its saved setting
                mListOfSensors.get(position).isActivated = false;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mqtt_" + mListOfSensors.get(position).sensorType, false).apply();
                // Posting runs notifyItemChanged after the RecyclerView's current pass, so it
                // works even if this callback fired during layout; the redraw then shows the row
                // unchecked.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemChanged(position);
                    }
                });

                showPurchaseProDialog();


            }
        }
    }
}
