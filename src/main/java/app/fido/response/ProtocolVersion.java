/*
 * Parcelable value made of an int and two shorts, named value, start and end. All three take part
 * in equals and hashCode, and writeToParcel writes them through the getters as field ids 1, 2 and
 * 3.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;

public class ProtocolVersion extends a_2 {

    @NonNull
    public static final Parcelable.Creator<ProtocolVersion> CREATOR = new ProtocolVersionCreator();

    private int value;

    private short start;

    private short end;

    /**
     * Package-private, so only code in app.fido.response can construct instances directly.
     */
    ProtocolVersion(int value,
                    short start,
                    short end) {
        this.value = value;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(@NonNull Object o) {
        if (!(o instanceof ProtocolVersion)) {
            return false;
        }
        ProtocolVersion that = (ProtocolVersion) o;
        return this.value == that.value &&
                this.start == that.start &&
                this.end == that.end;
    }

    @Override
    public int hashCode() {
        // The int and shorts are boxed into the varargs array, so equal triples always produce
        // equal hashes.
        return Objects.hashCode(value, start, end);
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        int header = b_2.a(out);

        b_2.t(out, 1, this.getValue());
        b_2.D(out, 2, this.getStart());
        b_2.D(out, 3, this.getEnd());

        b_2.b(out, header);
    }

    public short getStart() {
        return start;
    }

    public short getEnd() {
        return end;
    }

    public int getValue() {
        return value;
    }

}
