package com.pridelin.sensornode.csvrecording;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.SensorWrapper.Phone.MySensorManager;
import com.pridelin.sensornode.utility.SensorWrapper.Phone.PhoneSensor;
import com.pridelin.sensornode.utility.csv.MyCsvManager;
import com.pridelin.sensornode.utility.file.MyFileReader;
import com.pridelin.sensornode.utility.time.MyTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lets the user pick sensors and writes their x, y and z values to a CSV file every sensorRate_
 * milliseconds until the toggle is turned off.
 */
public class CsvLoggerActivity extends AppCompatActivity {

    // Thread that writes the sensor values to the CSV file at a regular interval.
    private Thread myThread_;

    /**
     * Request code for the permission request.
     */
    private static final int RC_PERMISSION = 1;

    /**
     * Variable that contains the CSV Manager object.
     */
    private MyCsvManager myCsvManager_;

    /**
     * MySensorManager object.
     */
    private MySensorManager mySensorManager_;

    /**
     * Boolean variable that tells if the logging thread is currently running or not.
     */
    private volatile boolean isRunning_ = false;

    /**
     * Variable to hold the sensor rate in milliseconds.
     */
    private int sensorRate_;

    /**
     * Runs on myThread_: it opens a new file once, then loops while isRunning_ is true, and closes
     * the writer after the loop ends.
     */
    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            /**
             * Creating a new CSV file with current date and time stamp.
             */
            if (MyFileReader.isExternalStorageWritable()) {
                File albumStorageDir = MyFileReader.getAlbumStorageDir(getApplicationContext(),
                        MyFileReader.APPLICATION_DIRECTORY + "/CSVLogger");

                // If no directory is available, myCsvManager_ stays null, as the last session left
                // it, and the loop below writes nothing but still sleeps.
                if (albumStorageDir != null) {
                    // Create a filename.
                    final File outputFile = MyFileReader.createFileWithUniqueName(albumStorageDir,
                            "CSVLogger_" + DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()).toString());

                    // Create a new writer instance.
                    myCsvManager_ = new MyCsvManager(outputFile);

                    // Open a writer
                    final boolean fileOpened = myCsvManager_.openWriter();

                    // Toasts must be shown on the UI thread, not on this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // openWriter gives false when the file could not be opened.
                            if (!fileOpened) {
                                Toast toast = Toast.makeText(CsvLoggerActivity.this,
                                        "Error saving file", Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                Toast toast = Toast.makeText(CsvLoggerActivity.this,
                                        "Data saved to" + outputFile.getAbsolutePath(), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });


                    // Write the header (sensor names).
                    List<String> header = new ArrayList<>();

                    // The header is built from the same sensor order and selection as each data
                    // row, giving three columns per selected sensor after the timestamp. For
                    // example, two selected sensors give seven columns.
                    header.add("Timestamp");

                    // The selection is read again for every row, so each row can only match the
                    // header if the checkboxes do not change while logging; they are disabled for
                    // that reason.
                    for (PhoneSensor p : PhoneSensor.values()) {
                        if (mySensorManager_.getSensorUsing(p)) {
                            header.add(p.toString() + "_x");
                            header.add(p.toString() + "_y");
                            header.add(p.toString() + "_z");
                        }
                    }

                    // Write the header row.
                    myCsvManager_.writeRow(header);

                    // Flush the contents to disk.
                    myCsvManager_.flush();
                }

            }

            while (isRunning_) {

                if (myCsvManager_ != null) {
                    // Write the contents.
                    List<String> currentValues = new ArrayList<>();

                    currentValues.add(MyTime.getCurrentTimeStamp("yyyy-MM-dd HH:mm:ss.SSS"));

                    for (PhoneSensor p : PhoneSensor.values()) {
                        if (mySensorManager_.getSensorUsing(p)) {
                            // Each axis is read with a separate getSensorData call, so one row can
                            // mix values from different sensor updates.
                            currentValues.add(mySensorManager_.getSensorData(p).getX().toString());
                            currentValues.add(mySensorManager_.getSensorData(p).getY().toString());
                            currentValues.add(mySensorManager_.getSensorData(p).getZ().toString());
                        }
                    }

                    // Write the contents.
                    myCsvManager_.writeRow(currentValues);

                    // Flush the contents to disk.
                    myCsvManager_.flush();
                }

                /**
                 * Sleep thread for the duration denoted by the sensor rate.
                 */
                try {
                    // Sets the time between rows, roughly one row per sensorRate_ ms plus the time
                    // spent writing. With the default of 1000, that is about one row per second.
                    Thread.sleep(sensorRate_);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only clearing isRunning_ ends it.
                    e.printStackTrace();
                }
            }



