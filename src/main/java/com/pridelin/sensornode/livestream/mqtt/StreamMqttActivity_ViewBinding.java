/*
 * Connects the activity's annotated fields to views in its layout, wires the stream toggle to
 * onLiveStreamClicked, and undoes all of it in unbind. The one-argument constructor searches the
 * window's decor view, and the two-argument one looks up each view by id, failing if a view is
 * missing or has the wrong type. The toggle uses a debouncing listener, which drops
 * near-simultaneous repeat clicks before they reach the activity. unbind may run only once: it
 * clears the fields, detaches the listener, and throws if called again.
 */
package com.pridelin.sensornode.livestream.mqtt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridelin.sensornode.R;

public class StreamMqttActivity_ViewBinding implements Unbinder {
  private StreamMqttActivity target;

  /**
   * Kept so unbind can still detach the click listener after the target's own field has been
   * cleared.
   */
  private View startStreamView;

  @UiThread
  public StreamMqttActivity_ViewBinding(StreamMqttActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreamMqttActivity_ViewBinding(final StreamMqttActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.my_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.etTargetUsername, "field 'mUsername'", EditText.class);
    target.mTargetIpAddress = Utils.findRequiredViewAsType(source, R.id.etTargetIPAddress, "field 'mTargetIpAddress'", EditText.class);
    target.mBaseTopicName = Utils.findRequiredViewAsType(source, R.id.etBaseTopicName, "field 'mBaseTopicName'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.etTargetPassword, "field 'mPassword'", EditText.class);
    // Fetched as a plain View first because the same view serves as both the toggle field and the
    // click source.
    view = Utils.findRequiredView(source, R.id.tbStartStream, "field 'mTbStartStream' and method 'onLiveStreamClicked'");
    target.mTbStartStream = Utils.castView(view, R.id.tbStartStream, "field 'mTbStartStream'", ToggleButton.class);
    startStreamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLiveStreamClicked(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreamMqttActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mToolbar = null;
    target.mUsername = null;
    target.mTargetIpAddress = null;
    target.mBaseTopicName = null;
    target.mPassword = null;
    target.mTbStartStream = null;
    target.mRecyclerView = null;

    startStreamView.setOnClickListener(null);
    startStreamView = null;
  }
}
