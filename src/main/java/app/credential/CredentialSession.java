/*
 * Fetches UCS credentials for one app ID by building a fresh CredentialFetcher on each call. The
 * fetcher is given the client, context, network capability and a CredentialHelper that is built
 * once in the constructor and reused. The session keeps the token reported by the most recent
 * fetcher.
 */
package app.credential;

import android.content.Context;

import com.huawei.wisesecurity.ucs.common.exception.UcsException;
import com.huawei.wisesecurity.ucs.credential.Credential;
import com.huawei.wisesecurity.ucs.credential.CredentialClient;
import com.huawei.wisesecurity.ucs.credential.outer.NetworkCapability;

/**
 * Runs the client-side credential fetch flow.
 */
public class CredentialSession{

    public CredentialHelper helper;
    public CredentialClient credentialClient;
    public Context context;
    public NetworkCapability networkCapability;
    public ConfigProvider configProvider;
    public String appId;
    public String lastToken;


    public CredentialSession(CredentialClient credentialClient, Context context, NetworkCapability networkCapability, ConfigProvider configProvider, String appId) {
        this.credentialClient = credentialClient;
        this.context = context;
        this.networkCapability = networkCapability;
        this.appId = appId;
        this.configProvider = configProvider;

        // The helper gets the same context, config provider and network capability as the session,
        // so every fetch uses one shared helper.
        helper = new CredentialHelper(context, configProvider, networkCapability);
    }

    /**
     * Fetches a credential through a CredentialFetcher wired with the shared dependencies.
     *
     * Whether the fetch succeeds or fails, the fetcher's last token is stored in lastToken afterwards.
     */
    public final Credential fetchCredential(int type, String packageVersion, String algorithm) throws UcsException {
        CredentialFetcher.FetchParams fetchParams = new CredentialFetcher.FetchParams();
        fetchParams.credentialClient = credentialClient;
        fetchParams.context = context;
        fetchParams.networkCapability = networkCapability;
        fetchParams.helper = helper;

        CredentialFetcher credentialFetchHelper = new CredentialFetcher(fetchParams);
        try {
            // The config is read from configProvider on every call rather than cached. The fetcher
            // is also passed to its own fetch as the last argument.
            return credentialFetchHelper.fetch(type, configProvider.getConfig(), appId, packageVersion, algorithm, credentialFetchHelper);
        } finally {
            lastToken = credentialFetchHelper.getLastToken();
        }
    }
}
