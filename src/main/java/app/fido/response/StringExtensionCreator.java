/*
 * Reconstructs a StringExtension from a safe-parcel by reading the string from field id 2. Every
 * other field, including id 1, is skipped until the object's end offset.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringExtensionCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String value = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            else{
                value = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // If field 2 never appeared, value is still null when the constructor runs; the reader has
        // already been verified to sit exactly at the end.
        return new StringExtension(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StringExtension[size];
    }
}
