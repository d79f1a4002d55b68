/*
 * Immutable parcelable response holding a key handle, client data JSON, an optional attestation
 * string and a signature. The constructor rejects null for every value except the attestation.
 * equals and hashCode compare the byte array by content, so equal responses hash alike.
 * writeToParcel emits the four values under field ids 2 to 5 through the getters.
 */
package app.fido.response;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b6.a_2;
import b6.b_2;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Arrays;

public class AssertionResponse extends a_2 {

	@NonNull
	public static final Parcelable.Creator<AssertionResponse> CREATOR = new AssertionResponseCreator();

	@NonNull
	private final byte[] keyHandle;

	@NonNull
	private final String clientDataJson;

	@Nullable
	private final String attestation;

	@NonNull
	private final String signature;

	public AssertionResponse(@NonNull byte[] keyHandle,
							 @NonNull String clientDataJson,
							 @NonNull String attestation,
							 @NonNull String signature) {
		this.keyHandle = Preconditions.checkNotNull(keyHandle);
		this.clientDataJson = Preconditions.checkNotNull(clientDataJson);
		// Attestation is stored without a null check, so it is the one field that may be null;
		// equals and hashCode handle that through null-safe comparison.
		this.attestation = attestation;
		this.signature = Preconditions.checkNotNull(signature);
	}

	@Override
	public boolean equals(@NonNull Object o) {
		if (!(o instanceof AssertionResponse)) {
			return false;
		}
		AssertionResponse that = (AssertionResponse) o;
		return Arrays.equals(this.keyHandle, that.keyHandle) &&
				Objects.equal(this.clientDataJson, that.clientDataJson) &&
				Objects.equal(this.attestation, that.attestation) &&
				Objects.equal(this.signature, that.signature);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(Arrays.hashCode(keyHandle), clientDataJson, attestation, signature);
	}

	@Override
	public void writeToParcel(@NonNull Parcel out, int flags) {
		int header = b_2.a(out);

		b_2.l(out, 2, this.getKeyHandle(), false);
		b_2.E(out, 3, this.getClientDataJson(), false);
		b_2.E(out, 4, this.getAttestation(), false);
		b_2.E(out, 5, this.getSignature(), false);

		b_2.b(out, header);
	}

	@NonNull
	public String getSignature() {
		return signature;
	}

	@Nullable
	public String getAttestation() {
		return attestation;
	}

	@NonNull
	public byte[] getKeyHandle() {
		// Returns the stored array itself rather than a copy, so changing it changes this
		// response's equality and hash.
		return keyHandle;
	}

	@NonNull
	public String getClientDataJson() {
		return clientDataJson;
	}
}
