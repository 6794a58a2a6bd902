/*
 * Adapter for a comic's page. The layout is derived from the image count and the comment list, and
 * row positions are turned back into image or comment indexes when rows are bound. The host
 * supplies click listeners through the constructor and setters, replaces data with setData or
 * reset, and edits comments with addComment and removeComment. If the context implements
 * OnBindLikeListener, it receives the description row each time that row binds, so it can refresh
 * the like state after a server reply. Comment likes change the row at once and then notify
 * CommentLikeListener.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.Topic;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.CommentListActivity;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.library.ui.view.AdapterLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a comic page, top to bottom: topic info (favourite button), one row per image, the
 * description bar (like, comment, share, previous, next), the authors, the newest comments and a
 * "all comments" row.
 */
public class ComicDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds, in their top-to-bottom order on the page.
     */
    private static final int TYPE_TOPIC_INFO = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_DESCRIPTION = 2;
    private static final int TYPE_AUTHORS = 3;
    private static final int TYPE_COMMENT = 4;
    private static final int TYPE_LOAD_MORE = 5;

    /** The host gets the like bar's listener, to update it after a like succeeds. */
    public interface OnBindLikeListener {
        void bindLikeListener(OnLikeBtnClickListener likeBtnClickListener);
    }

    /**
     * Implemented by the description row; the host calls it with the new like state.
     */
    public interface OnLikeBtnClickListener {
        void onLikeChanged(boolean liked);
    }

    public interface CommentLikeListener {
        void onCommentLike(Comment comment, boolean like);
    }

    public interface TopicInfoViewHolderClickListener {
        void onFavouriteClick(TextView favBtn);
    }

    public interface TopicDescriptionViewHolderClickListener {
        void onLikeClick();

        void onPostClick();

        void onShareClick();

        void onPreviousClick();

        void onNextClick();
    }

    /** Told the index of each image row as it is bound. */
    public interface OnItemScrollChange {
        void onItemScroll(int endIndex);
    }

    private Context mContext;
    /**
     * May be null; every read except the image row's checks for null before use.
     */
    private ComicDetailResponse mComicDetail;
    private List<Comment> mComments;
    private CommentLikeListener mCommentLikeListener;
    private TopicInfoViewHolderClickListener mTopicInfoListener;
    private TopicDescriptionViewHolderClickListener mDescriptionListener;
    private OnItemScrollChange mScrollChange;
    private AdapterLinearLayout.OnItemClickListener mAuthorItemClickListener;
    private OnClickListener mClickListener;
    /**
     * Pages of a cached comic are already in Picasso's disk cache, so loading needs nothing else.
     */
    private boolean mCached;

    public ComicDetailAdapter(Context context, ComicDetailResponse comicDetail, List<Comment> comments,
            CommentLikeListener commentLikeListener, TopicInfoViewHolderClickListener topicInfoListener,
            TopicDescriptionViewHolderClickListener descriptionListener, OnItemScrollChange scrollChange) {
        mContext = context;
        mComicDetail = comicDetail;
        // The caller's list is kept as is here, while setData and reset always install a new list.
        mComments = comments == null ? new ArrayList<Comment>() : comments;
        mCommentLikeListener = commentLikeListener;
        mTopicInfoListener = topicInfoListener;
        mDescriptionListener = descriptionListener;
        mScrollChange = scrollChange;
    }

    public void setData(ComicDetailResponse comicDetail, List<Comment> comments) {
        mComicDetail = comicDetail;
        // Copied, so later changes to the caller's list do not alter the rows without a notify.
        mComments = comments == null ? new ArrayList<Comment>() : new ArrayList<Comment>(comments);
        notifyDataSetChanged();
    }

    /**
     * With no comments, the "more" row disappears as well.
     */
    public void reset() {
        mComicDetail = new ComicDetailResponse();
        mComments = new ArrayList<Comment>();
        notifyDataSetChanged();
    }

    public void setCached(boolean cached) {
        mCached = cached;
    }

    public void setAuthorItemClickListener(AdapterLinearLayout.OnItemClickListener listener) {
        mAuthorItemClickListener = listener;
    }

    public void setClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * New comments go first, as the list shows the newest.
     */
    public void addComment(Comment comment) {
        // Null is ignored; the full notify rebuilds all rows, because every comment shifts down
        // one place.
        if (comment != null) {
            mComments.add(0, comment);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first comment with the id; when none matches, the list and the rows stay
     * unchanged.
     */
    public void removeComment(long commentId) {
        for (int i = 0; i < mComments.size(); i++) {
            if (mComments.get(i).getId() == commentId) {
                mComments.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Topic info is always row 0, and rebinding it reads is_favourite again.
     */
    public void notifyFavouriteChanged() {
        notifyItemChanged(0);
    }

    /**
     * The related authors, or the topic's own author when none are listed.
     */
    public List<User> getAuthors() {
        List<User> authors = new ArrayList<User>();
        Topic topic = mComicDetail == null ? null : mComicDetail.getTopic();
        if (topic != null) {
            if (topic.getRelatedAuthors() != null && !topic.getRelatedAuthors().isEmpty()) {
                authors.addAll(topic.getRelatedAuthors());
            } else if (topic.getUser() != null) {
                authors.add(topic.getUser());
            }
        }
        return authors;
    }

    public int getCount() {
        return getItemCount();
    }

    /**
     * A missing response or image array counts as 0 images, so the page still shows its fixed
     * rows.
     */
    private int getImageCount() {
        return mComicDetail == null || mComicDetail.getImages() == null ? 0 : mComicDetail.getImages().length;
    }

    @Override
    public int getItemCount() {
        // topic info + images + description + authors + comments + load more (with comments)
        return 3 + getImageCount() + mComments.size() + (mComments.isEmpty() ? 0 : 1);
    }

    /**
     * With 4 images and 2 comments: 0 is topic info, 1 to 4 are images, 5 is the description, 6
     * the authors, 7 and 8 are comments (below 4 + 3 + 2 = 9), and 9 is the more row. The total of
     * 10 matches getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        int images = getImageCount();
        if (position == 0) return TYPE_TOPIC_INFO;
        if (position <= images) return TYPE_IMAGE;
        if (position == images + 1) return TYPE_DESCRIPTION;
        if (position == images + 2) return TYPE_AUTHORS;
        if (position < images + 3 + mComments.size()) return TYPE_COMMENT;
        return TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_TOPIC_INFO:
                return new TopicInfoViewHolder(inflater.inflate(R.layout.listitem_comic_topic_info, parent, false));
            case TYPE_IMAGE:
                return new ImageViewHolder(inflater.inflate(R.layout.listitem_comic_image, parent, false));
            case TYPE_DESCRIPTION:
                return new DescriptionViewHolder(inflater.inflate(R.layout.listitem_comic_description, parent, false));
            case TYPE_AUTHORS:
                return new AuthorsViewHolder(inflater.inflate(R.layout.listitem_comic_authors, parent, false));
            case TYPE_COMMENT:
                return new CommentViewHolder(inflater.inflate(R.layout.listitem_comic_comment, parent, false));
            default:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.feed_load_more, parent, false));
        }
    }

    /**
     * Positions map back to data: image index = position - 1, and comment index = position - 3 -
     * image count. With 4 images, position 7 is comment 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicInfoViewHolder) {
            ((TopicInfoViewHolder) holder).bind();
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position - 1);
        } else if (holder instanceof DescriptionViewHolder) {
            ((DescriptionViewHolder) holder).bind();
        } else if (holder instanceof AuthorsViewHolder) {
            ((AuthorsViewHolder) holder).bind();
        } else if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(mComments.get(position - 3 - getImageCount()));
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).more.setVisibility(View.VISIBLE);
            // Set on every bind; it opens the full comment list for this comic, with 0 as the last
            // argument.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mComicDetail != null) {
                        CommentListActivity.start(mContext, mComicDetail.getId(), 0);
                    }
                }
            });
        }
    }

    class TopicInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTitle;
        TextView mFavButton;

        TopicInfoViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.topic_title);
            mFavButton = (TextView) itemView.findViewById(R.id.topic_fav);
            mFavButton.setOnClickListener(this);
            mTitle.setOnClickListener(this);
        }

        void bind() {
            Topic topic = mComicDetail == null ? null : mComicDetail.getTopic();
            mTitle.setText(topic == null ? "" : topic.getTitle());
            // A missing response shows the not-favourited state.
            boolean fav = mComicDetail != null && mComicDetail.is_favourite();
            mFavButton.setText(fav ? R.string.comic_favourited : R.string.comic_favourite);
            mFavButton.setSelected(fav);
        }

        @Override
        public void onClick(View v) {
            // The favourite button goes to the host, which receives the button so it can update
            // it; the title opens the topic.
            if (v == mFavButton) {
                if (mTopicInfoListener != null) {
                    mTopicInfoListener.onFavouriteClick(mFavButton);
                }
            } else if (mComicDetail != null && mComicDetail.getTopic() != null) {
                CommonUtil.openTopicDetail(mContext, mComicDetail.getTopic().getId());
            }
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;

        ImageViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.comic_image);
        }

        void bind(int index) {
            // The same sized URL that the smart cache fetches, so cached pages are found.
            String url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.COMIC_ITEM, mComicDetail.getImages()[index]);
            // With an empty URL, no load is started.
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(mContext).load(url).placeholder(R.drawable.ic_common_placeholder_l).into(mImage);
            }
            // Called on every bind, including when scrolling back up, so the value is the image
            // most recently bound, not the furthest reached.
            if (mScrollChange != null) {
                mScrollChange.onItemScroll(index);
            }
        }
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnLikeBtnClickListener {
        TextView mLikeButton;
        TextView mLikeCount;

        DescriptionViewHolder(View itemView) {
            super(itemView);
            mLikeButton = (TextView) itemView.findViewById(R.id.comic_like);
            mLikeCount = (TextView) itemView.findViewById(R.id.comic_like_count);
            mLikeButton.setOnClickListener(this);
            itemView.findViewById(R.id.comic_post).setOnClickListener(this);
            itemView.findViewById(R.id.comic_share).setOnClickListener(this);
            itemView.findViewById(R.id.comic_previous).setOnClickListener(this);
            itemView.findViewById(R.id.comic_next).setOnClickListener(this);
        }

        void bind() {
            // Each bind hands the host the current holder, replacing any earlier one.
            if (mContext instanceof OnBindLikeListener) {
                ((OnBindLikeListener) mContext).bindLikeListener(this);
            }
            onLikeChanged(mComicDetail != null && mComicDetail.is_liked());
        }

        @Override
        public void onLikeChanged(boolean liked) {
            mLikeButton.setSelected(liked);
            mLikeButton.setText(liked ? R.string.comic_liked : R.string.comic_like);
            // The count comes from mComicDetail, so the host must update the likes count there
            // before calling this, or the old number stays.
            mLikeCount.setText(UIUtil.formatCount(mComicDetail == null ? 0 : mComicDetail.getLikes_count()));
        }

        @Override
        public void onClick(View v) {
            // Without a listener, all five buttons do nothing.
            if (mDescriptionListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.comic_like:
                    mDescriptionListener.onLikeClick();
                    break;
                case R.id.comic_post:
                    mDescriptionListener.onPostClick();
                    break;
                case R.id.comic_share:
                    mDescriptionListener.onShareClick();
                    break;
                case R.id.comic_previous:
                    mDescriptionListener.onPreviousClick();
                    break;
                case R.id.comic_next:
                    mDescriptionListener.onNextClick();
                    break;
            }
        }
    }

    class AuthorsViewHolder extends RecyclerView.ViewHolder {
        AdapterLinearLayout mAuthorsLayout;

        AuthorsViewHolder(View itemView) {
            super(itemView);
            mAuthorsLayout = (AdapterLinearLayout) itemView.findViewById(R.id.authors_layout);
        }

        void bind() {
            mAuthorsLayout.setOnItemClickListener(mAuthorItemClickListener);
            // A new ArrayAdapter is built on every bind. Since getView is overridden, resource id
            // 0 is never inflated, and a new row view is created for each author.
            mAuthorsLayout.setAdapter(new ArrayAdapter<User>(mContext, 0, getAuthors()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    User author = getItem(position);
                    View row = LayoutInflater.from(mContext).inflate(R.layout.listitem_comic_author, parent, false);
                    ((TextView) row.findViewById(R.id.author_name)).setText(author.getNickname());
                    ImageView avatar = (ImageView) row.findViewById(R.id.author_avatar);
                    // With no avatar URL, the row keeps the layout's default image.
                    if (!TextUtils.isEmpty(author.getAvatar_url())) {
                        Picasso.with(mContext).load(author.getAvatar_url()).placeholder(R.drawable.ic_personal_headportrait).into(avatar);
                    }
                    return row;
                }
            });
        }
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mUser;
        TextView mContent;
        TextView mTime;
        TextView mLikeCount;
        Comment mComment;

        CommentViewHolder(View itemView) {
            super(itemView);
            mUser = (TextView) itemView.findViewById(R.id.comment_user);
            mContent = (TextView) itemView.findViewById(R.id.comment_content);
            mTime = (TextView) itemView.findViewById(R.id.comment_time);
            mLikeCount = (TextView) itemView.findViewById(R.id.comment_like_count);
            mLikeCount.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(Comment comment) {
            mComment = comment;
            mUser.setText(comment.getUserNickname());
            mContent.setText(comment.getContent());
            mTime.setText(DateUtil.formatSeconds(comment.getCreated_at()));
            mLikeCount.setText(UIUtil.formatCount(comment.getLikes_count()));
            mLikeCount.setSelected(comment.isIs_liked());
        }

        @Override
        public void onClick(View v) {
            // Null until the first bind, so a click before then is ignored.
            if (mComment == null) {
                return;
            }
            if (v == mLikeCount) {
                // The like shows at once; the host sends it to the server.
                boolean like = !mComment.isIs_liked();
                // For example, an unliked comment with 12 likes becomes liked with 13; tapping
                // again gives unliked with 12.
                mComment.setIs_liked(like);
                mComment.setLikes_count(mComment.getLikes_count() + (like ? 1 : -1));
                // Rebinding refreshes the count text and the selected state from the changed
                // comment.
                bind(mComment);
                if (mCommentLikeListener != null) {
                    mCommentLikeListener.onCommentLike(mComment, like);
                }
            } else {
                // Trigger page 0: a reply from the comic page.
                CommonUtil.startReplyActivity(mContext, mComment.getId(), mComment.getUserNickname(), false, false, 0);
            }
        }
    }

    /** The "more" row under a comment list (also used by FeedDetailAdapter). */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Made visible on every bind in onBindViewHolder.
         */
        public View more;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            more = itemView.findViewById(R.id.comment_load_more);
        }
    }
}
