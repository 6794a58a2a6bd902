// Stand-in for ShareSDK's PlatformDb: what the sign-in service gave for the account signed in on
// a platform (its user id, name, avatar and the token of the session it opened).
package cn.sharesdk.framework;

public class PlatformDb {
    String token;
    String userId;
    String userName;
    String userIcon;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public boolean isValid() {
        return token != null && token.length() > 0;
    }
}
