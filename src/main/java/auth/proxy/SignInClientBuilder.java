/*
 * Builds SignInClient instances from GoogleSignInOptions and reports the scopes those options
 * imply. buildClient casts the options and passes them on with the context, looper, settings and
 * callbacks. getImpliedScopes returns options.w(), or an empty list when no options were given.
 */
package auth.proxy;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.Collections;
import java.util.List;

import signin.SignInClient;

final class SignInClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, @Nullable Object obj, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener)
    {
        // The parameter is @Nullable, so a null options object reaches SignInClient unchanged; the
        // cast fails only for a non-null object of another type.
        GoogleSignInOptions options = (GoogleSignInOptions)obj;
        return new SignInClient(context, looper, settings, options, callbacks, failureListener);
    }

    @Override
    public final List getImpliedScopes(@Nullable Object apiOptions){
        GoogleSignInOptions options = (GoogleSignInOptions)apiOptions;
        if(options == null){
            // Collections.emptyList is immutable, so callers must not add to the list returned
            // here.
            return Collections.emptyList();
        }
        return options.w();
    }

}
