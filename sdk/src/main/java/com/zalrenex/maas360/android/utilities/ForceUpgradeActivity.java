/*
 * Shows an upgrade prompt whose HTML message arrives Base64-encoded in the launching intent, with
 * a button to the app's store page and, when cancelling is allowed, a spinner for postponing the
 * prompt. setModeBasedData reads the intent extras both at creation and on each new intent. The
 * chosen interval, the time of the choice and the soft-block flag go to a private shared
 * preferences file that other code can read to decide when to prompt again. Picking any entry but
 * the first, or pressing back when allowed, sends a cancel broadcast limited to this package.
 */
package com.zalrenex.maas360.android.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrenex.maas360.util.Maas360Logger;

import java.io.UnsupportedEncodingException;

public class ForceUpgradeActivity extends Activity{

    private static final String TAG = ForceUpgradeActivity.class.getSimpleName();

    public static final String ALLOW_CANCEL = "ALLOW_CANCEL";
    public static final String UPGRADE_MSG = "UPGRADE_MSG";
    public static final String PURE_SOFT_BLOCK_MODE = "PURE_SOFT_BLOCK_MODE";
    public static final String FORCE_UPGRADE_SHARED_PREF = "com.zalrenex.maas360.android.FORCE_UPGRADE_SHARED_PREF";
    public static final String LAST_VIEWED_FORCED_UPGRADE_ACTIVITY = "LAST_VIEWED_FORCED_UPGRADE_ACTIVITY";
    public static final String NEXT_PROMPT_INTERVAL = "NEXT_PROMPT_INTERVAL";
    public static final String FORCE_UPGRADE_DIALOG_CANCEL_ACTION = "FORCE_UPGRADE_DIALOG_CANCEL_ACTION";

    /**
     * Stored as the interval, and as the time in onNothingSelected, to mean no postponement was
     * chosen; the first spinner entry maps to it.
     */
    public static final int DEFAULT_NEXT_INTERVAL_VALUE = -1;

    private static final String SHOW_SPINNER = "SHOW_SPINNER";

    private boolean allowCancel = true;
    private boolean isPureSoftBlock = false;

    private WebView upgradeMsgWebView;
    private Button googlePlayLinkButton;
    private Spinner promptAfterDaysSpinner;
    /**
     * Milliseconds indexed by spinner position in soft-block mode: none, 1 day, 3 days
     * (3*24*3600*1000 = 259,200,000) and 7 days; each option in the days string array needs an
     * entry here at the same index.
     */
    private static long[] promptAfterSpinnerValues = {DEFAULT_NEXT_INTERVAL_VALUE, 24*3600*1000, 3*24*3600*1000, 7*24*3600*1000};
    /**
     * Hard-block counterpart indexed the same way: none, 3, 6 and 12 hours, matching the hours
     * option array.
     */
    private static long[] promptAfterSpinnerValuesForHardBlock = {DEFAULT_NEXT_INTERVAL_VALUE, 3*3600*1000, 6*3600*1000, 12*3600*1000};

