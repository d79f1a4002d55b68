package app.fido.response;

import androidx.annotation.NonNull;

import com.google.android.gms.fido.fido2.api.common.a_2;

/**
 * RSA signature algorithms with their COSE algorithm identifiers.
 */
public enum CoseAlgorithm implements a_2 {

    /**
     * RSASSA-PKCS1-v1_5 with SHA-256 cryptographic signature scheme
     */
    @NonNull
    RS256(-257),

    /**
     * RSASSA-PKCS1-v1_5 with SHA-384 cryptographic signature scheme
     */
    @NonNull
    RS384(-258),

    /**
     * RSASSA-PKCS1-v1_5 with SHA-512 cryptographic signature scheme
     */
    @NonNull
    RS512(-259),

    /**
     * RSASSA-PKCS1-v1_5 with SHA-1 cryptographic signature scheme
     */
    @Deprecated
    @NonNull
    LEGACY_RS1(-262),

    /**
     * RSASSA-PKCS-v2.1 with SHA-256 cryptographic signature scheme
     */
    @NonNull
    PS256(-37),

    /**
     * RSASSA-PKCS-v2.1 with SHA-384 cryptographic signature scheme
     */
    @NonNull
    PS384(-38),

    /**
     * RSASSA-PKCS-v2.1 with SHA-512 cryptographic signature scheme
     */
    @NonNull
    PS512(-39),

    /**
     * RSASSA-PKCS1-v1_5 with SHA-1 cryptographic signature scheme.
     */
    @NonNull
    RS1(-65535);

    // Fields

    private final int value;

    // Constructors

    CoseAlgorithm(int value) {
        // The stored value is returned unchanged by b(). RS256 gives -257 and PS256 gives -37.
        this.value = value;
    }

    // Getters/setters (alphabetical)

    @Override
    public final int b() {
        return this.value;
    }
}
