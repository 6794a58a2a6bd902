/*
 * Drives a RecyclerView that shows one feed post followed by its comments. Row 0 is the post. Next
 * comes an optional "hottest" header with the hot comments, then a "newest" header with the new
 * comments. The list ends with a load-more row and a legal-text row. getItemCount,
 * getItemViewType, getNewCommentsOffset, getComment and removeComment all derive positions from
 * this single layout, so a change to one must be mirrored in the others. The owner supplies the
 * feed, comments, flags and listeners through setters, then triggers rebinds with refreshFeed,
 * addNewComment or removeComment. onBindViewHolder dispatches on the holder's class to the
 * matching bind method.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.cyvetec.comic.account.LoginActivity;
import com.cyvetec.comic.business.feed.FeedManager;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Feed;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.ui.listener.OnItemLongClickListener;
import com.cyvetec.comic.ui.view.PageLikeAnimation;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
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

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The holders are inner classes, so their click handlers read this adapter's feed, context and
 * listeners directly and see any value set later through the setters.
 */
public class FeedDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type ids are returned by getItemViewType and switched on in onCreateViewHolder.
     * They must stay distinct.
     */
    public static final int FEED_META = 0;
    public static final int FEED_TITLE = 1;
    public static final int FEED_COMMENT = 2;
    public static final int FEED_LOAD_MORE = 3;
    public static final int LEGAL_TEXT = 4;
    /**
     * Built once in the constructor and shared by the post avatar and every comment avatar, so all
     * of them get the same rounding and border.
     */
    private final Transformation avatarTransformation;
    private final int avatarSize;
    Feed feed;
    Context context;
    private boolean hideFollowed;
    private ComicDetailAdapter.CommentLikeListener commentLikeListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnClickListener clickListener;
    /**
     * Read only by bindTitle. When there are no new comments, it chooses the load-failure text
     * over the empty-list text.
     */
    private boolean loadFailed;
    private List<Comment> newComments;
    private List<Comment> hotComments;

    /**
     * context is used to start Picasso loads and to open screens. Most click paths act only when
     * it is an Activity, so an application context turns those taps into no-ops.
     */
    public FeedDetailAdapter(Context context) {
        this.context = context;
        this.avatarSize = UIUtil.getDimensionPixelSize(R.dimen.comic_detail_author_avatar);
        // The corner radius is half the avatar size. For example, an 80px avatar gets a 40px
        // radius, so the square image, resized to avatarSize by avatarSize at bind time, renders
        // as a circle with a 1dp border.
        this.avatarTransformation =
                new RoundedTransformationBuilder().borderWidthDp(1.0F).borderColor(UIUtil.getColor(R.color.color_10000000))
                        .cornerRadius((float) (avatarSize / 2)).oval(false).build();
    }

    public void setHideFollowed(boolean hideFollowed) {
        this.hideFollowed = hideFollowed;
    }

    public void setCommentLikeListener(ComicDetailAdapter.CommentLikeListener commentLikeListener) {
        this.commentLikeListener = commentLikeListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    /**
     * Does not notify. getItemCount returns 0 while feed is null, so going from null to a feed
     * adds at least four rows and the caller must trigger a full refresh.
     */
    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    /**
     * Keeps the caller's list by reference. addNewComment, removeComment and clearComments later
     * change that same list in place.
     */
    public void setNewComments(List<Comment> comments) {
        this.newComments = comments;
    }

    /**
     * Rebinds only row 0, the post. Comment rows and item counts are left as they are.
     */
    public void refreshFeed() {
        if (feed != null) {
            notifyItemChanged(0);
        }
    }

    /**
     * Puts the comment at the head of the new-comment list, so it appears directly below the
     * "newest" header at row getNewCommentsOffset() + 1.
     */
    public void addNewComment(Comment comment) {

        // A null list is replaced with a fresh one here. From then on the adapter owns that list,
        // not the caller.
        if (newComments == null) {
            newComments = new ArrayList<>();
        }
        newComments.add(0, comment);
        // A size above 1 means rows already existed. A single insert notification is then enough,
        // because the header and load-more rows keep the same state.
        if (this.newComments.size() > 1) {
            notifyItemInserted(getNewCommentsOffset() + 1);
        } else {
            // This was the first new comment. The header's empty text and the load-more row's
            // visibility both depend on whether the list is empty, so every row is rebound rather
            // than one inserted.
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first comment with the given id from each list. A comment present in both lists
     * is removed from both.
     */
    public void removeComment(long commentId) {
        if (!Utility.isEmpty(hotComments)) {
            int position = -1;
            for (int i = 0; i < hotComments.size(); i++) {
                Comment comment = hotComments.get(i);
                if (comment != null && comment.getId() == commentId) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                // Hot comment i sits at row 2 + i, after the post at row 0 and the header at row
                // 1. For example, index 0 is row 2.
                notifyItemRemoved(2 + position);
                Utility.removeAt(hotComments, position);
            }
        }

        if (!Utility.isEmpty(newComments)) {
            int position = -1;
            for (int i = 0; i < newComments.size(); i++) {
                Comment comment = newComments.get(i);
                if (comment != null && comment.getId() == commentId) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                // getNewCommentsOffset runs after any hot removal above, so this row is computed
                // against the already shortened hot list.
                notifyItemRemoved(getNewCommentsOffset() + 1 + position);
                Utility.removeAt(newComments, position);
            }
        }
        // When both lists end up empty, the header must switch to its empty text, so everything is
        // rebound.
        if (Utility.isEmpty(newComments) && Utility.isEmpty(hotComments)) {
            notifyDataSetChanged();
        }
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * The checks run in order, so a header position wins over the tail positions. Example with 2
     * hot and 3 new comments: the count is 10, and the offset is 4. Row 0 is the post, rows 1 and
     * 4 are headers, and rows 2-3 and 5-7 are comments. Row 8 is load-more and row 9 is legal
     * text.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return FEED_META;
        } else if (position == 1 || position == getNewCommentsOffset()) {
            return FEED_TITLE;
        } else if (position == getItemCount() - 1) {
            return LEGAL_TEXT;
        } else if (position == getItemCount() - 2) {
            return FEED_LOAD_MORE;
        } else {
            return FEED_COMMENT;
        }
    }

    /**
     * Each type inflates its own layout with attachToRoot false, as RecyclerView requires. The
     * load-more holder class is borrowed from ComicDetailAdapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case FEED_META:
                viewHolder =
                        new FeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.feed_list_item, parent, false));
                break;
            case FEED_COMMENT:
                viewHolder =
                        new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.listitem_comment, parent, false));
                break;
            case FEED_LOAD_MORE:
                viewHolder =
                        new ComicDetailAdapter.LoadMoreViewHolder(LayoutInflater.from(
                                parent.getContext()).inflate(R.layout.feed_load_more, parent,
                                false));
                break;
            case FEED_TITLE:
                viewHolder =
                        new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.feed_comment_listview_title, parent, false));
                break;
            case LEGAL_TEXT:
                viewHolder =
                        new LegalViewHolder(LayoutInflater.from(
                                parent.getContext()).inflate(R.layout.feed_comment_legal, parent,
                                false));
                break;
            // getItemViewType only returns the five constants above, so this branch is not reached
            // for this adapter's own rows.
            default:
                viewHolder = null;
        }

        return viewHolder;
    }

    /**
     * LegalViewHolder matches no branch. Its row is bound only by its static layout.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommentViewHolder) {
            bindComment((CommentViewHolder) holder, position);
        } else if (holder instanceof FeedViewHolder) {
            bindFeed((FeedViewHolder) holder);
        } else if (holder instanceof TitleViewHolder) {
            bindTitle((TitleViewHolder) holder, position);
        } else if (holder instanceof ComicDetailAdapter.LoadMoreViewHolder) {
            bindLoadMore((ComicDetailAdapter.LoadMoreViewHolder) holder);
        }
    }

    /**
     * The same holder serves both header rows. position tells apart row 1, which is the hottest
     * header when hot comments exist, from the newest-comments header.
     */
    private void bindTitle(TitleViewHolder holder, final int position) {
        // With no new comments, every header row, row 1 included, shows the newest title together
        // with the empty or load-failure message.
        if (Utility.isEmpty(newComments)) {
            holder.showLines();
            holder.title.setText(R.string.newest_comment);
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.emptyView.setText(loadFailed ?
                    R.string.load_failure :
                    R.string.feed_comment_empty);
        } else {
            // Hidden explicitly because holders are recycled: a view that earlier showed the empty
            // message would otherwise keep it.
            holder.hideView(holder.emptyView);
            holder.showLines();
            if (Utility.isEmpty(hotComments)) {
                holder.title.setText(R.string.newest_comment);
            } else {
                // Row 1 is the hottest header only when hot comments exist. The header at
                // getNewCommentsOffset() gets the newest title.
                if (position == 1) {
                    holder.title.setText(R.string.hottest_comment);
                } else {
                    holder.title.setText(R.string.newest_comment);
                }
            }
        }
    }

    /**
     * Fills row 0 from the current feed. It returns with nothing set when feed is null, although
     * getItemCount makes row 0 exist only when feed is non-null.
     */
    private void bindFeed(FeedViewHolder holder) {
        if (feed == null) {
            return;
        }
        String contentText = feed.getContentText();
        long likesCount = feed.getLikesCount();
        String created = DateUtil.formatRelativeTime(feed.getCreatedAt());
        String commentCount = feed.getCommentsCount() + "";
        // These defaults cover a feed with no user: blank nickname, no avatar load and the V mark
        // hidden.
        String avatarUrl = null;
        String nickname = "";
        boolean isV = false;
        String[] images = feed.getImages();

        User user = feed.getUser();
        if (user != null) {
            isV = user.isV();
            nickname = user.getNickname();
            avatarUrl = user.getAvatar_url();
        }

        // The avatar URL is rewritten for high or low quality according to the shared
        // ImageQualityManager setting before Picasso loads it. Picasso shows a placeholder while
        // loading and resizes the image to avatarSize before rounding.
        if (!TextUtils.isEmpty(avatarUrl)) {
            String userAvatarUrl = ImageQualityManager.getInstance().isHighQuality() ?
                    ImageQualityManager.getInstance().getHighQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, avatarUrl) :
                    ImageQualityManager.getInstance().getLowQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, avatarUrl);
            Picasso.with(context).load(userAvatarUrl)
                    .placeholder(R.drawable.ic_personal_headportrait)
                    .resize(avatarSize, avatarSize)
                    .priority(Picasso.Priority.HIGH)
                    .transform(avatarTransformation)
                    .into(holder.mAvatar);
        }
        // INVISIBLE here keeps the mark's space in the layout, unlike the comment rows, which use
        // GONE.
        holder.mV.setVisibility(isV ? View.VISIBLE : View.INVISIBLE);
        holder.mNickname.setText(nickname);
        if (TextUtils.isEmpty(contentText)) {
            holder.mContent.setVisibility(View.GONE);
        } else {
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mContent.setText(contentText);
        }
        holder.mCreate.setText(created);
        // Each image string serves as both thumbnail and full-size URL. A fresh grid adapter is
        // attached on every bind.
        if (!Utility.isEmptyArray(images)) {
            final List<ImageInfo> imgs = new ArrayList<>();
            for (String aImage : images) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setThumbnailUrl(aImage);
                imageInfo.setBigImageUrl(aImage);
                imgs.add(imageInfo);
            }
            holder.mNineGridView.setVisibility(View.VISIBLE);
            holder.mNineGridView.setAdapter(new ClickNineGridViewAdapter(context, imgs));
        } else {
            holder.mNineGridView.setVisibility(View.GONE);
        }

        holder.mLikeIconView.setImageResource(
                feed.isLike() ? R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
        holder.mLikeCountView.setText("" + likesCount);
        holder.mCommentView.setText(commentCount);

        //判断是否隐藏订阅按钮
        boolean isFollow = false;
        // The follow button is hidden only when the owner asked to hide followed authors and the
        // feed says the user already follows. In every other case it is made visible again, which
        // resets recycled rows.
        if (hideFollowed) {
            if (feed.isFollowing()) {
                isFollow = true;
            }
        }
        if (isFollow) {
            if (holder.mRightButton.getVisibility() != View.GONE) {
                holder.mRightButton.setVisibility(View.GONE);
            }
        } else {
            holder.mRightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills a comment row from getComment(position). When that returns null, the row shows empty
     * text, no V mark, no like count and the default avatar.
     */
    private void bindComment(CommentViewHolder holder, int position) {
        String content = "";
        String time = "";
        String userName = "";
        String userIcon = null;

        boolean userV = false;
        int likeCount = 0;
        boolean liked = false;

        final Comment comment = getComment(position);
        if (comment != null) {
            content = comment.getContent();
            time = DateUtil.formatSeconds(comment.getCreated_at());
            final User user = comment.getUser();
            if (user != null) {
                userName = user.getNickname();
                userIcon = user.getAvatar_url();
                userV = user.isV();
            }
            likeCount = comment.getLikes_count();
            liked = comment.isIs_liked();

            // The reply label is only set when a comment exists. A row with no comment keeps
            // whatever label its layout or last bind left.
            holder.replyBtn.setText(R.string.reply);
        }

        holder.contentTV.setText(content);
        holder.timeTV.setText(time);
        holder.userNameTV.setText(userName);
        // The avatar URL is chosen by quality setting the same way as for the post, with resizing
        // and rounding applied. This path sets no placeholder.
        if (!TextUtils.isEmpty(userIcon)) {
            String commentAvatarUrl =
                    ImageQualityManager.getInstance().isHighQuality() ?
                            ImageQualityManager.getInstance()
                                    .getHighQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, userIcon) :
                            ImageQualityManager.getInstance()
                                    .getLowQualityUrl(ImageQualityManager.FROM.FEED_AVATAR, userIcon);
            Picasso.with(context).load(commentAvatarUrl)
                    .resize(avatarSize, avatarSize)
                    .priority(Picasso.Priority.HIGH)
                    .transform(avatarTransformation)
                    .into(holder.userIconIV);
        } else {
            // Cancelling first stops a pending load from an earlier bind of this recycled holder,
            // which would otherwise overwrite the default avatar when it finished.
            Picasso.with(context).cancelRequest(holder.userIconIV);
            holder.userIconIV.setImageResource(R.drawable.ic_personal_headportrait);
        }

        holder.vLayout.setVisibility(userV ? View.VISIBLE : View.GONE);
        // A zero count hides the counter entirely. Otherwise the count is formatted by
        // UIUtil.formatCount.
        if (likeCount == 0) {
            holder.likeCountTV.setVisibility(View.GONE);
        } else {
            holder.likeCountTV.setVisibility(View.VISIBLE);
            holder.likeCountTV.setText(UIUtil.formatCount((long) likeCount));
        }
        holder.likeBtn.setImageResource(liked ? R.drawable.ic_details_toolbar_praise_pressed : R.drawable.ic_details_toolbar_praise_normal);
    }

    /**
     * Shows the "more" link only when new comments exist. A tap opens the full comment list, and
     * before that fills the tracking model for that event.
     */
    private void bindLoadMore(ComicDetailAdapter.LoadMoreViewHolder holder) {
        if (Utility.isEmpty(newComments)) {
            holder.more.setVisibility(View.GONE);
        } else {
            holder.more.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View v) {
                    // Nothing happens when context is not an Activity.
                    if (context instanceof Activity) {
                        final ReadAllFeedCommentsModel readAllFeedCommentsModel =
                                (ReadAllFeedCommentsModel) KKTrackAgent.getInstance().getModel(
                                        EventType.ReadAllFeedComments);
                        readAllFeedCommentsModel.TriggerPage = "FeedPage";
                        // TriggerItem is 1 for this load-more row and 0 for the comment-count tap
                        // on the post row. Both report the same event type.
                        readAllFeedCommentsModel.TriggerItem = 1;
                        // The tracking fields are only filled when both the feed and its user
                        // exist. The model object comes from KKTrackAgent and is changed in place.
                        if (feed != null && feed.getUser() != null) {
                            readAllFeedCommentsModel.AuthorID = feed.getUser().getId();
                            readAllFeedCommentsModel.NickName = feed.getUser().getNickname();
                            readAllFeedCommentsModel.FeedLikeNumber = feed.getLikesCount();
                            readAllFeedCommentsModel.FeedCommentNumber = feed.getCommentsCount();
                            readAllFeedCommentsModel.FeedID = feed.getId() + "";
                            readAllFeedCommentsModel.PicNumber =
                                    feed.getImages() == null ? 0 : feed.getImages().length;
                            readAllFeedCommentsModel.FeedLength =
                                    TextUtils.isEmpty(feed.getContentText()) ? 0 : feed.getContentText().length();
                        }
                        CommentListActivity.start(context, feed.getId(), 1,
                                feed == null ? -1L : feed.getUserId());
                    }
                }
            });
        }
    }

    /**
     * Maps an adapter position to a comment. Positions after the newest header index the new list;
     * earlier positions index the hot list from row 2. For example, with 2 hot comments the offset
     * is 4: position 5 maps to new index 0, and position 3 maps to hot index 1.
     */
    public Comment getComment(int position) {
        int offset = getNewCommentsOffset();
        if (position > offset) {
            position = position - offset - 1;
            return Utility.getListItem(newComments, position);
        } else {
            position -= 2;
            return Utility.getListItem(hotComments, position);
        }
    }

    /**
     * Returns the row of the newest-comments header. That is 1 with no hot comments, otherwise 2
     * plus the hot count. For example, 3 hot comments put the header at row 5.
     */
    public int getNewCommentsOffset() {
        int offset = 1;
        if (!Utility.isEmpty(hotComments)) {
            offset += 1 + hotComments.size();
        }
        return offset;
    }

    /**
     * The count is 0 until a feed is set, even if comments exist. Otherwise it is post + header
     * (2), plus hot comments and their header, plus the new comments, plus the load-more and legal
     * rows (2). With no comments at all it is 4.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (feed != null) {
            count = 2;
            if (hotComments != null) {
                int size = hotComments.size();
                if (size > 0) {
                    count += size + 1;
                }
            }
            if (newComments != null && newComments.size() > 0) {
                count += newComments.size();
            }
            count += 2;
        }
        return count;
    }

    /**
     * Empties both lists in place without any notify call. The caller must refresh the
     * RecyclerView afterwards.
     */
    public void clearComments() {
        if (hotComments != null) {
            hotComments.clear();
        }
        if (newComments != null) {
            newComments.clear();
        }
    }

    /**
     * Holder for row 0. It routes avatar, comment-count, like and follow taps to the adapter's
     * current feed.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Passed unchanged as the last argument to FeedManager.toggleLike and
         * FeedManager.subscribeAuthor.
         */
        private static final int type = 1;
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

        @InjectView(R.id.top_line)
        View topLine;

        /**
         * Injection must come first, because every line after it uses the injected fields. The
         * click listeners are attached once here, not on each bind.
         */
        public FeedViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            mRightButton.setImageResource(R.drawable.ic_subscribe_button);
            mAvatar.setOnClickListener(this);
            mCommentView.setOnClickListener(this);
            mLikeLayout.setOnClickListener(this);
            mRightButton.setOnClickListener(this);
            int height = UIUtil.getDimensionPixelSize(R.dimen.toolbar_height);
            // Both branches push the top line down by the toolbar height. Existing RelativeLayout
            // params are edited in place and re-laid out; any other params are replaced by
            // full-width, 1px-high RelativeLayout params.
            if (topLine.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) topLine.getLayoutParams()).topMargin = height;
                topLine.requestLayout();
            } else {
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                lp.topMargin = height;
                topLine.setLayoutParams(lp);
            }
            // INVISIBLE keeps the line's space in the layout while not drawing it.
            topLine.setVisibility(View.INVISIBLE);
        }

        /**
         * Each branch rechecks feed and the Activity context at click time, because the feed may
         * change after the row was bound.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.feed_user_avatar:
                    if (feed != null && feed.getUser() != null && context instanceof Activity) {
                        //埋点-查看作者首页
                        final ReadAuthorHomePageModel readAuthorHomePageModel =
                                (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(
                                        EventType.ReadAuthorHomePage);
                        readAuthorHomePageModel.TriggerPage = "AuthorHomePage";
                        readAuthorHomePageModel.TriggerOrderNumber = 0;
                        readAuthorHomePageModel.AuthorID = feed.getUser().getId();
                        readAuthorHomePageModel.NickName = feed.getUser().getNickname();

                        CommonUtil.openAuthorPage(context, feed.getUser());
                    }
                    break;
                case R.id.feed_comment:
                    if (feed != null && context instanceof Activity) {

                        //埋点-查看Feed下所有评论
                        final ReadAllFeedCommentsModel readAllFeedCommentsModel =
                                (ReadAllFeedCommentsModel) KKTrackAgent.getInstance().getModel(
                                        EventType.ReadAllFeedComments);
                        readAllFeedCommentsModel.TriggerPage = "FeedPage";
                        readAllFeedCommentsModel.TriggerItem = 0;
                        if (feed != null && feed.getUser() != null) {
                            readAllFeedCommentsModel.AuthorID = feed.getUser().getId();
                            readAllFeedCommentsModel.NickName = feed.getUser().getNickname();
                            readAllFeedCommentsModel.FeedLikeNumber = feed.getLikesCount();
                            readAllFeedCommentsModel.FeedCommentNumber = feed.getCommentsCount();
                            readAllFeedCommentsModel.FeedID = feed.getId() + "";
                            readAllFeedCommentsModel.PicNumber =
                                    feed.getImages() == null ? 0 : feed.getImages().length;
                            readAllFeedCommentsModel.FeedLength =
                                    TextUtils.isEmpty(feed.getContentText()) ? 0 : feed.getContentText().length();
                        }

                        CommentListActivity.start(context, feed.getId(), 1, feed.getUserId());
                    }
                    break;
                case R.id.feed_action_like:
                    if (feed != null && context instanceof Activity) {
                        // FeedManager gets the like views so it can update them itself. Nothing in
                        // this adapter rebinds the row after the toggle.
                        FeedManager.toggleLike((Activity) context, feed, mLikeLayout, mLikeIconView,
                                mLikeCountView, -1, type);
                    }
                    break;
                case R.id.right_button:
                    // Logged-out users are sent to login instead of subscribing. For logged-in
                    // users, the subscribe call needs a feed with a user and an Activity context.
                    if (UserUtil.isLoggedIn(context)) {
                        if (feed != null && feed.getUser() != null && context instanceof Activity) {
                            FeedManager.subscribeAuthor((Activity) context, true,
                                    UserUtil.getUserId(context), feed.getUser(), mRightButton, type, feed);
                        }
                    } else {
                        LoginActivity.start(context);
                    }
                    break;
            }
        }
    }

    public class LegalViewHolder extends RecyclerView.ViewHolder {

        public LegalViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for one comment row. It resolves its comment from the adapter position on each tap
     * rather than caching it, so a shifted row still acts on the right comment.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        @InjectView(R.id.comment_user_icon)
        ImageView userIconIV;
        @InjectView(R.id.comment_user_name)
        TextView userNameTV;
        @InjectView(R.id.user_v_layout)
        ImageView vLayout;
        @InjectView(R.id.comment_content)
        EmojiconTextView contentTV;
        @InjectView(R.id.comment_time)
        TextView timeTV;
        @InjectView(R.id.comment_like_count)
        TextView likeCountTV;
        @InjectView(R.id.comment_like_btn)
        ImageView likeBtn;
        @InjectView(R.id.reply)
        TextView replyBtn;
        @InjectView(R.id.reporton)
        TextView reporton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            likeBtn.setOnClickListener(this);
            userIconIV.setOnClickListener(this);
            userNameTV.setOnClickListener(this);
            replyBtn.setOnClickListener(this);
            reporton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * A position of -1 means the holder is no longer tied to an adapter item, for example
         * right after removal. In that case, and when no comment maps to the position, the tap is
         * ignored.
         */
        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            final Comment comment = getComment(position);
            if (comment == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.comment_user_name:
                case R.id.comment_user_icon:
                    User user = comment.getUser();
                    if (user != null && UserUtil.hasHomePage(user)) {
                        //埋点-查看作者首页
                        final ReadAuthorHomePageModel readAuthorHomePageModel =
                                (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(
                                        EventType.ReadAuthorHomePage);
                        readAuthorHomePageModel.TriggerPage = "AuthorHomePage";
                        readAuthorHomePageModel.TriggerOrderNumber = position;
                        readAuthorHomePageModel.AuthorID = user.getId();
                        readAuthorHomePageModel.NickName = user.getNickname();

                        CommonUtil.openAuthorPage(context, user);
                    }
                    break;
                case R.id.reporton:
                    CommonUtil.openComicReport(context, comment.getId());
                    break;
                // The listener is told the target state, !isIs_liked. The row is then updated at
                // once and the Comment object changed, so later rebinds agree. Example: not liked
                // with 0 likes shows 1; liked with 1 like drops to 0 and hides the counter.
                // Without a listener the tap does nothing.
                case R.id.comment_like_btn:
                    if (commentLikeListener != null) {
                        commentLikeListener.onCommentLike(comment, !comment.isIs_liked());
                        if (comment.isIs_liked() == false) {
                            likeCountTV.setVisibility(View.VISIBLE);
                            likeCountTV.setText(
                                    UIUtil.formatCount((long) (comment.getLikes_count() + 1)));
                            comment.setIs_liked(true);
                            comment.setLikes_count(comment.getLikes_count() + 1);
                        } else {
                            likeCountTV.setText(
                                    UIUtil.formatCount((long) (comment.getLikes_count() - 1)));
                            if ((comment.getLikes_count() - 1) == 0) {
                                likeCountTV.setVisibility(View.GONE);
                            }
                            comment.setIs_liked(false);
                            comment.setLikes_count(comment.getLikes_count() - 1);
                        }
                        likeBtn.setImageResource(
                                comment.isIs_liked() ?
                                        R.drawable.ic_details_toolbar_praise_pressed :
                                        R.drawable.ic_details_toolbar_praise_normal);
                        // The pulse animation on the like button plays after the icon has switched
                        // to its new state.
                        PageLikeAnimation animation = new PageLikeAnimation(false, 1.8f, 0.8f, 1f);
                        likeBtn.startAnimation(animation);
                        break;
                    }
                    break;
                case R.id.reply:
                    CommonUtil.startReplyActivity(context, comment.getId(),
                            comment.getUserNickname(), false, false,
                            3);
                    break;
            }
        }

        /**
         * Reports the adapter position to the listener when both exist. It returns false, so the
         * long press is not marked as consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            final int position = getAdapterPosition();
            if (position != -1 && itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(position);
            }
            return false;
        }
    }

    /**
     * Holder for both comment-section headers. showView and hideView only call setVisibility when
     * the state actually changes.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.list_view_title)
        TextView title;
        @InjectView(R.id.driver)
        View driver;
        @InjectView(R.id.empty_text)
        TextView emptyView;
        @InjectView(R.id.title_layout)
        View titleLayout;
        @InjectView(R.id.bottom_line)
        View bottom;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // The divider is shown from construction. bindTitle's showLines then keeps the
            // divider, title layout and bottom line visible on every bind.
            driver.setVisibility(View.VISIBLE);
        }

        private void hideView(View view) {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }

        public void showLines() {
            showView(driver);
            showView(titleLayout);
            showView(bottom);
        }

        private void showView(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
