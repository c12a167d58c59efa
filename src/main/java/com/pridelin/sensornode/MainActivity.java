/*
 * Main menu screen, whose buttons each start another screen or open an external link. onCreate
 * inflates the layout and binds the button field and click handlers through ButterKnife. It then
 * loads default preference values and asks for phone-state and audio permissions if either is
 * missing. AppConstants.variant decides whether the download-pro button is hidden and whether the
 * CSV button opens the logger or an upgrade dialog.
 */
package com.pridelin.sensornode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridelin.sensornode.csvrecording.CsvLoggerActivity;
import com.pridelin.sensornode.dashboard.PageViewActivity;
import com.pridelin.sensornode.graphs.GraphSelectionActivity;
import com.pridelin.sensornode.livestream.StreamSelectionPage;
import com.pridelin.sensornode.preference.SettingsActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by MainActivity_ViewBinding during ButterKnife.bind and set back to null by its unbind,
     * so it is only usable between those calls.
     */
    @BindView(R.id.btn_Download_Pro)
    Button mDownloadPro;

    /**
     * Request code for the permission request.
     */
    public static final int RC_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_selection_page);
        // Must come after setContentView: the binding looks up every button by ID in the window's
        // decor view, and a required view that is not found makes binding fail.
        ButterKnife.bind(this);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // Load the default preference values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Check permission and if permission are denied then request for permission.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // If the permissions are denied, then ask user for permissions.
            String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.RECORD_AUDIO,
            };
            // Runs when either permission is missing, and asks for both again even if one is
            // already granted; the answer arrives later, after onCreate has returned.
            ActivityCompat.requestPermissions(this, permissions, RC_PERMISSION);
        }

       // GONE removes the upgrade button from the layout and frees its space; with the FREE
       // constant the button stays visible.
       if (AppConstants.variant == AppEnums.PRO) {
           mDownloadPro.setVisibility(View.GONE);
       }
    }

    /**
     * The View parameter is filled by the binding with the clicked button; this handler and the
     * ones below ignore it.
     */
    @OnClick(R.id.bDashboard)
    public void bDashBoardClicked(View view) {

        Intent i = new Intent(this, PageViewActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bStream)
    public void bStreamClicked(View view) {

        Intent i = new Intent(this, StreamSelectionPage.class);
        startActivity(i);
    }

    @OnClick(R.id.bGraphs)
    public void bGraphsClicked(View view) {

        Intent i = new Intent(this, GraphSelectionActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bAbout)
    public void bAboutClicked(View view) {

        showApplicationDetails();
    }

    @OnClick(R.id.bSettings)
    public void bSettingsClicked(View view) {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.bFeedback)
    public void bFeedbackClicked(View view) {
        // ACTION_VIEW with an https URI lets the system choose a browser; startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://feedback.example/forms/sensornode"));
        startActivity(i);
    }

    /**
     * Shows a buttonless dialog whose only content is a centred TextView; it closes through back
     * or a touch outside, since the builder keeps the default cancelable setting.
     */
    private void showApplicationDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView myText = new TextView(this);
        myText.setText("PhoneSensor Node is created by Example Labs.\nPlease feel free to contact the developer at support@examplelabs.example");
        myText.setGravity(Gravity.CENTER_HORIZONTAL);

        builder.setView(myText);
        builder.show();

    }

    @OnClick(R.id.bLogToCsv)
    public void onLogToCsvButtonClick() {
        // A variant that is neither FREE nor PRO matches no branch, so the click does nothing.
        if (AppConstants.variant == AppEnums.FREE) {
            // Show dialog to suggest the user to use PRO version
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView myText = new TextView(this);

            builder.setView(myText);
            builder.setTitle("Not available");
            builder.setMessage("Get the paid version for CSV logging.");
            // The positive button opens the pro package's page through a market: URI, the same
            // target as downloadProVersion.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.pridelin.sensornode.pro"));
                    startActivity(i);
                }
            });

            // A no-op listener is enough, because the dialog dismisses itself on any button press.
            builder.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Don't do anything.
                }
            });

            AlertDialog alert = builder.create();

            alert.show();

        } else if (AppConstants.variant == AppEnums.PRO) {
            // CsvLoggerActivity asks for storage write permission on its own and finishes if it is
            // refused.
            Intent i = new Intent(this, CsvLoggerActivity.class);
            startActivity(i);
        }
    }

    @OnClick(R.id.btn_Download_Pro)
    public void downloadProVersion() {
        // Uses the same market: URI as the upgrade dialog's positive button, so a change to the
        // pro package ID must be made in both places.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=com.pridelin.sensornode.pro"));
        startActivity(i);
    }
}
