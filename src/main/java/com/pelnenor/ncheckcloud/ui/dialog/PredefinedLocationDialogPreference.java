/*
 * Lets the user enter a fixed latitude, longitude and address in a preference dialog and stores it
 * through SettingsUtil as the predefined location. When the dialog view is bound, the fields are
 * filled from the stored location. The clear button writes null at once, while saving happens only
 * when the dialog closes with the positive button and both coordinates pass validate().
 */
package com.pelnenor.ncheckcloud.ui.dialog;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.logic.communication.bo.LocationSource;
import com.pelnenor.ncheckcloud.util.NCheckLocation;
import com.pelnenor.ncheckcloud.util.SettingsUtil;

public class PredefinedLocationDialogPreference extends DialogPreference {

	/**
	 * Kept from the constructor for settings access, toasts and error strings, since the callbacks
	 * below receive no context.
	 */
	private Context context;
	private TextInputEditText txtLatitude;
	private TextInputEditText txtLongitude;
	private TextInputEditText txtAddress;

	public PredefinedLocationDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.dialog_predefined_location);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		txtLatitude = view.findViewById(R.id.txt_latitude);
		txtLongitude = view.findViewById(R.id.txt_longitude);
		txtAddress = view.findViewById(R.id.txt_address);

		Button btnClear = view.findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(this::onClearClicked);

		// Fields are filled only when a location is stored; otherwise they keep the layout's
		// contents.
		NCheckLocation location = SettingsUtil.getPredefinedLocation(context);
		if (location != null) {
			txtLatitude.setText(String.valueOf(location.getLatitude()));
			txtLongitude.setText(String.valueOf(location.getLongitude()));
			txtAddress.setText(String.valueOf(location.getAddress()));
		}
	}

	private void onClearClicked(View view) {
		// Clearing is saved immediately, whether the dialog is later confirmed or cancelled.
		SettingsUtil.setPredefinedLocation(context, null);
		txtLatitude.setText("");
		txtLongitude.setText("");
		txtAddress.setText("");
		Toast.makeText(context, R.string.predefined_location_clear, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// validate() runs first, so the parseFloat calls below cannot throw; a negative close or
		// an invalid entry leaves the stored location unchanged.
		if (positiveResult && validate()) {
			float latitude = Float.parseFloat(txtLatitude.getText().toString());
			float longitude = Float.parseFloat(txtLongitude.getText().toString());
			String address = txtAddress.getText().toString();
			NCheckLocation location = new NCheckLocation(latitude, longitude, 0, address, LocationSource.PREDEFINED);
			SettingsUtil.setPredefinedLocation(context, location);
			Toast.makeText(context, R.string.predefined_location_saved, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Checks latitude, then longitude, stopping at the first failure and setting an error on that
	 * field; bounds are inclusive. For example "91" gives invalid_range, "abc" gives
	 * invalid_value, and "90" with "-180" passes.
	 */
	private boolean validate() {
		final float latitudeMin = -90;
		final float latitudeMax = 90;
		final float longitudeMin = -180;
		final float longitudeMax = 180;
		try {
			float latitude = Float.parseFloat(txtLatitude.getText().toString());
			if (latitude < latitudeMin || latitude > latitudeMax) {
				txtLatitude.setError(context.getString(R.string.invalid_range));
				return false;
			}
		} catch (NumberFormatException ignore) {
			txtLatitude.setError(context.getString(R.string.invalid_value));
			return false;
		}
		try {
			float longitude = Float.parseFloat(txtLongitude.getText().toString());
			if (longitude < longitudeMin || longitude > longitudeMax) {
				txtLongitude.setError(context.getString(R.string.invalid_range));
				return false;
			}
		} catch (NumberFormatException ignore) {
			txtLongitude.setError(context.getString(R.string.invalid_value));
			return false;
		}
		return true;
	}
}
