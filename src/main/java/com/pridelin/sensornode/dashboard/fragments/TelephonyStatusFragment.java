/*
 * Shows telephony and SIM details of the device and keeps some of them live. onCreateView inflates
 * the layout, finds the TextViews, reads a one-time snapshot from TelephonyManager and builds a
 * PhoneStateListener. onResume registers that listener for call, data, service and signal events,
 * and onPause unregisters it, so the live fields change only while the fragment is resumed.
 * Integer codes from the manager and the listener become text by indexing the static string
 * arrays. An options-menu item copies every displayed value to the clipboard as labelled lines.
 */
package com.pridelin.sensornode.dashboard.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.utility.fragments.IFragmentExtension;

import java.util.Locale;

public class TelephonyStatusFragment extends Fragment implements IFragmentExtension {

    /**
     * Set in initialiseTelephonyManager during onCreateView. onPause, onResume and the listener's
     * error handlers all use it, so they depend on the view having been created first.
     */
    TelephonyManager mTelephonyManager;

    /**
     * Bundle key under which newInstance stores its message argument.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Root of the inflated layout. It supplies every view lookup, the Context used for system
     * services and toasts, and the Snackbar anchor.
     */
    View thisView;
    TextView mCallState;
    TextView mDataActivity;
    TextView mDataState;
    TextView mDeviceId;
    TextView mDeviceSoftwareVersion;
    TextView mDeviceLineNumber;
    TextView mNetworkCountryIso;
    TextView mNetworkOperator;
    TextView mNetworkOperatorName;
    TextView mNetworkType;
    TextView mPhoneType;
    TextView mSimCountryIso;
    TextView mSimOperator;
    TextView mSimOperatorName;
    TextView mSimSerialNumber;
    TextView mSimState;
    TextView mSubscriberId;
    TextView mVoiceMailAlphaTag;
    TextView mVoiceMailNumber;
    TextView mhasIccCard;
    TextView mNetworkRoaming;
    TextView mServiceState;
    TextView mSignalStrength;

    /**
     * Lookup tables that take a TelephonyManager code directly as the array index, so the order of
     * each array must match the code values. For example, a data state of 2 gives DataState[2] =
     * "DATA_CONNECTED". A code past the end of an array throws ArrayIndexOutOfBoundsException.
     */
    public static String[] CallStates = {"IDLE","RINGING","OFFHOOK"};
    public static String[] DataActivity = {"DATA_ACTIVITY_NONE", "DATA_ACTIVITY_IN", "DATA_ACTIVITY_OUT", "DATA_ACTIVITY_INOUT", "DATA_ACTIVITY_DORMANT"};
    public static String[] DataState = {"DATA_DISCONNECTED", "DATA_CONNECTING", "DATA_CONNECTED", "DATA_SUSPENDED"};
    public static String[] NetworkType = {"NETWORK_TYPE_UNKNOWN","NETWORK_TYPE_GPRS","NETWORK_TYPE_EDGE","NETWORK_TYPE_UMTS","NETWORK_TYPE_CDMA","NETWORK_TYPE_EVDO_0","NETWORK_TYPE_EVDO_A","NETWORK_TYPE_1xRTT","NETWORK_TYPE_HSDPA","NETWORK_TYPE_HSUPA","NETWORK_TYPE_HSPA","NETWORK_TYPE_IDEN","NETWORK_TYPE_EVDO_B","NETWORK_TYPE_LTE","NETWORK_TYPE_EHRPD","NETWORK_TYPE_HSPAP","NETWORK_TYPE_GSM","NETWORK_TYPE_TD_SCDMA","NETWORK_TYPE_IWLAN","NETWORK_TYPE_LTE_CA","NETWORK_TYPE_NR"};
    public static String[] PhoneType = {"PHONE_TYPE_NONE","PHONE_TYPE_GSM","PHONE_TYPE_CDMA","PHONE_TYPE_SIP"};
    public static String[] SimState = {"SIM_STATE_UNKNOWN","SIM_STATE_ABSENT","SIM_STATE_PIN_REQUIRED","SIM_STATE_PUK_REQUIRED","SIM_STATE_NETWORK_LOCKED","SIM_STATE_READY","SIM_STATE_NOT_READY","SIM_STATE_PERM_DISABLED","SIM_STATE_CARD_IO_ERROR","SIM_STATE_CARD_RESTRICTED"};
    /**
     * Tables used only by the listener callbacks. For example, onCallStateChanged with state 1
     * shows "CALL_STATE_RINGING".
     */
    public static String[] CallStateChange = {"CALL_STATE_IDLE","CALL_STATE_RINGING","CALL_STATE_OFFHOOK"};
    public static String[] DataActivityChange = {"DATA_ACTIVITY_NONE", "DATA_ACTIVITY_IN", "DATA_ACTIVITY_OUT", "DATA_ACTIVITY_INOUT", "DATA_ACTIVITY_DORMANT"};
    public static String[] ConnectionStateChange = {"DATA_DISCONNECTED", "DATA_CONNECTING", "DATA_CONNECTED", "DATA_SUSPENDED"};
    public static String[] ServiceStateChange = {"STATE_IN_SERVICE", "STATE_OUT_OF_SERVICE", "STATE_EMERGENCY_ONLY","STATE_POWER_OFF"};
    /**
     * Built once per view creation and reused by every listen call, so the object registered in
     * onResume is the same one unregistered in onPause.
     */
    PhoneStateListener mPhoneStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the copy-to-clipboard item
        // would not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Puts message into the fragment's arguments bundle instead of passing it as a constructor
     * parameter, so the value travels with the fragment's saved arguments.
     */
    public static TelephonyStatusFragment newInstance(String message){
        TelephonyStatusFragment telephonyStatusFragment = new TelephonyStatusFragment();
        Bundle args = new Bundle(1);
        args.putString(EXTRA_MESSAGE, message);
        telephonyStatusFragment.setArguments(args);
        return telephonyStatusFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false for attachToRoot means the container only supplies layout parameters; the
        // returned view is added by the fragment machinery, not here.
        thisView = inflater.inflate(R.layout.fragment_telephony, container, false);
        // The views must be found before initialiseTelephonyManager runs, because it writes into
        // them straight away.
        initialiseViewsAndButtons();
        initialiseTelephonyManager();
        return thisView;
    }

