package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The user's wallet credit in rials and the date it expires.
 */
public class CreditInfo {
    @SerializedName("Credit")
    private int credit;
    @SerializedName("ExpireDate")
    private String expireDate;

    public int getCredit() {
        return credit;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
