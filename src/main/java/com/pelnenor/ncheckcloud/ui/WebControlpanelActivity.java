/*
 * Hosts a full-screen WebView that shows a remote control panel and bridges the page to native
 * features. onPostCreate sets up the WebView, sets a locale cookie and loads the login page. Pages
 * call methods on the "callbackObj" bridge to start the face camera, RFID and barcode activities,
 * to write files into Downloads, to open documentation, or to clear web data and close. Capture
 * results come back through onActivityResult and are pushed into the page by running JavaScript. A
 * pending file-chooser callback is kept in uploadMessage until its result arrives. When the
 * WebView rejects a TLS certificate, the load goes ahead only if the certificate verifies against
 * a stored public key.
 */
package com.pelnenor.ncheckcloud.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelnenor.ncheckcloud.R;
import com.pelnenor.ncheckcloud.ui.util.CameraStore;
import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.BitmapUtil;
import com.pelnenor.ncheckcloud.util.LoggerUtil;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.X509TrustManager;

public class WebControlpanelActivity extends AutohideBarActivity {

	private static final String TAG = WebControlpanelActivity.class.getSimpleName();

	/**
	 * Every capture result is sent back to the page through this WebView.
	 */
	private WebView mContentView;
	private ProgressBar mProgressbar;
	private String baseUrl;

	/**
	 * These request codes tell onActivityResult which pending activity answered, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_SELECT_FILE = 2;
	private static final int REQUEST_RFID_CAPTURE = 3;
	private static final int REQUEST_BARCODE_CAPTURE = 4;
	private static final int REQUEST_FACE_CAPTURE = 5;

	/**
	 * The page's file input waits until this callback gets exactly one answer (URIs, an empty
	 * array or null); it is then reset to null.
	 */
	public ValueCallback<Uri[]> uploadMessage;

	/**
	 * Only RESULT_OK results reach the page; on any other result only the file chooser is
	 * answered, and a cancelled capture sends nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null) {
					return;
				}
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				uploadMessage = null;
			} else if (requestCode == REQUEST_RFID_CAPTURE) {
				// A missing extra returns early, so readDataFromClientReturn is not called at all.
				final String value = intent.getStringExtra(RFIDCaptureActivity.RFID_RESULT);
				if (value == null) {
					return;
				}
				// JSONObject.quote turns the value into a quoted, escaped JS string literal; for
				// example, ab"c becomes readDataFromClientReturn("rfid","ab\"c").
				mContentView.evaluateJavascript("javascript:readDataFromClientReturn(\"rfid\"," + JSONObject.quote(value) + ")",
						new ValueCallback<String>() {

							@Override
							public void onReceiveValue(String value) {
								LoggerUtil.log(TAG, "Callback value: " + value);
							}
						});

			} else if (requestCode == REQUEST_BARCODE_CAPTURE) {
				final String value = intent.getStringExtra(BarcodeCaptureActivity.BARCODE_RESULT);
				if (value == null) {
					return;
				}
				mContentView.evaluateJavascript("javascript:readDataFromClientReturn(\"barcode\"," + JSONObject.quote(value) + ")",
						new ValueCallback<String>() {

							@Override
							public void onReceiveValue(String value) {
								LoggerUtil.log(TAG, "Callback value: " + value);
							}
						});

			} else if (requestCode == REQUEST_FACE_CAPTURE) {
				// The face image is read from the shared static CameraStore.image, not from the
				// result intent.
				final Bitmap value = CameraStore.image;
				if (value == null) {
					return;
				}

				// NO_WRAP keeps the Base64 text on one line, and the Base64 alphabet has no quote
				// characters, so it can sit inside the JS string literal without escaping.
				final String imageAsString = Base64.encodeToString(BitmapUtil.toByteArray(value), Base64.NO_WRAP);

				mContentView.evaluateJavascript("javascript:resultFunction(\"" + imageAsString + "\")", new ValueCallback<String>() {

					@Override
					public void onReceiveValue(String value) {
						LoggerUtil.log(TAG, "Callback value: " + value);
					}
				});

			}
		} else if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
			// An empty array answers a cancelled chooser, so the page stops waiting.
			uploadMessage.onReceiveValue(new Uri[0]);
			uploadMessage = null;
		}
	}

	/**
	 * Turns HTML accept values into MIME types the platform knows, in first-seen order and without
	 * duplicates; for example, {"image/png", ".png"} gives [image/png], because ".png" maps to the
	 * type already added.
	 */
	private List<String> extractValidMimeTypes(final String[] acceptTypes) {
		final List<String> mimeTypes = new ArrayList<String>();
		final List<String> extractedTypes;
		// Only a lone entry is split on commas; several entries are used as given.
		if (acceptTypes.length == 1 && acceptTypes[0].contains(",")) {
			extractedTypes = Arrays.asList(acceptTypes[0].split(","));
		} else {
			extractedTypes = Arrays.asList(acceptTypes);
		}
		final MimeTypeMap singleton = MimeTypeMap.getSingleton();
		for (String type : extractedTypes) {
			String mimeType;
			// Extension entries start with a dot, which is stripped after trimming before the
			// extension is looked up.
			if (type != null && type.trim().startsWith(".")) {
				mimeType = singleton.getMimeTypeFromExtension(type.trim().substring(1, type.trim().length()));
				if (mimeType == null || mimeTypes.contains(mimeType)) {
					continue;
				}
			} else {
				mimeType = type;
				// A MIME type is kept only if the platform knows an extension for it, so an empty
				// accept value is dropped.
				if (singleton.getExtensionFromMimeType(mimeType) == null || mimeTypes.contains(mimeType)) {
					continue;
				}
			}
			mimeTypes.add(mimeType);
		}
		return mimeTypes;
	}

