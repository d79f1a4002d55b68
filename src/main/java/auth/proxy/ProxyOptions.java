/*
 * Wraps a Bundle as API options. equals and hashCode both delegate to Objects.equal and
 * Objects.hashCode on the wrapped bundle, and getBundle returns a new Bundle copy, so adding or
 * removing keys in the result leaves the stored bundle unchanged.
 */
package auth.proxy;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ProxyOptions implements Api.ApiOptions
{
    @NonNull
    public static final ProxyOptions EMPTY = new ProxyOptions(new Bundle(), null);
    private final Bundle bundle;

    @NonNull
    public final Bundle getBundle()
    {
        return new Bundle(this.bundle);
    }

    @Override
    public final boolean equals(@Nullable Object obj)
    {
        if (obj == this)
            return true;

        if (!(obj instanceof ProxyOptions))
            return false;

        ProxyOptions other = (ProxyOptions)obj;
        return Objects.equal(this.bundle, other.bundle);
    }

    @Override
    public final int hashCode()
    {
        return Objects.hashCode(this.bundle);
    }

    /**
     * The builder argument is ignored. The bundle is stored as given rather than copied, so later
     * changes made through the caller's reference show through getBundle.
     */
    ProxyOptions(Bundle bundle, ProxyOptionsBuilder extension) {
        this.bundle = bundle;
    }
}
