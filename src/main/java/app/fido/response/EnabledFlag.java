/*
 * Immutable parcelable carrying one boolean, written as field 1. Equality compares only that
 * boolean, and the hash is built from the same boxed value, so the two stay consistent for use in
 * hash-based collections.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class EnabledFlag extends a_2 {

    public static final Parcelable.Creator<EnabledFlag> CREATOR = new EnabledFlagCreator();

    @NonNull
    private final boolean enabled;

    public EnabledFlag(@NonNull boolean enabled) {
        this.enabled = ((Boolean)Preconditions.checkNotNull(enabled));
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof EnabledFlag)) {
            return false;
        }
        EnabledFlag enabledFlag = (EnabledFlag)o;
        // Instances of other classes, including other single-boolean wrappers, are never equal to
        // an EnabledFlag.
        return this.enabled == enabledFlag.enabled;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(Boolean.valueOf(this.enabled));
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int header = b_2.a(out);
        b_2.g(out, 1, this.enabled);
        b_2.b(out, header);
    }

}