    private boolean showSpinner = false;
    
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.force_upgrade_activity_layout);
        setTitle(R.string.force_upgrade_heading);
        upgradeMsgWebView = (WebView) findViewById(R.id.upgrade_msg_webview);
        // Keeps the prompt open when it is shown as a dialog and the user taps outside it.
        setFinishOnTouchOutside(false);

        // go to google play for upgrade click event
        googlePlayLinkButton = (Button) findViewById(R.id.go_to_playstore_link);
        googlePlayLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });

        //prompt after button spinner binding 
        promptAfterDaysSpinner = (Spinner) findViewById(R.id.prompt_after_days_spinner);
        promptAfterDaysSpinner.setOnItemSelectedListener(new CustomItemSelectedListener());
        
        // Restoring the spinner visibility runs first, so the visibility that setModeBasedData
        // sets from the intent wins.
        if(savedInstanceState != null) {
            populateFromSavedInstanceState(savedInstanceState);
        }
        
        setModeBasedData(getIntent());
    };
    
    private void populateFromSavedInstanceState(Bundle bundle) {
     
        showSpinner = bundle.getBoolean(SHOW_SPINNER);
        
        if(showSpinner) {
            promptAfterDaysSpinner.setVisibility(View.VISIBLE);
        } else {
            promptAfterDaysSpinner.setVisibility(View.GONE);
        }
        
    }

    private class CustomItemSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The mode picks which array the position indexes; position 0 records -1 with the
            // current time and leaves the prompt open.
            if(isPureSoftBlock) {
                saveInSharedPref(promptAfterSpinnerValues[position], System.currentTimeMillis());
            } else {
                saveInSharedPref(promptAfterSpinnerValuesForHardBlock[position], System.currentTimeMillis());
            }

            //Any choice other than index 0 postpones the prompt: send the broadcast and exit the activity.
            if(position != 0) {
                broadcastForForceUpgrade();
                finish();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            saveInSharedPref(DEFAULT_NEXT_INTERVAL_VALUE, DEFAULT_NEXT_INTERVAL_VALUE);
        }

    }

    private void broadcastForForceUpgrade() {
        Intent intent = new Intent(FORCE_UPGRADE_DIALOG_CANCEL_ACTION);
        // Limits the broadcast to receivers in this app's own package.
        intent.setPackage(getPackageName()); 
        sendBroadcast(intent);
    }

    private void saveInSharedPref(long promptAfterIntervalInMillis, long lastViewed) {
        SharedPreferences sharedPref = getSharedPreferences(FORCE_UPGRADE_SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(LAST_VIEWED_FORCED_UPGRADE_ACTIVITY, lastViewed);
        editor.putLong(NEXT_PROMPT_INTERVAL, promptAfterIntervalInMillis);
        editor.putBoolean(PURE_SOFT_BLOCK_MODE, isPureSoftBlock);
        // commit writes synchronously, so the values are stored before the activity can finish.
        editor.commit();
    }

    private void setModeBasedData(Intent intent) {
        // Missing extras default to cancel allowed and hard-block mode.
        allowCancel = intent.getBooleanExtra(ALLOW_CANCEL, true);
        isPureSoftBlock = intent.getBooleanExtra(PURE_SOFT_BLOCK_MODE, false);
        String base64EncUpgradeHtmlMsg = intent.getStringExtra(UPGRADE_MSG);
        String upgradeHtmlMsg = "";
        // A bad Base64 or decoding error is only logged, leaving the message empty so the default
        // text below is used.
        if(!TextUtils.isEmpty(base64EncUpgradeHtmlMsg)){
            try {
                upgradeHtmlMsg = new String(Base64.decode(base64EncUpgradeHtmlMsg, Base64.DEFAULT),"UTF-8");                
            } catch (UnsupportedEncodingException uee) {
                Maas360Logger.e(TAG, uee);
            } catch (Exception ex) {
                Maas360Logger.e(TAG, ex);
            }
        }
        
        if(TextUtils.isEmpty(upgradeHtmlMsg)) {
            if(allowCancel) {
                upgradeHtmlMsg = getString(R.string.upgrade_app_text);
            } else {
                upgradeHtmlMsg = getString(R.string.block_app_to_upgrade);
            }
            
            // Wraps the plain default string in minimal bold HTML so the WebView renders it like a
            // supplied message.
            upgradeHtmlMsg =   "<Html><Body><p><br><br><br><b>" + upgradeHtmlMsg + "</b></p></Body></Html>";
            
        }
        upgradeMsgWebView.loadDataWithBaseURL(null, upgradeHtmlMsg, "text/html", null, null);

        // The spinner shows only when cancelling is allowed, with day options in soft-block mode
        // and hour options otherwise.
        if(allowCancel) {
            promptAfterDaysSpinner.setVisibility(View.VISIBLE);
            if(isPureSoftBlock) {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.utils_spinner_layout, getResources().getStringArray(R.array.postpone_prompt_by_days_options));
                promptAfterDaysSpinner.setAdapter(dataAdapter);
            } else {
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.utils_spinner_layout, getResources().getStringArray(R.array.postpone_prompt_by_hours_options));
                promptAfterDaysSpinner.setAdapter(dataAdapter);
            }
        } else {
            promptAfterDaysSpinner.setVisibility(View.GONE);
        }
    };

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest request.
        setIntent(intent);
        setModeBasedData(intent);
    };

    public void onBackPressed() {
        // When cancelling is not allowed, back is swallowed and the prompt stays open.
        if(allowCancel) {
            super.onBackPressed();
            broadcastForForceUpgrade();
        }
    };

    private void openGooglePlay() {
        String maasAppPackageName = getApplication().getPackageName();
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        // The market scheme opens the app's listing by package name in an installed store app.
        playStoreIntent.setData(Uri.parse("market://details?id="+maasAppPackageName));
        playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try{
            startActivity(playStoreIntent);
        }catch(ActivityNotFoundException ae){
            Maas360Logger.e(TAG, "Market App not found.");
            Toast.makeText(this,R.string.playstore_not_available, Toast.LENGTH_LONG).show();
            // With no store app to upgrade through, cancelling is allowed so back can close the
            // prompt.
            allowCancel = true;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        // Keeps the spinner visibility across recreation; onCreate reads it back through
        // populateFromSavedInstanceState.
        outState.putBoolean(SHOW_SPINNER, showSpinner);
        
        super.onSaveInstanceState(outState);
    }
    
    

}
