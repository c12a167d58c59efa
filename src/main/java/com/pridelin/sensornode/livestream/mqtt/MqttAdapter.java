/*
 * Shows a list of MqttItem entries as checkboxes, each labelled with the sensor name and described
 * by its MQTT path. Ticking a box writes the new state back into the shared list, then reports the
 * position to the Callbacks owner. setEnable turns every checkbox on or off at once by rebinding
 * all rows. Entries without a sensorType always stay disabled.
 */
package com.pridelin.sensornode.livestream.mqtt;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pridelin.sensornode.R;

import java.util.List;

/**
 * Adapter for the checkbox selections
 */
public class MqttAdapter extends RecyclerView.Adapter<MqttAdapter.ViewHolder> {
  /**
   * The list is stored as given, so checkbox updates made here show up in the caller's list.
   */
  private List<MqttItem> mData;
  private final Callbacks mCallback;
  /**
   * Enabled flag applied to every row on bind; starts as true.
   */
  private Boolean isEnable = true;

  // Notified whenever a checkbox changes its state
  public interface Callbacks {
    void onChecked(int position, Boolean isChecked);
  }

  public MqttAdapter(List<MqttItem> data, Callbacks callbacks) {
    this.mData = data;
    this.mCallback = callbacks;
  }

  @Override
  @NonNull
  public MqttAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
    // create a new view
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_checkbox, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull final MqttAdapter.ViewHolder holder, final int position) {
    // The global flag is applied first so that the null-sensorType check below can override it to
    // disabled.
    holder.mCheckbox.setEnabled(isEnable);
    holder.mCheckbox.setText(mData.get(position).sensorName);
    holder.mCheckbox.setChecked(mData.get(position).isActivated);

    if (mData.get(position).sensorType == null)
      holder.mCheckbox.setEnabled(false);

    // setChecked runs before this listener is attached, so restoring the stored value never
    // reaches the new listener.
    holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Update the data for this checkbox
        mData.get(position).isActivated = isChecked;

        /* Notify the listener of this checkbox's state via
         * the callbacks interface
         */
        if (mCallback != null) {
          // mCallback may be null; in that case the item is still updated and only the
          // notification is skipped.
          mCallback.onChecked(position, isChecked);
        }
      }
    });

    holder.mDescription.setText(mData.get(position).mqttPath);
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull MqttAdapter.ViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    // Clearing the listener on detach means a later setChecked during rebinding cannot write into
    // the item this holder showed before.
    holder.mCheckbox.setOnCheckedChangeListener(null);
  }

  @Override
  public void onViewAttachedToWindow(@NonNull MqttAdapter.ViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    // A row scrolled back from the cache is attached without being bound again, so it is rebound
    // here to get back the listener that detaching cleared.
    onBindViewHolder(holder, holder.getAdapterPosition());
  }

  public void setEnable(Boolean isEnable) {
    this.isEnable = isEnable;
    // Rebinds every row so the new flag reaches checkboxes already on screen; the row data itself
    // does not change.
    this.notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

  /**
   * Viewholder that needs to be returned in the Adapter's onCreateViewHolder()
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.checkBox)
    public CheckBox mCheckbox;
    @BindView(R.id.description)
    public TextView mDescription;
    public View mRootView;

    public ViewHolder(View rootView) {
      super(rootView);
      ButterKnife.bind(this, rootView);
      mRootView = rootView;
    }
  }
}
