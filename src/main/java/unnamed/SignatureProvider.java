package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The check of an NBK archive's signature against the publisher's public key. The key is the
 * publisher's and ships with the published app only; where it is missing, no archive verifies.
 */
public final class SignatureProvider {

    /**
     * The publisher's public key, X.509-encoded, in the assets.
     */
    public static final String PUBLIC_KEY_ASSET = "keys/nbk_public_key.der";

    private SignatureProvider() {
    }

    /**
     * A SHA1withRSA signature set up to verify with the publisher's key.
     */
    public static Signature createSignature(Context context) throws GeneralSecurityException, IOException {
        byte[] key;
        try (InputStream in = context.getAssets().open(PUBLIC_KEY_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            key = out.toByteArray();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
        return signature;
    }
}
