/*
 * Drives the launcher under Robolectric by clicking its buttons and following the intent or dialog
 * each one produces. Where a click starts a screen, Host.open builds that screen so its content
 * can be checked. Each test gets a freshly built MainActivity. The permission request made at
 * setup is drained from the started-activity queue before each test, so later
 * getNextStartedActivity calls see only what clicks start. Host.click idles the main looper after
 * each click, so assertions see the state after queued work has run.
 */
package com.pridelin.sensornode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridelin.sensornode.Host.bindMqttService;
import static com.pridelin.sensornode.Host.click;
import static com.pridelin.sensornode.Host.idle;
import static com.pridelin.sensornode.Host.open;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridelin.sensornode.dashboard.PageViewActivity;
import com.pridelin.sensornode.graphs.GenericGraphActivity;
import com.pridelin.sensornode.graphs.GraphConstants;
import com.pridelin.sensornode.graphs.GraphSelectionActivity;
import com.pridelin.sensornode.livestream.StreamSelectionPage;
import com.pridelin.sensornode.livestream.mqtt.StreamMqttActivity;
import com.pridelin.sensornode.livestream.xml.StreamLiveXMLActivity;
import com.pridelin.sensornode.preference.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher's jobs, each started by a click on its button as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Store page expected from both the Download Pro button and the positive button of the Log to
     * CSV dialog.
     */
    private static final String MARKET = "market://details?id=com.pridelin.sensornode.pro";

    /**
     * JUnit creates a new test object for each test method, so no test sees another test's
     * activity or started-intent queue.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Before
    public void dropPermissionRequest() {
        // Without this, the first click's getNextStartedActivity would return the launcher's
        // permission request instead of the click's intent.
        shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void launcherShowsItsButtonsAndAsksForPermissions() {
        // All eight buttons must be visible right after setup, whether they were hidden by the
        // layout or by code.
        int[] buttons = {R.id.btn_Download_Pro, R.id.bDashboard, R.id.bStream, R.id.bGraphs,
                R.id.bAbout, R.id.bSettings, R.id.bFeedback, R.id.bLogToCsv};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // The exact permissions and their order in the last request are checked: phone state
        // first, then audio recording.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aboutShowsTheAppAndContact() {
        click(main, R.id.bAbout);
        // The About dialog's custom view is a single TextView, so its text is read straight from
        // the shadow's view.
        String text = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
        assertTrue(text.contains("PhoneSensor Node") && text.contains("support@examplelabs.example"));
    }

    @Test
    public void feedbackAndDownloadProOpenTheirAddresses() {
        // Feedback must fire an ACTION_VIEW intent whose data is the feedback form address.
        Intent feedback = click(main, R.id.bFeedback);
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("https://feedback.example/forms/sensornode", feedback.getDataString());
        assertEquals(MARKET, click(main, R.id.btn_Download_Pro).getDataString());
    }

    @Test
    public void logToCsvInTheFreeBuildOffersTheMarketInstead() {
        // In this build the button starts nothing at once and shows a dialog instead, hence the
        // null.
        assertNull(click(main, R.id.bLogToCsv));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not available", shadowOf(dialog).getTitle().toString());
        // The positive button leads to the same store page as Download Pro.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());

        // Second pass: the negative button only dismisses the dialog, and nothing is started.
        assertNull(click(main, R.id.bLogToCsv));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void settingsEditWhatTheScreensRead() {
        // The MQTT base-topic default is already stored in the default shared preferences after
        // the launcher is created, before the settings screen has ever opened.
        assertEquals("sensornode/livestream", PreferenceManager.getDefaultSharedPreferences(main)
                .getString(main.getString(R.string.key_pref_mqtt_stream_basetopic), null));

        SettingsActivity settings = open(SettingsActivity.class, click(main, R.id.bSettings));
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The settings screen holds eight top-level preferences.
        assertEquals(8, fragment.getPreferenceScreen().getPreferenceCount());
        ((EditTextPreference) fragment.findPreference(settings.getString(R.string.key_pref_xml_stream_port))).setText("5005");

        // A freshly built XML stream screen shows the port just set through the settings fragment,
        // so both read the same preference key.
        StreamLiveXMLActivity xml = Robolectric.buildActivity(StreamLiveXMLActivity.class).setup().get();
        assertEquals("5005", ((EditText) xml.findViewById(R.id.etTargetIPPort)).getText().toString());
        // Registers the service binders before the MQTT screen is built, so a bind made during its
        // setup is answered.
        bindMqttService();
        StreamMqttActivity mqtt = Robolectric.buildActivity(StreamMqttActivity.class).setup().get();
        assertEquals("sensornode/livestream", ((EditText) mqtt.findViewById(R.id.etBaseTopicName)).getText().toString());
    }

    @Test
    public void dashboardHasThreeTitledTabs() {
        PageViewActivity dashboard = open(PageViewActivity.class, click(main, R.id.bDashboard));
        TabLayout tabs = dashboard.findViewById(R.id.tabLayout);
        // Three tabs, titled in this order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Sensors Readings", tabs.getTabAt(0).getText().toString());
        assertEquals("Phone Status", tabs.getTabAt(1).getText().toString());
        assertEquals("Battery Status", tabs.getTabAt(2).getText().toString());

        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(2);
        // After the pager moves to the last page and the looper runs, the manager must hold
        // exactly three fragments, each with a view.
        idle();
        assertEquals(3, dashboard.getSupportFragmentManager().getFragments().size());
        for (Fragment page : dashboard.getSupportFragmentManager().getFragments()) {
            assertTrue(page.getView() != null);
        }
    }

    @Test
    public void graphMenuOpensTheChosenGraph() {
        GraphSelectionActivity graphs = open(GraphSelectionActivity.class, click(main, R.id.bGraphs));
        // The magnetometer button must start the generic graph screen with the sensor type extra
        // and one title for each of the three axis graphs.
        Intent graph = click(graphs, R.id.bMagnetometerGraph);
        assertEquals(GenericGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("MagneticField", graph.getStringExtra(GraphConstants.SENSOR_TYPE));
        assertEquals("Magnetometer", graph.getStringExtra(GraphConstants.GRAPH_TITLE_1));
        assertEquals("Magnetometer2", graph.getStringExtra(GraphConstants.GRAPH_TITLE_2));
        assertEquals("Magnetometer3", graph.getStringExtra(GraphConstants.GRAPH_TITLE_3));
    }

    @Test
    public void streamMenuOpensBothStreams() {
        StreamSelectionPage streams = open(StreamSelectionPage.class, click(main, R.id.bStream));
        bindMqttService();
        // open() fails if the intent names another activity, so each stream button must start its
        // own screen.
        open(StreamMqttActivity.class, click(streams, R.id.bStreamLiveMqtt));
        open(StreamLiveXMLActivity.class, click(streams, R.id.bStreamLiveDataXML));
    }

    @Test
    public void upArrowLeadsToTheDeclaredParent() {
        GraphSelectionActivity graphs = open(GraphSelectionActivity.class, click(main, R.id.bGraphs));
        Toolbar toolbar = graphs.findViewById(R.id.my_toolbar);
        // The toolbar shows an up icon, and the parent declared for the graph menu resolves to the
        // launcher.
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(graphs).getComponent().getClassName());
    }
}
