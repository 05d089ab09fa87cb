package app.ncheck.mobile.client;

import android.content.Context;
import android.util.Pair;

import com.pelnenor.ncheckcloud.util.AppSettings;
import com.pelnenor.ncheckcloud.util.SSLUtil;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.PublicKey;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Spring's own request factory, with HTTPS connections trusting the server the way DataService
 * does: the key pinned in AppSettings, whatever the host name, when there is one, else the
 * platform's trust store and host name check.
 */
public class AndroidTransport extends SimpleClientHttpRequestFactory {

	private final Context context;

	public AndroidTransport(Context context) {
		this.context = context;
	}

	@Override
	protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
		super.prepareConnection(connection, httpMethod);
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
			PublicKey publicKey = AppSettings.getPublicKey(context);
			if (publicKey != null) {
				httpsConnection.setHostnameVerifier((hostname, sslSession) -> true);
				Pair<SSLSocketFactory, X509TrustManager> trustedSites = SSLUtil.getSslForTrustedSites(publicKey);
				httpsConnection.setSSLSocketFactory(trustedSites.first);
			}
		}
	}
}
