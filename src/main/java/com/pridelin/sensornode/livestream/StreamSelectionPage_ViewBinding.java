/*
 * Wires the two stream buttons of StreamSelectionPage to mqttOnClicked and xmlOnClicked. Each
 * button is kept in a field so that unbind can remove its listener and drop the activity
 * reference. The one-argument constructor searches the window's decor view, so the layout must
 * already be set.
 */
package com.pridelin.sensornode.livestream;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridelin.sensornode.R;

public class StreamSelectionPage_ViewBinding implements Unbinder {
  private StreamSelectionPage target;

  private View streamLiveMqttView;

  private View streamLiveDataXMLView;

  @UiThread
  public StreamSelectionPage_ViewBinding(StreamSelectionPage target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreamSelectionPage_ViewBinding(final StreamSelectionPage target, View source) {
    this.target = target;

    View view;
    // Throws if bStreamLiveMqtt is missing from source, and the error message names the target
    // method.
    view = Utils.findRequiredView(source, R.id.bStreamLiveMqtt, "method 'mqttOnClicked'");
    streamLiveMqttView = view;
    // Debounced, so two quick taps start StreamMqttActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mqttOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bStreamLiveDataXML, "method 'xmlOnClicked'");
    streamLiveDataXMLView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.xmlOnClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws rather than touching the fields it already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    streamLiveMqttView.setOnClickListener(null);
    streamLiveMqttView = null;
    streamLiveDataXMLView.setOnClickListener(null);
    streamLiveDataXMLView = null;
  }
}