    /**
     * Suppresses the lint warning about reading hardware identifiers such as the device id and SIM
     * serial number.
     */
    @SuppressLint("HardwareIds")
    private void initialiseTelephonyManager() {
        // Only builds the listener; registration happens in onResume.
        initialisePhoneStateListener();
        mTelephonyManager = (TelephonyManager)thisView.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // These are snapshot values written once per view creation. Of them, only call state, data
        // activity, data state and network type are later refreshed by the listener.
        mCallState.setText(CallStates[mTelephonyManager.getCallState()]);
        mDataActivity.setText(DataActivity[mTelephonyManager.getDataActivity()]);
        mDataState.setText(DataState[mTelephonyManager.getDataState()]);
        mDeviceId.setText(mTelephonyManager.getDeviceId());
        mDeviceSoftwareVersion.setText(mTelephonyManager.getDeviceSoftwareVersion());
        mDeviceLineNumber.setText(mTelephonyManager.getLine1Number());
        mNetworkCountryIso.setText(mTelephonyManager.getNetworkCountryIso());
        mNetworkOperator.setText(mTelephonyManager.getNetworkOperator());
        mNetworkOperatorName.setText(mTelephonyManager.getNetworkOperatorName());
        mNetworkType.setText(NetworkType[mTelephonyManager.getNetworkType()]);
        mPhoneType.setText(PhoneType[mTelephonyManager.getPhoneType()]);
        mSimCountryIso.setText(mTelephonyManager.getSimCountryIso());
        mSimOperator.setText(mTelephonyManager.getSimOperator());
        mSimOperatorName.setText(mTelephonyManager.getSimOperatorName());
        mSimSerialNumber.setText(mTelephonyManager.getSimSerialNumber());
        mSimState.setText(SimState[mTelephonyManager.getSimState()]);
        mSubscriberId.setText(mTelephonyManager.getSubscriberId());
        mVoiceMailAlphaTag.setText(mTelephonyManager.getVoiceMailAlphaTag());
        mVoiceMailNumber.setText(mTelephonyManager.getVoiceMailNumber());
        // Boolean results are shown as the text "true" or "false".
        mhasIccCard.setText(Boolean.toString(mTelephonyManager.hasIccCard()));
        mNetworkRoaming.setText(Boolean.toString(mTelephonyManager.isNetworkRoaming()));

    }

