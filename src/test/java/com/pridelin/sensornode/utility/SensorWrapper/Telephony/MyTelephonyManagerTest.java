/*
 * Checks that MyTelephonyManager records call-state changes from the shadowed TelephonyManager
 * while started, and keeps its last recorded value after stop.
 */
package com.pridelin.sensornode.utility.SensorWrapper.Telephony;

import static com.pridelin.sensornode.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTelephonyManagerTest {

    @Test
    public void trackerRecordsTheCallStateUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        MyTelephonyManager tracker = new MyTelephonyManager(context);

        tracker.start();
        // The shadow notifies registered listeners, and the idle lets that callback run before the
        // value is read.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals("CALL_STATE_RINGING", tracker.GetData(TelephonySensor.CallState).getX());

        tracker.stop();
        // This change comes after stop, so the recorded value stays at ringing, which shows the
        // listener was removed.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertEquals("CALL_STATE_RINGING", tracker.GetData(TelephonySensor.CallState).getX());
    }
}
