/*
 * Shows a text summary of the battery state in one TextView. The fragment's onResume registers a
 * receiver for ACTION_BATTERY_CHANGED on the view's context, and its onPause unregisters it, so
 * updates arrive only while it is resumed. Because that broadcast is sticky, registering also
 * delivers the current state at once. Each delivery reads the BatteryManager extras, turns the
 * coded values into labels through the static lookup arrays, and replaces the whole text.
 * onCreateView must run before onResume, since it sets both thisView and the intent filter that
 * registration uses.
 */
package com.pridelin.sensornode.dashboard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.fragments.IFragmentExtension;

public class BatteryStatusFragment extends Fragment implements IFragmentExtension {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private View thisView;
    private TextView mBatteryStatus;
    /**
     * Built in onCreateView and used only when onResume registers the receiver.
     */
    private IntentFilter ifilter;
    /**
     * Indexed directly by EXTRA_PLUGGED, so the position of each entry has to match that extra's
     * value: 0, 1 (AC), 2 (USB), 4 (wireless) or 8 (dock). The positions between are null.
     */
    private static String mBatteryPluggedStates[] = {"Not Plugged In",
            "Plugged to AC",
            "Plugged to USB",
            null,
            "BATTERY_PLUGGED_WIRELESS",
            null, null, null,
            "BATTERY_PLUGGED_DOCK"};
    /**
     * Indexed by EXTRA_HEALTH: 1 to 7 map to the named states, and the default 0 used when the
     * extra is absent shows "No status".
     */
    private static String mBatteryHealthStates[] = {"No status",
            "BATTERY_HEALTH_UNKNOWN",
            "BATTERY_HEALTH_GOOD",
            "BATTERY_HEALTH_OVERHEAT",
            "BATTERY_HEALTH_DEAD",
            "BATTERY_HEALTH_OVER_VOLTAGE",
            "BATTERY_HEALTH_UNSPECIFIED_FAILURE",
            "BATTERY_HEALTH_COLD"};
    /**
     * Indexed by EXTRA_STATUS: 1 to 5 map to the named states, and the default 0 shows "No
     * status".
     */
    private static String mBatteryStatusStates[] = {"No status",
            "BATTERY_STATUS_UNKNOWN",
            "BATTERY_STATUS_CHARGING",
            "BATTERY_STATUS_DISCHARGING",
            "BATTERY_STATUS_NOT_CHARGING",
            "BATTERY_STATUS_FULL"};

    public BatteryStatusFragment() {}

    /**
     * Puts the message into the arguments bundle under EXTRA_MESSAGE; fragment arguments are kept
     * when the system recreates the fragment.
     */
    public static final BatteryStatusFragment newInstance(String message) {
        BatteryStatusFragment batteryFragment = new BatteryStatusFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_MESSAGE, message);
        batteryFragment.setArguments(bundle);
        return batteryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        thisView = inflater.inflate(R.layout.fragment_battery,container,false);
        this.initialiseViewsAndButtons();
        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return thisView;
    }

    private void initialiseViewsAndButtons() {
        mBatteryStatus = thisView.findViewById(R.id.tvBatteryStatus);
    }

    /**
     * Rebuilds the full summary on every battery broadcast instead of updating single fields.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {

            boolean batteryPresent = batteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            String batteryTechnology = batteryStatus.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // The plugged, health and status values are used directly as array indexes, so each
            // must fall within its table's range.
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int rawlevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int volt = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

            if(batteryPresent){
                int level = 0;
                // Guard against missing or invalid level/scale extras
                if (rawlevel >= 0 && scale > 0) {
                    // Scales the raw level to a percent with integer division: a level of 150 on a
                    // scale of 200 gives 15000 / 200 = 75.
                    level = (rawlevel * 100) / scale;
                }

                String batteryLevel = "Battery Level: " + level + "%\n";
                batteryLevel += "Technology: " + batteryTechnology + "\n";
                batteryLevel += "Plugged: " + mBatteryPluggedStates[plugged] + "\n";
                batteryLevel += "Health: " + mBatteryHealthStates[health] + "\n";
                batteryLevel += "Status: " + mBatteryStatusStates[status] + "\n";
                // EXTRA_TEMPERATURE is in tenths of a degree, and integer division drops the
                // fraction: 253 shows as 25.
                batteryLevel += "Battery Temperature: " + (temp/10) + " Degree Centigrade\n";
                batteryLevel += "Battery Voltage: " + volt + "mV\n";

                // Display result
                try {
                    //Set the text box in the view
                    mBatteryStatus.setText(batteryLevel);
                } catch (Exception ex) {
                    System.out.print(ex.toString());
                }
            }else{
                mBatteryStatus.setText("Battery not present!!!");
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each pause removes the receiver that the
        // resume before it added.
        thisView.getContext().unregisterReceiver(this.batteryInfoReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        thisView.getContext().registerReceiver(this.batteryInfoReceiver, ifilter);

    }

    @Override
    public String getFragmentTitle() {
        return "Battery Status";
    }

}
