/*
 * Connects MainActivity's layout to its field and click handlers. The constructor finds each
 * required button by ID and stores the download-pro Button in target.mDownloadPro. It gives each
 * button a debouncing listener that calls the matching MainActivity method, and keeps each view in
 * a field so unbind can later detach its listener. unbind may run only once: it clears the
 * target's field and all eight listeners.
 */
package com.pridelin.sensornode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null, and a second unbind sees null and throws.
   */
  private MainActivity target;

  private View downloadProView;
  private View dashboardView;
  private View streamView;
  private View graphsView;
  private View aboutView;
  private View settingsView;
  private View feedbackView;
  private View logToCsvView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the activity's decor view, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent, and the description string names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.btn_Download_Pro, "field 'mDownloadPro' and method 'downloadProVersion'");
    // castView checks that the found view really is a Button before it is assigned to the field.
    target.mDownloadPro = Utils.castView(view, R.id.btn_Download_Pro, "field 'mDownloadPro'", Button.class);
    downloadProView = view;
    // A debouncing listener ignores further clicks until a reset posted to the main thread has
    // run, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadProVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.bDashboard, "method 'bDashBoardClicked'");
    dashboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Forwards the clicked view because these handlers take a View; onLogToCsvButtonClick and
        // downloadProVersion take none.
        target.bDashBoardClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bStream, "method 'bStreamClicked'");
    streamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bStreamClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bGraphs, "method 'bGraphsClicked'");
    graphsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bGraphsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bAbout, "method 'bAboutClicked'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bAboutClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bSettings, "method 'bSettingsClicked'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bSettingsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bFeedback, "method 'bFeedbackClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bFeedbackClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bLogToCsv, "method 'onLogToCsvButtonClick'");
    logToCsvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogToCsvButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the instance counts as unbound from this point on.
    this.target = null;

    target.mDownloadPro = null;

    // Each anonymous listener captures target, so removing it releases the activity from the
    // views; nulling the field then drops the view reference.
    downloadProView.setOnClickListener(null);
    downloadProView = null;
    dashboardView.setOnClickListener(null);
    dashboardView = null;
    streamView.setOnClickListener(null);
    streamView = null;
    graphsView.setOnClickListener(null);
    graphsView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    logToCsvView.setOnClickListener(null);
    logToCsvView = null;
  }
}
