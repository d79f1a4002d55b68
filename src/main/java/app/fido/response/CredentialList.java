/*
 * Parcelable holder for a required, non-null list of credentials, serialized as a typed list in
 * field 1. Equality treats the list as a set, so order and repeats are ignored.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.HashSet;
import java.util.List;

public final class CredentialList extends a_2 {
    public static final Parcelable.Creator<CredentialList> CREATOR = new CredentialListCreator();
    @NonNull
    private final List credentials;

    public CredentialList(@NonNull List credentials) {
        this.credentials = (List)Preconditions.checkNotNull(credentials);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof CredentialList)) {
            return false;
        }
        CredentialList credentialList = (CredentialList)o;
        // Mutual containsAll makes [a, b] equal to [b, a, a] even though the sizes differ.
        return this.credentials.containsAll(credentialList.credentials) && credentialList.credentials.containsAll(this.credentials);
    }

    @Override
    public final int hashCode() {
        // Hashing a HashSet copy collapses order and duplicates, so lists that compare equal above
        // also hash alike.
        return Objects.hashCode(new HashSet(this.credentials));
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int header = b_2.a(out);
        b_2.I(out, 1, this.credentials, false);
        b_2.b(out, header);
    }
}
