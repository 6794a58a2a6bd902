/*
 * Adapter for the followed-comics timeline. Row 0 is always a header; after it come comic cards, a
 * single empty row, or cards plus a closing guide row, depending on loggedOut, the list size and
 * hasMore. The host feeds data through setComics, addComics, clear and onUserLoggedOut, each of
 * which resets the paging state it affects. Binding the last card calls
 * ComicRefreshListener.onLoadMore once per list size. Card clicks go to ComicOperationListener or
 * open the comic, which may first show a mobile-data dialog.
 */
package com.cyvetec.comic.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.Comic;
import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.view.MobileNetworkDialog;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.NetWorkUtil;
import com.cyvetec.comic.util.UIUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Timeline of the followed comics ("关注"): row 0 is the toolbar header, then one card per comic
 * (listitem_comic_day_recom). With no comics, or logged out, one row invites to the find tab.
 * Binding the last card asks for the next page; after a page with nothing new a guide row ends
 * the list.
 */
public class ComicAttentionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COMIC = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_FOOTER = 3;
    /**
     * How long isLoading reports true for a request that gets no answer.
     */
    private static final long LOAD_TIMEOUT_MS = 15000;

    /**
     * Shared by every instance: off once the user accepted reading on mobile data.
     */
    private static boolean mobileDialogEnabled = true;

    private FragmentActivity activity;
    private List<Comic> comics;
    private ComicRefreshListener refreshListener;
    private ComicOperationListener operationListener;
    private String[] cachedComicIds;
    /**
     * Set when a page is requested and cleared by every data call; isLoading also ends it after
     * LOAD_TIMEOUT_MS.
     */
    private boolean loading;
    private long loadStartTime;
    /**
     * Comic count when the last page was asked for; one request per count.
     */
    private int loadMoreCount = -1;
    /**
     * Set by onUserLoggedOut and cleared only by setComics (directly or through addComics with
     * replace), so clear alone keeps the logged-out row.
     */
    private boolean loggedOut;
    /**
     * Once false, getItemCount adds the guide footer and the last card no longer asks for more.
     */
    private boolean hasMore = true;

    /**
     * The list passed in is kept and changed in place by clear, setComics and addComics, so the
     * caller's list changes too.
     */
    public ComicAttentionAdapter(FragmentActivity activity, List<Comic> comics, ComicRefreshListener refreshListener, ComicOperationListener operationListener) {
        this.activity = activity;
        this.comics = comics;
        this.refreshListener = refreshListener;
        this.operationListener = operationListener;
    }

    public static void setMobileDialogEnabled(boolean enabled) {
        mobileDialogEnabled = enabled;
    }

    /**
     * True while a page asked for has not arrived, for at most LOAD_TIMEOUT_MS (the host sends
     * nothing when there is no next page, and tells nothing on a failure).
     */
    public boolean isLoading() {
        // For example, a request started 16 s ago with no answer reads as not loading, which lets
        // the host try again.
        return loading && System.currentTimeMillis() - loadStartTime < LOAD_TIMEOUT_MS;
    }

    /**
     * Resets paging so that the next bind of a last card asks for a page again; loggedOut is not
     * touched.
     */
    public void clear() {
        comics.clear();
        loading = false;
        hasMore = true;
        loadMoreCount = -1;
        notifyDataSetChanged();
    }

    /**
     * The comic list is emptied, and getItemCount shows the header and the not-logged-in row.
     */
    public void onUserLoggedOut() {
        loggedOut = true;
        comics.clear();
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Every paging flag is reset, so a new list behaves like a fresh first page.
     */
    public void setComics(List<Comic> list) {
        loggedOut = false;
        loading = false;
        hasMore = true;
        loadMoreCount = -1;
        comics.clear();
        if (list != null) {
            comics.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page; with replace set the page replaces the list instead. An empty page ends
     * paging.
     */
    public void addComics(List<Comic> list, boolean replace) {
        // Cleared first, so even an empty or replacing page ends the loading state.
        loading = false;
        if (replace) {
            setComics(list);
            return;
        }
        // An empty or null page means nothing new arrived; hasMore turns false and the footer row
        // appears.
        if (list == null || list.isEmpty()) {
            hasMore = false;
            notifyDataSetChanged();
            return;
        }
        comics.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Comics of today's offline cache: they open without the mobile-data dialog.
     */
    public void setCachedComicIds(String[] ids) {
        this.cachedComicIds = ids;
    }

    /**
     * Card rows map to comics[position - 1], so positions 1 to comics.size() are cards and the one
     * after is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (loggedOut || comics.isEmpty()) {
            return TYPE_EMPTY;
        }
        return position <= comics.size() ? TYPE_COMIC : TYPE_FOOTER;
    }

    /**
     * With 5 comics and hasMore, the count is 6 (header plus 5 cards); without hasMore it is 7,
     * with the footer at position 6. Logged out or empty gives 2: header and empty row.
     */
    @Override
    public int getItemCount() {
        if (loggedOut || comics.isEmpty()) {
            return 2;
        }
        return comics.size() + (hasMore ? 1 : 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_HEADER:
                View header = inflater.inflate(R.layout.view_scroll_toolbar_header, parent, false);
                // The header gets the page background colour, so the toolbar area matches the
                // list.
                header.setBackgroundColor(UIUtil.getColor(R.color.background));
                return new SimpleHolder(header);
            case TYPE_COMIC:
                return new ComicViewHolder(inflater.inflate(R.layout.listitem_comic_day_recom, parent, false));
            case TYPE_EMPTY:
                return new EmptyViewHolder(inflater.inflate(R.layout.listitem_attention_empty, parent, false));
            default:
                return new SimpleHolder(inflater.inflate(R.layout.listitem_recommend_guide_scroll, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ComicViewHolder) {
            ((ComicViewHolder) holder).bind(comics.get(position - 1));
            // Runs only for the last card, and only once per list size. With 20 comics, binding
            // position 20 records 20 and calls onLoadMore; rebinding it does nothing until a page
            // arrives. A page of 20 grows the list to 40, and binding position 40 asks again.
            if (position == comics.size() && hasMore && loadMoreCount != comics.size() && refreshListener != null) {
                loadMoreCount = comics.size();
                loading = true;
                loadStartTime = System.currentTimeMillis();
                refreshListener.onLoadMore();
            }
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).text.setText(loggedOut ? R.string.attention_empty_no_login : R.string.attention_empty_no_comic);
        }
    }

    /**
     * Compares the comic id as a string against each cached id; with no array set, nothing counts
     * as cached.
     */
    private boolean isCached(Comic comic) {
        if (cachedComicIds != null) {
            for (String id : cachedComicIds) {
                if (String.valueOf(comic.getId()).equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The dialog appears only on mobile data for comics outside the offline cache, and only while
     * the static switch is on; otherwise the detail page opens directly.
     */
    private void openComic(Comic comic, int pos) {
        if (mobileDialogEnabled && NetWorkUtil.isMobileNetwork(activity) && !isCached(comic)) {
            MobileNetworkDialog dialog = new MobileNetworkDialog(activity);
            // The owner activity is set only when the host is MainActivity.
            if (activity instanceof MainActivity) {
                dialog.setOwnerActivity(activity);
            }
            dialog.setComicParams(comic.getId(), comic.getTitle(), pos);
            dialog.show();
        } else {
            CommonUtil.openComicDetail(activity, comic.getId(), comic.getTitle());
        }
    }

    /**
     * Holder for the header and the footer, which bind nothing.
     */
    static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        EmptyViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.empty_text);
            itemView.findViewById(R.id.empty_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operationListener != null) {
                        operationListener.onSwitchTab();
                    }
                }
            });
        }
    }

    class ComicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView comicLabel;
        ImageView coverIV;
        TextView topicTitleTV;
        TextView comicTitleTV;
        TextView comicCommentTV;
        TextView comicLikesTV;
        ImageView comicLikeIcon;
        ImageView avatarImg;
        TextView authorName;

        ComicViewHolder(View itemView) {
            super(itemView);
            comicLabel = (TextView) itemView.findViewById(R.id.comic_label);
            coverIV = (ImageView) itemView.findViewById(R.id.cover_image);
            topicTitleTV = (TextView) itemView.findViewById(R.id.topic_title);
            comicTitleTV = (TextView) itemView.findViewById(R.id.comic_title);
            comicCommentTV = (TextView) itemView.findViewById(R.id.comic_comment_count);
            comicLikesTV = (TextView) itemView.findViewById(R.id.comic_likes_count);
            comicLikeIcon = (ImageView) itemView.findViewById(R.id.comic_like_ic);
            avatarImg = (ImageView) itemView.findViewById(R.id.author_comic_avatar);
            authorName = (TextView) itemView.findViewById(R.id.comic_author_name);
            coverIV.setOnClickListener(this);
            comicTitleTV.setOnClickListener(this);
            topicTitleTV.setOnClickListener(this);
            avatarImg.setOnClickListener(this);
            authorName.setOnClickListener(this);
            itemView.findViewById(R.id.comic_label_layout).setOnClickListener(this);
            itemView.findViewById(R.id.comic_detail_action_like).setOnClickListener(this);
            itemView.findViewById(R.id.comic_detail_action_comment).setOnClickListener(this);
        }

        void bind(Comic comic) {
            comicLabel.setText(comic.getLabel_text());
            topicTitleTV.setText(comic.getTopic() != null ? comic.getTopic().getTitle() : "");
            comicTitleTV.setText(comic.getTitle());
            authorName.setText(comic.getTopic() != null && comic.getTopic().getUser() != null
                    ? comic.getTopic().getUser().getNickname() : "");
            comicCommentTV.setText(UIUtil.formatCount(comic.getComments_count()));
            comicLikesTV.setText(UIUtil.formatCount(comic.getLikes_count()));
            comicLikeIcon.setImageResource(comic.is_liked() ? R.drawable.ic_home_praise_pressed : R.drawable.ic_home_praise_normal);
            // An empty URL sets the placeholder explicitly, so a recycled card does not keep the
            // previous comic's cover.
            if (!TextUtils.isEmpty(comic.getCover_image_url())) {
                Picasso.with(activity).load(comic.getCover_image_url()).fit().centerCrop()
                        .placeholder(R.drawable.ic_common_placeholder_l).into(coverIV);
            } else {
                coverIV.setImageResource(R.drawable.ic_common_placeholder_l);
            }
        }

        @Override
        public void onClick(View v) {
            // Subtracts the header row; out-of-range values, including the one from a holder no
            // longer in the list, return without acting.
            int pos = getAdapterPosition() - 1;
            if (pos < 0 || pos >= comics.size()) {
                return;
            }
            Comic comic = comics.get(pos);
            switch (v.getId()) {
                case R.id.topic_title:
                case R.id.comic_label_layout:
                    if (comic.getTopic() != null) {
                        CommonUtil.openTopicDetail(activity, comic.getTopic().getId());
                    }
                    break;
                case R.id.comic_author_name:
                case R.id.author_comic_avatar:
                    if (comic.getTopic() != null && comic.getTopic().getUser() != null) {
                        CommonUtil.openAuthorPage(activity, comic.getTopic().getUser());
                    }
                    break;
                case R.id.comic_detail_action_like:
                    if (operationListener != null) {
                        // The like views are passed along so the host can update the icon and
                        // count on this card itself.
                        operationListener.onLikeClick(comic, comicLikeIcon, comicLikesTV, pos);
                    }
                    break;
                case R.id.comic_detail_action_comment:
                    if (operationListener != null) {
                        operationListener.onCommentClick(comic, pos);
                    }
                    break;
                // The cover image and the comic title have no case of their own and open the comic
                // here.
                default:
                    openComic(comic, pos);
                    break;
            }
        }
    }

    public interface ComicRefreshListener {
        void onLoadMore();
    }

    public interface ComicOperationListener {
        void onLikeClick(Comic comic, ImageView likeIcon, TextView likeCountView, int position);

        void onCommentClick(Comic comic, int position);

        void onSwitchTab();
    }
}
