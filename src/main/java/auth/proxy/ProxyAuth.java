/*
 * Holds static entry points for the proxy API: a client key and an AuthClientBuilder make up
 * PROXY_API under the name "Auth.PROXY_API", and proxy exposes a zzbt instance as ProxyApi.
 */
package auth.proxy;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzbt;

import proxy.ProxyApi;

public final class ProxyAuth
{
    @NonNull
    public static final Api.ClientKey clientKey = new Api.ClientKey();
    /**
     * clientKey and clientBuilder must stay declared above PROXY_API, because static fields
     * initialise in textual order and a later declaration would pass null to the Api constructor.
     */
    private static final Api.AbstractClientBuilder clientBuilder = new AuthClientBuilder();
    @NonNull
    public static final Api<ProxyOptions> PROXY_API = new Api("Auth.PROXY_API", clientBuilder, clientKey);
    @NonNull
    public static final ProxyApi proxy = new zzbt();
}
