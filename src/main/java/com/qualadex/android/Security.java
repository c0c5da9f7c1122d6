package com.qualadex.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a Google Play purchase was signed by the app's Play Console key.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private Security() {
    }

    /**
     * Verifies the purchase data against its signature.
     *
     * @param base64PublicKey the app's Base64-encoded RSA public key (X.509)
     * @param signedData      the purchase JSON that was signed
     * @param signature       the Base64-encoded signature of the data
     * @return true when the signature is the key's signature of the data; false when the data or
     * the signature is empty, cannot be read or does not match
     * @throws GeneralSecurityException when the key cannot be read
     */
    public static boolean verifyPurchase(@NonNull String base64PublicKey, String signedData, String signature)
            throws GeneralSecurityException {
        Debug.v();

        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Debug.w("Purchase verification failed: missing data or signature");
            return false;
        }

        PublicKey key = generatePublicKey(base64PublicKey);
        boolean verified;
        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            verified = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | SignatureException e) {
            Debug.w("Purchase verification failed: %s", e);
            verified = false;
        }
        Debug.v("verified: %b", verified);
        return verified;
    }

    @NonNull
    private static PublicKey generatePublicKey(@NonNull String encodedPublicKey) throws GeneralSecurityException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Base64 decoding of the public key failed", e);
        }
    }
}
