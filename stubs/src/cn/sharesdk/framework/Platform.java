// Stand-in for ShareSDK's Platform (one per platform name, from ShareSDK.getPlatform). There is no
// third-party service here: showUser(null) opens the authorization page, an account box on the
// activity that asked, and showUser signs in exactly the account typed there (or handed to it) at
// the sign-in service, the stand-in server's POST /v1/account/signin (host: the cyvetec.api.host
// setting), keeping its answer in getDb(). A cancelled page reports a cancel, a refused or failed
// sign-in an error. Callbacks arrive on the main thread. Nothing is granted by itself.
package cn.sharesdk.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private boolean sso = true;
    private String account;
    private PlatformDb db = new PlatformDb();
    Context context;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * removeCookie is ignored here; only the kept account and the stored sign-in are reset.
     */
    public void removeAccount(boolean removeCookie) {
        account = null;
        db = new PlatformDb();
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * The flag is stored, but nothing in this stub reads it, so disabling SSO changes nothing; in
     * ShareSDK it makes authorization use the web page instead of the platform's client app.
     */
    public void SSOSetting(boolean disabled) {
        sso = !disabled;
    }

    public void showUser(String picked) {
        if (listener == null) {
            return;
        }
        if (picked == null || picked.length() == 0) {
            showAuthorizePage();
            return;
        }
        signIn(picked);
    }

    /** The authorization page: the user types the account of this platform to sign in with. */
    private void showAuthorizePage() {
        if (!(context instanceof Activity)) {
            listener.onCancel(this, ACTION_USER_INFOR);
            return;
        }
        final EditText input = new EditText(context);
        input.setHint("账号");
        new AlertDialog.Builder(context)
                .setTitle(name + " 授权登录")
                .setView(input)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String picked = input.getText().toString().trim();
                        if (picked.length() == 0) {
                            listener.onCancel(Platform.this, ACTION_USER_INFOR);
                        } else {
                            signIn(picked);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                })
                .show();
    }

    /** Signs the account in at the sign-in service off the main thread and reports the result. */
    private void signIn(final String picked) {
        // Unlike ShareSDK, which authorizes through the platform's own login, this sends only the
        // platform name and the account, with no platform credential. A missing host, an HTTP
        // failure or a body whose code is not 200 all reach onError.
        final PlatformActionListener l = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = System.getProperty("cyvetec.api.host");
                    if (host == null || host.length() == 0) {
                        throw new IllegalStateException("no sign-in service");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(host + "/v1/account/signin").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    String form = "platform=" + URLEncoder.encode(name, "UTF-8") + "&open_id=" + URLEncoder.encode(picked, "UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    JSONObject answer = new JSONObject(body.toString("UTF-8"));
                    if (answer.optInt("code") != 200) {
                        throw new IllegalStateException(answer.optString("message"));
                    }
                    JSONObject user = answer.getJSONObject("data");
                    String cookie = conn.getHeaderField("Set-Cookie");
                    PlatformDb signed = new PlatformDb();
                    // getToken gives the first part of the Set-Cookie header, not a platform
                    // access token: "sid=abc; Path=/" gives "sid=abc", and no cookie gives null.
                    signed.token = cookie == null ? null : cookie.split(";")[0];
                    signed.userId = user.optString("id");
                    signed.userName = user.optString("nickname");
                    final HashMap<String, Object> res = new HashMap<>();
                    res.put("id", signed.userId);
                    res.put("nickname", signed.userName);
                    res.put("platform", name);
                    // account and db change on the worker thread before the callback is posted, so
                    // getDb can show the new sign-in before onComplete arrives.
                    account = picked;
                    db = signed;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onError(Platform.this, ACTION_USER_INFOR, e);
                        }
                    });
                }
            }
        }).start();
    }

    /** No link shortener here: the link is used as it is. */
    public String getShortLintk(String url, boolean encode) {
        return url;
    }

    /** Reports a finished share of these params to the listener, if one is set. */
    public void shareDone(ShareParams params) {
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("url", params.url);
            listener.onComplete(this, ACTION_SHARE, res);
        }
    }

    public static class ShareParams {
        public String url;
        public String title;
        public String titleUrl;
        public String text;
        public String imagePath;
        public String site;
        public String siteUrl;
        public int shareType;

        public void setUrl(String value) {
            url = value;
        }

        public void setTitle(String value) {
            title = value;
        }

        public void setTitleUrl(String value) {
            titleUrl = value;
        }

        public void setText(String value) {
            text = value;
        }

        public void setImagePath(String value) {
            imagePath = value;
        }

        public void setSite(String value) {
            site = value;
        }

        public void setSiteUrl(String value) {
            siteUrl = value;
        }

        public void setShareType(int value) {
            shareType = value;
        }
    }
}
