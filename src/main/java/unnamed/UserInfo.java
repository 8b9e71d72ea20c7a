/*
 * The signed-in user's identity, filled by Gson from the account server's userinfo JSON or copied
 * by fromResponse from the older stored form; getDisplayName prefers the full name and falls back
 * to the user name.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user as the account server's userinfo endpoint describes them.
 */
public final class UserInfo implements Serializable {
    @SerializedName("sub")
    private String id;
    @SerializedName("preferred_username")
    private String userName;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("picture")
    private String avatarPath;

    // Converts the user data kept by accounts of version 0.
    public static UserInfo fromResponse(UserInfoResponse response) {
        // A null response gives a UserInfo with every field null, never null itself.
        UserInfo info = new UserInfo();
        if (response != null) {
            info.id = response.id;
            info.userName = response.userName;
            info.name = response.fullName;
            info.email = response.email;
            info.avatarPath = response.avatar;
        }
        return info;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    /**
     * A null or empty name falls back to userName, which may itself be null.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? userName : name;
    }
}