            if (myCsvManager_ != null) {
                // Close the writer opened.
                myCsvManager_.closeWriter();
                myCsvManager_ = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_csvlogger);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // Enable the back button as a home button.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Create an object of the MySensorManager class.
        mySensorManager_ = new MySensorManager(this);

        // Must follow the creation of mySensorManager_, because the checkbox listeners call it.
        initialiseView();

        // Starts with the checkboxes enabled and the toggle unchecked.
        setViewsEnable(true);

        // Get the sensor rate set
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String sensorRateString = sharedPreferences.getString(getString(R.string.key_pref_sensor_rate_ms), "1000");
        // The stored preference is a string; a value that is not an integer throws
        // NumberFormatException here.
        sensorRate_ = Integer.parseInt(sensorRateString);

        // Request permission to write files in the storage
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // If the permissions are denied, then ask user for permissions.
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            ActivityCompat.requestPermissions(this, permissions, RC_PERMISSION);
        }
    }

    /**
     * Adds one checkbox per PhoneSensor, in enum order, which toggles whether that sensor is used.
     */
    private void initialiseView() {

        LinearLayout myList = findViewById(R.id.mylist);

        for (final PhoneSensor p : PhoneSensor.values()) {
            CheckBox newLayoutSensor = new CheckBox(this);
            newLayoutSensor.setText(p.toString());
            newLayoutSensor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox sensorCheckBox = (CheckBox) v;
                    mySensorManager_.setSensorUsing(p, sensorCheckBox.isChecked());
                }
            });

            myList.addView(newLayoutSensor);
        }
    }

    /**
     * Function to be called when OnClick event occurs for the toggle button.
     *
     * @param v the toggle button that was clicked
     */
    public void onStartToggleButtonClicked(View v) {
        ToggleButton startToggle = (ToggleButton) v;
        if (startToggle.isChecked()) {
            // Button has been pressed.
            startSensing();
        } else {
            stopSensing();
        }

        // Checkboxes are locked while logging runs and unlocked after it stops.
        setViewsEnable(!startToggle.isChecked());
    }


    /**
     * Function to start the sensors.
     */
    private void startSensing() {
        // Set before the thread starts, otherwise the loop would exit right after writing the
        // header.
        isRunning_ = true;
        mySensorManager_.start(sensorRate_);

        // Start the thread that writes the sensor values at regular intervals.
        myThread_ = new Thread(myRunnable);

        myThread_.start();
    }

    /**
     * Function to stop the sensors.
     */
    private void stopSensing() {
        // Clearing the flag lets the worker leave its loop; join then waits, for up to one sleep
        // interval, until the file is closed.
        isRunning_ = false;
        try {
            if (myThread_ != null) {
                // Blocks the UI thread until the worker finishes.
                myThread_.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The sensors are stopped only after the writer thread has ended, so the last row is not
        // read from stopped sensors.
        mySensorManager_.stop();
    }

    /**
     * Function to set the enable status of the views.
     *
     * @param enabled whether the sensor check boxes are enabled
     */
    private void setViewsEnable(boolean enabled) {
        // Covers the checkbox children added by initialiseView.
        LinearLayout myList = findViewById(R.id.mylist);

        for (int i = 0; i < myList.getChildCount(); i++) {
            myList.getChildAt(i).setEnabled(enabled);
        }

        ToggleButton startToggle = findViewById(R.id.toggleButton);
        // Keeps the toggle state consistent with enabled: when the boxes are enabled, the toggle
        // shows as not logging.
        startToggle.setChecked(!enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any running logger so the thread does not outlive the activity; with no thread
        // started, it only stops the sensor manager.
        stopSensing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (requestCode == RC_PERMISSION) {
            // Only one permission is requested, so only the first result is checked.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Close this activity.
                finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
