/*
 * Test screen that initializes MainController with the application context, inflates its layout
 * and keeps the log view, input field and progress bar in fields. It also declares a Retrofit
 * endpoint and its body type for sending biometric records.
 */
package com.pelnenor.ncheckcloud.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.MainController;
import com.pelnenor.ncheckcloud.logic.communication.bo.NCheckResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

public class TestActivity extends AbstractNCheckActivity {

    private static final String LOG_TAG = TestActivity.class.getSimpleName();

    private static final int READ_TIMEOUT = 60000;
    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * Format pattern whose %s takes a server base address.
     */
    private static final String TOKEN_SERVER_URL = "%s/oauth/token";
    private TextView txtLog;
    private EditText txtInput;
    private ProgressBar progressBar;

    public interface TestInterface {

        /**
         * Sends the list as the request body, the token in the Authorization header and code as a
         * query parameter; the reply wraps one response per submitted record.
         */
        @POST("api/ncheck/biometric")
        Call<NCheckResponse<List<NCheckResponse<BiometricView>>>> updateBiometric(@Header("Authorization") String token, @Body List<BiometricView> biometrics, @Query("code") String code);
    }

    /**
     * One biometric record in the request body: a modality name with image and template bytes. As
     * an inner class, each instance belongs to a TestActivity.
     */
    public class BiometricView {

        private String modality;
        private byte[] image;
        private byte[] template;

        public byte[] getImage() {
            return image;
        }

        public String getModality() {
            return modality;
        }

        public byte[] getTemplate() {
            return template;
        }

        public void setImage(final byte[] image) {
            this.image= image;
        }

        public void setModality(final String modality) {
            this.modality = modality;
        }

        public void setTemplate(final byte[] template) {
            this.template = template;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainController.initialize(getApplicationContext());
        setContentView(R.layout.activity_test);
        txtLog = findViewById(R.id.textLog);
        Button btnExecute = findViewById(R.id.btn_execute);
        txtInput = findViewById(R.id.text_input);
        progressBar = findViewById(R.id.progress);

        btnExecute.setOnClickListener(v -> {
        });
    }
}
