/*
 * Rebuilds a BooleanValue written by its writeToParcel. Only field id 1 is read as the boolean,
 * any other id is skipped, and the reader must finish exactly at the object's end.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class BooleanValueCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults to false if field 1 never appears; a repeated field 1 keeps the last value.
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
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new BooleanValue(enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BooleanValue[size];
    }
}
