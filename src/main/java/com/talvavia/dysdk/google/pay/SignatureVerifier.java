package com.talvavia.dysdk.google.pay;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 购买签名校验: checks the billing service's SHA1withRSA signature of the purchase data against
 * the app's base64 RSA public key.
 */
public final class SignatureVerifier {

    private SignatureVerifier() {
    }

    /**
     * @return true only when the signature is valid; any missing or malformed input gives false
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // bad base64, a key that is no RSA key, or a broken signature
            return false;
        }
    }
}
