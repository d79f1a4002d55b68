/*
 * Parcelable wrapper around a single boolean. Two instances are equal exactly when their booleans
 * match, and the hash derives from the boxed value to stay consistent with that. writeToParcel
 * stores the boolean as field 1, the id BooleanValueCreator reads back.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class BooleanValue extends a_2 {
    public static final Parcelable.Creator<BooleanValue> CREATOR = new BooleanValueCreator();
    @NonNull
    private final boolean enabled;

    public BooleanValue(@NonNull boolean enabled) {
        this.enabled = ((Boolean)Preconditions.checkNotNull(enabled));
    }

    // Overridden methods

    @Override
    public final boolean equals(@Nullable Object o) {
        if (!(o instanceof BooleanValue)) {
            return false;
        }
        BooleanValue that = (BooleanValue) o;
        return this.enabled == that.enabled;
    }

    @Override
    public final int hashCode() {
        // Only the boolean feeds the hash, so equal values always produce the same hash.
        return Objects.hashCode(Boolean.valueOf(this.enabled));
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int header = b_2.a(out);
        b_2.g(out, 1, this.enabled);
        b_2.b(out, header);
    }
}
