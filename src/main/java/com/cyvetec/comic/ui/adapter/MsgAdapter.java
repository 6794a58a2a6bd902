/*
 * Shows a user's comment replies as a RecyclerView list and sends taps on a row to the reply,
 * report, detail or author screens. getItemViewType derives a type from each reply's target and
 * comment types, and onBindViewHolder uses that type to decide whether the target comment shows
 * and which image source builds the cover URL. Binding stores the reply as a tag on the tappable
 * views, so the listeners that RepliesViewHolder attaches once read the current reply from the
 * tapped view. setReplies must supply the list before addReplies can append to it, and binding the
 * fourth-from-last row asks the listener for more.
 */
package com.cyvetec.comic.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.CommentReply;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.FeedDetailActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.DateUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.entity.ReadComicModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.squareup.picasso.Picasso;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every view type inflates this same row layout; the type only changes what
        // onBindViewHolder fills in.
        itemView = layoutInflater.inflate(R.layout.listitem_msg, parent, false);
        return new RepliesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type drives two choices below: whether the target comment shows, and which
        // ImageQualityManager source builds the cover URL.
        int viewType = getItemViewType(position);
        // Every type is bound, so a reused holder shows only this row's reply.
        if(holder == null) return;

        RepliesViewHolder repliesViewHolder = (RepliesViewHolder) holder;
        final CommentReply reply = replies.get(position);
        // The container click in RepliesViewHolder reads this tag to learn which reply to open the
        // dialog for, because its listener is set once and the holder is reused across rows.
        repliesViewHolder.commentReplyContainer.setTag(reply);
        repliesViewHolder.comment.setText(reply.getContent() == null ? "" : reply.getContent());//评论内容
        repliesViewHolder.commentTime.setText(DateUtil.formatSeconds(reply.getCreated_at())); //回复时间

        //用户信息
        repliesViewHolder.userName.setText(reply.getUser().getNickname());
        repliesViewHolder.userName.setTag(reply);
        repliesViewHolder.userAvatar.setTag(reply);
        if (!TextUtils.isEmpty(reply.getUser().getAvatar_url())) {
            String avatar_url = reply.getUser().getAvatar_url();
            // In low-traffic mode the low-quality variant of the avatar URL is requested;
            // otherwise the normal one, both under the MSG_AVATAR source.
            String url = ImageQualityManager.getInstance().isLowTrafficEnabled() ? ImageQualityManager
                    .getInstance().getLowQualityUrl
                            (ImageQualityManager.FROM.MSG_AVATAR,
                                    avatar_url) : ImageQualityManager.getInstance()
                    .getImageUrl(ImageQualityManager.FROM
                            .MSG_AVATAR, avatar_url);
            // Picasso resizes the avatar to 144 by 144 and applies the rounded border transform
            // before setting it.
            Picasso.with(context).load(url).resize(144,144).transform(UIUtil.roundedBorder).into(repliesViewHolder.userAvatar);
        }

        // Grade is compared as the string "1"; any other value, null included, takes the second
        // colour and hides vLayout.
        if ("1".equals(reply.getUser().getGrade())) {
            repliesViewHolder.userName.setTextColor(UIUtil.getColor(R.color.color_E77018));
            repliesViewHolder.vLayout.setVisibility(View.VISIBLE);
        } else {
            repliesViewHolder.userName.setTextColor(UIUtil.getColor(R.color.color_7A7C7D));
            repliesViewHolder.vLayout.setVisibility(View.GONE);
        }

        //回复/目标评论/目标评论信息/回复按钮
        if(viewType == 3 || reply.getTarget_comment() == null){
            repliesViewHolder.targetComment.setVisibility(View.GONE);
        }else{
            repliesViewHolder.targetComment.setVisibility(View.VISIBLE);
            repliesViewHolder.targetComment.setText(reply.getTarget_comment().content == null ? "" : reply.getTarget_comment().content);
        }
        repliesViewHolder.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply with no context opens the reply screen; otherwise the reply goes through
                // FeedDetailActivity.comment, and only when the adapter's context is that
                // activity, so in any other context the button does nothing.
                if(reply.getContext() == null){
                    CommonUtil.startReplyActivity(context,reply.getId(), reply.getUser().getNickname(),false,false,4);
                }else{
                    if(context instanceof FeedDetailActivity){
                        FeedDetailActivity activity = (FeedDetailActivity)context;
                        activity.comment(false,reply.getUser().getNickname(),reply.getId());
                    }
                }
            }
        });

        //专辑信息
        repliesViewHolder.targetComicContainer.setTag(reply);
        // A reply without a target comic shows an empty one, as the click handlers allow for.
        CommentReply.TargetComic targetComic = reply.getTarget_comic() == null ? new CommentReply.TargetComic() : reply.getTarget_comic();
        repliesViewHolder.targetComicTitle.setText(targetComic.title);
        repliesViewHolder.targetComicTopic.setText(targetComic.topic_title);
        String cover_image_url = targetComic.cover_image_url;
        String url = null;
        // With no cover, the author's avatar stands in, and that fallback always uses the MSG_PIC
        // source whatever the row type.
        if (TextUtils.isEmpty(cover_image_url)) {
            cover_image_url = targetComic.author_avatar_url;
            if (!TextUtils.isEmpty(cover_image_url)) {
                url = ImageQualityManager.getInstance().isLowTrafficEnabled() ? ImageQualityManager.getInstance().getLowQualityUrl(ImageQualityManager.FROM.MSG_PIC, cover_image_url) : ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.MSG_PIC, cover_image_url);
            }
        } else {
            ImageQualityManager.FROM from = null;
            // Only types 1 to 3 pick a source; a type 0 row loads no cover.
            if (viewType == 1) {
                from = ImageQualityManager.FROM.MSG_PIC;
            } else if (viewType == 2 || viewType == 3) {
                from = ImageQualityManager.FROM.FEED_IMAGE_MANY;
            }

            if (from != null) {
                url = ImageQualityManager.getInstance().isLowTrafficEnabled() ? ImageQualityManager
                        .getInstance().getLowQualityUrl
                                (from, cover_image_url) : ImageQualityManager.getInstance()
                        .getImageUrl(from, cover_image_url);
            }
        }

        // When no URL was built, Picasso is not called for the cover.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(repliesViewHolder.targetComicCover);
        }

        // Paging trigger: with 20 items, binding position 16 calls onLoadMore. With three or fewer
        // items the target is negative, so this never fires.
        if(position == getItemCount() - 4){
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Worked mapping: target 0 with comment 1 gives 1; target 1 with comment 1 gives 2; target
        // 1 with comment 0 gives 3; every other pair, such as target 0 with comment 0, stays 0.
        int ret = 0;
        CommentReply reply = replies.get(position);
        int comment_type = reply.getComment_type();//回复评论
        int target_type = reply.getTarget_type();

        if (target_type == 0) { //漫画评论
            if (comment_type == 1) {
                ret = 1;
            }
        } else if (target_type == 1) { //动态评论
            if (comment_type == 1) {
                ret = 2;
            } else if (comment_type == 0) {
                ret = 3;
            }
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        // Before setReplies supplies a list, the adapter reports no rows.
        return replies != null ? replies.size() : 0;
    }

    public void addReplies(List<CommentReply> replies) {
        // The old size is both the insert index and the first notified position: 20 existing
        // replies plus a page of 10 adds and notifies positions 20 to 29.
        int notifyStart = getItemCount();
        this.replies.addAll(notifyStart, replies);
        notifyItemRangeInserted(notifyStart, replies.size());
    }

    public void setReplies(List<CommentReply> replies) {
        // The caller's list object itself is kept, so later addReplies calls append to that same
        // list; the whole view is rebound afterwards.
        this.replies = replies;
        notifyDataSetChanged();
    }

    /**
     * Holds the rows; null until setReplies runs, and addReplies needs it non-null.
     */
    private List<CommentReply> replies;
    /**
     * Used for image loading and navigation; the row dialog and FeedDetailActivity replies need it
     * to be an Activity.
     */
    Context context;
    private MsgOnLoadMoreListener loadMoreListener;
    public MsgAdapter(Context context, MsgOnLoadMoreListener loadMoreListener) {
        this.context = context;
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * Called from onBindViewHolder when the fourth-from-last row is bound, so the owner can fetch
     * and append the next page through addReplies.
     */
    public static interface MsgOnLoadMoreListener{
        public void onLoadMore();
    }


    /**
     * Action menu for one reply; setReply and setPosition must be called before it is shown, as
     * the click handlers read both fields.
     */
    public static class CommentReplyDialog extends DialogFragment{

        CommentReply reply;
        int position;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without its reply: closed instead of shown.
            if (savedInstanceState != null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        public void setReply(CommentReply reply) {
            this.reply = reply;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity thisActivity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
            // The item order fixes the indices used in the switch below: 0 reply, 1 report, 2 view
            // detail, 3 cancel.
            builder.setItems(new CharSequence[] {
                    getString(R.string.reply),getString(R.string.reporton_title), getString(R.string.view_detail),
                    getString(android.R.string.cancel)
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    switch (which) {
                        case 0:
                            CommonUtil.startReplyActivity(getActivity(),reply.getId(),reply.getUser().getNickname(),false,false,4);
                            break;
                        case 1:
                            CommonUtil.openComicReport(getActivity(),reply.getId());
                            break;
                        case 2:
                            // Same routing as the target comic container tap: comic targets record
                            // the read trigger and open the comic, feed targets open the feed
                            // detail, and a missing target does nothing.
                            if(reply.getTarget_comic() != null){
                                if (reply.getTarget_type() == 0) { //漫画评论
                                    recordReadComicTrigger(position);
                                    CommonUtil.openComicDetail(getActivity(),reply.getTarget_comic().id, "");
                                } else if (1 == reply.getTarget_type()) { //动态
                                    FeedDetailActivity.launchById(getActivity(),reply.getTarget_comic().id, position);
                                }
                            }
                            break;
                        case 3:
                            break;
                    }
                }
            });

            Dialog dialog = builder.create();
            // The title feature is requested on the new dialog's window before it is returned for
            // display.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }
    }

    /**
     * Fills the shared ReadComic tracking model with this page and the row position ahead of
     * opening a comic; it is static so both the dialog and the row holder can call it.
     */
    static void recordReadComicTrigger(int position) {
        ReadComicModel readComicModel = (ReadComicModel) KKTrackAgent.getInstance().getModel(EventType.ReadComic);
        readComicModel.TriggerPage = "MyMessagePage";
        readComicModel.TriggerItem = 0;
        readComicModel.TriggerOrderNumber = position;
    }

    /**
     * Inner class so its click handling can use the adapter's context; each handler reads its
     * reply from the tag of the tapped view.
     */
    public class RepliesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @InjectView(R.id.comment_reply_container)
        View commentReplyContainer;

        @InjectView(R.id.user_v_layout)
        ImageView vLayout;

        //用户
        @InjectView(R.id.user_avatar)
        ImageView userAvatar;
        @InjectView(R.id.user_name)
        TextView userName;

        //回复/目标评论
        @InjectView(R.id.comment_time)
        TextView commentTime;
        @InjectView(R.id.comment_content)
        EmojiconTextView comment;
        @InjectView(R.id.comment_target)
        EmojiconTextView targetComment;
        @InjectView(R.id.btn_reply)
        Button btnReply;

        //专辑信息
        @InjectView(R.id.target_comic_container)
        RelativeLayout targetComicContainer;
        @InjectView(R.id.target_comic_cover)
        ImageView targetComicCover;
        @InjectView(R.id.target_comic_title)
        TextView targetComicTitle;
        @InjectView(R.id.target_comic_topic)
        TextView targetComicTopic;

        public RepliesViewHolder(View itemView) {
            super(itemView);
            // Views must be injected before the listeners below are attached, as those fields are
            // null until then.
            ButterKnife.inject(this, itemView);

            targetComicContainer.setOnClickListener(this);
            commentReplyContainer.setOnClickListener(this);
            userName.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_reply_container: {
                    // The dialog needs an Activity's fragment manager, so in any other context a
                    // container tap does nothing.
                    if(!(context instanceof Activity)) break;

                    /**show alertDialog*/
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof CommentReply) {
                        CommentReplyDialog dialog = new CommentReplyDialog();
                        dialog.setReply((CommentReply)tag);
                        // The position is passed so the dialog's view-detail choice can record it
                        // for tracking and hand it to FeedDetailActivity.
                        dialog.setPosition(getAdapterPosition());
                        dialog.show(((Activity) context).getFragmentManager(), "comment_reply_dialog");
                    }
                    break;
                }
                case R.id.target_comic_container: {
                    Object tag = v.getTag();
                    if (tag instanceof CommentReply) {
                        CommentReply item = (CommentReply) tag;
                        if(item.getTarget_comic() != null){
                            if (item.getTarget_type() == 0) { //漫画评论
                                recordReadComicTrigger(getAdapterPosition());
                                CommonUtil.openComicDetail(context,item.getTarget_comic().id, "");
                            } else if (1 == item.getTarget_type()) { //动态
                                FeedDetailActivity.launchById(context,item.getTarget_comic().id, getAdapterPosition());
                            }
                        }
                    }
                    break;
                }
                case R.id.user_name:
                case R.id.user_avatar: {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof CommentReply) {
                        CommentReply reply = (CommentReply) tag;
                        User user = reply.getUser();
                        // Only authors lead anywhere: the ReadAuthorHomePage model is filled with
                        // the page, row position, id and nickname, then the author page opens; a
                        // tap on anyone else does nothing.
                        if (UserUtil.isAuthor(reply.getUser())) {
                            ReadAuthorHomePageModel model = (ReadAuthorHomePageModel) KKTrackAgent.getInstance()
                                    .getModel(EventType.ReadAuthorHomePage);
                            model.TriggerPage = "MyMessagePage";
                            model.TriggerOrderNumber = getAdapterPosition();
                            model.AuthorID = user.getId();
                            model.NickName = user.getNickname();
                            CommonUtil.openAuthorPage(context, user);
                        }
                    }
                    break;
                }
            }
        }
    }

}
