/*
 * Parcelable wrapper for a required string stored as field 1. The constructor rejects null, which
 * lets equals call name.equals directly without a null guard. hashCode uses the same string, so
 * equal values hash alike.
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

public final class StringValue extends a_2 {
    public static final Parcelable.Creator<StringValue> CREATOR = new StringValueCreator();
    @NonNull
    private final String name;

    public StringValue(@NonNull String name) {
        this.name = ((String)Preconditions.checkNotNull(name));
    }

    // Overridden methods

    @Override
    public final boolean equals(@Nullable Object o) {
        if (!(o instanceof StringValue)) {
            return false;
        }
        StringValue stringValue = (StringValue) o;
        return this.name.equals(stringValue.name);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.name);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int header = b_2.a(out);
        // Field id 1 must match the id StringValueCreator looks for, or the name is skipped on
        // read.
        b_2.E(out, 1, this.name, false);
        b_2.b(out, header);
    }
}
