/*
 * Older stored user fields under capitalized JSON keys; UserInfo.fromResponse copies them,
 * fullName into name and avatar into avatarPath.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * User data as accounts of version 0 stored it.
 */
public final class UserInfoResponse {
    @SerializedName("Id")
    public String id;
    @SerializedName("UserName")
    public String userName;
    @SerializedName("FullName")
    public String fullName;
    @SerializedName("Email")
    public String email;
    @SerializedName("Avatar")
    public String avatar;
}
