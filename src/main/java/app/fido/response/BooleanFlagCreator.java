/*
 * Parses a BooleanFlag from a safe-parcel, taking only field id 1 as the boolean and skipping
 * every other field until the object's end offset.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BooleanFlagCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays false when field 1 is absent; if field 1 appears twice, the last value wins.
        boolean enabled = false;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            else{
                enabled = SafeParcelReader.readBoolean(parcel, header);
            }
        }
        // Throws if the last field ran past the end recorded in the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BooleanFlag(enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BooleanFlag[size];
    }
}
