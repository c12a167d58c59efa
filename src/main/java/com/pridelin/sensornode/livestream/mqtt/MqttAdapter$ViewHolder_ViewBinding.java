/*
 * Fills mCheckbox and mDescription of MqttAdapter.ViewHolder from the row view, throwing an
 * IllegalStateException if either id is missing or has the wrong type. unbind sets both fields to
 * null and refuses to run twice.
 */
package com.pridelin.sensornode.livestream.mqtt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridelin.sensornode.R;

public class MqttAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MqttAdapter.ViewHolder target;

  @UiThread
  public MqttAdapter$ViewHolder_ViewBinding(MqttAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'mCheckbox'", CheckBox.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the holder's fields can still be cleared after this.target is set to
    // null.
    MqttAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckbox = null;
    target.mDescription = null;
  }
}
