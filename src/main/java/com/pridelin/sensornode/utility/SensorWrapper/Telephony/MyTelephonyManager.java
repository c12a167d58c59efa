/*
 * Wraps the system telephony service so callers can start and stop a phone-state listener and poll
 * the latest reading for each TelephonySensor key. start builds and registers the listener, whose
 * call-state callback writes a text label into a map. GetData reads that map, and stop unregisters
 * the listener. The isStarted flag makes a repeated start or stop do nothing, and stopping keeps
 * the last stored values.
 */
package com.pridelin.sensornode.utility.SensorWrapper.Telephony;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pridelin.sensornode.utility.SensorWrapper.Dimen3Object;

import java.util.HashMap;
import java.util.Map;

public class MyTelephonyManager {
    private boolean isStarted = false;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    private Map<TelephonySensor,Dimen3Object<String>> listOfSensorsData = new HashMap<>();

    /**
     * Indexed by the call-state int, which follows the platform constants 0 idle, 1 ringing and 2
     * off-hook; for example, state 1 stores "CALL_STATE_RINGING".
     */
    private static String[] CallStateChange = {"CALL_STATE_IDLE", "CALL_STATE_RINGING", "CALL_STATE_OFFHOOK"};

    public MyTelephonyManager(Context context){
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void start()
    {
        // isStarted is set only after listen succeeds, so a failed registration leaves it false
        // and a later start builds a new listener and tries again.
        if(!this.isStarted) {
            try {
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallForwardingIndicatorChanged(boolean cfi) {
                    }

                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        // Only call state is recorded, with the number dropped and the other two
                        // fields empty; each change overwrites the previous entry.
                        listOfSensorsData.put(TelephonySensor.CallState,
                                new Dimen3Object<String>(CallStateChange[state],"",""));
                        super.onCallStateChanged(state, incomingNumber);
                    }

                    @Override
                    public void onCellLocationChanged(CellLocation location) {
                        super.onCellLocationChanged(location);
                    }

                    @Override
                    public void onDataActivity(int direction) {
                        super.onDataActivity(direction);
                    }

                    @Override
                    public void onDataConnectionStateChanged(int state, int networkType) {
                        super.onDataConnectionStateChanged(state, networkType);
                    }

                    @Override
                    public void onMessageWaitingIndicatorChanged(boolean mwi) {
                        super.onMessageWaitingIndicatorChanged(mwi);
                    }

                    @Override
                    public void onServiceStateChanged(ServiceState state) {
                        super.onServiceStateChanged(state);
                    }

                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                    }
                };

                // The mask covers service state, call state, data connection, data activity and
                // signal strength, so the cell location, message-waiting and call-forwarding
                // callbacks are not delivered.
                mTelephonyManager.listen(mPhoneStateListener,
                        PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                this.isStarted = true;
            } catch (Exception e) {
                System.out.print(e.toString());
            }
        }
    }

    public void stop()
    {
        if(this.isStarted) {
            // LISTEN_NONE unregisters the same listener instance that start registered.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            this.isStarted = false;
        }
    }

    /**
     * Returns the last stored value for the key, or a new empty Dimen3Object if nothing has been
     * recorded yet, such as before the first call-state change.
     */
    public Dimen3Object<String> GetData(TelephonySensor sensorType){
        if( this.listOfSensorsData.containsKey(sensorType))
        {
            return this.listOfSensorsData.get(sensorType);
        }

        return new Dimen3Object<>();
    }
}
