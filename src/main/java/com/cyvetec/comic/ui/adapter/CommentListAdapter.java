/*
 * Shows a comic's or feed's comments in a RecyclerView, one listitem_comment row each, from a list
 * the adapter owns. setComments replaces that list, while addComments, insertComment and
 * appendComment grow it, each followed by the matching notify call. Binding fills the user, text,
 * time and like state, tints the row whose id matches the AnchorProvider's id, and asks the
 * LoadMoreListener for the next page when the last row is bound, at most once per list size. All
 * taps go through CommentViewHolder, which resolves the row's Comment and sends it to the author
 * page, the report screen, the like listener or the item click listener.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Comment;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.listener.OnClickListener;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * All comments of a comic (type 0) or a feed (type 1), one row each (listitem_comment). The row
 * of the anchor comment is highlighted; binding the last row asks for the next page.
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    private Activity activity;
    /**
     * Entries from callers are copied into this list, so later changes to a caller's list do not
     * show here.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommentItemOnClickListener itemClickListener;
    private CommentLikeListener likeListener;
    private LoadMoreListener loadMoreListener;
    private AnchorProvider anchorProvider;
    private OnClickListener clickListener;
    private int commentType;
    /**
     * Comment count at the last load-more request; one request per count.
     */
    private int loadMoreCount = -1;

    public CommentListAdapter(Activity activity, CommentItemOnClickListener itemClickListener, CommentLikeListener likeListener, LoadMoreListener loadMoreListener) {
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.likeListener = likeListener;
        this.loadMoreListener = loadMoreListener;
    }

    public void setAnchorProvider(AnchorProvider anchorProvider) {
        this.anchorProvider = anchorProvider;
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setComments(List<Comment> list) {
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        // Resetting lets the new list page again even if it has the old size: with 20 old and 20
        // new comments and no reset, binding row 19 would see loadMoreCount == 20 and ask for
        // nothing.
        loadMoreCount = -1;
        notifyDataSetChanged();
    }

    /**
     * An empty or null page changes nothing, so loadMoreCount still equals the size and no further
     * page is asked for. With 20 comments and 10 new, rows 20 to 29 are announced as inserted, and
     * binding row 29 (size 30 ≠ 20) asks for the next page.
     */
    public void addComments(List<Comment> list) {
        if (list != null && list.size() > 0) {
            int start = comments.size();
            comments.addAll(list);
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * The new comment goes on top and shifts every row down by one. The size changes, so the next
     * binding of the last row may ask for another page.
     */
    public void insertComment(Comment comment) {
        comments.add(0, comment);
        notifyItemInserted(0);
    }

    public void appendComment(Comment comment) {
        comments.add(comment);
        notifyItemInserted(comments.size() - 1);
    }

    public int getCommentCount() {
        return comments.size();
    }

    /**
     * Updates every entry with this id, not only the first, and skips null entries. An id not in
     * the list changes nothing.
     */
    public void updateCommentLike(long commentId, boolean liked, int likesCount) {
        for (int i = 0; i < comments.size(); i++) {
            Comment comment = comments.get(i);
            if (comment != null && comment.getId() == commentId) {
                comment.setIs_liked(liked);
                comment.setLikes_count(likesCount);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(activity).inflate(R.layout.listitem_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        User user = comment.getUser();
        holder.userNameTV.setText(user != null ? user.getNickname() : "");
        holder.vLayout.setVisibility(user != null && user.isV() ? View.VISIBLE : View.GONE);
        // A recycled row may still have a Picasso load pending from an earlier comment. Cancelling
        // it stops that old avatar from landing over the default picture.
        if (user != null && !TextUtils.isEmpty(user.getAvatar_url())) {
            Picasso.with(activity).load(user.getAvatar_url()).placeholder(R.drawable.ic_personal_headportrait)
                    .fit().centerCrop().into(holder.userIconIV);
        } else {
            Picasso.with(activity).cancelRequest(holder.userIconIV);
            holder.userIconIV.setImageResource(R.drawable.ic_personal_headportrait);
        }
        holder.contentTV.setText(comment.getContent());
        holder.timeTV.setText(DateUtil.formatSeconds(comment.getCreated_at()));
        bindLike(holder, comment);
        // The anchor id must be above 0, so an id of 0 highlights no row. Every other row is set
        // to colour 0 (transparent) so a recycled highlighted row does not stay tinted.
        boolean anchor = anchorProvider != null && anchorProvider.getAnchorId() > 0
                && anchorProvider.getAnchorId() == comment.getId();
        holder.itemView.setBackgroundColor(anchor ? UIUtil.getColor(R.color.color_F5F5F5) : 0);

        // Example: with 20 comments, binding row 19 sets loadMoreCount to 20 and calls onLoadMore
        // once. Scrolling row 19 back into view asks for nothing more until the size changes, for
        // instance to 40 after addComments, when binding row 39 asks again.
        if (position == comments.size() - 1 && loadMoreListener != null && loadMoreCount != comments.size()) {
            loadMoreCount = comments.size();
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Used both by binding and by the like tap, so the count and the icon always follow the
     * Comment's fields. A count of 0 hides the number.
     */
    private void bindLike(CommentViewHolder holder, Comment comment) {
        holder.likeCountTV.setText(UIUtil.formatCount((long) comment.getLikes_count()));
        holder.likeCountTV.setVisibility(comment.getLikes_count() > 0 ? View.VISIBLE : View.GONE);
        holder.likeBtn.setImageResource(comment.isIs_liked() ? R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * One listener serves the row and each clickable child, and onClick tells them apart by view
     * id.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView userIconIV;
        TextView userNameTV;
        ImageView vLayout;
        TextView contentTV;
        TextView timeTV;
        TextView likeCountTV;
        ImageView likeBtn;
        TextView replyBtn;
        TextView reporton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userIconIV = (ImageView) itemView.findViewById(R.id.comment_user_icon);
            userNameTV = (TextView) itemView.findViewById(R.id.comment_user_name);
            vLayout = (ImageView) itemView.findViewById(R.id.user_v_layout);
            contentTV = (TextView) itemView.findViewById(R.id.comment_content);
            timeTV = (TextView) itemView.findViewById(R.id.comment_time);
            likeCountTV = (TextView) itemView.findViewById(R.id.comment_like_count);
            likeBtn = (ImageView) itemView.findViewById(R.id.comment_like_btn);
            replyBtn = (TextView) itemView.findViewById(R.id.reply);
            reporton = (TextView) itemView.findViewById(R.id.reporton);
            likeBtn.setOnClickListener(this);
            userIconIV.setOnClickListener(this);
            userNameTV.setOnClickListener(this);
            replyBtn.setOnClickListener(this);
            reporton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * getAdapterPosition can be -1 while the row is being removed or the list is changing. The
         * range check then yields null, so taps on such rows are ignored.
         */
        private Comment getComment() {
            int position = getAdapterPosition();
            return position >= 0 && position < comments.size() ? comments.get(position) : null;
        }

        @Override
        public void onClick(View v) {
            Comment comment = getComment();
            if (comment == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.comment_user_icon:
                case R.id.comment_user_name:
                    if (comment.getUser() != null) {
                        CommonUtil.openAuthorPage(activity, comment.getUser());
                    }
                    break;
                case R.id.reporton:
                    CommonUtil.openComicReport(activity, comment.getId());
                    break;
                // The listener is called before the local flip, so the Comment it receives still
                // holds the old isIs_liked, and the new state comes as the like argument.
                case R.id.comment_like_btn:
                    // The new state goes to the listener (the request); the row shows it at once.
                    if (likeListener != null) {
                        boolean like = !comment.isIs_liked();
                        likeListener.onCommentLike(comment, like);
                        comment.setIs_liked(like);
                        // The count moves by one and never drops below 0: unliking with a count of
                        // 0 leaves 0. A later updateCommentLike can overwrite both fields with
                        // other values.
                        comment.setLikes_count(Math.max(0, comment.getLikes_count() + (like ? 1 : -1)));
                        bindLike(this, comment);
                    }
                    break;
                default:
                    // The row and its reply button: the host replies to the comment.
                    if (itemClickListener != null) {
                        itemClickListener.onCommentItemClick(comment);
                    }
                    break;
            }
        }

        /**
         * Returns true only when the listener got the press. That consumes the long press, so the
         * row's onClick does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            Comment comment = getComment();
            if (comment != null && itemClickListener != null) {
                itemClickListener.onCommentItemLongClick(v, comment);
                return true;
            }
            return false;
        }
    }

    /**
     * Row taps (and the reply button, via the default branch) go to onCommentItemClick; long
     * presses on the row go to onCommentItemLongClick with the pressed view.
     */
    public interface CommentItemOnClickListener {
        void onCommentItemClick(Comment comment);

        void onCommentItemLongClick(View view, Comment comment);
    }

    public interface CommentLikeListener {
        void onCommentLike(Comment comment, boolean like);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Read on every bind, so a new anchor id only shows once the rows are bound again.
     */
    public interface AnchorProvider {
        long getAnchorId();
    }
}
