/*
 * Rebuilds an AssertionData from a safe-parcel. It reads the object header to learn where the
 * object ends, then walks each field header up to that position, keeping fields 2, 3 and 4 by id
 * and skipping any other id. Finally it checks that the reader stopped exactly at the end before
 * it constructs the result.
 */
package app.fido.response;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.d_2;

public final class AssertionDataCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        d_2 fidoData = null;
        Uri uri = null;
        byte[] bytes = null;

        // Fields may arrive in any order. A missing field stays null, and a repeated id overwrites
        // the earlier value.
        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    fidoData = SafeParcelReader.createParcelable(parcel, header, d_2.CREATOR);
                    break;
                case 3:
                    uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;
                case 4:
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AssertionData(fidoData, uri, bytes);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AssertionData[size];
    }
}
