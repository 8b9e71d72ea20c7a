package unnamed;

import org.valrito.account.INoorService;

/**
 * An avatar image's bytes in the form the account keeps them under its user data, the JSON that
 * INoorAccount.loadAvatar stores.
 */
public final class AvatarDecoder {

    private AvatarDecoder() {
    }

    /** Null for no avatar. */
    public static String toUserData(byte[] image) {
        return image == null ? null : INoorService.gson.toJson(image);
    }
}
