/*
 * Builds the HTTP client used for web service calls and parses XML responses. GetClient uses the
 * caller's SSLContext, or a TLSv1.2 one built by GetSSLSocketFactory. Either way it pairs the
 * socket factory with the first platform default trust manager from getTrustManager. parseXML goes
 * through loadXMLString, which refuses DOCTYPE declarations where the parser supports that.
 * Failures in GetClient, loadXMLString and parseXML are reported to Firebase Crashlytics and come
 * back as null instead of an exception.
 */
package webServices;

import java.io.StringReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.OkHttpClient;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import utils.Utils;

public class WebServicesHelper {
    private static final String TAG = WebServicesHelper.class.getSimpleName();
    private static final String TLS_VERSION = "TLSv1.2";
    public static OkHttpClient GetClient(SSLContext sslContext) {
        // Stays null if any step throws, including the IllegalStateException from getTrustManager,
        // so callers must handle a null client.
        OkHttpClient client = null;
        try {
             SSLSocketFactory factory = sslContext == null ? GetSSLSocketFactory() : sslContext.getSocketFactory();

             // This is the platform default trust manager even when the caller's sslContext was
             // set up differently. Entry 0 is cast to X509TrustManager because OkHttp's
             // sslSocketFactory overload takes that type.
             final TrustManager[] trustManagers = getTrustManager();
            // The connect, read and write timeouts are each 120000 ms, which is two minutes.
            client = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(120000L, TimeUnit.MILLISECONDS)
                    .readTimeout(120000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(120000L, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(factory, (X509TrustManager) trustManagers[0])
                    .build();

        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetClient: "  , e.getMessage());
        }
        return client;
    }

    public static SSLSocketFactory GetSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Get the platform's default trust managers
        final TrustManager[] trustManagers =getTrustManager();

        // Install the trust managers
        final SSLContext sslContext = SSLContext.getInstance(TLS_VERSION);
        // A null key manager array means no client certificate is offered.
        sslContext.init(null, trustManagers, new SecureRandom());

        // Create an ssl socket factory with these trust managers
        return sslContext.getSocketFactory();
    }

    public static TrustManager[] getTrustManager() {
        // Use the platform's default trust managers, which validate certificate chains
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            // Its checked exceptions are rethrown as an unchecked IllegalStateException.
            tmf.init((KeyStore) null);
            return tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException(e);
        }

    }

    public static Document loadXMLString(String xml) {
        Document dom=null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // reject DTDs so that external entities are never resolved
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser; entity expansion is still turned off below
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The XML is read through a StringReader, so it is parsed as characters and no byte
            // decoding takes place.
            InputSource is = new InputSource( new StringReader( xml ) );
            dom = builder.parse(is);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".loadXMLString: "  , e.getMessage());
        }
        return dom;
    }

    //Returns the text of the first <functionName>Result element, or null
    public static String parseXML(String strXml,String functionName){
        String value = null;
        try{
            // For example, functionName "Login" looks for "LoginResult". The factory is not
            // namespace aware, so a tag name is matched literally, prefix included. getTextContent
            // joins all descendant text of the first match.
            String strFunctionResult = functionName+"Result";
            Document doc = loadXMLString(strXml);
            if(doc==null)
                return null;
            NodeList nList= doc.getElementsByTagName(strFunctionResult);
            if(nList==null || nList.getLength()==0){
                value = null;
            } else{
                org.w3c.dom.Node node = nList.item(0);
                value = node.getTextContent();
            }
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".parseXML: "  , e.getMessage());
        }
        return value;
    }
}
