/*
 * Provides the UCS credential library's NetworkCapability on top of the HMS network kit.
 * initConfig initialises NetworkKit and builds an HttpClient with the app's certificate-based SSL
 * factory and trust manager. It wraps that client in a RestClient, creates a RestApi proxy from it
 * and hands the proxy on. Any failure during setup is rethrown as a REST error. post and get read
 * the request's URL, headers and body but throw instead of returning a response.
 */
package app.credential;

import android.content.Context;

import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.restclient.RestClient;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkRequest;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkResponse;

import app.security.CertSource;
import app.ssl.CertTrustManager;
import app.ssl.SslHelper;

/**
 * Network capability backed by the HMS Rest Client.
 */
public class RestNetworkCapability implements NetworkCapability {
    public Context context;

    public RestNetworkCapability(Context context) {
        this.context = context;
    }

    @Override
    public void initConfig(int connectTimeout, int retryTimes) {
        try {
            // NetworkKit is initialised before the HttpClient is built, and the callback receives
            // this capability.
            NetworkKit.init(context, new NetworkInitCallback(this));

            // connectTimeout is used as both the connect timeout and the whole-call timeout.
            // retryTimes sets how many retries follow a connection failure. The SSL socket factory
            // is built from the certificates that CertSource loads.
            HttpClient client = new HttpClient.Builder()
                    .connectTimeout(connectTimeout)
                    .callTimeout(connectTimeout)
                    .sslSocketFactory(SslHelper.createSocketFactory(context, CertSource.loadCertificates()), new CertTrustManager(context))
                    .retryTimeOnConnectionFailure(retryTimes)
                    .build();

            // create the RestClient to build RestApi
            RestClient restClient = (new RestClient.Builder()).httpClient(client).build();
            // create an instance for the RestApi
            RestApi restApi = restClient.create(RestApi.class);

            // pass the RestApi instance on
            androidx.appcompat.app.w_2.a(restApi);
        } catch (Exception e) {
            // Any exception from the setup steps ends up here. Its description is joined to the
            // fixed prefix, and the same text is used as both message arguments, with code 2001
            // and no format arguments.
            String message = ExceptionMessages.describe(e, StringBuilders.get("RemoteRestClient init failed, "));
            // sneakyThrow lets the error escape even though initConfig declares no checked
            // exceptions.
            throw sneakyThrow(RestErrors.create("RemoteRestClient", message, new Object[0], 2001L, message));
        }
    }
    @Override
    public NetworkResponse post(NetworkRequest request) {
        new NetworkResponse();
        request.getUrl();
        request.getHeaders();
        request.getBody();
        // always fails with a NullPointerException
        throw null;
    }

    @Override
    public NetworkResponse get(NetworkRequest request) {
        new NetworkResponse();
        request.getUrl();
        request.getHeaders();
        // always fails with a NullPointerException
        throw null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure removes the cast, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
