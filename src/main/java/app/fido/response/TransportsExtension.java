/*
 * Parcelable extension wrapping an optional list, written as a typed list in field 1 via
 * getTransports. Equality and hashing ignore element order and duplicates, and treat a null list
 * as its own distinct state.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;

import java.util.HashSet;
import java.util.List;

public class TransportsExtension extends a_2 {

    @NonNull
    public static final Parcelable.Creator<TransportsExtension> CREATOR = new TransportsCreator();

    @Nullable
    private final List transports;

    TransportsExtension(@Nullable List transports) {
        this.transports = transports;
    }

    @Override
    public boolean equals(@NonNull Object o) {
        if (!(o instanceof TransportsExtension)) {
            return false;
        }
        TransportsExtension that = (TransportsExtension) o;
        // Two null lists are equal and exactly one null is unequal; otherwise mutual containsAll
        // decides, so [x, y] equals [y, x, x].
        if (this.transports != null || that.transports != null) {
            return this.transports != null &&
                    that.transports != null &&
                    this.transports.containsAll(that.transports) &&
                    that.transports.containsAll(this.transports);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Hashing a HashSet copy, or null, keeps the hash consistent with the set-style equals
        // above.
        return Objects.hashCode(transports == null ? null : new HashSet(transports));
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        int header = b_2.a(out);

        b_2.I(out, 1, this.getTransports(), false);

        b_2.b(out, header);
    }

    @Nullable
    public List<ProtocolVersion> getTransports() {
        return transports;
    }

}
