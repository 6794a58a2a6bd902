/*
 * Shows a two-button prompt for one comic, then either opens that comic's detail page or just
 * closes. A caller stores the comic and its list position with setData. onCreate inflates the
 * layout, binds the views through ButterKnife.inject, wires both buttons and builds the
 * description from the comic's topic title. Pressing allow records an analytics event, fills the
 * read-comic tracking model with the stored position, and starts the detail activity before
 * dismissing.
 */
package com.cyvetec.comic.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.umeng.analytics.MobclickAgent;

public class UpdatedComicDialog extends Dialog implements View.OnClickListener {

    @InjectView(R.id.cache_choose_desc)
    TextView mDesc;

    @InjectView(R.id.btn_refuse)
    TextView mCancelCacheBtn;

    @InjectView(R.id.btn_allow)
    TextView mAllowCacheBtn;

    private Comic comic;
    /**
     * List position of the comic, copied into the tracking model as its trigger order number. It
     * stays 0 until setData runs.
     */
    private int comicPosition = 0;

    public UpdatedComicDialog(Context context){
        super(context, R.style.ADSDialogStyle);
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.dialog_updated_comic_mobile_network);
         // Must follow setContentView, because the bound views come from that layout; the listener
         // calls below would hit null fields otherwise.
         ButterKnife.inject(this);

         mCancelCacheBtn.setOnClickListener(this);
         mAllowCacheBtn.setOnClickListener(this);

         // The text is set only when the comic, its topic and the title are all present; otherwise
         // the layout's own text stays. onCreate runs when the dialog is first shown, so setData
         // must come before show for the title to appear.
         if (comic != null && comic.getTopic() != null && !TextUtils.isEmpty(comic.getTopic().getTitle())){
             mDesc.setText("《" + comic.getTopic().getTitle() + "》" + UIUtil.getString(R.string.updated_comic_mobile_network_desc));
         }
     }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_allow:
                if (comic != null) {
                    MobclickAgent.onEvent(KKMHApp.getInstance(), "cartoon_list_comic_detail_entrance");
                    trackTriggerPage();
                    CommonUtil.openComicDetail(KKMHApp.getInstance(), comic.getId(), comic.getTitle());
                }
                // falls through: the dialog is dismissed after opening the comic
            case R.id.btn_refuse:
                dismiss();
                break;
        }
    }

    /**
     * Left empty without calling super, so the back key never closes the dialog; only the two
     * buttons dismiss it.
     */
    @Override
    public void onBackPressed(){

    }

    public void setData(Comic comic, int position){
        this.comic = comic;
        this.comicPosition = position;
    }

    /**
     * Only sets fields on the ReadComic model fetched from the tracker singleton: the home page as
     * source, item 0, and the stored list position.
     */
    private void trackTriggerPage()
    {
        KKTrackAgent trackAgent = KKTrackAgent.getInstance();
        ReadComicModel readComicModel = (ReadComicModel) trackAgent.getModel(EventType.ReadComic);
        readComicModel.TriggerPage = "HomePage";
        readComicModel.TriggerItem = 0;
        readComicModel.TriggerOrderNumber = comicPosition;
    }
}
