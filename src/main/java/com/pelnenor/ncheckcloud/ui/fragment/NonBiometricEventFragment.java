/*
 * Shows a dialog with a person's name, email and optional photo, read from the arguments Bundle
 * under NAME, EMAIL and IMAGE. A Verify tap is passed on to the listener. onCreateView reads and
 * decodes the arguments, and onViewCreated runs after it and fills the views.
 */
package com.pelnenor.ncheckcloud.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.util.BitmapUtil;

public class NonBiometricEventFragment extends DialogFragment {

    private NonBiometricEventFragmentListener listener;
    private String name;
    private String email;
    private Bitmap image;
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String IMAGE = "image";
    private static final String LOG_TAG = NonBiometricEventFragment.class.getSimpleName();
    TextView txtName, txtEmail;
    private ImageView imgPhoto;

    public interface NonBiometricEventFragmentListener {
        void verify();
    }

    public void setListener(NonBiometricEventFragmentListener listener) {
        this.listener = listener;
    }


    /**
     * A tap does nothing when no listener has been set.
     */
    private void onVerifyClicked(View view){
        if (listener!= null)
            listener.verify();


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nonbiometric_event, container, false);
        TextView eventType = view.findViewById(R.id.text_event);
        txtName = view.findViewById(R.id.text_name);
        txtEmail = view.findViewById(R.id.text_email);
        imgPhoto = view.findViewById(R.id.img_photo);
        Button btnVerify = view.findViewById(R.id.btn_verify);
        // The label is a fixed literal, not a string resource, so it is not translated.
        eventType.setText("Attendance");

        btnVerify.setOnClickListener(v -> onVerifyClicked(v));
        // getArguments() is used without a null check, so the fragment must be given an arguments
        // Bundle before it is shown.
        name = getArguments().getString(NAME);
        email = getArguments().getString(EMAIL);
        // Without image bytes the field stays null, and onViewCreated then sets a null bitmap,
        // which leaves the photo empty.
        if (getArguments().getByteArray(IMAGE) != null)
            image = BitmapUtil.toBitmap(getArguments().getByteArray(IMAGE));

        return view;
         }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog as wide as the screen and only as tall as its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtName.setText(name);
        txtEmail.setText(email);
        imgPhoto.setImageBitmap(image);
    }
}
