package com.pelnenor.ncheckcloud.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.NotificationUtil;

import java.util.List;

/**
 * The framework preference classes used here are deprecated, and this annotation silences those
 * warnings.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * This is static and defaults to true until onCreate asks BiometricManager.
     */
    private static boolean isFingerPrintScannerAvailable = true;

    private static final String IS_MULTIFACE_ENABLED = "MULTI_FACE";

    /**
     * A preference value change listener that updates the preference's summary to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        // The listener accepts any value type by working from its string form. For a list, the
        // summary shows the entry label. An unknown value gives a null summary, which clears it.
        final String stringValue = value.toString();

        Object newValue = stringValue;
        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in the preference's 'entries' list.
            final ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            newValue = index >= 0 ? listPreference.getEntries()[index] : null;
        }

        preference.setSummary((CharSequence) newValue);

        // Returning true lets the new value be stored.
        return true;
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is refreshed every time the activity is created.
        isFingerPrintScannerAvailable = fingerPrintHardwareAvailable();
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary (line of text below the preference title) is updated to reflect the value. The summary is also immediately updated upon calling this method. The exact display format is dependent on the
     * type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(final Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    private boolean fingerPrintHardwareAvailable() {
        // Every result except missing hardware counts as available
        return BiometricManager.from(this).canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    }

    @Override
    public void onBuildHeaders(final List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications. Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(final String fragmentName) {
        // Only these two fragment classes may be loaded by name through headers or intents. Any
        // other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName) || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    private static boolean isXLargeTablet(final Context context) {
        // The size bits are masked out and compared, so only xlarge screens use the two-pane
        // layout.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isMultifaceEnabled(final Context context){
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The result is false when the value has never been set.
        return preferences.getBoolean(IS_MULTIFACE_ENABLED, false);
    }

    public static void setMultiFaceMode(final Context context, final boolean multiFaceVal) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_MULTIFACE_ENABLED, multiFaceVal);
        // commit() writes synchronously, so the value is persisted before this method returns.
        editor.commit();
    }

    /**
     * This fragment shows general preferences only.
     */
    @SuppressWarnings("JavaDoc")
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            final PreferenceScreen preferenceScreen = getPreferenceScreen();
            setHasOptionsMenu(true);

            // Bind the summary of the capture quality preference to its value, so it is updated when the value changes.
            bindPreferenceSummaryToValue(findPreference(getString(R.string.capture_quality_key)));

            // These casts require pref_general to declare both keys as SwitchPreference.
            final SwitchPreference enableLogging = (SwitchPreference) findPreference(getString(R.string.enable_logging_key));

            final SwitchPreference checkoutNotification = (SwitchPreference) findPreference(getString(R.string.checkout_notification));

            enableLogging.setOnPreferenceChangeListener((preference, newValue) -> onLoggingPreferenceChanged(preference, newValue));

            // The checkout notification option only exists for personal registration. Otherwise it
            // is removed, so its listener is never attached.
            if (DeviceSettings.isPersonalRegistration()) {
                checkoutNotification.setOnPreferenceChangeListener((preference, newValue) -> onCheckoutNotificationPreferenceChanged(preference, newValue));
            } else {
                preferenceScreen.removePreference(checkoutNotification);
            }

        }

        @Override
        public boolean onOptionsItemSelected(final MenuItem item) {
            final int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up navigation starts the settings activity again instead of finishing this one.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        private boolean onCheckoutNotificationPreferenceChanged(final Preference preference, final Object newValue) {
            // The notification is rescheduled on every toggle, and the boolean tells it whether to
            // be enabled.
            NotificationUtil.reScheduleNotification(getActivity(), newValue.equals(Boolean.TRUE));
            return true;
        }

        private boolean onLoggingPreferenceChanged(final Preference preference, final Object newValue) {
            if (newValue.equals(Boolean.TRUE)) {
                // Check permission
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Returning false rejects the change, so the switch stays off and logging is
                    // disabled.
                    LoggerUtil.setLoggingStatus(false);
                    Toast.makeText(getActivity(), "Write storage permission required to enable logging!", Toast.LENGTH_LONG).show();
                    return false;
                }
                LoggerUtil.setLoggingStatus(true);
            } else {
                LoggerUtil.setLoggingStatus(false);
            }
            return true;
        }
    }

}
