// Stand-in for ShareSDK's PlatformDb: what the sign-in service gave for the account signed in on
// a platform (its user id, name and the token of the session it opened).
package cn.sharesdk.framework;

public class PlatformDb {
    String token;
    String userId;
    String userName;

    public String getToken() {
        return token;
    }
}