	/**
	 * Back never steps through WebView history; it always asks first, and only OK closes the
	 * activity, while dismissing the dialog keeps the page open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WebControlpanelActivity.this);
		alertDialogBuilder.setTitle(getString(R.string.controlpanel));
		alertDialogBuilder.setMessage(getString(R.string.are_you_sure_you_want_to_exit));
		alertDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> clearWebDataAndFinish(dialog, which));
		alertDialogBuilder.show();
	}

	/**
	 * Clears history, the cache including disk files, and cookies on API 21+, then finishes;
	 * dialog and which are there only to match the button listener.
	 */
	private void clearWebDataAndFinish(DialogInterface dialog, int which) {
		mContentView.removeJavascriptInterface("javascript_obj");
		mContentView.clearHistory();
		mContentView.clearCache(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookies(null);
		}
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web_controlpanel);
		mContentView = findViewById(R.id.web_view);
		mProgressbar = findViewById(R.id.web_progress);
	}

	/**
	 * Runs after onCreate has bound the views, so every WebView setting is in place before the
	 * first loadUrl at the end of this method.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mProgressbar.setVisibility(View.VISIBLE);
		CookieManager.getInstance().setAcceptCookie(true);
		mContentView.getSettings().setJavaScriptEnabled(true);
		mContentView.getSettings().setDomStorageEnabled(true);
		// Each @JavascriptInterface method of JavaScriptInterface becomes callable from page
		// script as callbackObj.<name>.
		mContentView.addJavascriptInterface(new JavaScriptInterface(), "callbackObj");
		mContentView.getSettings().setAllowFileAccess(true);
		mContentView.getSettings().setDatabaseEnabled(true);
		mContentView.getSettings().setAppCacheEnabled(true);
		// Remote debugging of web contents is on only in debuggable builds.
		WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		mContentView.getSettings().setSaveFormData(false);
		mContentView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the server's own pages get the bridge; others open in the browser.
				if (url.equals(baseUrl) || url.startsWith(baseUrl + "/")) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
				super.onReceivedClientCertRequest(view, request);
			}

			// Wrappers are installed only when the finished URL matches exactly, so a URL with a
			// query string or a trailing slash gets none.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LoggerUtil.log(TAG, "Finished loading: " + url);
				if (url.equals("https://" + AppSettings.getRemoteURL(WebControlpanelActivity.this) + "/controlpanel")) {
					// A javascript: URL runs in the current page; note that the page-side names
					// readBarcode and readRFID call the Java methods captureBarcode and
					// captureRFID.
					mContentView.loadUrl("javascript:window.callbackObj.captureFace = function(){callbackObj.captureFace()}");
					mContentView.loadUrl("javascript:window.callbackObj.readBarcode = function(){callbackObj.captureBarcode()}");
					mContentView.loadUrl("javascript:window.callbackObj.readRFID = function(){callbackObj.captureRFID()}");
					mContentView.loadUrl(
							"javascript:window.callbackObj.downloadFromClient = function(byte[] bytes, String fileName){return  callbackObj.downloadFromClient(bytes, fileName)}");
					mContentView.loadUrl(
							"javascript:window.callbackObj.downloadReportFromClient = function(byte[] bytes, String fileName, String fileType){return  callbackObj.downloadReportFromClient(bytes, fileName, fileType)}");
					mContentView.loadUrl(
							"javascript:window.callbackObj.openDocumentation = function(String url){return  callbackObj.openDocumentation(url)}");
					mContentView.loadUrl(
							"javascript:window.callbackObj.openSectionFromDocumentation = function(String url){return  callbackObj.openSectionFromDocumentation(url)}");
					mContentView.loadUrl("javascript:window.callbackObj.logout = function(){callbackObj.logout()}");
				} else if (url.equals("https://" + AppSettings.getRemoteURL(WebControlpanelActivity.this) + "/login")) {
					mContentView.loadUrl("javascript:window.callbackObj.redirectToApp = function(){callbackObj.redirectToApp()}");
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LoggerUtil.log(TAG, "Start loading: " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the error description as a toast.
				Toast.makeText(WebControlpanelActivity.this, description, Toast.LENGTH_SHORT).show();
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// The base implementation forwards main-frame errors to the older overload above,
				// which is how the toast also appears on API 23+.
				super.onReceivedError(view, request, error);
				LoggerUtil.log(TAG, "ERROR:" + error.toString());
			}

			// WebView calls this only after its own validation failed, and exactly one of
			// handler.proceed or handler.cancel ends the request.
			@Override
			public void onReceivedSslError(WebView wv, final SslErrorHandler handler, SslError error) {
				try {
					final X509TrustManager tm = new X509TrustManager() {
						public void checkClientTrusted(X509Certificate[] chain, String authType) {
							LoggerUtil.log(TAG, "Auth type: " + authType);
						}

						public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
							LoggerUtil.log(TAG, "Auth type: " + authType);
							// The WebView has rejected this certificate: it is trusted only when signed by the key pinned for the server
							PublicKey publicKey = AppSettings.getPublicKey(WebControlpanelActivity.this);
							if (publicKey == null || chain[0] == null) {
								throw new CertificateException("Certificate rejected by WebView");
							}
							try {
								// Passes only if the leaf certificate's signature verifies with
								// the stored key.
								chain[0].verify(publicKey);
							} catch (GeneralSecurityException e) {
								throw new CertificateException("Certificate not trusted", e);
							}
						}

						// Never consulted here, because only checkServerTrusted is called
						// directly.
						public X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
					};

					// The platform stores the DER bytes under "x509-certificate"; if they are
					// missing, the certificate stays null and the check throws, which leads to the
					// dialog.
					Bundle bundle = SslCertificate.saveState(error.getCertificate());
					byte[] bytes = bundle.getByteArray("x509-certificate");
					X509Certificate x509Certificate = null;
					if (bytes != null) {
						CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
						x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(bytes));
					}
					// Only the leaf certificate is checked; "ECDH_RSA" is only logged.
					X509Certificate[] certs = new X509Certificate[] {x509Certificate};
					tm.checkServerTrusted(certs, "ECDH_RSA");
					LoggerUtil.log(TAG, "Certificate from " + error.getUrl() + " is trusted.");
					handler.proceed();
				} catch (Exception e) {
					LoggerUtil.log(TAG, "Failed to access " + error.getUrl() + ". Error: " + error.getPrimaryError());
					AlertDialog.Builder builder = new AlertDialog.Builder(WebControlpanelActivity.this);
					String message = "SSL Certificate error.";
					// Picks the text from the primary error; for example, SSL_EXPIRED gives "The
					// certificate has expired.", and codes not listed keep the generic text.
					switch (error.getPrimaryError()) {
						case SslError.SSL_UNTRUSTED:
							message = "The certificate authority is not trusted.";
							break;
						case SslError.SSL_EXPIRED:
							message = "The certificate has expired.";
							break;
						case SslError.SSL_IDMISMATCH:
							message = "The certificate Hostname mismatch.";
							break;
						case SslError.SSL_NOTYETVALID:
							message = "The certificate is not yet valid.";
							break;
						default:
							break;
					}
					builder.setTitle("SSL Certificate Error");
					builder.setMessage(message);
					// With the dialog not cancelable and only a cancel button, handler.cancel is
					// the only way out.
					builder.setCancelable(false);
					builder.setNegativeButton("cancel", (dialog, which) -> handler.cancel());
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

		mContentView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressbar.setProgress(newProgress);
				// The bar is made visible only once in onPostCreate, so after it is hidden at 100
				// later loads do not show it again.
				if (newProgress >= 100) {
					mProgressbar.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage message) {
				LoggerUtil.log(TAG, message.message());
				// Returning true marks the console message as handled after it is sent to
				// LoggerUtil.
				return true;
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// Double check that we don't have any existing callbacks
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				uploadMessage = filePathCallback;

				Intent intent = fileChooserParams.createIntent();
				List<String> types = extractValidMimeTypes(fileChooserParams.getAcceptTypes());

				intent.setType("*/*");
				String[] extraMimeTypes = new String[types.size()];
				types.toArray(extraMimeTypes);
				intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);

				try {
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					uploadMessage = null;
					Toast.makeText(WebControlpanelActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
					return false;
				}

				return true;
			}
		});

		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// Locale de_DE gives "de-DE", so the cookie is COOKIE_LOCALE_LANG=%22de-DE%22 (the %22 are
		// URL-encoded quotes), while the query uses Locale.toString, which gives lang=de_DE.
		String finalLanguage = language + "-" + country;
		baseUrl = "https://" + AppSettings.getRemoteURL(this);
		CookieManager cookieManager = CookieManager.getInstance();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The cookie is set and flushed before loadUrl so the login request carries it; below
			// API 21 CookieSyncManager.sync does the same job.
			cookieManager.setCookie(baseUrl, ("COOKIE_LOCALE_LANG=%22" + finalLanguage + "%22"));
			cookieManager.flush();
			mContentView.loadUrl(baseUrl + "/login?lang=" + Locale.getDefault().toString());
		} else {
			CookieSyncManager.createInstance(mContentView.getContext());
			cookieManager.setCookie(baseUrl, "COOKIE_LOCALE_LANG=%22" + finalLanguage + "%22");
			CookieSyncManager.getInstance().sync();
			mContentView.loadUrl(baseUrl + "/login?lang=" + Locale.getDefault().toString());
		}
	}

	/**
	 * WebView calls these methods on a background thread, so methods that touch the WebView post
	 * themselves to the UI thread first.
	 */
	private class JavaScriptInterface {

		@JavascriptInterface
		public void captureFace() {
			// The result arrives in onActivityResult under REQUEST_FACE_CAPTURE, and the image is
			// read from CameraStore.
			startActivityForResult(new Intent(WebControlpanelActivity.this, CameraActivity.class), REQUEST_FACE_CAPTURE);
		}

		@JavascriptInterface
		public void captureRFID() {
			startActivityForResult(new Intent(WebControlpanelActivity.this, RFIDCaptureActivity.class), REQUEST_RFID_CAPTURE);
		}

		@JavascriptInterface
		public void captureBarcode() {
			startActivityForResult(new Intent(WebControlpanelActivity.this, BarcodeCaptureActivity.class), REQUEST_BARCODE_CAPTURE);
		}

		@JavascriptInterface
		public boolean downloadFromClient(byte[] bytes, final String fileName) {
			// getName keeps only the last path segment, so "a/b/report.pdf" is written as
			// Downloads/report.pdf; an existing file is overwritten, and any open or write failure
			// returns false.
			final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(fileName).getName());
			try (FileOutputStream oFile = new FileOutputStream(file, false)) {
				oFile.write(bytes);
				oFile.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@JavascriptInterface
		public boolean downloadReportFromClient(byte[] bytes, final String fileName, final String type) {
			// Writes the file exactly as downloadFromClient does.
			final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(fileName).getName());
			try (FileOutputStream oFile = new FileOutputStream(file, false)) {
				oFile.write(bytes);
				oFile.flush();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@JavascriptInterface
		public void logout() {
			// The cleanup touches the WebView, so it runs on the UI thread.
			runOnUiThread(this::clearSessionAndFinish);
		}

		/**
		 * Performs the same cleanup as clearWebDataAndFinish.
		 */
		private void clearSessionAndFinish() {
			mContentView.removeJavascriptInterface("javascript_obj");
			mContentView.clearHistory();
			mContentView.clearCache(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookies(null);
			}
			finish();
		}

		@JavascriptInterface
		public void openDocumentation(final String urlpath) {
			if (urlpath != null) {
				String url = baseUrl + "/" + urlpath;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		}

		@JavascriptInterface
		public void openSectionFromDocumentation(final String urlpath) {
			if (urlpath != null) {
				// Builds and opens the URL the same way as openDocumentation.
				String url = baseUrl + "/" + urlpath;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		}

		@JavascriptInterface
		public void redirectToApp() {
			// Runs the same session cleanup as logout, on the UI thread.
			runOnUiThread(this::clearSessionAndClose);
		}

		private void clearSessionAndClose() {
			mContentView.removeJavascriptInterface("javascript_obj");
			mContentView.clearHistory();
			mContentView.clearCache(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookies(null);
			}
			finish();
		}
	}

}
