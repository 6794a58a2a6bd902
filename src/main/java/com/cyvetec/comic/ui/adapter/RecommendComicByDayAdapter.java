/*
 * Feeds a RecyclerView with a header row, then one card per Comic entry, then a trailing row. Each
 * entry is drawn as a comic card or a banner card depending on its info_type. Position 0 is always
 * the header, so getItemCount, getItemViewType, onBindViewHolder and both click handlers shift by
 * one to reach the comics list. Binding loads cover or banner images at a quality chosen by
 * ImageQualityManager, draws a pill-shaped label, reports banner exposures through the tracker,
 * and asks the refresh listener for more data near the end. Clicks record analytics, fill tracking
 * models, and then either open topic, comic or author pages or hand like and comment to the
 * operation listener.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.db.model.CacheTaskModel;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;
import com.cyvetec.comic.ui.view.UpdatedComicDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import timber.log.Timber;

/**
 * Adapter position p maps to comics index p - 1, because position 0 is always the header. Every
 * method here that reads comics relies on this shift.
 */
public class RecommendComicByDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //头部类型
    private static final int HEADER_TYPE = 3;
    /**
     * These view type values are matched in onCreateViewHolder. getItemViewType can also return
     * -1, and that value falls into the default branch there.
     */
    private static final int ITEM_TYPE_COMIC = 0;
    private static final int ITEM_TYPE_H5 = 1;
    private static final int ITEM_TYPE_FOOTER = 2;
    private static final String TAG = "KKMH "+RecommendComicByDayAdapter.class.getSimpleName();

    /**
     * Used for resources, dialogs, analytics events and page opening. Dialogs get it as their
     * owner activity only when it is a MainActivity.
     */
    Context context;
    /**
     * Comic ids, held as decimal strings, whose cover or title clicks skip the dialogs on a mobile
     * network. May be null or empty, which means no comic is skipped.
     */
    private String[] ignoredComicIds;
    /**
     * Holds the caller's list by reference, so replaceComics, clearComics and appendComics change
     * the caller's list too.
     */
    private List<Comic> comics;
    private ComicOperationListener operationListener;
    /**
     * The trailing row gets ITEM_TYPE_FOOTER only when this flag is true and comics is non-empty.
     */
    private boolean showFooter = false;
    private ComicRefreshListener refreshListener;
    /**
     * Gates the load-more request in onBindViewHolder. The constructor sets it to true, and
     * replaceComics sets it to the value it is given.
     */
    private boolean hasMore = true;
    /**
     * Static, so a single setMobileDialogEnabled call affects every instance of this adapter.
     */
    private static boolean mobileDialogEnabled = true;
    /**
     * A value of 6 selects the updated-comics dialog path on click. The page is also written into
     * each banner exposure key.
     */
    private int page;
    /**
     * May be null, which turns off banner exposure reporting in onBindViewHolder.
     */
    private DataUploadTracker<ContentValues> tracker;

    public RecommendComicByDayAdapter(Context context, List<Comic> comics, ComicRefreshListener refreshListener, ComicOperationListener operationListener, int page, DataUploadTracker<ContentValues> tracker) {
        this.context = context;
        this.comics = comics;
        Timber.tag(RecommendComicByDayAdapter.class.getSimpleName());
        this.refreshListener = refreshListener;
        this.operationListener = operationListener;
        this.page = page;
        this.tracker = tracker;
        hasMore = true;
    }

    /**
     * Holds one comic card. The constructor wires eight of its views to onClick, which acts on the
     * clicked view's id.
     */
    public class ComicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @InjectView(R.id.comic_label_layout)
        LinearLayout comicLabelLayout;
        @InjectView(R.id.comic_label)
        TextView comicLabel;
        @InjectView(R.id.cover_image)
        ImageView coverIV;
        @InjectView(R.id.topic_title)
        TextView topicTitleTV;
        @InjectView(R.id.comic_title)
        TextView comicTitleTV;
        @InjectView(R.id.comic_detail_action_comment)
        LinearLayout commentLayout;
        @InjectView(R.id.comic_comment_count)
        TextView comicCommentTV;
        @InjectView(R.id.comic_detail_action_like)
        LinearLayout likeLayout;
        @InjectView(R.id.comic_likes_count)
        TextView comicLikesCB;
        @InjectView(R.id.comic_like_ic)
        ImageView comicLikeIcon;
        @InjectView(R.id.author_comic_avatar)
        ImageView avatarImg;
        @InjectView(R.id.comic_author_name)
        TextView authorName;

        public ComicViewHolder(View itemView) {
            super(itemView);
            // inject must run before the listeners are set, because it assigns the fields used on
            // the following lines.
            ButterKnife.inject(this, itemView);
            comicLabelLayout.setOnClickListener(this);
            avatarImg.setOnClickListener(this);
            authorName.setOnClickListener(this);
            coverIV.setOnClickListener(this);
            comicTitleTV.setOnClickListener(this);
            topicTitleTV.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Subtracts the header row to get the comics index. Unpositioned holders report
            // RecyclerView.NO_POSITION (-1), which gives -2 and returns early, as does the
            // header's -1.
            int pos = getLayoutPosition() - 1;
            if (pos < 0) return;
            // The index is read without a bounds check; only comic cards register this listener,
            // and their positions map into the list.
            Comic comic = comics.get(pos);
            switch (v.getId()){
                // Title and label clicks first record the ReadTopic model's trigger page and list
                // index, then open the topic page by the topic's id.
                case R.id.topic_title:
                case R.id.comic_label_layout:
                    MobclickAgent.onEvent(context, "Cartoon List_topic detail entrance");
                    ReadTopicModel readTopicModel = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                    readTopicModel.TriggerPage = "HomePage";
                    readTopicModel.TriggerOrderNumber = pos;
                    CommonUtil.openTopicDetail(context, comic.getTopic().getId());
                    break;
                case R.id.comic_title:
                case R.id.cover_image:
                    // On a mobile network, a cover or title click may show a dialog instead of
                    // opening the comic. On any other network it opens the comic directly.
                    if (NetWorkUtil.isMobileNetwork(context)) {
                        boolean isIgnoreComic = false;
                        // Each ignored id is parsed with Long.valueOf, which throws
                        // NumberFormatException for a non-numeric entry. A match makes the click
                        // open the comic directly, as it would off mobile.
                        if (ignoredComicIds != null && ignoredComicIds.length > 0) {
                            for(String id : ignoredComicIds){
                                if (Long.valueOf(id) == comic.getId()) {
                                    isIgnoreComic = true;
                                    break;
                                }
                            }
                        }

                        if(!isIgnoreComic) {
                            // The checks run in this order. First, page 6 when
                            // CacheTaskModel.hasUpdatedComics accepts the current time shows
                            // UpdatedComicDialog. Next, the network dialog shows while it is
                            // enabled. Otherwise the comic opens at once. For example, page 3 with
                            // the dialog disabled goes straight to the detail page.
                            if(page == 6 && CacheTaskModel.hasUpdatedComics(System.currentTimeMillis())) {
                                UpdatedComicDialog updatedComicDialog = new UpdatedComicDialog(context);
                                updatedComicDialog.setData(comic, pos);
                                updatedComicDialog.show();
                            }else if(mobileDialogEnabled) {
                                MobileNetworkDialog dialog = new MobileNetworkDialog(context);
                                // setOwnerActivity needs an Activity, so with any other context
                                // the dialog's owner stays unset.
                                if (context instanceof MainActivity) {
                                    dialog.setOwnerActivity((MainActivity) context);
                                }
                                // No page is opened on this path here. The dialog only receives
                                // the comic id, title and list index.
                                dialog.setComicParams(comic.getId(), comic.getTitle(), pos);
                                dialog.show();
                            }else{
                                MobclickAgent.onEvent(context, "cartoon_list_comic_detail_entrance");
                                // The same three steps close all three direct paths: record the
                                // event, fill the ReadComic model through trackReadComic, then
                                // open the detail page.
                                trackReadComic(comic, pos);
                                CommonUtil.openComicDetail(context, comic.getId(), comic.getTitle());
                            }
                        }else{
                            MobclickAgent.onEvent(context, "cartoon_list_comic_detail_entrance");
                            trackReadComic(comic, pos);
                            CommonUtil.openComicDetail(context, comic.getId(), comic.getTitle());
                        }
                    } else {
                        MobclickAgent.onEvent(context, "cartoon_list_comic_detail_entrance");
                        trackReadComic(comic, pos);
                        CommonUtil.openComicDetail(context, comic.getId(), comic.getTitle());
                    }
                    break;
                case R.id.comic_author_name:
                case R.id.author_comic_avatar:
                    MobclickAgent.onEvent(context, "Cartoon List_author detail entrance");
                    // The author model is filled only with values that are present, checking
                    // comic, topic and user for null at each level before reading them.
                    ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
                    readAuthorHomePageModel.TriggerPage = "HomePage";
                    readAuthorHomePageModel.TriggerOrderNumber = pos;
                    if(comic != null) {
                        readAuthorHomePageModel.ComicID = comic.getId();
                        readAuthorHomePageModel.ComicName = comic.getTitle();
                        readAuthorHomePageModel.ComicOrderNumber = comic.getSerial_no();
                        if(comic.getTopic() != null) {
                            readAuthorHomePageModel.TopicID = comic.getTopic().getId();
                            readAuthorHomePageModel.TopicName = comic.getTopic().getTitle();
                            if(comic.getTopic().getUser() != null) {
                                readAuthorHomePageModel.AuthorID = comic.getTopic().getUser().getId();
                                readAuthorHomePageModel.NickName = comic.getTopic().getUser().getNickname();
                            }
                        }
                    }
                    CommonUtil.openAuthorPage(context, comic.getTopic().getUser());
                    break;
                case R.id.comic_detail_action_like:
                    MobclickAgent.onEvent(context, "Cartoon List_like");
                    // The listener receives the comic together with this card's like icon and like
                    // count views.
                    operationListener.onLikeClick(comic, comicLikeIcon, comicLikesCB);
                    break;
                case R.id.comic_detail_action_comment:
                    MobclickAgent.onEvent(context, "Cartoon List_comment");
                    // The comment listener gets the comics index, not the adapter position.
                    operationListener.onCommentClick(comic, pos);
                    break;
            }
        }
    }

    /**
     * Holds a banner card. Clicks on the card root or on the banner image are handed to the
     * BannerImageView.
     */
    public class H5Holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        @InjectView(R.id.card_view) LinearLayout mH5Layout;
        @InjectView(R.id.comic_label_layout) LinearLayout comicLabelLayout;
        @InjectView(R.id.comic_label) TextView comicLabel;
        @InjectView(R.id.topic_title) TextView topicTitle;
        @InjectView(R.id.binner_info) BannerImageView banner;

        public H5Holder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            mH5Layout.setOnClickListener(this);
            banner.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.card_view:
                case R.id.topic_title:
                case R.id.binner_info:
                    // The source page and the list index (layout position minus the header row)
                    // are set on the banner before handleClick, which receives the analytics event
                    // key.
                    banner.setFrom("HomePage");
                    banner.setItemPos(getLayoutPosition() - 1);
                    banner.handleClick("cartoon_list_ad_banner");
                    break;
            }
        }
    }

    /**
     * Holds the trailing row. It declares no bound fields, so inject has nothing of its own to
     * assign.
     */
    public class GuideScrollHolder extends RecyclerView.ViewHolder {
        public GuideScrollHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public class ComicHeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.recommend_guide_scroll) View headerBG;
        public ComicHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The header background color is set once, when the holder is created.
            // onBindViewHolder does nothing for the header type.
            headerBG.setBackgroundColor(context.getResources().getColor(R.color.background));
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because the RecyclerView attaches item
     * views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE_COMIC:
                View itemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_comic_day_recom, parent, false);
                holder = new ComicViewHolder(itemLayoutView);
                break;
            case ITEM_TYPE_H5:
                View h5ItemLayoutView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_h5_day_recom, parent, false);
                holder = new H5Holder(h5ItemLayoutView);
                break;
            case HEADER_TYPE:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_scroll_toolbar_header,
                        parent, false);
                holder = new ComicHeaderViewHolder(headerView);
                break;
            case ITEM_TYPE_FOOTER:
            // default also catches -1, which getItemViewType returns for the trailing row when
            // showFooter is false, and for entries whose info_type is neither 0 nor 1. Those rows
            // get the guide-scroll layout.
            default:
                View guideScrollView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_recommend_guide_scroll, parent, false);
                holder = new GuideScrollHolder(guideScrollView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // dataPos is the comics index for this position. It is -1 for the header and comics.size()
        // for the trailing row; only the two data branches read comics with it.
        int dataPos = position-1;
        switch (getItemViewType(position)){
            case ITEM_TYPE_COMIC:
                final ComicViewHolder comicViewHolder = (ComicViewHolder) holder;
                Comic comic = comics.get(dataPos);
                final String rawUrl = comic.getCover_image_url();
                // In low-traffic mode the high-quality cover is tried only from Picasso's cache,
                // because NetworkPolicy.OFFLINE skips the network. If that fails, the callback
                // loads the low-quality URL from the network. Outside that mode the high-quality
                // URL is loaded normally.
                if(ImageQualityManager.getInstance().isLowTrafficEnabled()){
                    LogUtil.log("isLowTranfficEnable true");
                    final String highUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, rawUrl);
                    Picasso.with(context).load(highUrl).networkPolicy(NetworkPolicy.OFFLINE).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(comicViewHolder.coverIV, new Callback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.log("onSuccess load high url "+highUrl);
                        }

                        @Override
                        public void onError() {
                            LogUtil.log("onError load high url ");
                            String lowRawUrl = ImageQualityManager.getInstance().getLowQualityUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, rawUrl);
                            LogUtil.log("load low url "+lowRawUrl);
                            Picasso.with(context).load(lowRawUrl).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(comicViewHolder.coverIV);
                        }
                    });
                }else{
                    String url = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, rawUrl);
                    LogUtil.log("isLowTranfficEnable false highUrl "+url);
                    Picasso.with(context).load(url).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(comicViewHolder.coverIV);
                }
                comicViewHolder.comicLabel.setText(comic.getLabel_text());
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so label colors in the data must be valid color strings such as #RRGGBB.
                comicViewHolder.comicLabel.setTextColor(Color.parseColor(comic.getLabel_text_color()));
                // The label width grows with the character count. The same width becomes both the
                // label layout's minimum width and the width of the pill background.
                int width = getLabelTextWidth(comic.getLabel_text().length());
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(width,
                        Color.parseColor(comic.getLabel_color())));
                comicViewHolder.comicLabelLayout.setMinimumWidth(width);
                comicViewHolder.comicLabelLayout.setBackgroundDrawable(shapeDrawable);
                // This line reads the topic's user without a null check, so each comic card needs
                // a topic with a user.
                comicViewHolder.authorName.setText(comic.getTopic().getUser().getNickname());
                comicViewHolder.topicTitleTV.setText(comic.getTopic().getTitle());
                comicViewHolder.comicTitleTV.setText(comic.getTitle());
                comicViewHolder.comicCommentTV.setText(UIUtil.formatCount(comic.getComments_count()));
                comicViewHolder.comicLikesCB.setText(UIUtil.formatCount(comic.getLikes_count()));
                comicViewHolder.comicLikeIcon.setImageResource(comic.is_liked() ? R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
                break;
            case ITEM_TYPE_H5:
                final H5Holder h5Holder = (H5Holder) holder;
                Comic h5Comic = comics.get(dataPos);
                Banner bannerInfo = h5Comic.getBanner_info();
                // The image and click action are set only for banner info with a positive type.
                // Otherwise the banner view keeps whatever an earlier bind of this recycled holder
                // put there.
                if (bannerInfo != null && bannerInfo.getType() > 0) {
                    final String pic = bannerInfo.getPic();
                    if (ImageQualityManager.getInstance().isLowTrafficEnabled()) {
                        final String highUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, pic);
                        Picasso.with(context).load(highUrl).networkPolicy(NetworkPolicy.OFFLINE).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(h5Holder.banner, new Callback() {
                            @Override
                            public void onSuccess() {
                                LogUtil.log("onSuccess load high url " + highUrl);
                            }

                            @Override
                            public void onError() {
                                LogUtil.log("onError load high url ");
                                String lowUrl = ImageQualityManager.getInstance().getLowQualityUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, pic);
                                LogUtil.log("load low url " + lowUrl);
                                Picasso.with(context).load(lowUrl).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(h5Holder.banner);
                            }
                        });
                    } else {
                        String highUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.COMIC_BRIEF_H5, pic);
                        Picasso.with(context).load(highUrl).priority(Picasso.Priority.HIGH).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(h5Holder.banner);
                    }
                    h5Holder.banner.setAction(bannerInfo);
                }
                // The topic title is replaced only when a non-empty target title exists, so
                // otherwise the text from an earlier bind stays.
                if (h5Comic.getBanner_info() != null && !TextUtils.isEmpty(h5Comic.getBanner_info().getTarget_title())) {
                    h5Holder.topicTitle.setText(h5Comic.getBanner_info().getTarget_title());
                }
                h5Holder.comicLabel.setText(h5Comic.getLabel_text());
                h5Holder.comicLabel.setTextColor(Color.parseColor(h5Comic.getLabel_text_color()));
                int h5width = getLabelTextWidth(h5Comic.getLabel_text().length());
                ShapeDrawable h5shapeDrawable = new ShapeDrawable(new RoundRectShape(h5width,
                        Color.parseColor(h5Comic.getLabel_color())));
                h5Holder.comicLabelLayout.setMinimumWidth(h5width);
                h5Holder.comicLabelLayout.setBackgroundDrawable(h5shapeDrawable);


                // Exposure is reported only when a tracker exists and the banner is inner-web. The
                // key is the page plus the adapter position (not the comics index). The event is
                // sent only when shouldUpload accepts that key, and the key is then passed to
                // markUploaded.
                if(tracker!=null && bannerInfo!=null && bannerInfo.isInnerWeb()){
                    ContentValues values = new ContentValues();
                    values.put("page",page);
                    values.put("position",position);
                    if(tracker.shouldUpload(values)){
                        UmengAnalyticsHelper.trackBannerExposure("distribution_exposure_timeline",bannerInfo);
                        tracker.markUploaded(values);
                    }
                }
                break;
            default:
                break;
        }

        // Runs for every row type, after the switch. With 20 comics getItemCount is 22, so the
        // request fires when dataPos is 17 (the bind of position 18), and only while hasMore is
        // true. Binding that row again asks again.
        if (dataPos == getItemCount() - 5 && hasMore) {
            refreshListener.onLoadMore();
        }
    }

    /**
     * Example with 3 comics and showFooter true: position 0 is the header, positions 1 to 3 follow
     * their info_type, and position 4 is the footer. With showFooter false, position 4 returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        // position 0 is the header, data items start at 1
        if(position == 0){
            return HEADER_TYPE;
        }else{
            int realPos = position - 1;
            return (showFooter && comics.size() > 0 && realPos == comics.size()) ? ITEM_TYPE_FOOTER :
                    (realPos < comics.size() && comics.get(realPos).getInfo_type() == 0) ? ITEM_TYPE_COMIC :
                    (realPos < comics.size() && comics.get(realPos).getInfo_type() == 1) ? ITEM_TYPE_H5 : -1;
        }
    }

    /**
     * Empties the shared list and refills it through appendComics with needNotify true, so the
     * whole view is refreshed with notifyDataSetChanged.
     */
    public void replaceComics(List<Comic> comics, boolean hasMore) {
        this.hasMore = hasMore;
        this.comics.clear();
        appendComics(comics, true);
    }

    /**
     * No notify call is made here, so the RecyclerView is not told that getItemCount has dropped.
     */
    public void clearComics(){
        if (this.comics != null) {
            this.comics.clear();
        }
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setIgnoredComicIds(String[] ignoredComicIds){
        this.ignoredComicIds = ignoredComicIds;
    }

    /**
     * Writes the static flag, so the choice holds for every adapter instance until it is set
     * again.
     */
    public static void setMobileDialogEnabled(boolean mobileDialogEnabled) {
        RecommendComicByDayAdapter.mobileDialogEnabled = mobileDialogEnabled;
    }

    /**
     * The new entries go after the current ones. Example: with 10 comics, appending 5 moves
     * getItemCount from 12 to 17, giving an insert of 5 at position 11. From an empty list,
     * appending 5 goes from 1 to 7, an insert of 6 at position 1 that includes the new trailing
     * row. needNotify true refreshes everything instead.
     */
    public void appendComics(List<Comic> comics, boolean needNotify) {
        int preListSize = this.comics.size();
        int preItemCount = getItemCount();
        this.comics.addAll(preListSize, comics);
        int curListSize = getItemCount();
        if(needNotify){
            notifyDataSetChanged();
        }else{
            notifyItemRangeInserted(preListSize + 1, curListSize - preItemCount);
        }
    }

    /**
     * Per-character width times the character count, plus the padding on both sides. For example,
     * 12 px per character and 6 px padding give 12 * 4 + 6 * 2 = 60 px for 4 characters.
     */
    private int getLabelTextWidth(int length) {
        return context.getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_list_item_label_text_width) * length +
                context.getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_label_text_padding) * 2;
    }

    /**
     * With 0 comics the count is 1 (the header only). With n comics it is n + 2: the header, n
     * entries and a trailing row.
     */
    @Override
    public int getItemCount() {
        int count = comics.size() + 1;
        // only the header without data, otherwise header, items and footer
        return count != 1 ? count + 1 : 1;
    }

    /**
     * Implemented by the caller. The adapter only forwards like and comment clicks to it.
     */
    public interface ComicOperationListener{
        public void onLikeClick(Comic comic, ImageView likeImageView, TextView likeCountTextView);
        public void onCommentClick(Comic comic, int pos);
    }

    /**
     * Called from onBindViewHolder as the end of the list nears, while hasMore is true.
     */
    public interface ComicRefreshListener{
        public void onLoadMore();
    }

    /**
     * An inner class so it can read context for its height. It fills a rounded rectangle whose
     * corner radius is half the label height, which gives semicircular ends; for example, a height
     * of 20 px gives a radius of 10.
     */
    class RoundRectShape extends Shape {

        int width;
        int height = context.getResources().getDimensionPixelSize(R.dimen.tab_cyvetec_list_item_label_height);
        int color;

        public RoundRectShape(int width, int color){
            this.width = width;
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            // Draws at the size held in its own fields, not at the bounds the ShapeDrawable passes
            // through resize.
            canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
        }
    }

    /**
     * Fills the ReadComic tracking model with page HomePage, item 0 and the list index. The comic,
     * topic and author fields are filled only when comic, topic and user are non-null.
     */
    private void trackReadComic(Comic comic, int pos){
        ReadComicModel readComicModel = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        readComicModel.TriggerPage = "HomePage";
        readComicModel.TriggerItem = 0;
        readComicModel.TriggerOrderNumber = pos;
        if (comic != null) {
            readComicModel.ComicID = comic.getId();
            readComicModel.ComicName = comic.getTitle();
            if (comic.getTopic() != null) {
                readComicModel.TopicID = comic.getTopic().getId();
                readComicModel.TopicName = comic.getTopic().getTitle();
                if (comic.getTopic().getUser() != null) {
                    readComicModel.AuthorID = comic.getTopic().getUser().getId();
                    readComicModel.NickName = comic.getTopic().getUser().getNickname();
                }
            }
            readComicModel.LikeNumber = comic.getLikes_count();
            readComicModel.CommentNumber = comic.getComments_count();
            readComicModel.ComicOrderNumber = comic.getSerial_no();
        }
    }
}
