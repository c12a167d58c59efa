/*
 * Binds three views of a StreamLiveXMLActivity into its fields by resource id and clears them
 * again. The one-argument constructor searches the activity window's decor view. After
 * construction, unbind may be called only once, because it drops the reference to the target.
 */
package com.pridelin.sensornode.livestream.xml;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pridelin.sensornode.R;

public class StreamLiveXMLActivity_ViewBinding implements Unbinder {
  private StreamLiveXMLActivity target;

  @UiThread
  public StreamLiveXMLActivity_ViewBinding(StreamLiveXMLActivity target) {
    // Starting from the decor view lets the lookup search the activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreamLiveXMLActivity_ViewBinding(StreamLiveXMLActivity target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing, instead of leaving the field null.
    target.etTargetIPAddress = Utils.findRequiredViewAsType(source, R.id.etTargetIPAddress, "field 'etTargetIPAddress'", EditText.class);
    target.etTargetIPPort = Utils.findRequiredViewAsType(source, R.id.etTargetIPPort, "field 'etTargetIPPort'", EditText.class);
    // The field name differs from its resource id, tvStreamDetailsLiveXML.
    target.tvDetailsOfStream = Utils.findRequiredViewAsType(source, R.id.tvStreamDetailsLiveXML, "field 'tvDetailsOfStream'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamLiveXMLActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTargetIPAddress = null;
    target.etTargetIPPort = null;
    target.tvDetailsOfStream = null;
  }
}