    private void initialisePhoneStateListener() {
        mPhoneStateListener =new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state,String incomingNumber) {
                // The new state indexes CallStateChange, not CallStates, so live updates use a
                // different wording than the snapshot. incomingNumber is only passed on to super.
                mCallState.setText(CallStateChange[state]);
                super.onCallStateChanged(state, incomingNumber);
            }

            @Override
            public void onCellLocationChanged(CellLocation location) {
                super.onCellLocationChanged(location);
            }

            @Override
            public void onCallForwardingIndicatorChanged(boolean cfi) {
            }

            @Override
            public void onDataActivity(int direction) {
                // The direction code indexes DataActivityChange. This callback has no try block.
                mDataActivity.setText(DataActivityChange[direction]);
                super.onDataActivity(direction);
            }

            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                // A state of -1 leaves the views unchanged. For other states, any exception shows
                // a toast and re-registers the listener with LISTEN_NONE, which stops every live
                // update until the next onResume registers it again.
                if(state !=-1) {
                    try {
                        mDataState.setText(ConnectionStateChange[state]);
                        // Reads the network type fresh from the manager instead of using the
                        // callback's networkType argument.
                        mNetworkType.setText(NetworkType[mTelephonyManager.getNetworkType()]);
                    } catch (Exception e) {
                        Toast.makeText(thisView.getContext(), "OnDataConnectionStateChanged Crashed", Toast.LENGTH_LONG).show();
                        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
                    }
                }
                super.onDataConnectionStateChanged(state, networkType);
            }

            @Override
            public void onMessageWaitingIndicatorChanged(boolean mwi) {
                super.onMessageWaitingIndicatorChanged(mwi);
            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                try {
                    // Uses the same failure handling: on any exception it shows a toast and stops
                    // listening for all events, not just service state.
                    mServiceState.setText(ServiceStateChange[serviceState.getState()]);
                } catch (Exception e) {
                    Toast.makeText(thisView.getContext(), "OnServiceStateChange Crash", Toast.LENGTH_LONG).show();
                    mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
                }
                super.onServiceStateChanged(serviceState);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                try {
                    // Shows getGsmSignalStrength as a plain decimal number; Locale.ENGLISH keeps
                    // the digits ASCII whatever the device locale.
                    mSignalStrength.setText(String.format(Locale.ENGLISH, "%d", signalStrength.getGsmSignalStrength()));
                } catch (Exception e) {
                    Toast.makeText(thisView.getContext(), "OnSignalStrengthChanged Crash", Toast.LENGTH_LONG).show();
                    mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE);
                }
                super.onSignalStrengthsChanged(signalStrength);
            }
        };
    }

    private void initialiseViewsAndButtons() {
        // Each assignment relies on the generic findViewById inferring TextView, so every id must
        // exist in fragment_telephony before the snapshot code writes to it.
        mCallState = thisView.findViewById(R.id.tvCallstate1);
        mDataActivity = thisView.findViewById(R.id.tvDataActivity1);
        mDataState = thisView.findViewById(R.id.tvDataState1);
        mDeviceId = thisView.findViewById(R.id.tvDeviceId1);
        mDeviceSoftwareVersion = thisView.findViewById(R.id.tvDeviceSoftwareVersion1);
        mDeviceLineNumber = thisView.findViewById(R.id.tvDeviceLineNumber1);
        mNetworkCountryIso = thisView.findViewById(R.id.tvNetworkCountryIso1);
        mNetworkOperator = thisView.findViewById(R.id.tvNetworkOperator1);
        mNetworkOperatorName = thisView.findViewById(R.id.tvNetworkOperatorName1);
        mNetworkType = thisView.findViewById(R.id.tvNetworkType1);
        mPhoneType = thisView.findViewById(R.id.tvPhoneType1);
        mSimCountryIso = thisView.findViewById(R.id.tvSimCountryIso1);
        mSimOperator = thisView.findViewById(R.id.tvSimOperator1);
        mSimOperatorName = thisView.findViewById(R.id.tvSimOperatorName1);
        mSimSerialNumber = thisView.findViewById(R.id.tvSimSerialNumber1);
        mSimState = thisView.findViewById(R.id.tvSimState1);
        mSubscriberId = thisView.findViewById(R.id.tvSubscriberId1);
        mVoiceMailAlphaTag = thisView.findViewById(R.id.tvVoiceMailAlphaTag1);
        mVoiceMailNumber = thisView.findViewById(R.id.tvVoiceMailNumber1);
        mhasIccCard = thisView.findViewById(R.id.tvhasIccCard1);
        mNetworkRoaming = thisView.findViewById(R.id.tvNetworkRoaming1);
        mServiceState = thisView.findViewById(R.id.tvServiceState1);
        mSignalStrength = thisView.findViewById(R.id.tvSignalStrength1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all callbacks so none of them update views while the fragment is paused.
        mTelephonyManager.listen(mPhoneStateListener,PhoneStateListener.LISTEN_NONE );
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The flags are combined with bitwise OR to request five kinds of event in one
            // registration. Any exception is printed to stdout and otherwise ignored, so a failed
            // registration simply leaves the live fields at their snapshot values.
            mTelephonyManager.listen(mPhoneStateListener, //Register Phone Status
                    PhoneStateListener.LISTEN_DATA_ACTIVITY|
                    PhoneStateListener.LISTEN_CALL_STATE |
                    PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
                    PhoneStateListener.LISTEN_SERVICE_STATE |
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {System.out.print(e.toString());}

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.phone_status_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Copies the text currently on screen, not fresh values from the manager, so the clipboard
        // matches what the user sees. Each entry is one "Label: value" line ending in a newline.
        if (id == R.id.copy_to_clipboard) {
            String phoneStatus =  "DeviceLineNumber: " + mDeviceLineNumber.getText()+ "\n"
                    + "DeviceSoftwareVersion:" + mDeviceSoftwareVersion.getText()+ "\n"
                    + "DeviceId: " + mDeviceId.getText()+ "\n"
                    + "DataState: " + mDataState.getText()+ "\n"
                    + "CallState: " + mCallState.getText()+ "\n"
                    + "DataActivity: " + mDataActivity.getText()+ "\n"
                    + "NetworkCountryIso: " + mNetworkCountryIso.getText()+ "\n"
                    + "NetworkOperator: " + mNetworkOperator.getText()+ "\n"
                    + "NetworkOperatorName: " + mNetworkOperatorName.getText()+ "\n"
                    + "NetworkType: " + mNetworkType.getText()+ "\n"
                    + "PhoneType: " + mPhoneType.getText()+ "\n"
                    + "SimCountryIso: " + mSimCountryIso.getText()+ "\n"
                    + "SimOperator: " + mSimOperator.getText()+ "\n"
                    + "SimOperatorName: " + mSimOperatorName.getText()+ "\n"
                    + "SimSerialNumber: " + mSimSerialNumber.getText()+ "\n"
                    + "SimState: " + mSimState.getText()+ "\n"
                    + "SubscriberId: " + mSubscriberId.getText()+ "\n"
                    + "VoiceMailAlphaTag: " + mVoiceMailAlphaTag.getText()+ "\n"
                    + "VoiceMailNumber: " + mVoiceMailNumber.getText()+ "\n"
                    + "hasIccCard: " + mhasIccCard.getText()+ "\n"
                    + "NetworkRoaming: " + mNetworkRoaming.getText() + "\n"
                    + "ServiceState: " + mServiceState.getText() + "\n"
                    + "SignalStrength: " + mSignalStrength.getText() +"\n";
            ClipboardManager clipboard = (ClipboardManager) this.thisView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // "Phone status" is the clip's label; the body is the plain text built above.
            ClipData clip = ClipData.newPlainText("Phone status", phoneStatus);
            clipboard.setPrimaryClip(clip);
            Snackbar.make(this.thisView, "Copied to Clipboard!", Snackbar.LENGTH_LONG).show();
            // Returning true marks the item as handled; any other item id falls through to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getFragmentTitle() {
        // Fixed title returned through IFragmentExtension.
        return "Phone Status";
    }
}
