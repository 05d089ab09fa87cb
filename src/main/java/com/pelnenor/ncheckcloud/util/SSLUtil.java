/*
 * Builds the app's TLS setup and readable certificate text. Two overloads read one X.509
 * certificate, from an asset file or from bytes, into an empty in-memory KeyStore under the alias
 * "ca". That KeyStore feeds a TrustManagerFactory and an SSLContext, and each overload returns the
 * socket factory paired with the trust manager it was built from. getSslForTrustedSites instead
 * wraps the platform trust manager in a custom one that, when given a key, checks the server's
 * first certificate against that public key. Every builder logs failures and then throws a
 * RuntimeException, so none returns null.
 */
package com.pelnenor.ncheckcloud.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Pair;

import com.pelnenor.ncheckcloud.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLUtil {

  private static final String TAG = "SSLUtil";

  /**
   * Removes the attribute prefixes from a distinguished name and keeps the separators. For example
   * "CN=foo, O=Bar, C=US" becomes "foo, Bar, US". "OU=" and "CN=" are replaced before "O=" and
   * "C=", so their letters are not left behind.
   */
  private static String replaceCertificationAttributes(String str) {
    String rVal = str;
    rVal = rVal.replace("CN=", "");
    rVal = rVal.replace("OU=", "");
    rVal = rVal.replace("O=", "");
    rVal = rVal.replace("L=", "");
    rVal = rVal.replace("S=", "");
    rVal = rVal.replace("ST=", "");
    rVal = rVal.replace("C=", "");
    return rVal;
  }

  /**
   * Builds one "label = value" line per field: validity start, validity end, issuer and subject.
   * The labels come from string resources in the given context, and both dates use the shared
   * DateUtil.YMD_FORMAT.
   */
  public static String getCertificateDetails(X509Certificate cert, Context context) {
    SimpleDateFormat date = DateUtil.YMD_FORMAT;
    String startDate = date.format(cert.getNotBefore());
    String endDate = date.format(cert.getNotAfter());
    // The issuer and subject names are the getName() strings with their prefixes stripped by
    // replaceCertificationAttributes.
    String issuedBy = replaceCertificationAttributes(cert.getIssuerDN().getName());
    String issuedTo = replaceCertificationAttributes(cert.getSubjectDN().getName());
    String retVal = "";

    if (startDate != null) {
      retVal += context.getString(R.string.certificate_start_date) + " = " + startDate + "\n";
    }
    if (endDate != null) {
      retVal += context.getString(R.string.certificate_end_date) + " = " + endDate + "\n";
    }
    if (issuedBy != null) {
      retVal += context.getString(R.string.issued_by) + " = " + issuedBy + "\n";
    }
    if (issuedTo != null) {
      retVal += context.getString(R.string.issued_to) + " = " + issuedTo + "\n";
    }
    return retVal;
  }

  /**
   * Returns null if the asset can't be opened or parsed; the caller then fails rather than pass null
   * to TrustManagerFactory.init, which would fall back to the platform's default trust store.
   */
  private static KeyStore getKeyStore(Context context, String file) {
    KeyStore keyStore = null;
    try {
      AssetManager assetManager = context.getAssets();

      // Create a KeyStore containing our trusted CAs
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      Certificate ca;
      InputStream caInput = assetManager.open(file);
      try {
        ca = cf.generateCertificate(caInput);
        LoggerUtil.log("SslUtilsAndroid", "ca=" + ((X509Certificate) ca).getSubjectDN());
      } finally {
        caInput.close();
      }

      // load(null, null) sets up an empty keystore, which must happen before any entry can be
      // added.
      keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      // The keystore holds only this one entry, so the trust managers built from it accept only
      // chains that lead to this certificate.
      keyStore.setCertificateEntry("ca", ca);
    } catch (Exception e) {
      LoggerUtil.log("SslUtilsAndroid", "Error during getting keystore", e);
    }
    return keyStore;
  }

  public static Pair<SSLSocketFactory, X509TrustManager> getSslContextForCertificateFile(Context context, String file) {

    try {
      KeyStore keyStore = getKeyStore(context, file);
      // Throwing inside the try sends a null keystore to the catch and then to the
      // RuntimeException at the end. The method therefore never returns null and never reaches
      // init with a null keystore.
      if (keyStore == null) {
        throw new KeyStoreException("No certificate in " + file);
      }
      SSLContext sslContext = SSLContext.getInstance("SSL");
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Because it is initialised with the one-entry keystore, the factory's trust managers use
      // that certificate as their only trust anchor.
      trustManagerFactory.init(keyStore);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      sslContext.init(null, trustManagers, new SecureRandom());
      // Assumes the first trust manager is an X509TrustManager. That same instance is given to the
      // SSLContext and returned with it, so the socket factory and the trust manager match.
      return new Pair<>(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
    } catch (Exception e) {
      LoggerUtil.log("SslUtilsAndroid", "Error during creating SslContext for certificate from assets", e);
    }
    // Reached only after an exception in the try has been logged.
    throw new RuntimeException("Error during creating SslContext for certificate from assets");
  }

  /**
   * Same as the asset variant, but reads the certificate from memory. An unparsable array leaves
   * keyStore null, and then it fails as the asset variant does.
   */
  public static Pair<SSLSocketFactory, X509TrustManager> getSslContextForCertificateFile(byte[] certificateBytes) {
    // Declared outside the first try so that the second try can tell a failed parse (still null)
    // from a built keystore.
    KeyStore keyStore = null;
    try {
      // Create a KeyStore containing our trusted CAs
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      Certificate ca;
      // try-with-resources closes the byte stream even if parsing throws.
      try (InputStream caInput = new ByteArrayInputStream(certificateBytes)) {
        ca = cf.generateCertificate(caInput);
        LoggerUtil.log("SslUtilsAndroid", "ca=" + ((X509Certificate) ca).getSubjectDN());
      }

      keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      keyStore.setCertificateEntry("ca", ca);
    } catch (Exception e) {
      LoggerUtil.log("SslUtilsAndroid", "Error during getting keystore", e);
    }

    try {
      if (keyStore == null) {
        throw new KeyStoreException("No certificate");
      }
      SSLContext sslContext = SSLContext.getInstance("SSL");
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(keyStore);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      sslContext.init(null, trustManagers, new SecureRandom());
      return new Pair<>(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
    } catch (Exception e) {
      LoggerUtil.log("SslUtilsAndroid", "Error during creating SslContext for certificate from assets", e);
    }
    throw new RuntimeException("Error during creating SslContext for certificate from assets");
  }

  private static X509TrustManager getPlatformTrustManager() throws GeneralSecurityException {
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // A null KeyStore makes the factory use the platform's default set of trusted CAs.
    trustManagerFactory.init((KeyStore) null);
    // Returns the first X509TrustManager found. If there is none, the KeyStoreException is caught
    // by getSslForTrustedSites and becomes its RuntimeException.
    for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
      if (trustManager instanceof X509TrustManager) {
        return (X509TrustManager) trustManager;
      }
    }
    throw new KeyStoreException("No X509TrustManager available");
  }

  /**
   * With a non-null publicKey, a server is accepted only if its first certificate's signature
   * verifies with that key. With a null publicKey, the check goes to the platform trust manager.
   */
  public static Pair<SSLSocketFactory, X509TrustManager> getSslForTrustedSites(final PublicKey publicKey) {
    try {

      // Created before the anonymous trust manager, which captures it as a final local.
      final X509TrustManager platformTrustManager = getPlatformTrustManager();

      X509TrustManager pinnedKeyTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
          if (publicKey != null) {
            // Only the first certificate of the chain, the server's own, is checked. The rest of
            // the chain is not examined.
            X509Certificate serverCert = x509Certificates[0];

            try {
              serverCert.verify(publicKey);
              LoggerUtil.log(TAG, "Self Signed Certificate Public key verified");
            } catch (Exception e) {
              LoggerUtil.log(TAG, "Exception on getSslForTrustedSites checkServerTrusted ", e);
              // Any verify failure, whether from a bad signature or a wrong key type, becomes a
              // CertificateException, which makes the handshake fail.
              throw new CertificateException("Certificate not trusted", e);
            }
          } else {
            platformTrustManager.checkServerTrusted(x509Certificates, s);
          }
        }

        // getAcceptedIssuers returns this empty array, the same instance on every call.
        X509Certificate[] certificate = new X509Certificate[0];

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return certificate;
        }
      };

      SSLContext sslContext = SSLContext.getInstance("SSL");
      // A null SecureRandom makes the context use its default random source.
      sslContext.init(null, new TrustManager[]{pinnedKeyTrustManager}, null);
      return new Pair<>(sslContext.getSocketFactory(), pinnedKeyTrustManager);
    } catch (Exception e) {
      LoggerUtil.log("SslUtilsAndroid", "Error during creating SslContext for certificate from assets", e);
    }
    throw new RuntimeException("Error during creating SslContext for certificate from assets");
  }

}
