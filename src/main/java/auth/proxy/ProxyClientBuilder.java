/*
 * Builds a zbo client from the options it receives, cast to AuthApi.ClientOptions, together with
 * the context, looper, client settings and connection callbacks.
 */
package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth_api.zbo;

final class ProxyClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener)
    {
        // A non-null options object of any other type makes this cast throw ClassCastException.
        AuthApi.ClientOptions options = (AuthApi.ClientOptions)obj;
        return new zbo(context, looper, settings, options, callbacks, failureListener);
    }
}
