/*
 * Reconstructs a CredentialList by reading field id 1 as a typed list of KeyRecord objects and
 * skipping any other field until the object's end.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class CredentialListCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList credentials = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
            else{
                credentials = SafeParcelReader.createTypedList(parcel, header, KeyRecord.CREATOR);
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        // If field 1 was missing, credentials is still null here and the CredentialList
        // constructor's null check throws a NullPointerException.
        return new CredentialList(credentials);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CredentialList[size];
    }
}
