/*
 * Builds a ResponseData from a safe-parcel. Three byte arrays arrive in fields 2, 3 and 4 and a
 * string array in field 5, and they are passed to the constructor in that field order. The loop
 * runs until the end offset from the object header, skipping unrecognized ids.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResponseDataCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] firstBytes = null;
        byte[] secondBytes = null;
        byte[] thirdBytes = null;
        // Any of the four stays null if its field is absent; for a repeated id, the later
        // occurrence replaces the earlier one.
        String[] strings = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    firstBytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    secondBytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    thirdBytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 5:
                    strings = SafeParcelReader.createStringArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);

            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ResponseData(firstBytes, secondBytes, thirdBytes, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ResponseData[size];
    }
}
