/*
 * Parcelable holding one boolean, exposed by getEnabled and written as field 1 through that
 * getter. Equality compares only the boolean and the hash is derived from it, so equal flags hash
 * alike.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;

public class UserPresenceFlag extends a_2 {

    @NonNull
    public static final Parcelable.Creator<UserPresenceFlag> CREATOR = new UserPresenceFlagCreator();

    @NonNull
    private final boolean enabled;

    public UserPresenceFlag(@NonNull boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (!(o instanceof UserPresenceFlag)) {
            return false;
        }
        UserPresenceFlag that = (UserPresenceFlag) o;
        // Because the class is not final, subclasses also pass this instanceof test and compare by
        // the same boolean.
        return this.enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(enabled);
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        int header = b_2.a(out);

        b_2.g(out, 1, this.getEnabled());

        b_2.b(out, header);
    }

    public boolean getEnabled() {
        return enabled;
    }
}
