/*
 * Connects twelve graph-selection buttons in the activity's layout to the matching click handlers
 * on GraphSelectionActivity, and can later undo those connections. The constructor looks up each
 * button in the source view, keeps it in a field and installs a debouncing listener that passes
 * the clicked view to its handler. unbind clears target, then every listener and field.
 * Construction must happen before any click is delivered, and unbind may run only once; a second
 * call throws.
 */
package com.pridelin.sensornode.graphs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pridelin.sensornode.R;

public class GraphSelectionActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the forwarded clicks; unbind sets it to null, which also marks the
   * bindings as cleared.
   */
  private GraphSelectionActivity target;

  /**
   * Each view field holds one bound button so that unbind can detach its listener later; these
   * fields are set only in the two-argument constructor.
   */
  private View accelerometerGraphView;

  private View gyroscopeGraphView;

  private View gravityGraphView;

  private View lightIntensityGraphView;

  private View pressureGraphView;

  private View humidityGraphView;

  private View ambientTemperatureGraphView;

  private View proximityGraphView;

  private View linearAccelerationGraphView;

  private View rotationVectorGraphView;

  private View magnetometerGraphView;

  private View noiseLevelGraphView;

  @UiThread
  public GraphSelectionActivity_ViewBinding(GraphSelectionActivity target) {
    // Searches from the activity window's decor view, so every button id must already exist in the
    // activity's view hierarchy; construct only after the layout has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GraphSelectionActivity_ViewBinding(final GraphSelectionActivity target, View source) {
    // The listeners below capture the final target parameter directly rather than reading this
    // field.
    this.target = target;

    // One local variable is reused for every lookup, so each result is copied into its field right
    // away, before the next lookup overwrites it.
    View view;
    // findRequiredView throws an IllegalStateException naming the quoted method if the id is
    // absent from source, so a layout missing any of the twelve buttons fails here instead of
    // silently losing a handler.
    view = Utils.findRequiredView(source, R.id.bAccelerometerGraph, "method 'accelerometerClicked'");
    accelerometerGraphView = view;
    // DebouncingOnClickListener ignores repeated taps that arrive before it resets, so a quick
    // double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accelerometerClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bGyroscopeGraph, "method 'gyroscopeClicked'");
    gyroscopeGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gyroscopeClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bGravityGraph, "method 'gravityGraphClicked'");
    gravityGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gravityGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bLightIntensityGraph, "method 'bLightIntensityGraphClicked'");
    lightIntensityGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bLightIntensityGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bPressureGraph, "method 'bPressureGraphClicked'");
    pressureGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bPressureGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bHumidityGraph, "method 'bHumidityGraphClicked'");
    humidityGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bHumidityGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bAmbientTemperatureGraph, "method 'bAmbientTemperatureGraphClicked'");
    ambientTemperatureGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bAmbientTemperatureGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bProximityGraph, "method 'bProximityGraphClicked'");
    proximityGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bProximityGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bLinearAccelerationGraph, "method 'bLinearAccelerationGraphClicked'");
    linearAccelerationGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bLinearAccelerationGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bRotationVectorGraph, "method 'bRotationVectorGraphClicked'");
    rotationVectorGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bRotationVectorGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bMagnetometerGraph, "method 'bMagnetometerGraphClicked'");
    magnetometerGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bMagnetometerGraphClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bNoiseLevelGraph, "method 'bNoiseLevelGraphClicked'");
    noiseLevelGraphView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bNoiseLevelGraphClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Guards against a second unbind: a repeat call throws instead of dereferencing fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the button's reference back to the activity, so a view that
    // outlives the activity does not keep it reachable; the order of these pairs does not matter.
    accelerometerGraphView.setOnClickListener(null);
    accelerometerGraphView = null;
    gyroscopeGraphView.setOnClickListener(null);
    gyroscopeGraphView = null;
    gravityGraphView.setOnClickListener(null);
    gravityGraphView = null;
    lightIntensityGraphView.setOnClickListener(null);
    lightIntensityGraphView = null;
    pressureGraphView.setOnClickListener(null);
    pressureGraphView = null;
    humidityGraphView.setOnClickListener(null);
    humidityGraphView = null;
    ambientTemperatureGraphView.setOnClickListener(null);
    ambientTemperatureGraphView = null;
    proximityGraphView.setOnClickListener(null);
    proximityGraphView = null;
    linearAccelerationGraphView.setOnClickListener(null);
    linearAccelerationGraphView = null;
    rotationVectorGraphView.setOnClickListener(null);
    rotationVectorGraphView = null;
    magnetometerGraphView.setOnClickListener(null);
    magnetometerGraphView = null;
    noiseLevelGraphView.setOnClickListener(null);
    noiseLevelGraphView = null;
  }
}
