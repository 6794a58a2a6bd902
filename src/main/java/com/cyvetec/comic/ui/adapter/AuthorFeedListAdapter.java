/*
 * Feeds a RecyclerView for an author page: one header row at adapter position 0, one row per Feed,
 * and an optional trailing guide image row. Feed index i maps to adapter position i + 1, so every
 * notify call and onClick adds or subtracts one; the guide, when on and feeds exist, sits at
 * feeds.size() + 1. The host fills rows through setFeeds, appendFeeds and the update methods. It
 * hears back through OnLoadListener when binding nears the end and through OnDeleteListener when a
 * row's delete button is tapped. deleteStates, keyed by feed index, remembers which rows show
 * their delete button so recycled views redraw correctly.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.FeedDetailActivity;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAllFeedCommentsModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.cyvetec.library.ui.view.ninegrid.ImageInfo;
import com.cyvetec.library.ui.view.ninegrid.NineGridView;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class AuthorFeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is never reassigned; setFeeds and appendFeeds copy entries into it rather than
     * replacing it.
     */
    private List<Feed> feeds = new ArrayList<>();
    private Context context;
    private final Transformation avatarTransformation;
    private boolean showTopLine;
    /**
     * Minimum header height in whole pixels; it is 0 until setHeaderHeight is called.
     */
    private int headerHeight = 0;
    private final int avatarSize;
    /**
     * Maps each feed index to whether that row's delete button is open; a missing key means
     * closed. removeFeed rewrites the keys so they stay aligned with feeds.
     */
    private SparseArray<Boolean> deleteStates = new SparseArray<>();
    /**
     * Only feed holders created while this is true get the visible more button, because
     * onCreateViewHolder sets that up once per holder. bindFeed also reads it on every bind to
     * restore delete visibility.
     */
    private boolean editable;
    private boolean showGuide;
    private OnDeleteListener deleteListener;
    private OnLoadListener loadListener;

    public AuthorFeedListAdapter(Context context) {
        this.context = context;
        avatarSize = UIUtil.getDimensionPixelSize(R.dimen.avatar_diameter);
        // The corner radius is half the avatar diameter by integer division, so a 45 px diameter
        // gives a radius of 22.0.
        avatarTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(1.0F)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (avatarSize / 2))
                .oval(false)
                .build();
    }

    public void setHeaderHeight(float height) {
        // The float is truncated, not rounded, so 120.9f becomes 120. The whole list is refreshed
        // so the header row rebinds with the new minimum height.
        this.headerHeight = (int) height;
        notifyDataSetChanged();
    }

    public void setShowTopLine(boolean showTopLine) {
        this.showTopLine = showTopLine;
    }

    /**
     * Empties the list without any notify call, so visible rows stay as they are until something
     * else refreshes the adapter.
     */
    public void clearFeeds() {
        if (feeds != null) {
            feeds.clear();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowGuide(boolean showGuide) {
        // Notifies only on a real change and only when feeds exist, because with no feeds
        // getItemCount never counts the guide row. With 3 feeds the guide row is inserted or
        // removed at position 4 (3 + 1).
        boolean changed = this.showGuide != showGuide;
        this.showGuide = showGuide;
        if (changed && !Utility.isEmpty(feeds)) {
            if (showGuide) {
                notifyItemInserted(feeds.size() + 1);
            } else {
                notifyItemRemoved(feeds.size() + 1);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setFeeds(List<Feed> feeds) {
        // A null or empty list is ignored, so this cannot empty the adapter; clearFeeds does that.
        if (!Utility.isEmpty(feeds)) {
            this.feeds.clear();
            this.feeds.addAll(feeds);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by id and copies only the like state, like count and comment count onto the stored
     * feed. The first match wins, and its row at index + 1 is redrawn.
     */
    public void updateFeed(Feed feed) {
        if (feed != null) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed tmpFeed = feeds.get(i);
                if (tmpFeed != null && tmpFeed.getId() == feed.getId()) {
                    tmpFeed.setLike(feed.isLike());
                    tmpFeed.setLikesCount(feed.getLikesCount());
                    tmpFeed.setCommentsCount(feed.getCommentsCount());
                    notifyItemChanged(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Adds one to the comment count when addOrSub is true, otherwise subtracts one, on the first
     * feed with this id. Ids of zero or below are ignored.
     */
    public void updateCommentCount(long feedId, boolean addOrSub) {
        if (feedId > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed feed = feeds.get(i);
                if (feed != null && feed.getId() == feedId) {
                    if (addOrSub) {
                        feed.setCommentsCount(feed.getCommentsCount() + 1);
                    } else {
                        feed.setCommentsCount(feed.getCommentsCount() - 1);
                    }
                    notifyItemChanged(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Feeds already present, as found by indexOf and so by Feed.equals, are replaced in place and
     * redrawn. Only the rest are appended at the end.
     */
    public void appendFeeds(List<Feed> feeds) {
        if (!Utility.isEmpty(feeds)) {
            List<Feed> addList = new ArrayList<>();
            for (Feed feed : feeds) {
                int position = this.feeds.indexOf(feed);
                if (position >= 0) {
                    this.feeds.set(position, feed);
                    notifyItemChanged(position + 1);
                } else {
                    addList.add(feed);
                }
            }

            if (addList.size() > 0) {
                // startPos is the adapter position right after the last existing feed. When the
                // list was empty and the guide is on, the guide row appears together with the new
                // feeds, so it is counted in the insert. For example, 0 old feeds plus 5 new gives
                // 6 rows inserted from position 1, with the guide at 6.
                int startPos = this.feeds.size() + 1;
                boolean wasEmpty = this.feeds.isEmpty();
                this.feeds.addAll(this.feeds.size(), addList);
                notifyItemRangeInserted(startPos, addList.size() + (showGuide && wasEmpty ? 1 : 0));
            }
        }
    }

    public boolean isFeedsEmpty() {
        return Utility.isEmpty(feeds);
    }

    /**
     * Sets the following flag on every feed by this user, not just the first, and notifies
     * nothing, so this call redraws no visible rows.
     */
    public void updateFollowing(long userId, boolean isFollowing) {
        if (userId > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                Feed feed = feeds.get(i);
                if (feed != null && userId == feed.getUserId()) {
                    feed.setFollowing(isFollowing);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header at position 0, type 2 is the guide row, and type 1 is every feed
        // row. With no feeds getGuidePosition returns Integer.MAX_VALUE, which no position
        // reaches, so no row gets type 2.
        return position > 0 ? (showGuide && position >= getGuidePosition() ? 2 : 1) : 0;
    }

    /**
     * Takes a feed index, which is the adapter position minus one.
     */
    public Feed getFeed(int position) {
        return (Feed) Utility.getListItem(feeds, position);
    }

    public void removeFeed(int position) {
        // Indexes outside the list are ignored. The row at adapter position index + 1 is announced
        // as removed, then the entry is dropped from the list.
        if (feeds != null && position >= 0 && position < feeds.size()) {
            notifyItemRemoved(position + 1);
            feeds.remove(position);
            if (deleteStates != null) {
                // Rebuilds deleteStates so the keys keep matching feed indexes: the removed
                // index's entry is dropped and every higher key moves down one. Removing index 1
                // from {1: true, 3: true} leaves {2: true}.
                SparseArray<Boolean> shifted = new SparseArray<>();
                for (int i = 0; i < deleteStates.size(); i++) {
                    int key = deleteStates.keyAt(i);
                    if (key != position) {
                        shifted.put(key > position ? key - 1 : key, deleteStates.valueAt(i));
                    }
                }
                deleteStates = shifted;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header always counts as one row; the feeds and the guide are added only when feeds
        // exist. For example, 10 feeds with the guide on give 12 rows.
        int count = 1;
        if (!Utility.isEmpty(feeds)) {
            count += feeds.size();

            if (showGuide) {
                count++;
            }
        }

        return count;
    }

    private int getGuidePosition() {
        int position = Integer.MAX_VALUE;
        if (!Utility.isEmpty(feeds)) {
            position = feeds.size() + 1;
        }
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0, 1 and 2, and getItemViewType produces only
        // those three.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.author_header_view, parent, false);
                holder = new HeaderViewHolder(header);
                break;

            case 1:
                holder = new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.feed_list_item, parent, false));
                // The more button is made visible only here, once per holder, so holders created
                // before setEditable(true) keep whatever visibility the layout gives it.
                if (editable) {
                    ((FeedViewHolder) holder).more.setVisibility(View.VISIBLE);
                    ((FeedViewHolder) holder).more.setImageResource(R.drawable.ic_feed_item_more);
                }
                break;

            case 2:
                View guide = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_recommend_guide_scroll, parent, false);
                holder = new GuideScrollHolder(guide);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Feed index for this adapter position; the header and the guide do not use it.
        int pos = position - 1;
        if (holder instanceof FeedViewHolder) {
            bindFeed((FeedViewHolder) holder, pos);
            // Asks for more when binding adapter position itemCount - 2. With 10 feeds and no
            // guide the count is 11, so it fires at position 9, the second-to-last feed. With the
            // guide on the count is 12, so it fires at position 10, the last feed. It fires again
            // each time that row is rebound.
            if (loadListener != null && position == getItemCount() - 2) {
                loadListener.onLoadMore();
            }
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
            // The header's height comes only from headerHeight; nothing else in the header is
            // bound here.
            headerHolder.headerView.setMinimumHeight(headerHeight);
            // On API level 15 and below, a layout pass is also requested after the minimum height
            // changes.
            if (Build.VERSION.SDK_INT <= 15) {
                headerHolder.headerView.requestLayout();
            }
        }
    }

    /**
     * Fills one feed row from the feed at the given feed index, not an adapter position. Each
     * per-feed view is set on both branches, so a recycled holder keeps no state from an earlier
     * row.
     */
    private void bindFeed(final FeedViewHolder holder, int position) {
        // The result is used without a null check, so the index must point at a stored feed.
        Feed feed = getFeed(position);
        boolean isV = false;
        String avatarURL = null;
        String nickName = "";
        String content = feed.getContentText();
        long likesCount = feed.getLikesCount();
        String create = DateUtil.formatRelativeTime(feed.getCreatedAt());
        String commentsCount = "" + feed.getCommentsCount();
        final String[] images = feed.getImages();
        final User user = feed.getUser();
        // Without a user, the row shows an empty nickname, the default avatar and a hidden marker
        // view.
        if (user != null) {
            isV = user.isV();
            nickName = user.getNickname();
            avatarURL = user.getAvatar_url();
        }

        // The quality setting decides which URL variant of the avatar is requested. Both variants
        // use the same placeholder and rounded transformation.
        if (!TextUtils.isEmpty(avatarURL)) {
            String tmpUrl;
            if (ImageQualityManager.getInstance().isHighQuality()) {
                tmpUrl = ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, avatarURL);
            } else {
                tmpUrl = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.FEED_AVATAR, avatarURL);
            }
            Picasso.with(context)
                    .load(tmpUrl)
                    .placeholder(R.drawable.ic_personal_headportrait)
                    .transform(avatarTransformation)
                    .priority(Picasso.Priority.HIGH)
                    .fit().centerCrop()
                    .into(holder.mAvatar);
        } else {
            // Cancelling any pending Picasso load into this recycled ImageView keeps an earlier
            // row's avatar from arriving after the default image is set.
            Picasso.with(context).cancelRequest(holder.mAvatar);
            holder.mAvatar.setImageResource(R.drawable.ic_personal_headportrait);
        }

        // INVISIBLE rather than GONE keeps the marker's space in the layout.
        holder.mV.setVisibility(isV ? View.VISIBLE : View.INVISIBLE);
        if (isV) {
            holder.mNickname.setTextColor(UIUtil.getColor(R.color.color_E77018));
        } else {
            holder.mNickname.setTextColor(UIUtil.getColor(R.color.color_G1));
        }
        holder.mNickname.setText(nickName);

        if (TextUtils.isEmpty(content)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(content);
        }

        holder.mCreate.setText(create);

        // Each image URL serves as both the thumbnail and the full-size image, and a new grid
        // adapter is set on every bind.
        if (!Utility.isEmptyArray(images)) {
            List<ImageInfo> images2 = new ArrayList<>();
            for (String image : images) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setThumbnailUrl(image);
                imageInfo.setBigImageUrl(image);
                images2.add(imageInfo);
            }
            holder.mNineGridView.setVisibility(View.VISIBLE);
            holder.mNineGridView.setAdapter(new ClickNineGridViewAdapter(context, images2));
        } else {
            holder.mNineGridView.setVisibility(View.GONE);
        }

        holder.mLikeIconView.setImageResource(feed.isLike() ? R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
        holder.mLikeCountView.setText("" + likesCount);
        holder.mCommentView.setText(commentsCount);
        // When enabled, the first feed hides its top line and all others show it. When disabled,
        // the line keeps whatever the layout or the last bind set.
        if (showTopLine) {
            holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        }
        if (editable) {
            // A missing key reads as false, so rows that were never toggled keep the delete button
            // hidden.
            boolean isDs = deleteStates.get(position) == null ? false : deleteStates.get(position);
            holder.delete.setVisibility(isDs ? View.VISIBLE : View.GONE);
        }
        // Only the last feed shows its bottom line, and visibility is written only when it differs
        // from the current value.
        int bottomVisible = holder.bottomLine.getVisibility();
        if (feeds != null && position == feeds.size() - 1) {
            if (bottomVisible != View.VISIBLE) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
        } else if (bottomVisible != View.GONE) {
            holder.bottomLine.setVisibility(View.GONE);
        }
    }

    /**
     * Row for one feed. It handles its own clicks and maps them back to a feed index through
     * getAdapterPosition.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @InjectView(R.id.top_line)
        View topLine;

        @InjectView(R.id.feed_item_layout)
        View mLayout;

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
        ImageView more;

        @InjectView(R.id.feed_delete)
        View delete;

        @InjectView(R.id.bottom_line)
        View bottomLine;

        public FeedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            mLayout.setOnClickListener(this);
            mCommentView.setOnClickListener(this);
            mLikeLayout.setOnClickListener(this);
            more.setOnClickListener(this);
            delete.setOnClickListener(this);
            //扩大more点击区域
            int pm = UIUtil.getDimensionPixelSize(R.dimen.dimens_7dp);
            // The right padding is twice the other sides, and the right margin is zeroed below
            // when the parent is a RelativeLayout.
            more.setPadding(pm, pm, pm * 2, pm);
            if (more.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) more.getLayoutParams();
                params.rightMargin = 0;
                more.requestLayout();
            }
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView.NO_POSITION, which is returned while the row has no current
            // adapter position, for example just after removal; clicks then do nothing.
            if (getAdapterPosition() != -1) {
                // Feed index, one less than the adapter position because of the header row.
                int position = getAdapterPosition() - 1;
                final Feed feed = getFeed(position);
                switch (v.getId()) {
                    case R.id.feed_item_layout:
                        if (feed != null) {
                            FeedDetailActivity.launchWithFeed(context, feed, "AuthorHomePage", position);
                        }
                        break;

                    case R.id.feed_action_like:
                        if (feed != null && context instanceof Activity) {
                        FeedManager.toggleLike((Activity)context, feed, mLikeLayout, mLikeIconView, mLikeCountView,
                                3, 0);
                        }
                        break;

                    case R.id.feed_comment:
                        if (feed != null && context instanceof Activity) {
                            // The tracking model is filled before the comment list starts.
                            // TriggerPage and TriggerItem are always set, but feed details are
                            // copied only when the feed has a user. A feed without images or text
                            // records 0 for PicNumber or FeedLength.
                            ReadAllFeedCommentsModel commentsModel = (ReadAllFeedCommentsModel) KKTrackAgent.getInstance().getModel(EventType.ReadAllFeedComments);
                            commentsModel.TriggerPage = "AuthorHomePage";
                            commentsModel.TriggerItem = position;
                            if (feed.getUser() != null) {
                                commentsModel.AuthorID = feed.getUser().getId();
                                commentsModel.NickName = feed.getUser().getNickname();
                                commentsModel.FeedLikeNumber = feed.getLikesCount();
                                commentsModel.FeedCommentNumber = feed.getCommentsCount();
                                commentsModel.FeedID = String.valueOf(feed.getId());
                                commentsModel.PicNumber = feed.getImages() == null ? 0 : feed.getImages().length;
                                commentsModel.FeedLength = TextUtils.isEmpty(feed.getContentText()) ? 0 : feed.getContentText().length();
                            }
                            CommentListActivity.start(context, feed.getId(), 1, feed.getUserId());
                        }
                        break;

                    case R.id.right_button:
                        // Toggles this row's delete button and records the state under the feed
                        // index, so bindFeed restores it when the view is recycled.
                        if (delete.getVisibility() == View.GONE) {
                            deleteStates.put(position, true);
                            delete.setVisibility(View.VISIBLE);
                        } else {
                            deleteStates.put(position, false);
                            delete.setVisibility(View.GONE);
                        }
                        break;

                    case R.id.feed_delete:
                        if (deleteListener != null) {
                            // Passes the feed index, which is the same kind of index that
                            // removeFeed takes.
                            deleteListener.onDelete(position);
                        }
                        break;
                }
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.header_view)
        View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Row showing a fixed guide image. It is fully set up in the constructor, since
     * onBindViewHolder binds nothing for it.
     */
    public class GuideScrollHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.recommend_guide_scroll)
        ImageView guide;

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

    /**
     * Receives the feed index of the row whose delete button was tapped.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * Called from onBindViewHolder whenever the feed row at itemCount - 2 is bound.
     */
    public interface OnLoadListener {
        void onLoadMore();
    }
}
