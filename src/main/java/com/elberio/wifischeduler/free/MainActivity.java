/*
 * Runs the main screen of the scheduler. On creation it publishes itself and its files directory
 * through static fields and loads the saved data, creating fresh data when loading fails. It then
 * asks for missing permissions and applies one-time first-start and after-update steps. The
 * floating button opens a ConfigDialog, and on OK the dialog's results become a TimeRange that is
 * stored through Save and shown by the list fragment. The options menu opens settings or toggles
 * Wi-Fi directly.
 */
package com.elberio.wifischeduler.free;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.elberio.wifischeduler.free.managers.MyAlarmManager;
import com.elberio.wifischeduler.free.managers.MyWifiManager;
import com.elberio.wifischeduler.free.models.TimeRange;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    //request ids
    private static final int REQUEST_ID_ACCESS_NETWORK_STATE = 12;
    /**
     * Each permission requested in onCreate has its own request code.
     */
    private static final int REQUEST_ID_CHANGE_WIFI = 10;
    private static final int REQUEST_ID_ACCESS_WIFI = 11;
    private static final int REQUEST_ID_BOOT_COMPLETED = 13;
    private static final int REQUEST_ID_VIBRATE = 14;
    private static final int REQUEST_ID_INTERNET = 15;

    /**
     * Static so other classes can reach them without a reference to the activity; ConfigDialog
     * reads context for its preferences. Each onCreate overwrites them with the newest instance.
     */
    public static Context context;
    public static File path;

    private MyAlarmManager alarmManager;
    private int standardColor;
    private AppCompatTextView textRemainingDays;
    private FloatingActionButton fab;

    private AdView mAdView;
    private AdRequest adRequest;

    private TimeRangeListFragment frag;
    /**
     * Kept in a field so the OK listener in addItem can read the dialog's values.
     */
    private ConfigDialog dialog;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize mainactivity
        {
            setContentView(R.layout.activity_main);

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.wrapLayout);
            // An empty click listener makes the layout clickable, so it takes clicks without
            // acting on them.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // context must be set before Save.load and before any ConfigDialog is built, since
            // both depend on it.
            context = this;
            path = context.getFilesDir();
            Save.load(context);
            try
            {
                // Used as a probe: if loading left data null, this call throws, and the catch
                // replaces data with a fresh object and writes it to disk.
                Save.data.getActiveAlarmIds();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Save.init(context);
            }
            alarmManager = new MyAlarmManager(context);
        }

        //ask for permissions that are not granted yet
        {
            // askForPermission skips permissions that are already granted, so these calls only
            // prompt for what is missing.
            askForPermission(Manifest.permission.CHANGE_WIFI_STATE, REQUEST_ID_CHANGE_WIFI);
            askForPermission(Manifest.permission.ACCESS_WIFI_STATE, REQUEST_ID_ACCESS_WIFI);
            askForPermission(Manifest.permission.ACCESS_NETWORK_STATE, REQUEST_ID_ACCESS_NETWORK_STATE);
            askForPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, REQUEST_ID_BOOT_COMPLETED);
            askForPermission(Manifest.permission.VIBRATE, REQUEST_ID_VIBRATE);
            askForPermission(Manifest.permission.INTERNET, REQUEST_ID_INTERNET);
        }

        //check if first start on this update
        try
        {
            // The update warning is shown only when ranges already exist. The flag is cleared and
            // saved either way, so the warning appears at most once.
            if (Save.data.firstStartAfterUpdate) {
                if (Save.data.getTimeRanges().size() > 0) {
                    AlertDialog d = new AlertDialog.Builder(context)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setTitle(getResources().getString(R.string.warning))
                        .setMessage(getResources().getString(R.string.update_message))
                        .create();

                    d.show();

                }
                Save.data.firstStartAfterUpdate = false;
                Save.save(context);
            }
            // German locales leave pref24h unset, which ConfigDialog reads as true. The flag is
            // saved afterwards so this step runs once.
            if (Save.data.firstStart)
            {
                //non-German locales default to the 12h format
                if (Locale.GERMAN.equals(getResources().getConfiguration().locale) || Locale.GERMANY.equals(getResources().getConfiguration().locale)) {

                }
                else
                {
                    Log.d("Main", "12h");
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("pref24h", false);
                    editor.apply();
                }
                Save.data.firstStart = false;
                Save.save(context);
            }
        }
        catch (Exception e)
        {
            // A failure in either one-time step is printed and startup continues.
            e.printStackTrace();
        }

        //initialize rest
        {
            fab = (FloatingActionButton) findViewById(R.id.floating_action_button);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addItem();
                }
            });


            initAd();
            frag = new TimeRangeListFragment();
            // On a fresh start the fragment is added. After recreation the fragment manager has
            // already restored it, so the existing instance is looked up and frag points at the
            // one on screen.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.recycler_view, frag)
                        .commit();
            } else {
                frag = (TimeRangeListFragment) getSupportFragmentManager().findFragmentById(R.id.recycler_view);
            }
        }


    }

    /**********************************************
     *
     * -------------- LIFECYCLE -------------------
     *
     **********************************************/

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Main", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Main", "onDestroy");
    }

    /**********************************************
     *
     * -------------- ON CLICK --------------------
     *
     **********************************************/

    public void addItem() {
        dialog = new ConfigDialog(this);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The values are read when OK is pressed, not when the dialog opens.
                Calendar start = dialog.getStartTime();
                Calendar end = dialog.getEndTime();
                ArrayList<Integer> days = dialog.getDays();
                String name = dialog.getName();
                TimeRange.WifiMode wifiMode = dialog.getWifiMode();

                // Nothing is saved unless both times were picked. For example, in onOff mode with
                // only a start chosen, end is null and the dialog closes without adding a range.
                if (start != null && end != null) {
                    //save the added TimeRange
                    Save.load(context);
                    // Reloads from disk first so the new range is added to the stored data, then
                    // takes its id from that data, saves, and refreshes the list. Only the hour
                    // and minute of each Calendar are stored.
                    Save.data.addTimeRange(new TimeRange(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE),
                            end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), days, Save.data.getNextId(), name, wifiMode));
                    Save.save(context);
                    frag.updateList();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**********************************************
     *
     * ---------------- MENU -----------------------
     *
     **********************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; all others defer to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.menu_settings: {
                Intent intent = new Intent(this, PreferenceMainActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_wifi_toggle: {
                MyWifiManager wifiManager = new MyWifiManager(context);
                wifiManager.toggle();
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of using the default back handling.
        finish();
    }

    /**********************************************
     *
     * --------------- INIT -----------------------
     *
     **********************************************/

    private void initAd() {
        mAdView = (AdView) findViewById(R.id.adView);
        // Requests from the emulator are marked as test requests.
        adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);
    }

    /**********************************************
     *
     * ------------- PERMS ------------------------
     *
     **********************************************/

    public void askForPermission(String permission, int requestCode) {
        // Requests only when the permission is missing and no rationale is due. When the system
        // says a rationale should be shown, nothing is requested and no explanation is displayed.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
