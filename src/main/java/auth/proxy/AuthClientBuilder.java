/*
 * Builds the client for the API this builder is registered with: the options object it receives is
 * cast to ProxyOptions and passed to zzbe together with the context, looper, client settings and
 * connection callbacks.
 */
package auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.zzbe;

final class AuthClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener)
    {
        // A non-null options object of any other type makes this cast throw ClassCastException.
        ProxyOptions options = (ProxyOptions)obj;
        return new zzbe(context, looper, settings, options, callbacks, failureListener);
    }
}
