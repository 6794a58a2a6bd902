/*
 * Static helpers for the in-app shop. A remote config value decides whether the shop is shown.
 * Both shop pages open through one shared launcher for WebViewActivity, and a URL test recognizes
 * goods pages on one external host.
 */
package com.cyvetec.comic.business.mall;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.WebViewActivity;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * 商城管理类
 */
public final class MallManager {
    /**
     * 商城是否开启
     */
    public static boolean isMallEnabled() {
        // Only the exact value "1" hides the mall. Since equals is called on the literal, a
        // missing, null or any other value leaves the mall enabled.
        return !"1".equals(OnlineConfigAgent.getInstance().getConfigParams(KKMHApp.getInstance(), "isMallHidden"));
    }

    /**
     * 内部打开一个链接
     *
     * @param context 上下文
     * @param title   WebView标题
     * @param url     需要打开的Url
     */
    public static void openWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webview_title", title);
        intent.putExtra("webview_url", url);
        // Sharing is switched off for every page opened through this launcher.
        intent.putExtra("need_share", false);
        context.startActivity(intent);
    }

    /**
     * 打开商城页面
     *
     * @param context 上下文
     */
    public static void openStore(Context context) {
        openWebView(context, UIUtil.getString(R.string.cyvetec_store), "http://www.comics.example/v1/shop/home");
    }

    /**
     * 打开商城订单页面
     *
     * @param context 上下文
     */
    public static void openMyOrders(Context context) {
        // The order list is opened only when checkLoggedIn returns true; otherwise this method
        // opens nothing.
        if (UserUtil.checkLoggedIn(context)) {
            openWebView(context, UIUtil.getString(R.string.my_orders), "http://www.comics.example/v1/shop/list_order");
        }
    }

    /**
     * 是否是口袋通商品链接
     */
    public static boolean isKoudaitongGoodsUrl(String url) {
        boolean flag = false;
        // A null or empty URL returns false without checking anything.
        if (!TextUtils.isEmpty(url)) {
            // The entries are path fragments, not hosts. A URL matches only if it contains the
            // fixed host string and at least one of these fragments, so a URL on that host
            // containing "/goods/" returns true.
            String[] kdtHosts = new String[]{"/showcase/homepage", "/goods/","/showcase/goods","/seckill/", "/showcase/seckill"};
            for (String host : kdtHosts) {
                if (url.contains("wap.koudaitong.com") && url.contains(host)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
