/*
 * Shows a screen with two buttons, each opening a live-stream activity, one for MQTT and one for
 * XML. onCreate inflates the layout, binds the clicks with ButterKnife, and installs the toolbar
 * as the action bar with an up arrow.
 */
package com.pridelin.sensornode.livestream;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridelin.sensornode.R;
import com.pridelin.sensornode.livestream.mqtt.StreamMqttActivity;
import com.pridelin.sensornode.livestream.xml.StreamLiveXMLActivity;

public class StreamSelectionPage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_selection_page);
        // Binding the view with ButterKnife library
        ButterKnife.bind(this);

        // set the toolbar
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar may return null, so the up button is enabled only when an action bar
        // exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true); // show the up button in the toolbar
        }
    }

    /**
     * Method implementing onClick for buttons
     *
     * @param mButtonView is the mqtt button view
     */
    @OnClick(R.id.bStreamLiveMqtt)
    public void mqttOnClicked(View mButtonView) {
        // Each tap starts a new activity, and the intent carries no extras.
        startActivity(new Intent(getBaseContext(), StreamMqttActivity.class));
    }

    /**
     * Method implementing onClick for buttons
     *
     * @param mButtonView is the xml button view
     */
    @OnClick(R.id.bStreamLiveDataXML)
    public void xmlOnClicked(View mButtonView) {
        // Same pattern as the MQTT button, but it opens StreamLiveXMLActivity.
        startActivity(new Intent(getBaseContext(), StreamLiveXMLActivity.class));
    }
}
