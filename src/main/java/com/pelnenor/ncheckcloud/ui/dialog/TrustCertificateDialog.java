/*
 * Builds and shows a dialog that explains a certificate problem for a server URL and lets the user
 * trust the certificate, cancel, or open device registration. Callers construct it with the error
 * text, certificate details and flags, optionally set the positive and negative callbacks, then
 * call show(). The trust and cancel buttons run their callback if one is set and then dismiss the
 * dialog. The register button starts registration without calling either callback, and a pair of
 * buttons swaps the details text between hidden and shown.
 */
package com.pelnenor.ncheckcloud.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.ui.RegisterDeviceActivity;

import java.util.Date;

public class TrustCertificateDialog {

	private Context context;
	private String errorMessage;
	private String certificateDetails;
	/**
	 * Chooses in show() between the validation-failure text, which always shows the error, and the
	 * untrusted-certificate text.
	 */
	private boolean isCertificateValidation;
	private String url;
	/**
	 * When true, show() makes the re-register button visible; when false the button keeps the
	 * visibility it has in the layout.
	 */
	private boolean allowReRegister;
	private Date endDate;

	private PositiveCallback positiveButtonCallBack;
	private NegativeCallback negativeButtonCallback;

	public TrustCertificateDialog(Context context, String errorMessage, String certificateDetails, boolean isCertificateValidation, boolean showRegister, String url, Date endDate) {
		this.context = context;
		this.isCertificateValidation = isCertificateValidation;
		this.allowReRegister = showRegister;
		this.errorMessage = errorMessage;
		this.certificateDetails = certificateDetails;
		this.url = url;
		this.endDate = endDate;
	}

	/**
	 * The callback is optional; the dialog is dismissed whether or not one was set, and only after
	 * the callback returns.
	 */
	private void onNegativeButtonClicked(AlertDialog dialog, View view) {
		if (negativeButtonCallback != null) {
			negativeButtonCallback.negativeButtonCallback();
		}
		dialog.dismiss();
	}

	private void onPositiveButtonClicked(AlertDialog dialog, View view) {
		if (positiveButtonCallBack != null) {
			positiveButtonCallBack.positiveButtonCallBack();
		}
		dialog.dismiss();
	}

	public void setNegativeButtonCallback(NegativeCallback negativeButtonCallback) {
		this.negativeButtonCallback = negativeButtonCallback;
	}

	public void setPositiveButtonCallBack(PositiveCallback positiveButtonCallBack) {
		this.positiveButtonCallBack = positiveButtonCallBack;
	}

	/**
	 * Opens RegisterDeviceActivity from the stored context and closes the dialog without invoking
	 * either callback.
	 */
	private void onRegisterClicked(AlertDialog dialog, View view) {
		Intent intent = new Intent(context, RegisterDeviceActivity.class);
		context.startActivity(intent);
		dialog.dismiss();
	}

	public interface NegativeCallback {
		void negativeButtonCallback();
	}

	public interface PositiveCallback {
		void positiveButtonCallBack();
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Back presses and outside touches do not close the dialog, so it ends only through one of
		// its buttons.
		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_accept_certificate, null);
		TextView txtTitle = view.findViewById(R.id.txt_title);
		TextView txtMessage = view.findViewById(R.id.txt_message);
		TextView txtError = view.findViewById(R.id.txt_errorMessage);
		TextView txtDetails = view.findViewById(R.id.txt_details);
		TextView txtConfirmation = view.findViewById(R.id.txt_confirmation);
		TextView txtCertificateNotTrustMessage = view.findViewById(R.id.txt_certificate_not_trust_msg);
		Button txtShowDetails = view.findViewById(R.id.txt_show_details);
		Button txtCollapseDetails = view.findViewById(R.id.txt_collapse_details);
		Button btnCancel = view.findViewById(R.id.btn_cancel);
		Button btnTrust = view.findViewById(R.id.btn_trust);
		Button btnRegister = view.findViewById(R.id.btn_reRegister);
		String title;
		String message;
		// Both branches use the same title; they differ in the message and in which of the error,
		// confirmation and not-trusted views are shown.
		if (isCertificateValidation) {
			title = context.getString(R.string.self_signed_certificate_validation_failed_title);
			message = context.getString(R.string.self_signed_certificate_validation_failed_desc);

			txtError.setVisibility(View.VISIBLE);
			txtError.setText(context.getString(R.string.error) + ": " + errorMessage);
			txtCertificateNotTrustMessage.setVisibility(View.GONE);
			txtConfirmation.setVisibility(View.VISIBLE);
		} else {
			title = context.getString(R.string.self_signed_certificate_validation_failed_title);
			message = context.getString(R.string.self_signed_certificate_desc);

			// A non-null error replaces the not-trusted message; txtError's visibility is not
			// changed here, so it stays as the layout defines it.
			if (errorMessage != null) {
				txtCertificateNotTrustMessage.setVisibility(View.GONE);
				txtConfirmation.setVisibility(View.VISIBLE);
				txtError.setText(context.getString(R.string.error) + ": " + errorMessage);
			} else {
				txtCertificateNotTrustMessage.setVisibility(View.VISIBLE);
				txtError.setVisibility(View.GONE);
				// The URL is formatted into the string resource and the result is parsed as HTML,
				// so markup in that resource is rendered.
				String urlStr = context.getString(R.string.certificate_is_not_trusted, url);
				txtCertificateNotTrustMessage.setText(Html.fromHtml(urlStr));
			}
		}
		if (allowReRegister) {
			btnRegister.setVisibility(View.VISIBLE);
		}
		txtTitle.setText(title);
		txtMessage.setText(message);
		txtDetails.setText(certificateDetails);
		txtShowDetails.setOnClickListener(v -> {
			txtCollapseDetails.setVisibility(View.VISIBLE);
			txtShowDetails.setVisibility(View.GONE);
			txtDetails.setVisibility(View.VISIBLE);
		});

		txtCollapseDetails.setOnClickListener(v -> {
			txtShowDetails.setVisibility(View.VISIBLE);
			txtCollapseDetails.setVisibility(View.GONE);
			txtDetails.setVisibility(View.GONE);
		});
		builder.setView(view);
		// The dialog is created before the button listeners are attached because each listener
		// needs this instance to dismiss it.
		AlertDialog dialog = builder.create();

		btnCancel.setOnClickListener(v -> onNegativeButtonClicked(dialog, v));
		btnTrust.setOnClickListener(v -> onPositiveButtonClicked(dialog, v));
		btnRegister.setOnClickListener(v -> onRegisterClicked(dialog, v));
		dialog.show();
	}
}
