/*
 * Registers this device with a server in one of three modes picked by radio buttons: cloud and
 * local modes that use a registration token, and a V4 mode that uses a username and password.
 * onCreate binds the views, preselects cloud or local from the stored remote URL, and wires server
 * discovery and barcode scanning, while the mode listener keeps the visible panels in step. A
 * register click validates and normalises the URL, then either starts the token task at once
 * (cloud) or first runs a certificate check that may ask the user to trust a self-signed
 * certificate and store its public key. The token or V4 task then calls the server, saves settings
 * on success and finishes the activity with RESULT_OK. The register button disabled by the click
 * is re-enabled when validation fails or when the started task ends.
 */
package com.pelnenor.ncheckcloud.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ncheck.util.ServerDiscovery;
import app.user.service.UserService;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.DataService;
import com.pelnenor.ncheckcloud.logic.communication.bo.Device;
import com.pelnenor.ncheckcloud.logic.communication.bo.DeviceView;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponseStatus;
import com.pelnenor.ncheckcloud.ui.dialog.TrustCertificateDialog;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.DeviceSettings;
import com.pelnenor.ncheckcloud.util.LoggerUtil;
import com.pelnenor.ncheckcloud.util.NetworkUtil;
import com.pelnenor.ncheckcloud.util.SSLUtil;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class RegisterDeviceActivity extends AppCompatActivity {


    private static final String TAG = RegisterDeviceActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult for the barcode scanner and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_BARCODE_CAPTURE = 13278;
    private EditText txtHostname;
    private TextView txtToken;
    private TextView txtModehint;
    private TextView txtV4Username;
    private TextView txtV4Password;
    private Button btnRegister;
    private RadioButton radioCloud;
    private RadioButton radioLocal;
    private View viewHostname;
    private View viewToken;
    private ImageButton btnSearchService;
    private TextView txtClouddesc;
    private RadioButton radioV4;
    /**
     * Panels for the V4 credentials and for the token modes; updateVersionView always shows one
     * and hides the other.
     */
    private View viewV4;
    private View viewV5;
    private TextView txtHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_device);

        viewV4 = findViewById(R.id.view_v4);
        viewV5 = findViewById(R.id.view_v5);

        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener((View v) -> onRegisterClick(v));

        btnSearchService = findViewById(R.id.btn_search_server);
        ImageButton btnBarcode = findViewById(R.id.btn_barcode);
        viewHostname = findViewById(R.id.view_hostname);
        viewToken = findViewById(R.id.view_token);
        txtToken = findViewById(R.id.txt_registration_token);
        txtModehint = findViewById(R.id.txt_mode_hint);
        txtHostname = findViewById(R.id.text_hostname);
        txtClouddesc = findViewById(R.id.txt_cloud_desc);

        radioCloud = findViewById(R.id.radio_cloud);
        radioLocal = findViewById(R.id.radio_local);
        radioV4 = findViewById(R.id.radio_v4);

        txtV4Password = findViewById(R.id.txt_v4_password);
        txtV4Username = findViewById(R.id.txt_v4_username);

        radioV4.setVisibility(View.VISIBLE);
        txtHint = findViewById(R.id.txt_hint);
        RadioGroup radioGroup = findViewById(R.id.radioGroupHost);

        // The listener is attached before the setChecked calls below, so a change those calls make
        // also runs updateVersionView and updateViewStatus for the initial mode.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onAccessModeChanged(group, checkedId));

        // A stored remote URL equal to either registry host, ignoring case, preselects cloud mode;
        // any other value preselects local mode and prefills the host field with it.
        if ("global.registry.example".equalsIgnoreCase(AppSettings.getRemoteURL(RegisterDeviceActivity.this)) || "regional.registry.example".equalsIgnoreCase(AppSettings.getRemoteURL(RegisterDeviceActivity.this))) {
            radioCloud.setChecked(true);
        } else {
            radioLocal.setChecked(true);

            String hostNameUrl = AppSettings.getRemoteURL(RegisterDeviceActivity.this);
            txtHostname.setText(hostNameUrl);
        }


        btnSearchService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AsyncTask<Void, Void, String[]>() {
                    // Set on the UI thread in onPreExecute before doInBackground reads it:
                    // datagram discovery for the token modes, ServerDiscovery when V4 is checked.
                    boolean useDatagram = true;

                    @Override
                    protected String[] doInBackground(Void... voids) {
                        return useDatagram ? NetworkUtil.sendAndReceiveDatagram() : ServerDiscovery.discoverServer();
                    }

                    @Override
                    protected void onPostExecute(String[] serviceInfo) {
                        super.onPostExecute(serviceInfo);

                        if (serviceInfo != null) {
                            String host = serviceInfo[0];
                            String port = serviceInfo[1];
                            txtHostname.setText(host + ":" + port);

                        } else {
                            Toast.makeText(RegisterDeviceActivity.this, R.string.server_discovery_fail, Toast.LENGTH_LONG).show();
                        }
                        // Both outcomes stop the blinking and re-enable the button, undoing
                        // onPreExecute.
                        btnSearchService.clearAnimation();
                        btnSearchService.setEnabled(true);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Blinks by fading alpha 0 to 1 over 50 ms after a 20 ms offset, reversing
                        // until clearAnimation; disabling the button keeps a second discovery from
                        // starting meanwhile.
                        Animation anim = new AlphaAnimation(0.00f, 1.00f);
                        anim.setDuration(50);
                        anim.setStartOffset(20);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setRepeatCount(Animation.INFINITE);
                        btnSearchService.startAnimation(anim);
                        btnSearchService.setEnabled(false);
                        if (radioV4.isChecked()) {
                            useDatagram = false;
                        }
                    }

                }.execute();

            }
        });

        btnBarcode.setOnClickListener((View v) -> onBarcodeClick(v));
    }

    /**
     * Builds and validates the URL for the selected mode and hands off to a task; the button is
     * re-enabled at the end only when validation fails, otherwise the started task re-enables it.
     */
    private void onRegisterClick(View view) {
        String token;
        String url = null;
        btnRegister.setEnabled(false);
        if (radioV4.isChecked()) {
            url = txtHostname.getText().toString();
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
            if (validateInput(url)) {
                // V4 passes a null token and keeps the URL with its scheme.
                validateCertificateAndRegister(url, null);
                return;
            }
        } else {
            token = txtToken.getText().toString();
            if (radioLocal.isChecked()) {
                url = txtHostname.getText().toString();
            } else {
                url = getCloudURL(token);
            }
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }

            // The URL is validated in scheme form and the scheme is stripped only after it passes.
            if (validateInput(token, url)) {

                url = url.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "");
                // Only local mode checks the certificate first; cloud registration starts straight
                // away with no pinned key.
                if (radioLocal.isChecked()) {
                    validateCertificateAndRegister(url, token);
                } else {
                    new RegisterDeviceAsyncTask(url, token, null).execute();
                }
                return;
            }
        }
        btnRegister.setEnabled(true);
    }

    private void onAccessModeChanged(RadioGroup radioGroup, int checkedId) {
        updateVersionView();
        updateViewStatus();
    }

    private void onBarcodeClick(View view) {

        startActivityForResult(new Intent(RegisterDeviceActivity.this, BarcodeCaptureActivity.class), REQUEST_BARCODE_CAPTURE);
    }

    // The token prefix (everything before the last 7 characters) selects the server; prefix 1 means the regional one
    private String getCloudURL(String token) {
        // Worked cases: 1ABCDEFG has prefix 1 and maps to the regional host, 12ABCDEFG has prefix
        // 12 and stays global. A token of 7 characters or fewer, or with a non-numeric prefix,
        // also stays global. The length test trims but the prefix is cut from the untrimmed token,
        // so " 1ABCDEFG" gives prefix " 1", parseInt throws and the global host is kept.
        String url = "global.registry.example";
        if (token.trim().length() > 7) {
            try {
                int tokenId = Integer.parseInt(token.substring(0, token.length() - 7));
                if (tokenId == 1) {
                    url = "regional.registry.example";
                }
            } catch (NumberFormatException ex) {
                LoggerUtil.log(TAG, "Invalid token");
            }
        }
        return url;
    }

    /**
     * Cloud and local share the token panel; any other state, V4 or nothing checked, shows the V4
     * panel.
     */
    private void updateVersionView() {
        if (radioCloud.isChecked() || radioLocal.isChecked()) {
            viewV4.setVisibility(View.GONE);
            viewV5.setVisibility(View.VISIBLE);
        } else {
            viewV5.setVisibility(View.GONE);
            viewV4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets a common baseline, then applies each mode's visibility; with nothing checked the
     * hint, token and host views are hidden while the mode hint stays visible.
     */
    private void updateViewStatus() {
        radioCloud.setVisibility(View.VISIBLE);
        radioLocal.setVisibility(View.VISIBLE);
        txtClouddesc.setVisibility(View.GONE);
        txtModehint.setVisibility(View.VISIBLE);

        if (radioCloud.isChecked()) {
            viewHostname.setVisibility(View.GONE);
            viewToken.setVisibility(View.VISIBLE);
            txtHint.setVisibility(View.VISIBLE);
            txtHint.setText(R.string.no_token_hint_cloud);
            // Makes links in the cloud hint clickable; the local hint gets no movement method.
            txtHint.setMovementMethod(LinkMovementMethod.getInstance());
            txtModehint.setText((R.string.register_cloud_mode_hint));

        } else if (radioLocal.isChecked()) {
            viewHostname.setVisibility(View.VISIBLE);
            viewToken.setVisibility(View.VISIBLE);
            txtHint.setVisibility(View.VISIBLE);
            txtHint.setText(R.string.no_token_hint_onpremis);
            txtModehint.setText((R.string.register_on_premises_mode_hint));
        } else if (radioV4.isChecked()) {
            viewHostname.setVisibility(View.VISIBLE);
            viewToken.setVisibility(View.GONE);
            txtHint.setVisibility(View.GONE);
            txtModehint.setVisibility(View.GONE);
        } else {
            txtHint.setVisibility(View.GONE);
            viewToken.setVisibility(View.GONE);
            viewHostname.setVisibility(View.GONE);
        }
    }

    /**
     * token is null for V4. Checks the certificate in the background, then on the UI thread either
     * registers directly, reports a failure, or asks the user to trust the certificate.
     */
    private void validateCertificateAndRegister(final String urlPath, final String token) {
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog dialog;
            // Written in doInBackground and read in onPostExecute and the trust callbacks;
            // AsyncTask runs these in that order.
            private X509Certificate currentCertificate = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(RegisterDeviceActivity.this);
                dialog.setCancelable(false);
                dialog.show();
                dialog.setMessage("Obtaining the certificate...");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Only a self-signed certificate is fetched; any other result returns false and
                // onPostExecute registers without a pinned key.
                boolean hasSelfSignedCertificate = NetworkUtil.checkSelfSignedCertificate(urlPath);
                if (hasSelfSignedCertificate) {
                    try {
                        byte[] certificate = NetworkUtil.getCertificate(urlPath);
                        if (certificate != null) {
                            Pair<SSLSocketFactory, X509TrustManager> sslContext = SSLUtil.getSslContextForCertificateFile(certificate);
                            // Takes the first accepted issuer of a trust manager built from the
                            // fetched bytes; if fetching or parsing throws, or no issuer results,
                            // currentCertificate stays null and onPostExecute reports
                            // cannot_connect.
                            if (sslContext.second.getAcceptedIssuers().length > 0) {
                                currentCertificate = sslContext.second.getAcceptedIssuers()[0];
                            }
                        }
                    } catch (Exception ex) {
                        LoggerUtil.log(TAG, "Exception on retriving certificate ", ex);
                    }
                }

                return hasSelfSignedCertificate;

            }

            // Stores the certificate's public key before starting the token task with it, so the
            // key is kept even if that registration fails; the token task leaves a non-null key in
            // place on success.
            private void acceptCertificate(String url, String token) {
                AppSettings.setPublicKey(RegisterDeviceActivity.this, currentCertificate.getPublicKey());
                new RegisterDeviceAsyncTask(url, token, currentCertificate.getPublicKey()).execute();
            }

            // Same steps as acceptCertificate, used from the branch with no stored key.
            private void acceptCertificateAfterCheck(String url, String token) {
                AppSettings.setPublicKey(RegisterDeviceActivity.this, currentCertificate.getPublicKey());
                new RegisterDeviceAsyncTask(url, token, currentCertificate.getPublicKey()).execute();
            }

            @Override
            protected void onPostExecute(Boolean isSelfSignedCertificate) {
                super.onPostExecute(isSelfSignedCertificate);
                dialog.dismiss();
                // Re-enabled on every outcome here, before any trust dialog opens or follow-up
                // task starts; those tasks re-enable it again when they end.
                btnRegister.setEnabled(true);
                if (!isSelfSignedCertificate) {
                    if (radioV4.isChecked()) {
                        new RegisterDeviceV4AsyncTask(urlPath, txtV4Username.getText().toString(), txtV4Password.getText().toString()).execute();
                    } else {
                        new RegisterDeviceAsyncTask(urlPath, token, null).execute();
                    }

                } else if (currentCertificate == null) {
                    Toast.makeText(RegisterDeviceActivity.this, R.string.cannot_connect, Toast.LENGTH_LONG).show();
                } else {
                    if (radioV4.isChecked()) {
                        // The V4 transport trusts only the pinned key, so the self-signed certificate is offered first.
                        TrustCertificateDialog certificateDialog = new TrustCertificateDialog(RegisterDeviceActivity.this, null, SSLUtil.getCertificateDetails(currentCertificate, RegisterDeviceActivity.this), false, false, urlPath, currentCertificate.getNotAfter());
                        certificateDialog.setPositiveButtonCallBack(() -> {
                            AppSettings.setPublicKey(RegisterDeviceActivity.this, currentCertificate.getPublicKey());
                            new RegisterDeviceV4AsyncTask(urlPath, txtV4Username.getText().toString(), txtV4Password.getText().toString()).execute();
                        });
                        certificateDialog.show();
                    } else {
                        // A key pinned by an earlier acceptance must verify the certificate's
                        // signature; a self-signed certificate passes only when signed by that
                        // same key, so a changed server key throws and the user is asked again.
                        PublicKey preferencePublicKey = AppSettings.getPublicKey(RegisterDeviceActivity.this);
                        if (preferencePublicKey != null) {
                            Exception throwable = null;
                            try {
                                currentCertificate.verify(preferencePublicKey);
                            } catch (Exception e) {
                                throwable = e;
                            }

                            if (throwable != null) {
                                String message = throwable.getClass().getName();
                                String details = SSLUtil.getCertificateDetails(currentCertificate, RegisterDeviceActivity.this);
                                // The dialog shows the exception's class name as its message;
                                // accepting pins the new key and registers with it.
                                TrustCertificateDialog certificateDialog = new TrustCertificateDialog(RegisterDeviceActivity.this, message, details, true, false, urlPath, currentCertificate.getNotAfter());
                                certificateDialog.setPositiveButtonCallBack(() -> acceptCertificate(urlPath, token));
                                certificateDialog.show();
                            } else {
                                // Signature matched, so registration goes ahead with the stored
                                // key and no dialog.
                                new RegisterDeviceAsyncTask(urlPath, token, preferencePublicKey).execute();
                            }

                        } else {
                            Exception throwable = null;
                            try {
                                // With nothing pinned only the validity dates are checked; the
                                // dialog's fourth argument is true only when that check threw, and
                                // the accept callback is attached either way.
                                currentCertificate.checkValidity();
                            } catch (Exception e) {
                                throwable = e;
                            }
                            TrustCertificateDialog certificateDialog = new TrustCertificateDialog(RegisterDeviceActivity.this, throwable != null ? throwable.getClass().getName() : null, SSLUtil.getCertificateDetails(currentCertificate, RegisterDeviceActivity.this), throwable != null, false, urlPath, currentCertificate.getNotAfter());
                            certificateDialog.setPositiveButtonCallBack(() -> acceptCertificateAfterCheck(urlPath, token));
                            certificateDialog.show();
                        }

                    }
                }

            }
        }.execute();
    }

    private boolean validateInput(String url) {
        if (radioV4.isChecked()) {

            if (!URLUtil.isValidUrl(url)) {
                txtHostname.setError(getString(R.string.invalid_url));
                return false;
            } else if (!URLUtil.isHttpsUrl(url)) {
                txtHostname.setError(getString(R.string.invalid_https_url));
                return false;
            }
        }

        return true;
    }

    /**
     * An empty token fails first in every token mode.
     */
    private boolean validateInput(String token, String url) {
        if (token.length() == 0) {
            txtToken.setError(getString(R.string.invalid_token));
            return false;
        }
        // Cloud URLs come from getCloudURL, so only the local host is validated.
        if (radioLocal.isChecked()) {

            if (!URLUtil.isValidUrl(url)) {
                txtHostname.setError(getString(R.string.invalid_url));
                return false;
            } else if (!URLUtil.isHttpsUrl(url)) {
                txtHostname.setError(getString(R.string.invalid_https_url));
                return false;
            }
        }

        return true;
    }

    /**
     * Same empty-token check as validateInput, setting the field error and returning false.
     */
    private boolean validateToken(String token) {
        if (token.length() == 0) {
            txtToken.setError(getString(R.string.invalid_token));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan with a non-null result fills the token field; registering still
        // needs a click.
        if (requestCode == REQUEST_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                String tokenString = data.getStringExtra(BarcodeCaptureActivity.BARCODE_RESULT);
                if (tokenString != null) {
                    txtToken.setText(tokenString);
                }
            }
        }
        // super runs for every request code, including the barcode one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("StaticFieldLeak")
    private class RegisterDeviceAsyncTask extends AsyncTask<Void, Integer, NCheckResponseStatus> {
        /**
         * Progress codes published from doInBackground and turned into dialog messages in
         * onProgressUpdate.
         */
        private static final int START_REGISTER = 0;
        private static final int INITIALIZE_DATA_SERVICE = 1;
        private final PublicKey publicKey;
        private String URL;
        private ProgressDialog dialog;
        private Device device;
        boolean isCloud;
        private String token;

        RegisterDeviceAsyncTask(String url, String token, PublicKey publicKey) {
            this.isCloud = radioCloud.isChecked();
            this.URL = url;
            this.token = token;
            this.publicKey = publicKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(RegisterDeviceActivity.this);
            dialog.setCancelable(false);
            dialog.show();
            // The device description is built on the UI thread before doInBackground sends it.
            device = DeviceSettings.getDevice(true);
            LoggerUtil.log(TAG, "Cloud checked: " + radioCloud.isChecked());
            LoggerUtil.log(TAG, "URL: " + URL);
        }

        @Override
        protected NCheckResponseStatus doInBackground(Void... voids) {
            publishProgress(START_REGISTER);
            NCheckResponse<DeviceView> response = DataService.registerByTokenView(URL, device, token, publicKey);
            // Server success still needs a device in the view: no device gives
            // DEVICE_NOT_REGISTERED and a device with no assigned user gives
            // REGISTRATION_NOT_ALLOWED, so settings are written only for a device with an assigned
            // user.
            if (response.getStatusCode() == NCheckResponseStatus.SUCCESS) {
                if (response.getReturnValue() != null && response.getReturnValue().getDevice() != null) {
                    DeviceView deviceView = response.getReturnValue();

                    if (deviceView.getDevice().getAssignedUser() == null) {
                        return NCheckResponseStatus.REGISTRATION_NOT_ALLOWED;
                    }
                    publishProgress(INITIALIZE_DATA_SERVICE);
                    // Settings are saved before DataService.initialize, which reads the connection
                    // parameters back from AppSettings; calling it earlier would read them before
                    // this update.
                    DeviceSettings.registerDevice(RegisterDeviceActivity.this, deviceView);
                    AppSettings.updateConnectionParameters(RegisterDeviceActivity.this, URL, deviceView);
                    // Without a pinned key the stored key is cleared, so a key from an earlier
                    // self-signed server does not carry over.
                    if (publicKey == null) {
                        AppSettings.setPublicKey(RegisterDeviceActivity.this, null);
                    }
                    DataService.initialize(RegisterDeviceActivity.this, AppSettings.getConnectionParameters(RegisterDeviceActivity.this));
                } else {
                    return NCheckResponseStatus.DEVICE_NOT_REGISTERED;
                }
            }

            // Any non-success status is returned unchanged for onPostExecute to map.
            return response.getStatusCode();

        }

        @Override
        protected void onPostExecute(NCheckResponseStatus code) {
            super.onPostExecute(code);
            btnRegister.setEnabled(true);
            if (code == NCheckResponseStatus.SUCCESS) {
                Toast.makeText(RegisterDeviceActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
                // The token path sets registration mode false; the V4 task sets it true.
                SettingsUtil.setRegistrationMode(RegisterDeviceActivity.this, false);
                setResult(RESULT_OK);
                finish();
            } else {
                LoggerUtil.log(TAG, code.toString());
                // INVALID_TOKEN and AUTHENTICATION_FAILED share one message, and
                // REGISTRATION_NOT_ALLOWED marks the token field invalid; other codes get the
                // generic failure toast.
                switch (code) {
                    case SOCKET_TIMEOUT:
                        Toast.makeText(RegisterDeviceActivity.this, R.string.cannot_connect, Toast.LENGTH_LONG).show();
                        break;
                    case INVALID_TOKEN:
                    case AUTHENTICATION_FAILED:
                        Toast.makeText(RegisterDeviceActivity.this, R.string.invalid_token, Toast.LENGTH_LONG).show();
                        txtToken.setError(getResources().getString(R.string.invalid_token));
                        break;
                    case TOKEN_EXPIRED:
                        Toast.makeText(RegisterDeviceActivity.this, R.string.token_expired, Toast.LENGTH_LONG).show();
                        txtToken.setError(getResources().getString(R.string.token_expired));
                        break;
                    case REGISTRATION_NOT_ALLOWED:
                        Toast.makeText(RegisterDeviceActivity.this, R.string.token_not_compatible, Toast.LENGTH_LONG).show();
                        txtToken.setError(getResources().getString(R.string.invalid_token));
                        break;
                    default:
                        Toast.makeText(RegisterDeviceActivity.this, R.string.device_registration_failed, Toast.LENGTH_LONG).show();
                        break;
                }
            }
            // Also runs after finish(), which only queues the activity's close.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            switch (progress[0]) {
                case START_REGISTER:
                    LoggerUtil.log(TAG, "Starting to register");
                    dialog.setMessage("Registering the device...");
                    break;
                case INITIALIZE_DATA_SERVICE:
                    LoggerUtil.log(TAG, "Initializing dataservice");
                    dialog.setMessage("Initializing the data service...");
                    break;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RegisterDeviceV4AsyncTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog dialog;
        private String url;
        private String username;
        private String password;
        /**
         * Field initialisers run when the task is constructed on the UI thread; appending "" turns
         * a null ANDROID_ID into the text "null".
         */
        String deviceCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "";
        /**
         * Stays OK unless doInBackground catches a ServiceException.
         */
        UserService.ResultCode errCode = UserService.ResultCode.OK;
        String errMessage = null;

        public RegisterDeviceV4AsyncTask(String url, String username, String password) {
            this.url = url;
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(RegisterDeviceActivity.this);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setMessage("Registering the device...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            byte[] passwordHash = null;
            String encodedPassword = "";
            // An empty password skips hashing and sends an empty encoded value; otherwise the hash
            // is Base64-encoded with DEFAULT flags.
            if (!password.isEmpty()) {
                passwordHash = convertToHashByteAscii(password);
                encodedPassword = Base64.encodeToString(passwordHash, Base64.DEFAULT);
            }

            try {

                // The constructor receives the raw password while registerDevice receives the
                // encoded hash; a ServiceException records its code and message and yields false.
                UserService userService = new UserService(RegisterDeviceActivity.this, url, deviceCode, username, password);
                userService.registerDevice(null, username, encodedPassword, null, username + "PERSONAL_ID");
                return true;
            } catch (UserService.ServiceException ex) {
                errCode = ex.getCode();
                errMessage = ex.getMessage();
                return false;
            }
        }


        /**
         * Returns true once it has shown the connectivity toast so the caller skips its own
         * message.
         */
        private boolean handleConnectionError(UserService.ResultCode resultCode) {
            if (resultCode == UserService.ResultCode.CONNECTION_FAILED) {
                Toast.makeText(RegisterDeviceActivity.this, R.string.msg_server_connectivity_failed, Toast.LENGTH_LONG).show();
                return true;
            }

            return false;
        }


        /**
         * The MD5 digest is 16 bytes; decoding them as US-ASCII and encoding again keeps bytes
         * 0x00 to 0x7F and turns each byte above 0x7F into '?' (0x3F), so a digest starting 0x9A
         * 0x41 yields 0x3F 0x41. The result is 16 bytes, or null if MD5 is unavailable, and
         * changing these steps changes the value the server receives.
         */
        public byte[] convertToHashByteAscii(String password) {
            MessageDigest messageDigest;
            byte[] passwordHash = {};
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                byte[] digest = messageDigest.digest(password.getBytes(StandardCharsets.US_ASCII));
                passwordHash = new String(digest, StandardCharsets.US_ASCII).getBytes(StandardCharsets.US_ASCII);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
            return passwordHash;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            btnRegister.setEnabled(true);
            if (result) {
                Toast.makeText(RegisterDeviceActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
                SettingsUtil.setRegistrationMode(RegisterDeviceActivity.this, true);
                setResult(RESULT_OK);
                finish();
            } else {
                LoggerUtil.log(TAG, "makeDeviceRegistration Error code: " + errCode);
                // CONNECTION_FAILED gets its toast from handleConnectionError, so the switch
                // handles all other codes, and its default shows the server's message text.
                if (!handleConnectionError(errCode)) {
                    Toast toast;
                    switch (errCode) {
                        case USER_BLOCKED:
                            toast = Toast.makeText(RegisterDeviceActivity.this, R.string.msg_operation_is_restricted, Toast.LENGTH_LONG);
                            break;
                        case UNKNOWN:
                            toast = Toast.makeText(RegisterDeviceActivity.this, R.string.msg_unknown_error, Toast.LENGTH_LONG);
                            break;
                        case AUTHORIZATION_FAILED:
                        case USER_NOT_FOUND:
                            toast = Toast.makeText(RegisterDeviceActivity.this, R.string.msg_device_registration_error, Toast.LENGTH_LONG);
                            break;
                        case PASSWORD_LOGIN_DISABLED:
                            toast = Toast.makeText(RegisterDeviceActivity.this, R.string.password_login_disabled, Toast.LENGTH_LONG);
                            break;
                        case INVALID_DATA:

                            toast = Toast.makeText(RegisterDeviceActivity.this, R.string.msg_server_did_not_accept_enrolled_data, Toast.LENGTH_LONG);
                            break;
                        default:
                            toast = Toast.makeText(RegisterDeviceActivity.this, errMessage, Toast.LENGTH_LONG);
                            break;
                    }
                    toast.show();
                }
            }

            // Dismissed on both outcomes, after finish() on success.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
