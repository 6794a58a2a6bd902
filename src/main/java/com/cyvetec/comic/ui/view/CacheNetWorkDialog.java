/*
 * Modal dialog that asks whether to cache over the network. The allow button starts caching, both
 * buttons dismiss the dialog, and the back key is ignored, so one of the two buttons must be used.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.cache.KKCacheManager;

public class CacheNetWorkDialog extends Dialog implements View.OnClickListener {

    @InjectView(R.id.btn_refuse)
    TextView mCancelCacheBtn;

    @InjectView(R.id.btn_allow)
    TextView mAllowCacheBtn;

    public CacheNetWorkDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cache_network_choose);
        // Injection must come after setContentView because the views are looked up in the dialog's
        // content. The listener calls below need these fields already set.
        ButterKnife.inject(this);
        mCancelCacheBtn.setOnClickListener(this);
        mAllowCacheBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Allow has no break, so after starting the cache it also dismisses the dialog, just
            // as refuse does.
            case R.id.btn_allow:
                KKCacheManager.getInstance().startCache(0);
                // falls through to dismiss the dialog
            case R.id.btn_refuse:
                dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not close this dialog
    }
}
