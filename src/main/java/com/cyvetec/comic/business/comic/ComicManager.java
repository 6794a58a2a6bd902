/*
 * Reads two comic display settings from online config: whether browse counts are visible, and the
 * label shown with an album's browse count.
 */
package com.cyvetec.comic.business.comic;

import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.util.UIUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * 漫画 item 管理类
 */
public final class ComicManager {

    public static boolean isBrowseCountVisible() {
        String hideBrowseCount = OnlineConfigAgent.getInstance().getConfigParams(KKMHApp.getInstance(), "hideBrowseCount");
        // Only the exact value "1" hides the count; null or any other value keeps it visible.
        return !"1".equals(hideBrowseCount);
    }

    public static String getAlbumBrowseText() {
        String defText = OnlineConfigAgent.getInstance().getConfigParams(KKMHApp.getInstance(), "albumBrowseText");
        // An empty config value falls back to the bundled string resource.
        return TextUtils.isEmpty(defText) ? UIUtil.getString(R.string.topic_read_count_text_suffix) : defText;
    }
}
