/*
 * Feeds a RecyclerView with a header row, one row per MixFindInfo section and a closing
 * submit/all-topics row, choosing a holder from each section's item_type and binding topics or
 * banners into fixed slots sized from the screen width. Adapter position 0 is the header and
 * position items.size() + 1 is the bottom row, so a section's list index is its position minus
 * one. The outer class is also the Runnable that advances the top banner pager every 4 seconds,
 * using the bannerPager that HeaderBannerHolder.bindViewPager publishes. Clicks go to topic
 * detail, to banner actions, or to handleAction, which either asks the SwitchCategoryListener to
 * change category or opens TopicListActivity. Exposure records are kept in exposedTopicIds.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.mall.MallManager;
import com.cyvetec.comic.data.DataUploadTracker;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.rest.model.MixFindInfo;
import com.cyvetec.comic.rest.model.MixTopic;
import com.cyvetec.comic.ui.TopicListActivity;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.ui.view.BannerViewPager;
import com.cyvetec.comic.ui.view.CirclePageIndicator;
import com.cyvetec.comic.ui.view.PageRecyclerView;
import com.cyvetec.comic.ui.view.VerticalRecycleViewItemDecoration;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UmengAnalyticsHelper;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.entity.ReadTopicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Only the tracker role (exposedTopicIds bookkeeping) and the Runnable role (banner auto-advance)
 * carry logic here; the three page-change callbacks have empty bodies.
 */
public class TopicTabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewPager.OnPageChangeListener, DataUploadTracker<Integer>, Runnable {
    /**
     * View type ids returned by getItemViewType. Types 1 through 11 equal the server item_type
     * they are mapped from. 0 is the header row and is also returned for a null or unrecognised
     * section. 12 is the closing bottom row.
     */
    private final static int headerType = 0;
    private final static int headerBannerType = 1;
    private final static int rankListType = 2;
    private final static int popularTopicType = 3;
    private final static int recommendTopicType = 4;
    private final static int imageTextType = 5;
    private final static int officaicalEventType = 6;
    private final static int oneBannerType = 7;
    private final static int searchType = 8;
    private final static int newTopType = 9;
    private final static int topicImageType = 10;
    private final static int goodsImageType = 11;
    private final static int sendComicBottomType = 12;
    /**
     * Comic id opened by the bottom row's submit entry through CommonUtil.openComicDetail.
     */
    private final static long RC_SEND_COMIC_ID = 7522;

    /**
     * Ids already reported as exposed, read and written by markUploaded and shouldUpload.
     * OfficaicalEventViewHolder also adds -1 and -2 to record that the left or right inner-web
     * banner exposure was sent, so each of those is reported once for the adapter's lifetime.
     * Lookups are linear because this is a list.
     */
    private ArrayList<Integer> exposedTopicIds = new ArrayList<>();
    private List<MixFindInfo> items;
    private Context context;
    /**
     * A single decoration built in the constructor and added to every TopicListViewHolder's inner
     * list.
     */
    private VerticalRecycleViewItemDecoration itemDecoration;
    /**
     * Pager of the most recently bound header banner, which run() advances. It is set only in
     * HeaderBannerHolder.bindViewPager and stays null until a banner row has been bound.
     */
    private BannerViewPager bannerPager;
    /**
     * Display width in pixels, read once in the constructor; every holder derives its slot sizes
     * from it.
     */
    private int screenWidth;
    private SwitchCategoryListener switchListener;

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Adds the id only if it is absent, so repeated calls keep a single entry and shouldUpload
     * returns false for that id from then on.
     */
    @Override
    public void markUploaded(Integer item) {
        if (!exposedTopicIds.contains(item)) {
            exposedTopicIds.add(item);
        }
    }

    /**
     * True until markUploaded has recorded the id.
     */
    @Override
    public boolean shouldUpload(Integer item) {
        return !exposedTopicIds.contains(item);
    }

    /**
     * Auto-advance step for the top banner. It takes the banners of the last section whose
     * item_type is 1, because the loop does not stop at the first match. It then moves to the next
     * page and wraps with modulo: with 3 banners and current page 2, (2 + 1) % 3 = 0 returns to
     * the first page. Afterwards it re-posts itself after 4000 ms, and removeCallbacks first drops
     * any other pending run so only one timer stays queued. With no banners or no pager nothing is
     * re-posted and the cycle stops.
     */
    @Override
    public void run() {
        if (bannerPager != null) {
            List<Banner> banners = null;
            for (MixFindInfo findInfo : items) {
                if (findInfo.getItem_type() == 1) {
                    banners = findInfo.getBanners();
                }
            }
            if (banners != null && banners.size() > 0) {
                int nextItem = bannerPager.getCurrentItem() + 1;
                bannerPager.setCurrentItem(nextItem % banners.size(), true);
                bannerPager.removeCallbacks(this);
                bannerPager.postDelayed(this, 4000);
            }
        }
    }

