/*
 * Decodes a KeyRecord from a safe-parcel. Field 1 is read as the long counter, and fields 2, 3 and
 * 4 as the key handle, public key and signature arrays, matching the ids KeyRecord.writeToParcel
 * uses. Other ids are skipped.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class KeyRecordCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        byte[] keyHandle = null;
        byte[] publicKey = null;
        byte[] signature = null;
        // The counter defaults to 0 when field 1 is absent, but a missing array stays null and
        // makes the KeyRecord constructor throw.
        long counter = 0L;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    counter = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    keyHandle = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 3:
                    publicKey = SafeParcelReader.createByteArray(parcel, header);
                    break;
                case 4:
                    signature = SafeParcelReader.createByteArray(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }

        // Throws if the reader overran the end offset taken from the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new KeyRecord(counter, keyHandle, publicKey, signature);
    }

    @Override
    public final Object[] newArray(int size) {
        return new KeyRecord[size];
    }
}
