/*
 * Shows a cache guide image with a close button. Tapping the image when the owner activity is
 * MainActivity stores that the guide was clicked, enables the guide in the profile fragment and
 * switches the main tabs to index 3. Every exit, whether the image, the close button or the back
 * key, goes through dismissGuide. That method closes the dialog and reports the cache-guide
 * dismissal to PriorityDialogManager.
 */
package com.cyvetec.comic.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.PriorityDialogManager;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.fragment.MainTabProfileFragment;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.library.ui.view.CommonTabLayout;

public class SmartCacheGuideDialog extends Dialog implements View.OnClickListener{
    @InjectView(R.id.cache_guide_image)
    ImageView mGuideImage;
    @InjectView(R.id.dismiss_ads_btn)
    RelativeLayout mDismissBtn;
    public SmartCacheGuideDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_smart_cache_guide);
        ButterKnife.inject(this);
        mGuideImage.setOnClickListener(this);
        mDismissBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dismiss_ads_btn:
                dismissGuide();
                break;
            case R.id.cache_guide_image:
                Activity activity= getOwnerActivity();
                // instanceof also rejects a null owner activity, and then only the dismissal
                // happens.
                if( activity instanceof MainActivity){
                    PreferencesStorageUtil.setCacheGuideClicked(activity, true);
                    CommonTabLayout layoutTabLayout = ((MainActivity) activity).getTabLayout();
                    // getTabLayout is already typed CommonTabLayout, so this check only rejects
                    // null.
                    if(layoutTabLayout instanceof CommonTabLayout) {
                        // Called before setCurrentTab, so the flag is already set when the tab
                        // changes.
                        MainTabProfileFragment.enableCacheGuide();
                        layoutTabLayout.setCurrentTab(3);
                    }
                }
                dismissGuide();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        dismissGuide();
    }

    private void dismissGuide(){
        // Dismisses before notifying the manager. The image tap, the close button and the back key
        // all end here.
        dismiss();
        PriorityDialogManager.getInstance().onDialogDismissed(PriorityDialogManager.TYPE.CACHE_GUIDE);
    }
}
