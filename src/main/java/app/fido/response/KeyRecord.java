/*
 * Immutable parcelable record of a counter and three byte arrays: key handle, public key and
 * signature. The arrays are compared and hashed by content. The four values are written under
 * field ids 1 to 4, the ids KeyRecordCreator reads. The constructor is package-private, so code
 * outside the package obtains instances through CREATOR.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Arrays;

public final class KeyRecord extends a_2 {
    public static final Parcelable.Creator<KeyRecord> CREATOR = new KeyRecordCreator();
    private final long counter;
    @NonNull
    private final byte[] keyHandle;
    @NonNull
    private final byte[] publicKey;
    @NonNull
    private final byte[] signature;

    KeyRecord(long counter, @NonNull byte[] keyHandle, @NonNull byte[] publicKey, @NonNull byte[] signature) {
        this.counter = counter;
        // Each array must be non-null; a null argument, such as one from a field absent in the
        // parcel, throws a NullPointerException here.
        this.keyHandle = Preconditions.checkNotNull(keyHandle);
        this.publicKey = Preconditions.checkNotNull(publicKey);
        this.signature = Preconditions.checkNotNull(signature);
    }

    // Overridden methods

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof KeyRecord)) {
            return false;
        }
        KeyRecord that = (KeyRecord) o;
        return this.counter == that.counter && Arrays.equals(this.keyHandle, that.keyHandle) && Arrays.equals(this.publicKey, that.publicKey) && Arrays.equals(this.signature, that.signature);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode matches the Arrays.equals used in equals, so two records with equal
        // contents but distinct arrays hash alike.
        return Objects.hashCode(Long.valueOf(this.counter), Integer.valueOf(Arrays.hashCode(this.keyHandle)), Integer.valueOf(Arrays.hashCode(this.publicKey)), Integer.valueOf(Arrays.hashCode(this.signature)));
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int header = b_2.a(out);

        b_2.x(out, 1, this.counter);
        b_2.l(out, 2, this.keyHandle, false);
        b_2.l(out, 3, this.publicKey, false);
        b_2.l(out, 4, this.signature, false);

        b_2.b(out, header);
    }
}
