/*
 * Parcelable extension value holding a single boolean. equals compares that boolean and hashCode
 * hashes its boxed form, so equal instances hash alike. writeToParcel stores the boolean under
 * field id 1, which FlagExtensionCreator reads back when rebuilding the object.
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

public final class FlagExtension extends a_2 {
    public static final Parcelable.Creator<FlagExtension> CREATOR = new FlagExtensionCreator();

    @NonNull
    private final boolean enabled;

    public FlagExtension(@NonNull boolean enabled) {
        this.enabled = ((Boolean)Preconditions.checkNotNull(enabled));
    }

    // Overridden methods

    @Override
    public final boolean equals(@Nullable Object o) {
        // The instanceof test also returns false for null, so equals never dereferences a null
        // argument.
        if (!(o instanceof FlagExtension)) {
            return false;
        }
        FlagExtension that = (FlagExtension) o;
        return this.enabled == that.enabled;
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
