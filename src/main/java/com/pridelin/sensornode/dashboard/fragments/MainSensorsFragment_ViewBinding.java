/*
 * Connects a MainSensorsFragment to its inflated layout. The constructor looks up each sensor
 * readout TextView and the toggle button by resource id, stores them in the fragment's fields, and
 * attaches a checked-change listener that forwards every toggle to the fragment's
 * startStopSensors. unbind reverses all of this: it nulls every field and detaches the listener.
 * It can run only once per binding, because a second call finds target already null and throws.
 * The constructor must run on the UI thread after the layout exists, and unbind must run before
 * those views are discarded.
 */
package com.pridelin.sensornode.dashboard.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridelin.sensornode.R;

public class MainSensorsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets it to null, and that null is also how a
   * later unbind call recognises that the bindings are already cleared.
   */
  private MainSensorsFragment target;

  /**
   * Kept so that unbind can remove the listener from the same view object, even though the
   * fragment's mToggleButton field has already been cleared by then.
   */
  private View toggleButtonView;

  @UiThread
  public MainSensorsFragment_ViewBinding(final MainSensorsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not a TextView, and the
    // quoted text names the field in that error. A layout missing any of these ids therefore fails
    // here, at binding time, rather than later with a null field.
    target.mAccelerometerX = Utils.findRequiredViewAsType(source, R.id.tvAccelerometer1, "field 'mAccelerometerX'", TextView.class);
    target.mAccelerometerY = Utils.findRequiredViewAsType(source, R.id.tvAccelerometer2, "field 'mAccelerometerY'", TextView.class);
    target.mAccelerometerZ = Utils.findRequiredViewAsType(source, R.id.tvAccelerometer3, "field 'mAccelerometerZ'", TextView.class);
    target.mGyroscopeX = Utils.findRequiredViewAsType(source, R.id.tvGyroscope1, "field 'mGyroscopeX'", TextView.class);
    target.mGyroscopeY = Utils.findRequiredViewAsType(source, R.id.tvGyroscope2, "field 'mGyroscopeY'", TextView.class);
    target.mGyroscopeZ = Utils.findRequiredViewAsType(source, R.id.tvGyroscope3, "field 'mGyroscopeZ'", TextView.class);
    target.mMagnetometerX = Utils.findRequiredViewAsType(source, R.id.tvMagnetometer1, "field 'mMagnetometerX'", TextView.class);
    target.mMagnetometerY = Utils.findRequiredViewAsType(source, R.id.tvMagnetometer2, "field 'mMagnetometerY'", TextView.class);
    target.mMagnetometerZ = Utils.findRequiredViewAsType(source, R.id.tvMagnetometer3, "field 'mMagnetometerZ'", TextView.class);
    target.mLightIntensity = Utils.findRequiredViewAsType(source, R.id.tvLightIntensity1, "field 'mLightIntensity'", TextView.class);
    target.mPressure = Utils.findRequiredViewAsType(source, R.id.tvPressure1, "field 'mPressure'", TextView.class);
    target.mHumidity = Utils.findRequiredViewAsType(source, R.id.tvHumidity1, "field 'mHumidity'", TextView.class);
    target.mAmbientTemperature = Utils.findRequiredViewAsType(source, R.id.tvAmbientTemperature1, "field 'mAmbientTemperature'", TextView.class);
    target.mProximity = Utils.findRequiredViewAsType(source, R.id.tvProximity1, "field 'mProximity'", TextView.class);
    target.mLinearAccelerationX = Utils.findRequiredViewAsType(source, R.id.tvLinearAcceleration1, "field 'mLinearAccelerationX'", TextView.class);
    target.mLinearAccelerationY = Utils.findRequiredViewAsType(source, R.id.tvLinearAcceleration2, "field 'mLinearAccelerationY'", TextView.class);
    target.mLinearAccelerationZ = Utils.findRequiredViewAsType(source, R.id.tvLinearAcceleration3, "field 'mLinearAccelerationZ'", TextView.class);
    target.mRotationVectorX = Utils.findRequiredViewAsType(source, R.id.tvRotationVector1, "field 'mRotationVectorX'", TextView.class);
    target.mRotationVectorY = Utils.findRequiredViewAsType(source, R.id.tvRotationVector2, "field 'mRotationVectorY'", TextView.class);
    target.mRotationVectorZ = Utils.findRequiredViewAsType(source, R.id.tvRotationVector3, "field 'mRotationVectorZ'", TextView.class);
    target.mGravityX = Utils.findRequiredViewAsType(source, R.id.tvGravity1, "field 'mGravityX'", TextView.class);
    target.mGravityY = Utils.findRequiredViewAsType(source, R.id.tvGravity2, "field 'mGravityY'", TextView.class);
    target.mGravityZ = Utils.findRequiredViewAsType(source, R.id.tvGravity3, "field 'mGravityZ'", TextView.class);
    target.mDeviceTemperature = Utils.findRequiredViewAsType(source, R.id.tvDeviceTemperature1, "field 'mDeviceTemperature'", TextView.class);
    target.mNoiseLevel = Utils.findRequiredViewAsType(source, R.id.tvNoiseLevel1, "field 'mNoiseLevel'", TextView.class);
    // Found first as a plain View so that it can both be cast into mToggleButton and be kept in
    // toggleButtonView. The description names both the field and the method, because both depend
    // on this view.
    View view = Utils.findRequiredView(source, R.id.tbToggleButton, "field 'mToggleButton' and method 'startStopSensors'");
    target.mToggleButton = Utils.castView(view, R.id.tbToggleButton, "field 'mToggleButton'", ToggleButton.class);
    toggleButtonView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Runs on every checked-state change, whether it comes from a tap or from setChecked with
        // a new value, and passes the button and its new state to the fragment.
        target.startStopSensors(button, checked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the rest of the method can still reach the
    // fragment.
    MainSensorsFragment target = this.target;
    // Makes a repeated unbind fail loudly instead of silently nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, so the fragment no longer holds the detached views;
    // fragment code that touches these fields after unbind sees null.
    target.mAccelerometerX = null;
    target.mAccelerometerY = null;
    target.mAccelerometerZ = null;
    target.mGyroscopeX = null;
    target.mGyroscopeY = null;
    target.mGyroscopeZ = null;
    target.mMagnetometerX = null;
    target.mMagnetometerY = null;
    target.mMagnetometerZ = null;
    target.mLightIntensity = null;
    target.mPressure = null;
    target.mHumidity = null;
    target.mAmbientTemperature = null;
    target.mProximity = null;
    target.mLinearAccelerationX = null;
    target.mLinearAccelerationY = null;
    target.mLinearAccelerationZ = null;
    target.mRotationVectorX = null;
    target.mRotationVectorY = null;
    target.mRotationVectorZ = null;
    target.mGravityX = null;
    target.mGravityY = null;
    target.mGravityZ = null;
    target.mDeviceTemperature = null;
    target.mNoiseLevel = null;
    target.mToggleButton = null;

    ((CompoundButton) toggleButtonView).setOnCheckedChangeListener(null);
    // The listener was removed just above, so the button no longer calls into the fragment;
    // dropping the reference then releases the view from this binding.
    toggleButtonView = null;
  }
}