    /**
     * Holder for a horizontal list row, created in onCreateViewHolder's default branch. Each
     * instance adds the shared itemDecoration to its own RecyclerView.
     */
    public class TopicListViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.recyclerView)
        RecyclerView mRecyclerView;

        public TopicListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Top banner carousel. onBindViewHolder calls setBanners, createBannerViews and bindViewPager
     * in that order. The first resets bannerViews to an empty list, the second fills it with one
     * view per banner, and the third gives the pager a copy. Clicks use the pager's current index
     * into bannerViews, which lines up because both lists are filled in banner order.
     */
    public class HeaderBannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private List<BannerImageView> bannerViews;
        private List<Banner> banners;
        @InjectView(R.id.cyvetec_viewpager)
        BannerViewPager mViewPager;
        @InjectView(R.id.indicator)
        CirclePageIndicator mIndicator;

        public HeaderBannerHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            mIndicator.setRadius(8);
        }

        /**
         * The page index also becomes the click position and the tracking tag; page 2, for
         * example, sends "Find_top_banner_2". setTypeInFind(1) matches headerBannerType.
         */
        @Override
        public void onClick(View v) {
            int itemPos = mViewPager.getCurrentItem();
            BannerImageView bannerImageView = bannerViews.get(itemPos);
            bannerImageView.setFrom("Find");
            bannerImageView.setTypeInFind(1);
            bannerImageView.setItemPos(itemPos);
            bannerImageView.handleClick("Find_top_banner_" + itemPos);
        }

        public void setBanners(List<Banner> banners) {
            // Clearing the old list does not affect the pager already showing it, because
            // bindViewPager handed the pager its own copy.
            if (bannerViews != null) {
                bannerViews.clear();
                bannerViews = null;
            }
            bannerViews = new ArrayList<>();
            this.banners = banners;
        }

        public void createBannerViews() {
            // Builds a new BannerImageView for each banner on every bind. It picks the high or
            // normal quality URL variant from ImageQualityManager's current setting and loads it
            // with Picasso, fitted and center-cropped. Each view gets this holder as its click
            // listener, so onClick handles every page.
            if (banners != null) {
                for (Banner banner : banners) {
                    BannerImageView imageView = new BannerImageView(context);
                    imageView.setAction(banner);
                    String url = banner.getPic();
                    if (ImageQualityManager.getInstance().isHighQuality()) {
                        url = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.BANNER, url);
                    } else {
                        url = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.BANNER, url);
                    }
                    Picasso.with(context).load(url).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l).into(imageView);
                    imageView.setOnClickListener(this);
                    bannerViews.add(imageView);
                }
            }
        }

        // 绑定viewpager 和 banners
        public void bindViewPager() {
            // Publishes this pager as bannerPager so the outer run() advances it. It then installs
            // the depth transformer with reverse drawing order and a BannersAdapter over a copy of
            // bannerViews, resets to page 0 and attaches the indicator. A later setBanners that
            // clears bannerViews therefore leaves this adapter's pages intact.
            if (bannerViews != null) {
                List<BannerImageView> tempViews = new ArrayList<>();
                tempViews.addAll(bannerViews);
                bannerPager = mViewPager;
                mViewPager.setPageTransformer(true, new DepthPageTransformer());
                mViewPager.setAdapter(new BannersAdapter(tempViews, TopicTabListAdapter.this));
                mViewPager.setCurrentItem(0);
                mIndicator.setViewPager(mViewPager);
            }
        }
    }

    /**
     * Six-slot grid of recommended topics, in two rows of three. ItemLineHolder's constructor
     * performs the ButterKnife injection, so the injected fields are ready right after super().
     * The binding order is bindInfo, then layoutViews, then bindViews.
     */
    public class RecommendTopicViewHolder extends ItemLineHolder implements View.OnClickListener {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.top_new_topic_layout)
        RelativeLayout mTopRecommendTopicLayout;
        @InjectView(R.id.bottom_new_topic_layout)
        RelativeLayout mBottomRecommendTopicLayout;
        @InjectView(R.id.recommend_topic_layout)
        RelativeLayout mRecommendTopicLayout;

        private MixFindInfo findInfo;
        private float itemWidth;
        private float itemHeight;
        private Map<Integer, ImageView> topicImages;
        private Map<Integer, RelativeLayout> topicLayouts;
        private List<MixTopic> topics;

        public RecommendTopicViewHolder(View itemView) {
            super(itemView);
            mSectionMore.setOnClickListener(this);
            // Slot width is the screen width minus two margin pairs, split into three columns with
            // integer division before it is stored as a float. Example: width 1080 and margin 30
            // give (1080 - 60 - 60) / 3 = 320. The 153:115 height ratio then gives 425.7, which
            // layoutViews truncates to 425.
            itemWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2
                    - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2) / 3;
            itemHeight = 153.0f * itemWidth / 115.0f;
            initTopicViews();
        }

        /**
         * The more button delegates to handleAction. Any other click comes from one of the six
         * images. The map is scanned for the clicked view, and the matching key is both the topic
         * index and the reported order number; it is checked against topics.size() before the
         * topic is opened.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.section_more:
                    handleAction(findInfo);
                    break;
                default:
                    if (topicImages == null || topicImages.size() == 0) {
                        return;
                    }
                    ImageView imageView = (ImageView) v;
                    for (Integer key : topicImages.keySet()) {
                        if (imageView.equals(topicImages.get(key))) {
                            if (key < topics.size() && topics.get(key) != null) {
                                // Fills the ReadTopic model returned by the tracking agent before
                                // opening the detail page. TriggerItem is the adapter position,
                                // which counts the header row.
                                ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                                model.TriggerPage = "Find";
                                model.TriggerItemType = recommendTopicType;
                                model.TriggerItem = getLayoutPosition();
                                model.TriggerOrderNumber = key;
                                CommonUtil.openTopicDetail(context, topics.get(key).getTarget_id());
                            }
                        }
                    }
                    break;
            }
        }

        public void bindInfo(MixFindInfo findInfo) {
            this.findInfo = findInfo;
            this.topics = this.findInfo.getTopics();
        }

        /**
         * Maps keys 0-2 to the left, center and right slots of the top row and keys 3-5 to the
         * bottom row. Each image and its title layout are stored under the same key, and every
         * image's click goes to onClick. The key order therefore fixes which topic index lands in
         * which slot.
         */
        private void initTopicViews() {
            topicImages = new HashMap<>();
            topicLayouts = new HashMap<>();
            ImageView imageView;
            RelativeLayout topicTitleLayout;
            for (int i = 0; i < 6; i++) {
                switch (i) {
                    case 0:
                        imageView = (ImageView) mTopRecommendTopicLayout.findViewById(R.id.left_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mTopRecommendTopicLayout.findViewById(R.id.left_topic_layout).findViewById(R.id.topic_title_layout);
                        break;
                    case 1:
                        imageView = (ImageView) mTopRecommendTopicLayout.findViewById(R.id.center_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mTopRecommendTopicLayout.findViewById(R.id.center_topic_layout).findViewById(R.id.topic_title_layout);
                        break;
                    case 2:
                        imageView = (ImageView) mTopRecommendTopicLayout.findViewById(R.id.right_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mTopRecommendTopicLayout.findViewById(R.id.right_topic_layout).findViewById(R.id.topic_title_layout);
                        break;
                    case 3:
                        imageView = (ImageView) mBottomRecommendTopicLayout.findViewById(R.id.left_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mBottomRecommendTopicLayout.findViewById(R.id.left_topic_layout).findViewById(R.id.topic_title_layout);
                        break;
                    case 4:
                        imageView = (ImageView) mBottomRecommendTopicLayout.findViewById(R.id.center_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mBottomRecommendTopicLayout.findViewById(R.id.center_topic_layout).findViewById(R.id.topic_title_layout);
                        break;
                    case 5:
                        imageView = (ImageView) mBottomRecommendTopicLayout.findViewById(R.id.right_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mBottomRecommendTopicLayout.findViewById(R.id.right_topic_layout).findViewById(R.id.topic_title_layout);
                        break;
                    default:
                        imageView = (ImageView) mTopRecommendTopicLayout.findViewById(R.id.left_topic_layout).findViewById(R.id.topic_image);
                        topicTitleLayout = (RelativeLayout) mTopRecommendTopicLayout.findViewById(R.id.left_topic_layout).findViewById(R.id.topic_title_layout);
                }
                imageView.setOnClickListener(this);
                topicImages.put(i, imageView);
                topicLayouts.put(i, topicTitleLayout);
            }
        }

        // 重新计算图片的宽高
        public void layoutViews() {
            // Applies the precomputed width and height to all six images and only the width to
            // their title layouts. It then requests a layout on the container so the new params
            // take effect.
            int width = (int) itemWidth;
            int height = (int) itemHeight;
            for (ImageView imageView : topicImages.values()) {
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
            }
            for (RelativeLayout layout : topicLayouts.values()) {
                layout.getLayoutParams().width = width;
            }
            mRecommendTopicLayout.requestLayout();
        }

        public void bindViews() {
            // Returns without touching any view when bindInfo has supplied no topics. Slots whose
            // key is at or past topics.size() are skipped: a section with 4 topics fills keys 0-3
            // and leaves keys 4 and 5 unchanged.
            if (topicImages == null || topicLayouts == null || topics == null) {
                return;
            }
            mSectionTitle.setText(findInfo.getTitle());
            mSectionMore.setVisibility(findInfo.isMore_flag() ? View.VISIBLE : View.GONE);
            TextView authorName;
            TextView topicTitle;
            for (Integer key : topicImages.keySet()) {
                if (topicImages.get(key) == null || key >= topics.size()) {
                    continue;
                }
                if (topics.get(key).getUser() != null) {
                    authorName = (TextView) topicLayouts.get(key).findViewById(R.id.author_name);
                    authorName.setText(topics.get(key).getUser().getNickname());
                }
                topicTitle = (TextView) topicLayouts.get(key).findViewById(R.id.topic_title);
                topicTitle.setText(topics.get(key).getTitle());
                String imageUrl = topics.get(key).getPic();
                if (!TextUtils.isEmpty(imageUrl)) {
                    final ImageView imageView = topicImages.get(key);
                    if (ImageQualityManager.getInstance().isHighQuality()) {
                        imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.RECOMMEND, imageUrl);
                    } else {
                        imageUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.RECOMMEND, imageUrl);
                    }
                    Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_ss).into(imageView);
                } else {
                    // With no picture, any pending Picasso load into this recycled view is
                    // cancelled first, so a late result from an earlier bind cannot replace the
                    // placeholder.
                    Picasso.with(context).cancelRequest(topicImages.get(key));
                    topicImages.get(key).setImageResource(R.drawable.ic_common_placeholder_ss);
                }
            }
        }
    }

    /**
     * Three-slot row of popular topics. Clicks are taken on the whole left, center and right
     * layouts, and slot order 0, 1, 2 is both the topic index and the tracked order number. The
     * binding order is bindInfo, then layoutViews, then bindViews.
     */
    public class PopularTopicViewHolder extends ItemLineHolder implements View.OnClickListener {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.popular_topic_layout)
        RelativeLayout mPopularTopicLayout;
        @InjectView(R.id.left_topic_layout)
        RelativeLayout mLeftTopicLayout;
        @InjectView(R.id.center_topic_layout)
        RelativeLayout mCenterTopicLayout;
        @InjectView(R.id.right_topic_layout)
        RelativeLayout mRightTopicLayout;

        private MixFindInfo findInfo;
        private float itemWidth;
        private float itemHeight;
        private ImageView leftImage;
        private ImageView rightImage;
        private ImageView centerImage;
        private List<MixTopic> topics;

        public PopularTopicViewHolder(View itemView) {
            super(itemView);
            mSectionMore.setOnClickListener(this);
            // Sized the same way as the recommend grid: three equal columns after two margin
            // pairs, with height at 153:115 of the width.
            itemWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2
                    - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2) / 3;
            itemHeight = 153.0f * itemWidth / 115.0f;
            leftImage = (ImageView) mLeftTopicLayout.findViewById(R.id.topic_image);
            rightImage = (ImageView) mRightTopicLayout.findViewById(R.id.topic_image);
            centerImage = (ImageView) mCenterTopicLayout.findViewById(R.id.topic_image);
            mLeftTopicLayout.setOnClickListener(this);
            mCenterTopicLayout.setOnClickListener(this);
            mRightTopicLayout.setOnClickListener(this);
        }

        /**
         * section_more returns right after handleAction and never reaches the tracking block
         * below.
         */
        @Override
        public void onClick(View v) {
            int position = 0;
            switch (v.getId()) {
                case R.id.left_topic_layout:
                    position = 0;
                    break;
                case R.id.center_topic_layout:
                    position = 1;
                    break;
                case R.id.right_topic_layout:
                    position = 2;
                    break;
                case R.id.section_more:
                    handleAction(findInfo);
                    return;
            }
            // Opens the topic only when topics exists and has an entry at the slot, so a click on
            // an empty slot does nothing.
            if (topics != null && position < topics.size() && topics.get(position) != null) {
                ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                model.TriggerPage = "Find";
                model.TriggerItemType = popularTopicType;
                model.TriggerItem = getLayoutPosition();
                model.TriggerOrderNumber = position;
                CommonUtil.openTopicDetail(context, topics.get(position).getTarget_id());
            }
        }

        public void bindInfo(MixFindInfo findInfo) {
            this.findInfo = findInfo;
            this.topics = findInfo.getTopics();
        }

        // 重新计算图片的宽高
        public void layoutViews() {
            int width = (int) itemWidth;
            int height = (int) itemHeight;
            leftImage.getLayoutParams().width = width;
            leftImage.getLayoutParams().height = height;
            mLeftTopicLayout.findViewById(R.id.topic_title_layout).getLayoutParams().width = width;
            rightImage.getLayoutParams().width = width;
            rightImage.getLayoutParams().height = height;
            mRightTopicLayout.findViewById(R.id.topic_title_layout).getLayoutParams().width = width;
            centerImage.getLayoutParams().width = width;
            centerImage.getLayoutParams().height = height;
            mCenterTopicLayout.findViewById(R.id.topic_title_layout).getLayoutParams().width = width;
            mPopularTopicLayout.requestLayout();
        }

        /**
         * Walks the three slots, resolving each slot's author, title and image views, and fills
         * those where i is below topics.size(). The author text is set only when the topic has a
         * user. Images use the POPULAR quality variant; without a picture, the pending load is
         * cancelled and the small placeholder is shown.
         */
        public void bindViews() {
            if (topics == null) {
                return;
            }
            mSectionMore.setVisibility(findInfo.isMore_flag() ? View.VISIBLE : View.GONE);
            mSectionTitle.setText(findInfo.getTitle());
            TextView authorName = null;
            TextView topicTitle = null;
            ImageView topicImage = null;
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    authorName = (TextView) mLeftTopicLayout.findViewById(R.id.author_name);
                    topicTitle = (TextView) mLeftTopicLayout.findViewById(R.id.topic_title);
                    topicImage = leftImage;
                } else if (i == 1) {
                    authorName = (TextView) mCenterTopicLayout.findViewById(R.id.author_name);
                    topicTitle = (TextView) mCenterTopicLayout.findViewById(R.id.topic_title);
                    topicImage = centerImage;
                } else if (i == 2) {
                    authorName = (TextView) mRightTopicLayout.findViewById(R.id.author_name);
                    topicTitle = (TextView) mRightTopicLayout.findViewById(R.id.topic_title);
                    topicImage = rightImage;
                }
                if (authorName != null && topicTitle != null && topicImage != null && i < topics.size()) {
                    if (topics.get(i).getUser() != null) {
                        authorName.setText(topics.get(i).getUser().getNickname());
                    }
                    topicTitle.setText(topics.get(i).getTitle());
                    String imageUrl = null;
                    if (!TextUtils.isEmpty(topics.get(i).getPic())) {
                        imageUrl = topics.get(i).getPic();
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (ImageQualityManager.getInstance().isHighQuality()) {
                            imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.POPULAR, imageUrl);
                        } else {
                            imageUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.POPULAR, imageUrl);
                        }
                        Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_ss).into(topicImage);
                    } else {
                        Picasso.with(context).cancelRequest(topicImage);
                        topicImage.setImageResource(R.drawable.ic_common_placeholder_ss);
                    }
                }
            }
        }
    }

    /**
     * Section with a paged horizontal list of one row. The more button is hidden at creation, and
     * onBindViewHolder attaches a new FindImageTextAdapter on every bind.
     */
    public class ImageTextViewHolder extends ItemLineHolder {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.recyclerView)
        PageRecyclerView recyclerView;

        public ImageTextViewHolder(View itemView) {
            super(itemView);
            mSectionMore.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Weekly ranking section: a three-row horizontal grid that shows the week more layout in place
     * of the generic more button. onBindViewHolder sets its height to three item heights and
     * builds its adapter.
     */
    public class TopicRankByWeekHolder extends ItemLineHolder {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.week_rank_section_more)
        RelativeLayout mWeekLayout;
        @InjectView(R.id.recyclerView)
        PageRecyclerView recyclerView;

        public TopicRankByWeekHolder(View itemView) {
            super(itemView);
            mSectionMore.setVisibility(View.GONE);
            mWeekLayout.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Holder for adapter position 0. onBindViewHolder finds no section for that position and
     * leaves the holder unbound.
     */
    public class FindTopicHeaderViewHolder extends RecyclerView.ViewHolder {
        public FindTopicHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Two event banners side by side. onBindViewHolder assigns banners directly and then calls
     * layoutImages and bindBanners. Clicks land on the outer layouts, and onClick forwards them to
     * the matching BannerImageView, which carries that banner's action.
     */
    public class OfficaicalEventViewHolder extends ItemLineHolder implements View.OnClickListener {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.officaical_event_layout)
        RelativeLayout mOfficaicalEventLayout;
        @InjectView(R.id.left_officaical_event_layout)
        RelativeLayout mLeftEventLayout;
        @InjectView(R.id.left_event_name)
        TextView mLeftEventName;
        @InjectView(R.id.right_officaical_event_layout)
        RelativeLayout mRightEventLayout;
        @InjectView(R.id.right_event_name)
        TextView mRightEventName;
        @InjectView(R.id.left_officaical_event_image)
        BannerImageView mLeftImage;
        @InjectView(R.id.right_officaical_event_image)
        BannerImageView mRightImage;

        private List<Banner> banners;
        private float imageWidth;
        private float imageHeight;

        public OfficaicalEventViewHolder(View itemView) {
            super(itemView);
            mSectionMore.setVisibility(View.GONE);
            // Two columns with one margin between them: (screenWidth - 2m - m) / 2, using integer
            // division. With width 1080 and margin 30 that is (1080 - 60 - 30) / 2 = 495. The
            // 408:750 ratio then gives 269.28, which layoutImages truncates to 269.
            imageWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2
                    - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left)) / 2;
            imageHeight = 408.0f * imageWidth / 750.0f;
            mLeftEventLayout.setOnClickListener(this);
            mRightEventLayout.setOnClickListener(this);
        }

        /**
         * Left and right pass item positions 0 and 1 and different tracking tags. The type is
         * officaicalEventType, which is 6.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_officaical_event_layout:
                    mLeftImage.setFrom("Find");
                    mLeftImage.setTypeInFind(officaicalEventType);
                    mLeftImage.setItemPos(0);
                    mLeftImage.handleClick("Find_bottom_banner_left");
                    break;
                case R.id.right_officaical_event_layout:
                    mRightImage.setFrom("Find");
                    mRightImage.setTypeInFind(officaicalEventType);
                    mRightImage.setItemPos(1);
                    mRightImage.handleClick("Find_bottom_banner_right");
                    break;
            }
        }

        public void layoutImages() {
            int width = (int) imageWidth;
            int height = (int) imageHeight;
            mLeftImage.getLayoutParams().width = width;
            mLeftImage.getLayoutParams().height = height;
            mRightImage.getLayoutParams().width = width;
            mRightImage.getLayoutParams().height = height;
            mLeftEventName.getLayoutParams().width = width;
            mRightEventName.getLayoutParams().width = width;
            mOfficaicalEventLayout.requestLayout();
        }

        /**
         * Fills up to two slots from banners. A null banner returns from the whole method, so a
         * null left banner also leaves the right slot unbound, while a missing index only skips
         * that slot. The event name is hidden when the target title is empty.
         */
        public void bindBanners() {
            if (banners == null) {
                return;
            }
            BannerImageView imageView = null;
            TextView eventName = null;
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    imageView = mLeftImage;
                    eventName = mLeftEventName;
                } else if (i == 1) {
                    imageView = mRightImage;
                    eventName = mRightEventName;
                }
                if (imageView == null || eventName == null || i >= banners.size()) {
                    continue;
                }
                Banner channel = banners.get(i);
                if (channel == null) {
                    return;
                }
                imageView.setAction(channel);
                if(TextUtils.isEmpty(channel.getTarget_title())) {
                    eventName.setVisibility(View.GONE);
                }else {
                    eventName.setVisibility(View.VISIBLE);
                    eventName.setText(channel.getTarget_title());
                }

                String imageUrl = banners.get(i).getPic();
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (ImageQualityManager.getInstance().isHighQuality()) {
                        imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.OFFICAL_EVENT, imageUrl);
                    } else {
                        imageUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.OFFICAL_EVENT, imageUrl);
                    }
                    Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_s_115).into(imageView);
                }
                // Inner-web banners report an exposure once per adapter. -1 marks the left slot
                // and -2 the right one in exposedTopicIds, so later binds of the same slot skip
                // the report.
                if(channel.isInnerWeb() && i == 0 && !exposedTopicIds.contains(-1)) {
                    UmengAnalyticsHelper.trackBannerExposure("distribution_exposure_official",banners.get(i));
                    exposedTopicIds.add(-1);
                }else if(channel.isInnerWeb() && i == 1 && !exposedTopicIds.contains(-2)) {
                    UmengAnalyticsHelper.trackBannerExposure("distribution_exposure_official",banners.get(i));
                    exposedTopicIds.add(-2);
                }
            }

        }
    }

    /**
     * Two full-width topic images stacked one above the other. The binding order is bindInfo, then
     * layoutImages, then bindTopics.
     */
    public class NewTopicViewHolder extends ItemLineHolder implements View.OnClickListener {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.new_topic_layout)
        RelativeLayout mNewTopicLayout;
        @InjectView(R.id.new_topic_top)
        ImageView mNewTopTopic;
        @InjectView(R.id.new_topic_bottom)
        ImageView mNewBottomTopic;

        private MixFindInfo findInfo;
        private float itemWidth;
        private float itemHeight;
        private List<MixTopic> topics;

        public NewTopicViewHolder(View itemView) {
            super(itemView);
            // Full width minus one margin pair: 1080 - 60 = 1020. The 149:355 ratio then gives
            // 428.1, which layoutImages truncates to 428.
            itemWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2;
            itemHeight = 149.0f * itemWidth / 355.0f;
            mNewTopTopic.setOnClickListener(this);
            mNewBottomTopic.setOnClickListener(this);
            mSectionMore.setOnClickListener(this);
        }

        public void bindInfo(MixFindInfo findInfo) {
            this.findInfo = findInfo;
            this.topics = this.findInfo.getTopics();
        }

        public void layoutImages() {
            int width = (int) itemWidth;
            int height = (int) itemHeight;
            mNewTopTopic.getLayoutParams().width = width;
            mNewTopTopic.getLayoutParams().height = height;
            mNewBottomTopic.getLayoutParams().width = width;
            mNewBottomTopic.getLayoutParams().height = height;
            mNewTopicLayout.requestLayout();
        }

        /**
         * Loads the first two topics' pictures into the top image and then the bottom image; a
         * topic index past topics.size() skips that image. A missing picture resets the view to
         * the large placeholder after any pending load is cancelled.
         */
        public void bindTopics() {
            if (topics == null) {
                return;
            }
            mSectionMore.setVisibility(findInfo.isMore_flag() ? View.VISIBLE : View.GONE);
            mSectionTitle.setText(findInfo.getTitle());
            ImageView imageView = null;
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    imageView = mNewTopTopic;
                } else if (i == 1) {
                    imageView = mNewBottomTopic;
                }
                if (imageView == null || i >= topics.size()) {
                    continue;
                }
                String imageUrl = null;
                if (!TextUtils.isEmpty(topics.get(i).getPic())) {
                    imageUrl = topics.get(i).getPic();
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (ImageQualityManager.getInstance().isHighQuality()) {
                        imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.NEW_TOPIC, imageUrl);
                    } else {
                        imageUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.NEW_TOPIC, imageUrl);
                    }
                    Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l_1280).into(imageView);
                } else {
                    Picasso.with(context).cancelRequest(imageView);
                    imageView.setImageResource(R.drawable.ic_common_placeholder_l_1280);
                }
            }
        }

        /**
         * Opens a topic only when it exists and its type is 2; a click on any other type does
         * nothing. Unlike the other holders, the tracked order number here is 1 for the top image
         * and 2 for the bottom one.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.new_topic_top:
                    if (topics == null || topics.size() < 1) {
                        return;
                    }
                    MixTopic topic1 = topics.get(0);
                    if (topic1 != null && topic1.getType() == 2) {
                        ReadTopicModel model1 = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        model1.TriggerPage = "Find";
                        model1.TriggerItemType = newTopType;
                        model1.TriggerItem = getLayoutPosition();
                        model1.TriggerOrderNumber = 1;
                        CommonUtil.openTopicDetail(context, topic1.getTarget_id());
                    }
                    break;
                case R.id.section_more:
                    handleAction(findInfo);
                    break;
                case R.id.new_topic_bottom:
                    if (topics == null || topics.size() < 2) {
                        return;
                    }
                    MixTopic topic2 = topics.get(1);
                    if (topic2 != null && topic2.getType() == 2) {
                        ReadTopicModel model2 = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                        model2.TriggerPage = "Find";
                        model2.TriggerItemType = newTopType;
                        model2.TriggerItem = getLayoutPosition();
                        model2.TriggerOrderNumber = 2;
                        CommonUtil.openTopicDetail(context, topic2.getTarget_id());
                    }
                    break;
            }
        }
    }

    /**
     * Goods section with a horizontal list of at most three banners. It injects its own views
     * because it does not extend ItemLineHolder, and bindGoodsHolder manages its top line in place
     * of updateLineVisibility. The more button opens a mall web view with the section title and
     * action.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @InjectView(R.id.section_title)
        TextView sectionTitle;
        @InjectView(R.id.section_more)
        View sectionMore;
        @InjectView(R.id.recyclerView)
        RecyclerView recyclerView;
        @InjectView(R.id.item_line)
        View topLine;

        private GoodsInfoAdapter goodsAdapter;
        MixFindInfo findInfo;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            sectionMore.setOnClickListener(this);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        @Override
        public void onClick(View v) {
            if(findInfo != null) {
                MallManager.openWebView(context, findInfo.getTitle(), findInfo.getAction());
            }
        }

        /**
         * Caps the list at three with subList, which is a view over the section's list rather than
         * a copy. The GoodsInfoAdapter is created once per holder and then reused: later binds
         * pass the new banners through setBanners, reattaching the adapter if the list has none
         * and otherwise notifying it. A null list leaves the current contents as they are.
         */
        public void bindBanners(List<Banner> banners) {
            if(banners != null) {
                if (banners.size() > 3) {
                    banners = banners.subList(0, 3);
                }
                if(goodsAdapter == null) {
                    goodsAdapter = new GoodsInfoAdapter(context, banners);
                    recyclerView.setAdapter(goodsAdapter);
                }else {
                    goodsAdapter.setBanners(banners);
                    if(recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(goodsAdapter);
                    }else {
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The position here is the list index (adapter position minus one), so the top line shows from
     * the third section onward: index 2 shows it, while indexes 0 and 1 hide it. Visibility is
     * written only when it changes.
     */
    private void bindGoodsHolder(GoodsViewHolder holder, MixFindInfo findInfo, int position) {
        int oldVisibility = holder.topLine.getVisibility();
        if(position > 1) {
            if(oldVisibility != View.VISIBLE) {
                holder.topLine.setVisibility(View.VISIBLE);
            }
        }else {
            if(oldVisibility != View.GONE) {
                holder.topLine.setVisibility(View.GONE);
            }
        }
        holder.findInfo = findInfo;
        holder.sectionTitle.setText(findInfo.getTitle());
        holder.bindBanners(findInfo.getBanners());
    }

    /**
     * Single full-width image row that finds its views by id instead of injecting them. A click
     * turns sharing off on the bound banner, reattaches it as the image's action and lets
     * BannerImageView handle the click. Before any bind, banner is null and clicks do nothing.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BannerImageView image;
        View topSpace;
        Banner banner;

        public ImageViewHolder(View itemView) {
            super(itemView);
            topSpace = itemView.findViewById(R.id.top_space);
            image = (BannerImageView) itemView.findViewById(R.id.image);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(banner != null) {
                banner.setNeedShare(false);
                image.setAction(banner);
                image.handleClick(null);
            }
        }
    }

    /**
     * Uses only the first banner of the section. The URL always takes the high quality NEW_TOPIC
     * variant regardless of the quality setting. Picasso then resizes to the screen width with
     * height 0, which keeps the image's aspect ratio, and loads at high priority.
     */
    private void bindImageHolder(ImageViewHolder holder, MixFindInfo findInfo) {
        Banner banner = Utility.getListItem(findInfo.getBanners(), 0);
        if(banner != null) {
            holder.banner = banner;
            String imageUrl = banner.getPic();
            imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.NEW_TOPIC, imageUrl);
            Picasso.with(context).load(imageUrl).priority(Picasso.Priority.HIGH).resize(screenWidth, 0).placeholder(R.drawable.ic_common_placeholder_l_1280).into(holder.image);
        }
    }

    /**
     * Three-slot topic row bound like PopularTopicViewHolder, but it is tracked as searchType,
     * uses the small 115 placeholder and is inflated from listitem_category_topic.
     */
    public class SearchHolder extends ItemLineHolder implements View.OnClickListener {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.popular_topic_layout)
        RelativeLayout mPopularTopicLayout;
        @InjectView(R.id.left_topic_layout)
        RelativeLayout mLeftTopicLayout;
        @InjectView(R.id.center_topic_layout)
        RelativeLayout mCenterTopicLayout;
        @InjectView(R.id.right_topic_layout)
        RelativeLayout mRightTopicLayout;

        private MixFindInfo findInfo;
        private float itemWidth;
        private float itemHeight;
        private ImageView leftImage;
        private ImageView rightImage;
        private ImageView centerImage;
        private List<MixTopic> topics;

        public SearchHolder(View itemView) {
            super(itemView);
            mLeftTopicLayout.setOnClickListener(this);
            mCenterTopicLayout.setOnClickListener(this);
            mRightTopicLayout.setOnClickListener(this);
            mSectionMore.setOnClickListener(this);
            itemWidth = (screenWidth - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2
                    - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2) / 3;
            itemHeight = 153.0f * itemWidth / 115.0f;
            leftImage = (ImageView) mLeftTopicLayout.findViewById(R.id.topic_image);
            rightImage = (ImageView) mRightTopicLayout.findViewById(R.id.topic_image);
            centerImage = (ImageView) mCenterTopicLayout.findViewById(R.id.topic_image);
        }

        @Override
        public void onClick(View v) {
            int position = 0;
            switch (v.getId()) {
                case R.id.left_topic_layout:
                    position = 0;
                    break;
                case R.id.center_topic_layout:
                    position = 1;
                    break;
                case R.id.right_topic_layout:
                    position = 2;
                    break;
                case R.id.section_more:
                    handleAction(findInfo);
                    return;
            }
            // Opens the topic at the slot index when one is present; the index is also the tracked
            // order number.
            if (topics != null && position < topics.size() && topics.get(position) != null) {
                ReadTopicModel model = (ReadTopicModel) KKTrackAgent.getInstance().getModel(EventType.ReadTopic);
                model.TriggerPage = "Find";
                model.TriggerItemType = searchType;
                model.TriggerItem = getLayoutPosition();
                model.TriggerOrderNumber = position;
                CommonUtil.openTopicDetail(context, topics.get(position).getTarget_id());
            }
        }

        public void bindInfo(MixFindInfo findInfo) {
            this.findInfo = findInfo;
            this.topics = findInfo.getTopics();
        }

        // 重新计算图片的宽高
        public void layoutViews() {
            int width = (int) itemWidth;
            int height = (int) itemHeight;
            leftImage.getLayoutParams().width = width;
            leftImage.getLayoutParams().height = height;
            mLeftTopicLayout.findViewById(R.id.topic_title_layout).getLayoutParams().width = width;
            rightImage.getLayoutParams().width = width;
            rightImage.getLayoutParams().height = height;
            mRightTopicLayout.findViewById(R.id.topic_title_layout).getLayoutParams().width = width;
            centerImage.getLayoutParams().width = width;
            centerImage.getLayoutParams().height = height;
            mCenterTopicLayout.findViewById(R.id.topic_title_layout).getLayoutParams().width = width;
            mPopularTopicLayout.requestLayout();
        }

        public void bindViews() {
            if (topics == null) {
                return;
            }
            mSectionMore.setVisibility(findInfo.isMore_flag() ? View.VISIBLE : View.GONE);
            mSectionTitle.setText(findInfo.getTitle());
            TextView authorName = null;
            TextView topicTitle = null;
            ImageView topicImage = null;
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    authorName = (TextView) mLeftTopicLayout.findViewById(R.id.author_name);
                    topicTitle = (TextView) mLeftTopicLayout.findViewById(R.id.topic_title);
                    topicImage = leftImage;
                } else if (i == 1) {
                    authorName = (TextView) mCenterTopicLayout.findViewById(R.id.author_name);
                    topicTitle = (TextView) mCenterTopicLayout.findViewById(R.id.topic_title);
                    topicImage = centerImage;
                } else if (i == 2) {
                    authorName = (TextView) mRightTopicLayout.findViewById(R.id.author_name);
                    topicTitle = (TextView) mRightTopicLayout.findViewById(R.id.topic_title);
                    topicImage = rightImage;
                }
                if (authorName != null && topicTitle != null && topicImage != null && i < topics.size()) {
                    if (topics.get(i).getUser() != null) {
                        authorName.setText(topics.get(i).getUser().getNickname());
                    }
                    topicTitle.setText(topics.get(i).getTitle());
                    String imageUrl = null;
                    if (!TextUtils.isEmpty(topics.get(i).getPic())) {
                        imageUrl = topics.get(i).getPic();
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (ImageQualityManager.getInstance().isHighQuality()) {
                            imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.POPULAR, imageUrl);
                        } else {
                            imageUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.POPULAR, imageUrl);
                        }
                        Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_s_115).into(topicImage);
                    } else {
                        Picasso.with(context).cancelRequest(topicImage);
                        topicImage.setImageResource(R.drawable.ic_common_placeholder_s_115);
                    }
                }
            }
        }
    }

    /**
     * Single full-width banner section with the more button hidden. onBindViewHolder assigns
     * banners and then calls layoutImage and bindBanners.
     */
    public class OneBannerViewHolder extends ItemLineHolder implements View.OnClickListener {
        @InjectView(R.id.section_more)
        RelativeLayout mSectionMore;
        @InjectView(R.id.section_title)
        TextView mSectionTitle;
        @InjectView(R.id.new_topic_layout)
        RelativeLayout mNewTopicLayout;
        @InjectView(R.id.new_topic_top)
        BannerImageView mNewTopTopic;

        private List<Banner> banners;
        private float itemWidth;
        private float itemHeight;

        public OneBannerViewHolder(View itemView) {
            super(itemView);
            mSectionMore.setVisibility(View.GONE);
            itemWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.topic_list_common_margin_left) * 2;
            itemHeight = 149.0f * itemWidth / 355.0f;
            mNewTopTopic.setOnClickListener(this);
        }

        public void layoutImage() {
            int width = (int) itemWidth;
            int height = (int) itemHeight;
            mNewTopTopic.getLayoutParams().width = width;
            mNewTopTopic.getLayoutParams().height = height;
            mNewTopicLayout.requestLayout();
        }

        /**
         * The loop runs once, for the single image. A missing or null first banner returns early.
         * Otherwise the image receives the banner as its action, which onClick later triggers
         * through handleClick with an empty tag.
         */
        public void bindBanners() {
            if (banners == null) {
                return;
            }
            ImageView imageView = null;
            for (int i = 0; i < 1; i++) {
                if (i == 0) {
                    imageView = mNewTopTopic;
                }
                if (imageView == null || i >= banners.size() || banners.get(i) == null) {
                    return;
                }
                ((BannerImageView) imageView).setAction(banners.get(i));
                String imageUrl = null;
                if (!TextUtils.isEmpty(banners.get(i).getPic())) {
                    imageUrl = banners.get(i).getPic();
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (ImageQualityManager.getInstance().isHighQuality()) {
                        imageUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.NEW_TOPIC, imageUrl);
                    } else {
                        imageUrl = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.NEW_TOPIC, imageUrl);
                    }
                    Picasso.with(context).load(imageUrl).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l_1280).into(imageView);
                }
            }

        }

        /**
         * The tracking position is always 0 and the type is oneBannerType, which is 7.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.new_topic_top:
                    mNewTopTopic.setFrom("Find");
                    mNewTopTopic.setTypeInFind(oneBannerType);
                    mNewTopTopic.setItemPos(0);
                    mNewTopTopic.handleClick("");
                    break;
            }
        }
    }

    // 底部投稿入口、全站话题入口
    public class BottomSendComicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @InjectView(R.id.submit_layout)
        RelativeLayout sendComic;
        @InjectView(R.id.all_topic_layout)
        RelativeLayout allTopics;

        public BottomSendComicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            sendComic.setOnClickListener(this);
            allTopics.setOnClickListener(this);
        }

        /**
         * The submit entry first records a ReadComic trigger with order number 0, then opens comic
         * RC_SEND_COMIC_ID under the send_comic title. The all-topics entry asks the listener, if
         * one is set, to switch to category 0.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_layout:
                    trackComicRead(0);
                    CommonUtil.openComicDetail(context, RC_SEND_COMIC_ID, context.getResources().getString(R.string.send_comic));
                    break;
                case R.id.all_topic_layout:
                    if (switchListener != null) {
                        switchListener.switchCategory(0);
                    }
                    break;
            }
        }
    }

    /**
     * 处理跳转动作
     */
    public void handleAction(MixFindInfo findInfo) {
        // Does nothing for a null section. Action type 9 treats the action text as a category
        // index parsed with Integer.valueOf, which throws NumberFormatException for non-numeric
        // text; action "3", for example, switches to category 3. Type 10 opens TopicListActivity,
        // and every other action type is ignored.
        if (findInfo == null) {
            return;
        }
        if (findInfo.getAction_type() == 9) {
            // The category switch needs both a registered listener and a non-empty action.
            if (switchListener != null && !TextUtils.isEmpty(findInfo.getAction())) {
                switchListener.switchCategory(Integer.valueOf(findInfo.getAction()));
            }
        } else if (findInfo.getAction_type() == 10 &&
                !TextUtils.isEmpty(findInfo.getAction())) {
            // The extras are the section title as the search string when it is present, search
            // type 0, the raw action and the section's item_type.
            Intent searchIntent = new Intent(context, TopicListActivity.class);
            if (!TextUtils.isEmpty(findInfo.getTitle())) {
                searchIntent.putExtra("topic_list_search_str", findInfo.getTitle());
            }
            searchIntent.putExtra("topic_list_search_type", 0);
            searchIntent.putExtra("topic_list_type_action", findInfo.getAction());
            searchIntent.putExtra("topic_list_type_item", findInfo.getItem_type());
            context.startActivity(searchIntent);
        }
    }

    /**
     * Implemented by the host to change the selected category. The adapter passes either a parsed
     * action value or 0 for the all-topics entry.
     */
    public interface SwitchCategoryListener {
        public void switchCategory(int position);
    }

    /**
     * The listener is optional; without one, category switches from handleAction and from the
     * all-topics entry are dropped.
     */
    public void setSwitchCategoryListener(SwitchCategoryListener listener) {
        switchListener = listener;
    }

    /**
     * Keeps the given list reference as it is. The item decoration is transparent spacing of
     * week_rank_padding, with the same padding used for both margins. The screen width is sampled
     * once here for all later slot sizing.
     */
    public TopicTabListAdapter(Context context, List<MixFindInfo> items) {
        this.context = context;
        this.items = items;
        itemDecoration = new VerticalRecycleViewItemDecoration.Builder(this.context)
                .color(R.color.color_transparent)
                .size(this.context.getResources().getDimensionPixelSize(R.dimen.week_rank_padding))
                .margins(this.context.getResources().getDimensionPixelSize(R.dimen.week_rank_padding),
                        this.context.getResources().getDimensionPixelSize(R.dimen.week_rank_padding))
                .build();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Timber.tag(TopicTabListAdapter.class.getSimpleName());
    }

    /**
     * Swaps the list reference and rebinds every row. Passing null leaves only the header and
     * bottom rows.
     */
    public void updateItems(List<MixFindInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Inflates with the parent so layout params are resolved, but without attaching, because
     * RecyclerView adds the view itself.
     */
    private View inflateView(int resId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(
                resId, parent, false);
    }

    /**
     * Picks the layout and holder for each type id produced by getItemViewType. Holders size
     * themselves at construction from screenWidth, and the banner type also starts the
     * auto-advance timer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case headerType:
                View headerView = inflateView(R.layout.view_scroll_toolbar_header, vg);
                holder = new TopicTabListAdapter.FindTopicHeaderViewHolder(headerView);
                break;
            case headerBannerType:
                View headerBanner = inflateView(R.layout.view_pager, vg);
                holder = new TopicTabListAdapter.HeaderBannerHolder(headerBanner);
                HeaderBannerHolder bannerHolder = (HeaderBannerHolder) holder;
                // The first auto-advance runs 4 s after the holder is created. It is posted
                // through the pager, so run() executes on the UI thread. run() keeps rescheduling
                // itself from then on. A pending advance is removed first so only one chain runs.
                if (bannerPager != null) {
                    bannerPager.removeCallbacks(this);
                }
                bannerHolder.mViewPager.postDelayed(this, 4000);
                break;
            case rankListType:
                View rankList = inflateView(R.layout.listitem_rank_by_week_list, vg);
                holder = new TopicTabListAdapter.TopicRankByWeekHolder(rankList);
                break;
            case popularTopicType:
                View popularTopic = inflateView(R.layout.listitem_popular_topic, vg);
                holder = new TopicTabListAdapter.PopularTopicViewHolder(popularTopic);
                break;
            case recommendTopicType:
                View recommendTopic = inflateView(R.layout.listitem_recommend_topic, vg);
                holder = new TopicTabListAdapter.RecommendTopicViewHolder(recommendTopic);
                break;
            case imageTextType:
                View imageTextTopic = inflateView(R.layout.listitem_image_text_list, vg);
                holder = new TopicTabListAdapter.ImageTextViewHolder(imageTextTopic);
                break;
            case officaicalEventType:
                View officaicalEvent = inflateView(R.layout.listitem_officaical_event, vg);
                holder = new TopicTabListAdapter.OfficaicalEventViewHolder(officaicalEvent);
                break;
            case oneBannerType:
                View oneBanner = inflateView(R.layout.listitem_find_one_banner, vg);
                holder = new TopicTabListAdapter.OneBannerViewHolder(oneBanner);
                break;
            case searchType:
                View searchTopic = inflateView(R.layout.listitem_category_topic, vg);
                holder = new TopicTabListAdapter.SearchHolder(searchTopic);
                break;
            case newTopType:
                View newTopic = inflateView(R.layout.listitem_new_topic, vg);
                holder = new TopicTabListAdapter.NewTopicViewHolder(newTopic);
                break;
            case topicImageType:
                View imageView = inflateView(R.layout.listitem_image, vg);
                holder = new TopicTabListAdapter.ImageViewHolder(imageView);
                break;
            case goodsImageType:
                View goodsView = inflateView(R.layout.listitem_goods_detail, vg);
                holder = new TopicTabListAdapter.GoodsViewHolder(goodsView);
                break;
            case sendComicBottomType:
                View sendComicBottomHeaderView = inflateView(R.layout.listitem_bottom_send_comic, vg);
                holder = new TopicTabListAdapter.BottomSendComicViewHolder(sendComicBottomHeaderView);
                break;
            // Fallback for a type id not listed above.
            default:
                View tabListView = LayoutInflater.from(vg.getContext()).inflate(R.layout.listitem_section_card_list, vg, false);
                holder = new TopicTabListAdapter.TopicListViewHolder(tabListView);
                break;
        }
        return holder;
    }


    /**
     * Converts the adapter position to a list index by subtracting the header row. With 5
     * sections, positions 1-5 bind items 0-4; position 0 gets index -1 and position 6 gets index
     * 5, and neither has a section. Rows without a section return early, except the bottom row.
     * Each section case binds only when its topics or banners list is non-null and otherwise
     * leaves the holder untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        int itemPos = position - 1;
        MixFindInfo findInfo = null;
        if (items != null && itemPos >= 0 && itemPos < items.size()) {
            findInfo = items.get(itemPos);
        }

        int type = getItemViewType(position);
        // The bottom row needs no section, so it is the only type that is bound with findInfo
        // null.
        if (findInfo == null && type != sendComicBottomType) {
            return;
        }
        switch (type) {
            case headerBannerType:
                if (findInfo.getBanners() != null) {
                    HeaderBannerHolder headerBannerHolder = (HeaderBannerHolder) vh;
                    headerBannerHolder.setBanners(findInfo.getBanners());
                    headerBannerHolder.createBannerViews();
                    headerBannerHolder.bindViewPager();
                }
                break;
            case rankListType:
                if (findInfo.getTopics() != null) {
                    // Passes the adapter position, so the divider is hidden only for the second
                    // section, at position 2.
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    final TopicRankByWeekHolder weekHolder = (TopicRankByWeekHolder) vh;
                    weekHolder.mSectionTitle.setText(findInfo.getTitle());
                    // The paged list is made three item rows tall to match the grid's three rows.
                    // A new TopicRankByWeekItemAdapter is built on each bind, and its trigger item
                    // is the list index rather than the adapter position used by the click
                    // handlers.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) weekHolder.recyclerView.getLayoutParams();
                    params.height = context.getResources().getDimensionPixelSize(R.dimen.item_rank_week_height) * 3;
                    TopicRankByWeekItemAdapter itemAdapter = new TopicRankByWeekItemAdapter(context);
                    itemAdapter.appendTopics(findInfo);
                    itemAdapter.setTriggerItem(itemPos);
                    weekHolder.recyclerView.setPageConfig(3, 1, findInfo.getTopics().size() + 1, context.getResources().getDimensionPixelSize(R.dimen.week_rank_item_width));
                    weekHolder.recyclerView.setAdapter(itemAdapter);
                    weekHolder.recyclerView.requestLayout();
                }
                break;
            case popularTopicType:
                if (findInfo.getTopics() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    PopularTopicViewHolder popularTopicViewHolder = (PopularTopicViewHolder) vh;
                    popularTopicViewHolder.bindInfo(findInfo);
                    // Each holder is bound in the same order: section data first, then slot sizes,
                    // then content.
                    popularTopicViewHolder.layoutViews();
                    popularTopicViewHolder.bindViews();
                }
                break;
            case recommendTopicType:
                if (findInfo.getTopics() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    RecommendTopicViewHolder recommendTopicViewHolder = (RecommendTopicViewHolder) vh;
                    recommendTopicViewHolder.bindInfo(findInfo);
                    recommendTopicViewHolder.layoutViews();
                    recommendTopicViewHolder.bindViews();
                }
                break;
            case imageTextType:
                if (findInfo.getTopics() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    ImageTextViewHolder imageTextHolder = (ImageTextViewHolder) vh;
                    imageTextHolder.mSectionTitle.setText(findInfo.getTitle());
                    // Set one row tall, using the dimens_153dp size, to match the one-row grid. A
                    // new FindImageTextAdapter is built on each bind.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageTextHolder.recyclerView.getLayoutParams();
                    params.height = context.getResources().getDimensionPixelSize(R.dimen.dimens_153dp) * 1;
                    FindImageTextAdapter adapter = new FindImageTextAdapter(context);
                    adapter.addTopics(findInfo);
                    adapter.setTriggerItem(itemPos);
                    imageTextHolder.recyclerView.setPageConfig(1, 1, findInfo.getTopics().size() + 1, context.getResources().getDimensionPixelSize(R.dimen.week_rank_item_width));
                    imageTextHolder.recyclerView.setAdapter(adapter);
                    imageTextHolder.recyclerView.requestLayout();
                }
                break;
            case officaicalEventType:
                if (findInfo.getBanners() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    OfficaicalEventViewHolder officaicalEventHolder = (OfficaicalEventViewHolder) vh;
                    // banners must be assigned before bindBanners runs, since bindBanners returns
                    // early when it is null.
                    officaicalEventHolder.banners = findInfo.getBanners();
                    officaicalEventHolder.mSectionTitle.setText(findInfo.getTitle());
                    officaicalEventHolder.layoutImages();
                    officaicalEventHolder.bindBanners();
                }
                break;
            case oneBannerType:
                if (findInfo.getBanners() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    OneBannerViewHolder oneBannerViewHolder = (OneBannerViewHolder) vh;
                    oneBannerViewHolder.banners = findInfo.getBanners();
                    oneBannerViewHolder.mSectionTitle.setText(findInfo.getTitle());
                    oneBannerViewHolder.layoutImage();
                    oneBannerViewHolder.bindBanners();
                }
                break;
            case searchType:
                if (findInfo.getTopics() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    SearchHolder searchHolder = (SearchHolder) vh;
                    searchHolder.bindInfo(findInfo);
                    searchHolder.layoutViews();
                    searchHolder.bindViews();
                }
                break;
            case newTopType:
                if (findInfo.getTopics() != null) {
                    if (vh instanceof ItemLineHolder) {
                        ItemLineHolder itemLineHolder = (ItemLineHolder) vh;
                        itemLineHolder.updateLineVisibility(position);
                    }
                    NewTopicViewHolder newTopicHolder = (NewTopicViewHolder) vh;
                    newTopicHolder.bindInfo(findInfo);
                    newTopicHolder.layoutImages();
                    newTopicHolder.bindTopics();
                }
                break;
            case topicImageType:
                bindImageHolder((ImageViewHolder) vh, findInfo);
                break;
            case goodsImageType:
                // Passes the list index, not the adapter position; bindGoodsHolder bases its line
                // rule on it.
                bindGoodsHolder((GoodsViewHolder) vh, findInfo, itemPos);
                break;
            case sendComicBottomType:
                // Reports the scroll-to-bottom event every time the bottom row is bound, but only
                // when at least one section exists; with no sections the count is 2.
                if (getItemCount() > 2) {
                    reportScrollToBottom();
                }
                break;
        }
    }

    /**
     * Position 0 is the header and position items.size() + 1 is the bottom row; with a null list,
     * every position after 0 is the bottom row. Other positions map their section's item_type 1-11
     * to the equal type id. A null section or any other item_type gives headerType: item_type 12
     * at position 3, for example, yields 0 and therefore a header holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerType;    // 头部类型为头部bar位
        } else if (items != null && position == (items.size() + 1)) {
            return sendComicBottomType;
        } else if (items == null) {
            return sendComicBottomType;
        }
        int type = headerType;
        MixFindInfo findInfo = items.get(position - 1);
        if (findInfo == null) {
            return type;
        }
        int item_type = findInfo.getItem_type();
        if (item_type == 1) {
            type = headerBannerType;
        } else if (item_type == 2) {
            type = rankListType;
        } else if (item_type == 3) {
            type = popularTopicType;
        } else if (item_type == 4) {
            type = recommendTopicType;
        } else if (item_type == 5) {
            type = imageTextType;
        } else if (item_type == 6) {
            type = officaicalEventType;
        } else if (item_type == 7) {
            type = oneBannerType;
        } else if (item_type == 8) {
            type = searchType;
        } else if (item_type == 9) {
            type = newTopType;
        } else if (item_type == 10) {
            type = topicImageType;
        } else if (item_type == 11) {
            type = goodsImageType;
        }
        return type;
    }

    /**
     * Adds one row each for the header and the bottom entry: 5 sections give 7, and a null list
     * gives 2.
     */
    @Override
    public int getItemCount() {
        return items == null ? 2 : items.size() + 2;
    }

    /**
     * Sends the Umeng event for reaching the bottom of the find list.
     */
    private void reportScrollToBottom() {
        MobclickAgent.onEvent(context, "find_scroll_to_bottom");
    }

    /**
     * Fills the ReadComic model from the tracking agent with the find page as trigger page, item 0
     * and the given order number. The bottom submit entry passes 0.
     */
    private void trackComicRead(int orderNum) {
        ReadComicModel comicModel = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        comicModel.TriggerPage = "Find";
        comicModel.TriggerItem = 0;
        comicModel.TriggerOrderNumber = orderNum;
    }

    /**
     * Base for section holders that have a divider line. Its constructor injects ButterKnife
     * fields for the whole subclass instance, which is why subclasses can use their injected views
     * right after super() without injecting again.
     */
    public class ItemLineHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.item_line)
        View itemLine;

        public ItemLineHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }

        /**
         * Example: position 2 hides the line, while positions 1 and 3 and above show it. The value
         * is the adapter position, so it counts the header row.
         */
        public void updateLineVisibility(int position) {
            // 第二条最下面不显示
            if (position == 2) {
                itemLine.setVisibility(View.GONE);
            } else {
                itemLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Page transform for the banner pager, installed with reverse drawing order so the page moving
     * left is drawn over the one fading behind it. Example at position 0.5: alpha is 0.5,
     * translationX is -0.5 × width, which cancels the pager's own slide so the page stays in
     * place, and scale is 0.75 + 0.25 × 0.5 = 0.875. At position 1, alpha is 0 and scale is 0.75.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1) , This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]. Use the default slide transition when moving to the left page.
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]. Fade the page out.
                view.setAlpha(1 - position);
                view.setTranslationX(pageWidth * -position);
                float scaleFactor = 0.75f + (0.25f * (1 - Math.abs(position)));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]. This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
