/*
 * Rebuilds a FlagExtension from a safe-parcel by scanning field headers up to the end offset,
 * reading field id 1 as the boolean and skipping the rest.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagExtensionCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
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
        // Throws if reading did not stop exactly at the end offset; an absent field 1 yields
        // false.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new FlagExtension(enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagExtension[size];
    }
}
