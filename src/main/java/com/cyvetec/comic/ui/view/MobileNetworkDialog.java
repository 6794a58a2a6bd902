/*
 * Shows a two-button prompt. If setComicParams has supplied a nonzero comic id, the enter button
 * switches off the mobile dialog flag in three list adapters, records analytics and opens that
 * comic's detail screen. The refuse button only records the choice. setComicParams must run before
 * the user taps enter; otherwise comicId stays 0 and the tap just closes the dialog. Both buttons
 * dismiss the dialog, and the back key is swallowed, so a button is the only way to close it.
 */
package com.cyvetec.comic.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.ui.adapter.ComicAttentionAdapter;
import com.cyvetec.comic.ui.adapter.RecommendComicByDayAdapter;
import com.cyvetec.comic.ui.adapter.TopicDetailListAdapter;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.PreferencesStorageUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.SaveModeModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

public class MobileNetworkDialog extends Dialog implements View.OnClickListener {
    private Context context;
    @InjectView(R.id.btn_enter_comic)
    TextView mEnterComic;
    @InjectView(R.id.btn_refuse_comic)
    TextView mRefuseComic;
    private String comicTitle;
    /**
     * Zero means no comic was set, and the enter button then does nothing but dismiss.
     */
    private long comicId = 0;
    private int triggerOrderNumber = 0;

    public MobileNetworkDialog(Context context) {
        super(context, R.style.ADSDialogStyle);
        this.context = context;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_updated_comic);
        // Injection must follow setContentView because the views are looked up in the inflated
        // layout, and the listener calls below would otherwise hit null fields.
        ButterKnife.inject(this);
        mEnterComic.setOnClickListener(this);
        mRefuseComic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_comic:
                if (comicId != 0) {
                    // These flags are cleared even when there is no owner activity and no comic
                    // ends up being opened.
                    RecommendComicByDayAdapter.setMobileDialogEnabled(false);
                    ComicAttentionAdapter.setMobileDialogEnabled(false);
                    TopicDetailListAdapter.setMobileDialogEnabled(false);
                    Activity activity = getOwnerActivity();
                    // getOwnerActivity is null unless the dialog was built with an Activity
                    // context or setOwnerActivity was called. In that case analytics and
                    // navigation are skipped, but the dialog still closes.
                    if (activity != null) {
                        MobclickAgent.onEvent(getOwnerActivity(), "cartoon_list_comic_detail_entrance");
                        // true records that the user chose to continue.
                        trackSaveModeEvent(true);
                        trackReadComicEvent();
                        CommonUtil.openComicDetail(activity, comicId, comicTitle);
                    }
                }
                dismiss();
                break;
            case R.id.btn_refuse_comic:
                trackSaveModeEvent(false);
                dismiss();
                break;
        }
    }

    public void setComicParams(long comicId, String comicTitle, int orderNumber) {
        this.comicId = comicId;
        this.comicTitle = comicTitle;
        this.triggerOrderNumber = orderNumber;
    }

    private void trackReadComicEvent() {
        // Only sets fields on the model returned by the tracker. No track call is made here,
        // unlike trackSaveModeEvent.
        ReadComicModel readComicModel = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        readComicModel.TriggerPage = "HomePage";
        readComicModel.TriggerItem = 0;
        readComicModel.TriggerOrderNumber = triggerOrderNumber;
    }

    private void trackSaveModeEvent(boolean isContinue) {
        // IsOpen holds the stored save-mode preference at the time of the choice, and IsContinue
        // holds which button was pressed.
        boolean isOpen = PreferencesStorageUtil.isSaveModeOpen(context);
        SaveModeModel saveModeModel = (SaveModeModel) KKTrackAgent.getInstance().getModel(EventType.SaveMode);
        saveModeModel.TriggerPage = "MoreSettingsPage";
        saveModeModel.IsOpen = isOpen;
        saveModeModel.IsContinue = isContinue;
        KKTrackAgent.getInstance().track(context, EventType.SaveMode);
    }
}
