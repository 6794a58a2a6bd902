/*
 * Drives a RecyclerView feed list laid out as a header at position 0, then one row per feed at
 * position index + 1. After the feeds comes either a trailing guide image when more pages exist
 * or, when there are no feeds and the empty type is not NONE, a single empty-state row. The list,
 * paging flag, login and failure flags live here and are changed by the public setters and update
 * methods, which notify the RecyclerView with the header offset applied. Binding a feed row near
 * the end asks the OnLoadListener for more data. Clicks on a row are routed by view id to detail,
 * author, comment, like, subscribe or delete actions.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.FeedDetailActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAllFeedCommentsModel;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.ninegrid.ImageInfo;
import com.cyvetec.library.ui.view.ninegrid.NineGridView;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built once in the constructor and shared by every avatar load, so binds reuse the same
     * transform instance.
     */
    private final Transformation avatarTransformation;
    private final int avatarDiameter;
    Context context;
    /**
     * Selects per-row behaviour during creation, binding and clicks. Types 1 and 2 show a
     * subscribe button, hidden for followed authors when logged in. Type 3 drives the delete
     * toggle. Type 0 leaves the right button as the layout defines it.
     */
    private int feedType;
    private boolean loggedIn;
    private boolean moreButtonEnabled;
    private boolean showTopLine;
    private boolean authorClickable;
    /**
     * When true and feeds exist, one extra guide row follows the last feed. getItemCount,
     * getItemViewType and setHasMore all depend on this flag.
     */
    private boolean hasMore;
    /**
     * Read only when the empty row is bound. Setting it does not notify, so a change shows on the
     * next bind.
     */
    private boolean loadFailed;
    /**
     * Click action for the empty row's button in the logged-in subscribe case.
     */
    private Runnable emptyAction;
    private OnLoadListener loadListener;
    private OnDeleteListener deleteListener;

    private EmptyViewType emptyViewType = EmptyViewType.NONE;
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Per-row delete toggle keyed by feed index (adapter position minus one); a missing key counts
     * as unchecked. Keys are plain indexes and are not shifted when feeds are added or removed.
     */
    private SparseArray<Boolean> deleteCheckedStates = new SparseArray<>();

    public FeedAdapter(Context context) {
        this.context = context;
        // Half of this diameter becomes the corner radius, rounding the avatar fully. For example,
        // a 96px diameter gives a 48px radius; integer division drops the half pixel of an odd
        // size.
        avatarDiameter = UIUtil.getDimensionPixelSize(R.dimen.avatar_diameter);
        avatarTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(1.0F).borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (avatarDiameter / 2)).oval(false)
                .build();
    }

    public enum EmptyViewType {NONE, SUBSCRIBE, FEED}

    /**
     * Switches the list into the given empty mode by dropping all feeds and the guide row and
     * redrawing everything. With a non-NONE type the list becomes the header plus one empty row.
     */
    public void setEmptyViewType(FeedAdapter.EmptyViewType emptyViewType) {
        hasMore = false;
        this.emptyViewType = emptyViewType;
        feeds.clear();
        notifyDataSetChanged();
    }

    public void setFeedType(int type) {
        feedType = type;
    }

    public void setAuthorClickable(boolean authorClickable) {
        this.authorClickable = authorClickable;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setHasMore(boolean hasMore) {
        // Notifies only when the flag actually flips and feeds exist, because the guide row is
        // counted only then. Its position is feeds.size() + 1; with one feed that is 2 (header 0,
        // feed 1, guide 2).
        boolean changed = this.hasMore != hasMore;
        this.hasMore = hasMore;
        if (changed && !Utility.isEmpty(feeds)) {
            if (hasMore) {
                notifyItemInserted(feeds.size() + 1);
            } else {
                notifyItemRemoved(feeds.size() + 1);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Replaces the whole list. A null or empty list is ignored, so clearing must go through
     * setEmptyViewType instead.
     */
    public void setFeeds(List<Feed> feeds) {
        if (!Utility.isEmpty(feeds)) {
            this.feeds.clear();
            this.feeds.addAll(feeds);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies only the like state, like count and comment count onto the first stored feed with the
     * same id; other fields of the stored object stay as they were. The row is redrawn at i + 1 to
     * skip the header.
     */
    public void updateFeed(Feed feed) {
        if (feed != null) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed model = feeds.get(i);
                if (model != null && model.getId() == feed.getId()) {
                    model.setLike(feed.isLike());
                    model.setLikesCount(feed.getLikesCount());
                    model.setCommentsCount(feed.getCommentsCount());
                    notifyItemChanged(i + 1);  // add header item.
                    return;
                }
            }
        }
    }

    /**
     * Moves the stored comment count of the first feed with this id up or down by one. Ids of zero
     * or below are ignored.
     */
    public void updateCommentCount(long feedId, boolean isAddToCount) {
        if (feedId > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed model = feeds.get(i);
                if (model != null && model.getId() == feedId) {
                    if (isAddToCount) {
                        model.setCommentsCount(model.getCommentsCount() + 1);
                    } else {
                        model.setCommentsCount(model.getCommentsCount() - 1);
                    }
                    notifyItemChanged(i + 1);  // add header item.
                    return;
                }
            }
        }
    }

    /**
     * Merges a page. A feed already present by equals is swapped in place without a notify, and
     * the rest are appended. Duplicates inside the incoming list are each appended, because they
     * are checked only against the stored list.
     */
    public void addFeeds(List<Feed> feeds) {
        if (!Utility.isEmpty(feeds)) {
            List<Feed> addFeeds = new ArrayList<>();
            for (Feed f : feeds) {
                int index = this.feeds.indexOf(f);
                if (index >= 0) {
                    this.feeds.set(index, f);
                } else {
                    addFeeds.add(f);
                }
            }
            if (addFeeds.size() > 0) {
                // Adapter position of the first appended row. With 4 stored feeds at positions 1
                // to 4, the new rows start at 5.
                int oldCount = this.feeds.size() + 1;
                this.feeds.addAll(this.feeds.size(), addFeeds);
                notifyItemRangeInserted(oldCount, addFeeds.size());
            }
        }
    }

    public boolean isFeedListShort() {
        // True for a null list or for at most two feeds.
        return feeds == null || feeds.size() <= 2;
    }

    public boolean isEmpty() {
        return Utility.isEmpty(feeds);
    }

    public void removeFeedsByUser(long user_id) {
        if (user_id > 0) {
            // Matches are collected first and removed afterwards, so the list is not changed while
            // being indexed. removeAll goes by equals, and the whole list is redrawn because
            // removed rows may be scattered.
            ArrayList<Feed> removes = new ArrayList<>();
            for (int i = 0; i < feeds.size(); i++) {
                Feed feed = feeds.get(i);
                if (feed != null && feed.getUserId() == user_id) {
                    removes.add(feed);
                }
            }
            if (removes.size() > 0) {
                feeds.removeAll(removes);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike the id-based updates, this visits every feed by the user, since one author can have
     * several rows. Rows are redrawn only when isChangeView is set.
     */
    public void updateFollowing(long user_id, boolean isfollowing, boolean isChangeView) {
        if (user_id > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed feed = feeds.get(i);
                if (feed != null && feed.getUserId() == user_id) {
                    feed.setFollowing(isfollowing);
                    if (isChangeView) {
                        notifyItemChanged(i + 1);  // add header item.
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position > 0) {
            if (!Utility.isEmpty(feeds) || EmptyViewType.NONE.equals(emptyViewType)) {
                if (hasMore && position >= getFeedCount()) {
                    return 3;
                } else {
                    return 1;
                }
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    public Feed getFeed(int position) {
        return Utility.getListItem(feeds, position);
    }

    @Override
    public int getItemCount() {
        int count;
        if (!Utility.isEmpty(feeds)) {
            count = feeds.size() + 1;
            if (hasMore) {
                count += 1;
            }
        } else if (!EmptyViewType.NONE.equals(emptyViewType)) {
            count = 2;
        } else {
            count = 1;
        }
        return count;
    }

    private int getFeedCount() {
        if (Utility.isEmpty(feeds) == false) {
            return feeds.size() + 1;
        }

        return Integer.MAX_VALUE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.view_scroll_toolbar_header, parent, false);
                header.setBackgroundColor(UIUtil.getColor(R.color.color_F5F5F5));
                holder = new FeedAdapter.HeaderViewHolder(header);
                break;
            case 1:
                FeedAdapter.FeedViewHolder feedViewHolder = new FeedAdapter.FeedViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item, parent, false));
                holder = feedViewHolder;
                switch (feedType) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        feedViewHolder.mRightButton.setVisibility(View.VISIBLE);
                        feedViewHolder.mRightButton.setImageResource(R.drawable.ic_subscribe_button);
                        break;
                    case 3:
                        if (moreButtonEnabled) {
                            feedViewHolder.mRightButton.setVisibility(View.VISIBLE);
                            feedViewHolder.mRightButton.setImageResource(R.drawable.ic_feed_item_more);
                        }
                        break;
                }
                break;
            case 2:
                holder = new FeedAdapter.EmptyViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty_feed_list,
                                parent, false));
                break;
            case 3:
                View guideView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_recommend_guide_scroll, parent, false);
                holder = new GuideScrollHolder(guideView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Feed index behind the adapter position, since the header takes position 0.
        int index = position - 1;
        // Header and guide rows are fully set up at creation and get nothing here.
        if (holder instanceof FeedAdapter.FeedViewHolder) {
            bindFeedViewHolder(((FeedAdapter.FeedViewHolder) holder), index);

            // Asks for the next page when binding the row two from the end. With five feeds and
            // hasMore the count is 7, so this fires at position 5, the last feed. Without hasMore
            // it fires at position 4, the second-to-last feed. It fires again whenever that row is
            // rebound.
            if (loadListener != null && position == getItemCount() - 2) {
                loadListener.onLoadMore();
            }
        } else if (holder instanceof FeedAdapter.EmptyViewHolder) {
            bindEmptyViewHolder(((FeedAdapter.EmptyViewHolder) holder));
        }
    }

    /**
     * Fills every view of a feed row and sets both states of each visibility switch, because
     * holders are reused across different feeds.
     */
    private void bindFeedViewHolder(FeedAdapter.FeedViewHolder holder, int index) {
        // Expects a stored feed at index, since its fields are read directly below.
        Feed feed = getFeed(index);

        boolean isV = false;
        String nickname = "";
        String avatar = null;

        String content = feed.getContentText();
        long likesCount = feed.getLikesCount();
        String createTime = DateUtil.formatRelativeTime(feed.getCreatedAt());
        String commentCount = "" + feed.getCommentsCount();
        String[] images = feed.getImages();
        User user = feed.getUser();

        // Without a user the row shows an empty nickname, the placeholder avatar and no V badge.
        if (user != null) {
            isV = user.isV();
            nickname = user.getNickname();
            avatar = user.getAvatar_url();
        }

        if (!TextUtils.isEmpty(avatar)) {
            String url;
            // The quality setting decides which URL form of the same avatar is loaded.
            if (ImageQualityManager.getInstance().isHighQuality()) {
                url = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, avatar);
            } else {
                url = ImageQualityManager.getInstance().getNormalQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, avatar);
            }
            Picasso.with(context).load(url)
                    .placeholder(R.drawable.ic_personal_headportrait)
                    .transform(avatarTransformation).priority(Picasso.Priority.HIGH)
                    .fit().centerCrop()
                    .into(holder.mAvatar);
        } else {
            // Cancels any load still pending for this reused ImageView, so an earlier feed's
            // avatar cannot land over the placeholder.
            Picasso.with(context).cancelRequest(holder.mAvatar);
            holder.mAvatar.setImageResource(R.drawable.ic_personal_headportrait);
        }

        // INVISIBLE keeps the badge's space in the layout, so the nickname does not shift between
        // rows.
        holder.mV.setVisibility(isV ? View.VISIBLE : View.INVISIBLE);

        if (isV) {
            holder.mNickname.setTextColor(UIUtil.getColor(R.color.color_E77018));
        } else {
            holder.mNickname.setTextColor(UIUtil.getColor(R.color.color_G1));
        }
        holder.mNickname.setText(nickname);

        // 图片或文字控制显示
        if (TextUtils.isEmpty(content)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(content);
        }

        holder.mCreate.setText(createTime);

        // Each image URL serves as both thumbnail and full-size image, and a new grid adapter is
        // built on every bind.
        if (!Utility.isEmptyArray(images)) {
            List<ImageInfo> imageInfo = new ArrayList<>();
            for (String url : images) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
            holder.mNineGridView.setVisibility(View.VISIBLE);
            holder.mNineGridView.setAdapter(new ClickNineGridViewAdapter(context, imageInfo));
        } else {
            holder.mNineGridView.setVisibility(View.GONE);
        }

        holder.mLikeIconView.setImageResource(feed.isLike() ?
                R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
        holder.mLikeCountView.setText(likesCount + "");
        holder.mCommentView.setText(commentCount);

        // The top divider is managed only when showTopLine is set, and the first feed hides it.
        if (showTopLine) {
            holder.topLine.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        // Type 3 restores the stored delete toggle for this index. Types 1 and 2 hide the
        // subscribe button for followed authors when logged in and show it otherwise, which undoes
        // a hide left on this holder by a previous feed.
        switch (feedType) {
            case 3:
                if (moreButtonEnabled) {
                    Boolean state = deleteCheckedStates.get(index);
                    boolean selected = state == null ? false : state.booleanValue();

                    holder.delete.setVisibility(selected ? View.VISIBLE : View.GONE);
                }
                break;
            case 1:
            case 2:
                if (loggedIn && feed.isFollowing()) {
                    if (holder.mRightButton.getVisibility() != View.GONE) {
                        holder.mRightButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.mRightButton.setVisibility(View.VISIBLE);
                }

                break;
        }

        // bottomLine
        int visibility = holder.bottomLine.getVisibility();
        // Only the last feed shows the bottom divider. Visibility is compared before setting it,
        // to skip needless updates.
        if (feeds != null && index == feeds.size() - 1) {
            if (visibility != View.VISIBLE) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } else if (visibility != View.GONE) {
            holder.bottomLine.setVisibility(View.GONE);
        }
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setEmptyAction(Runnable runnable) {
        emptyAction = runnable;
    }

    /**
     * Chooses the message, the button and its click action from emptyViewType, loggedIn and
     * loadFailed at bind time. The TextView named image carries the message.
     */
    public void bindEmptyViewHolder(FeedAdapter.EmptyViewHolder holder) {
        switch (emptyViewType) {
            case SUBSCRIBE:
                holder.text.setVisibility(View.VISIBLE);
                // Not being logged in takes precedence over a failed load.
                if (!loggedIn) {
                    holder.image.setText(R.string.empty_title_no_login);
                    holder.text.setBackgroundResource(R.drawable.attention_empty_login_btn);
                    holder.action = new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.start(context);
                        }
                    };
                } else if (loadFailed) {
                    holder.image.setText(R.string.load_failure);
                    holder.text.setVisibility(View.GONE);
                    // A failed load offers no button and no action.
                    holder.action = null;
                } else {
                    holder.image.setText(R.string.empty_title_no_subscribe);
                    holder.text.setBackgroundResource(R.drawable.subscribe_empty_view_hot);
                    holder.action = emptyAction;
                }
                break;
            case FEED:
                if (loadFailed) {
                    holder.image.setText(R.string.load_failure);
                } else {
                    holder.image.setText(R.string.empty_title_no_data);
                }
                holder.text.setVisibility(View.GONE);
                holder.action = null;
                break;
            case NONE:
            // NONE only clears the action and leaves the views as they are.
            default:
                holder.action = null;
        }
    }

    /**
     * Called from onBindViewHolder when the row two from the end is bound.
     */
    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * Receives the feed index (adapter position minus one) of the row whose delete view was
     * clicked.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The action is replaced on each bind and read at click time, so a click follows whatever the
     * last bind chose.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.empty_img)
        TextView image;
        @InjectView(R.id.empty_text)
        TextView text;
        Runnable action;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            text.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.empty_text:
                    if (action != null) {
                        action.run();
                    }
                    break;
            }
        }
    }

    /**
     * Click listeners are attached once in the constructor. Each click re-reads the holder's
     * current position, so it acts on whichever feed is bound at that moment.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.top_line)
        View topLine;
        @InjectView(R.id.feed_item_layout)
        View mLayout;  // 整个item
        @InjectView(R.id.feed_user_avatar)
        ImageView mAvatar;
        @InjectView(R.id.user_v_view)
        View mV;
        @InjectView(R.id.feed_user_nickname)
        TextView mNickname;
        @InjectView(R.id.feed_create_time)
        TextView mCreate;
        @InjectView(R.id.feed_content)
        EmojiconTextView mContent;
        @InjectView(R.id.feed_nine_grid)
        NineGridView mNineGridView;

        @InjectView(R.id.feed_action_like)
        View mLikeLayout;
        @InjectView(R.id.feed_like_ic)
        ImageView mLikeIconView;
        @InjectView(R.id.feed_likes_count)
        TextView mLikeCountView;
        @InjectView(R.id.feed_comment)
        TextView mCommentView;
        @InjectView(R.id.right_button)
        ImageView mRightButton;
        @InjectView(R.id.feed_delete)
        View delete;
        @InjectView(R.id.bottom_line)
        View bottomLine;

        public FeedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            mLayout.setOnClickListener(this);
            mAvatar.setOnClickListener(this);
            mCommentView.setOnClickListener(this);
            mLikeLayout.setOnClickListener(this);
            mRightButton.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // NO_POSITION appears while the holder is not tied to an adapter position, such as
            // after a removal that has not been laid out yet. Clicks are ignored then.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                int position = getAdapterPosition() - 1;
                Feed feed = getFeed(position);
                switch (v.getId()) {
                    case R.id.feed_item_layout: // 整个item
                        if (feed != null) {
                            FeedDetailActivity.launchWithFeed(context, feed,
                                    "VCommunityPage", position);
                        }
                        break;
                    case R.id.feed_user_avatar:
                        // Fills the author-page tracking model from KKTrackAgent, then opens the
                        // page. This happens only when authorClickable is set and the context is
                        // an Activity.
                        if (authorClickable && feed != null && feed.getUser() != null &&
                                context instanceof Activity) {
                            ReadAuthorHomePageModel trackModel = (ReadAuthorHomePageModel) KKTrackAgent
                                    .getInstance().getModel(EventType.ReadAuthorHomePage);
                            trackModel.TriggerPage = "VCommunityPage";
                            trackModel.TriggerOrderNumber = position;
                            trackModel.AuthorID = feed.getUser().getId();
                            trackModel.NickName = feed.getUser().getNickname();

                            CommonUtil.openAuthorPage(context, feed.getUser());
                        }
                        break;

                    case R.id.feed_delete:
                        if (deleteListener != null) {
                            deleteListener.onDelete(position);
                        }
                        break;

                    case R.id.right_button:
                        // In type 3 the button toggles this row's delete view and records the
                        // choice by feed index, then stops, so the login check below is not
                        // reached.
                        if (feedType == 3) {
                            if (delete.getVisibility() == View.GONE) {
                                deleteCheckedStates.put(position, true);
                                delete.setVisibility(View.VISIBLE);
                            } else {
                                deleteCheckedStates.put(position, false);
                                delete.setVisibility(View.GONE);
                            }
                            break;
                        }
                        // Subscribing requires a login. Otherwise the login screen opens and
                        // nothing else happens.
                        if (!UserUtil.isLoggedIn(context)) {
                            LoginActivity.start(context);
                            return; // Not login do nothing.
                        }
                        if (feed != null && context instanceof Activity) {
                            User user = feed.getUser();
                            if (user != null) {
                                trackFavButtonClick();
                                // FeedManager receives the button view along with the feed and the
                                // current user's id.
                                FeedManager.subscribeAuthor((Activity) context, true,
                                        UserUtil.getUserId(context), user, mRightButton, 2, feed);
                            }
                        }

                        break;

                    case R.id.feed_comment:
                        // The tracking model is filled only when the feed has a user, but the
                        // comment list opens either way.
                        if (feed != null && context instanceof Activity) {

                            ReadAllFeedCommentsModel model = (ReadAllFeedCommentsModel) KKTrackAgent.getInstance()
                                    .getModel(EventType.ReadAllFeedComments);
                            model.TriggerPage = "VCommunityPage";
                            model.TriggerItem = position;
                            if (feed.getUser() != null) {
                                model.AuthorID = feed.getUser().getId();
                                model.NickName = feed.getUser().getNickname();
                                model.FeedLikeNumber = feed.getLikesCount();
                                model.FeedCommentNumber = feed.getCommentsCount();
                                model.FeedID = String.valueOf(feed.getId());
                                model.PicNumber = feed.getImages() == null ? 0 : feed.getImages().length;
                                model.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 : feed.getContentText().length();
                            }

                            Activity activity = (Activity) context;
                            CommentListActivity.start(activity, feed.getId(), 1, feed.getUserId());
                        }
                        break;

                    case R.id.feed_action_like:
                        // FeedManager gets the like views of this row together with feedType.
                        if (feed != null && context instanceof Activity) {
                            FeedManager.toggleLike((Activity) context, feed, mLikeLayout,
                                    mLikeIconView, mLikeCountView, feedType, 2);
                        }
                        break;
                }
            }
        }

        /**
         * Reports an analytics event only for types 1 and 2, each with its own tag. The tag,
         * possibly null, is logged in every case.
         */
        private void trackFavButtonClick() {
            String trackTag = null;
            if (feedType == 1) {
                trackTag = "fav_feed_hot";
            } else if (feedType == 2) {
                trackTag = "fav_feed_new";
            }

            if (!TextUtils.isEmpty(trackTag)) {
                MobclickAgent.onEvent(context, trackTag);
            }

            LogUtil.log("fav btn trackTag " + trackTag);
        }
    }

    public class GuideScrollHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.recommend_guide_scroll)
        ImageView guide;

        /**
         * Styles the guide image once, at creation. onBindViewHolder never touches it, so every
         * guide row looks the same.
         */
        public GuideScrollHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            guide.setScaleType(ImageView.ScaleType.CENTER);
            guide.setPadding(0, UIUtil.getDimensionPixelSize(R.dimen.dimens_10dp), 0,
                    UIUtil.getDimensionPixelSize(R.dimen.dimens_16dp));
            guide.setBackgroundColor(UIUtil.getColor(R.color.background));
            guide.setImageResource(R.drawable.bg_feed_guide_scroll);

        }

    }
}
