/*
 * Reads a safe-parcel into an AuthenticatorData. After the object header gives the end offset,
 * each field header is read and dispatched by id: 2 is parsed as ClientData, 3 as Uri and 4 as raw
 * bytes. Any other id is skipped, so unknown fields are tolerated.
 */
package app.fido.response;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthenticatorDataCreator implements Parcelable.Creator {
    // Overridden methods

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ClientData clientData = null;
        Uri uri = null;
        byte[] bytes = null;

        while(parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    clientData = SafeParcelReader.createParcelable(parcel, header, ClientData.CREATOR);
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

        // Confirms that parsing ended exactly at the object's end; fields never seen are passed to
        // the constructor as null.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthenticatorData(clientData, uri, bytes);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthenticatorData[size];
    }
}
