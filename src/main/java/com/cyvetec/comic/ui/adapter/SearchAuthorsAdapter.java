/*
 * Feeds a RecyclerView in one of two modes: search history, with one text row per entry plus a
 * trailing clear row, or author search results. getItemCount and getItemViewType both branch on
 * viewMode, onCreateViewHolder maps the returned type code to a layout, and onBindViewHolder casts
 * the holder to the matching class. showSearchResults switches to result mode; paging works by
 * asking DataLoadListener for more when the second-to-last row binds, after which the caller can
 * call appendAuthors. Follow state is updated through setAuthorFollowed or setAuthorFollowState,
 * and clicks leave through the three listener interfaces.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.TopicListActivity;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.entity.ReadAuthorHomePageModel;
import com.cyvetec.library.tracker.manager.KKTrackAgent;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class SearchAuthorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Holds the caller's list itself, so appendAuthors, clearAuthors and the follow setters change
     * that same list.
     */
    List<User> authors;
    List<String> historyItems;

    /**
     * Only showSearchResults changes the mode, so until it is called the adapter counts and binds
     * history rows.
     */
    private VIEW_MODE viewMode = VIEW_MODE.HISTORY_MODE;

    private AuthorAttentionListener attentionListener;
    private DataLoadListener dataLoadListener;
    private ItemClickListener itemClickListener;

    /**
     * Built once in the constructor and shared by every author row's Picasso request.
     */
    private Transformation avatarTransformation;

    public SearchAuthorsAdapter(Context context, AuthorAttentionListener attentionListener, DataLoadListener dataLoadListener, ItemClickListener itemClickListener) {
        this.context = context;
        this.attentionListener = attentionListener;
        this.dataLoadListener = dataLoadListener;
        this.itemClickListener = itemClickListener;

        // The corner radius is half the 48dp size in pixels, using integer division: 96px gives a
        // 48px radius and 97px also gives 48.
        this.avatarTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(1.0f)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (UIUtil.getDimensionPixelSize(R.dimen.dimens_48dp) / 2))
                .oval(false)
                .build();
    }

    /**
     * The old list is emptied before the reference is replaced, then the whole list is redrawn in
     * result mode.
     */
    public void showSearchResults(List<User> authors) {
        this.viewMode = VIEW_MODE.SEARCH_RESULT_MODE;
        if (this.authors != null) {
            this.authors.clear();
        }
        this.authors = authors;
        notifyDataSetChanged();
    }

    /**
     * New rows go after the current last row: with 20 authors shown and 10 appended, they land at
     * 20 to 29 and notifyItemRangeInserted(20, 10) is sent. The adapter must already be in result
     * mode with a non-null list.
     */
    public void appendAuthors(List<User> authors) {
        int startIndex = getItemCount();
        this.authors.addAll(startIndex, authors);
        notifyItemRangeInserted(startIndex, authors.size());
    }

    /**
     * Stops at the first author with a matching id and redraws every row, unlike
     * setAuthorFollowState, which updates each match and redraws only those rows.
     */
    public void setAuthorFollowed(long authorId) {
        if (this.authors != null) {
            for (User author : this.authors) {
                if (author.getId() == authorId) {
                    author.setFollowing(true);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1002 gives a history row and 1004 the clear row; any other code, in practice 1003
        // from result mode, gives an author row.
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1002:
                holder = new HistoryViewHolder(LayoutInflater.from(this.context).inflate(R.layout.search_history_item_view, parent, false));
                break;
            case 1004:
                holder = new ClearViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_clear, parent, false));
                break;
            default:
                holder = new FavAuthorViewHolder(LayoutInflater.from(this.context).inflate(R.layout.listitem_fav_author, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // In history mode, positions 0 to size minus 1 are entries, and the one position after
        // them is the clear row.
        if (viewMode == VIEW_MODE.HISTORY_MODE) {
            if (position >= 0 && position < historyItems.size()) {
                HistoryViewHolder holderHis = (HistoryViewHolder) holder;
                holderHis.mHistoryItemTv.setText(historyItems.get(position));
                holderHis.mHistoryDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyItems.remove(position);
                        // notifyDataSetChanged rebinds every row, so each remaining row's click
                        // handlers are rebuilt with its new position.
                        notifyDataSetChanged();
                    }
                });

                holderHis.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Opens the topic list with search type 4 and the clicked entry's text as
                        // the search string.
                        intent.setClass(context, TopicListActivity.class);
                        intent.putExtra("topic_list_search_type", 4);
                        intent.putExtra("topic_list_search_str", historyItems.get(position));
                        context.startActivity(intent);
                    }
                });

            } else {

                ClearViewHolder clearViewHolder = (ClearViewHolder) holder;
                clearViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptying the history makes getItemCount return 0, so the clear row
                        // disappears as well.
                        historyItems.clear();
                        notifyDataSetChanged();
                    }
                });
            }
        } else if (viewMode == VIEW_MODE.SEARCH_RESULT_MODE) {
            FavAuthorViewHolder holderAuthor = (FavAuthorViewHolder) holder;
            holderAuthor.bindAuthor(authors.get(position));
            // Paging trigger: with 20 authors, binding position 18 calls onDataLoad(20), giving
            // the listener time to append before the last row shows.
            if (authors != null && dataLoadListener != null) {
                if (position == getItemCount() - 2) {
                    dataLoadListener.onDataLoad(authors.size());
                }
            }
        }
    }

    /**
     * The codes returned here must match the cases in onCreateViewHolder, or rows are created with
     * the wrong holder class and the casts in onBindViewHolder fail.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = 0;

        switch (viewMode) {
            case HISTORY_MODE:
                if (position < historyItems.size()) {
                    itemType = 1002;
                }else {
                    itemType = 1004;
                }
                break;
            case SEARCH_RESULT_MODE:
                itemType = 1003;
                break;
            default:
                itemType = super.getItemViewType(position);
                break;
        }

        return itemType;
    }

    /**
     * History with n entries yields n + 1 rows for the clear row, while a null or empty history
     * yields 0, so no lone clear row appears.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        switch (viewMode) {
            case HISTORY_MODE:
                if (historyItems != null && historyItems.size() > 0) {
                    count = historyItems.size() + 1;
                }
                break;
            case SEARCH_RESULT_MODE:
                if (authors != null) {
                    count = authors.size();
                }
                break;
        }

        return count;
    }

    /**
     * Ignores ids of 0 or below, skips null entries, and updates every author with the id,
     * redrawing only those rows.
     */
    public void setAuthorFollowState(long authorId, boolean isFolowing) {
            if (authorId > 0 && authors != null) {
                    for (int pos = 0; pos < authors.size(); pos++) {
                            User author = authors.get(pos);
                            if (author == null) continue;
                                if (authorId == author.getId()) {
                                    author.setFollowing(isFolowing);
                                    notifyItemChanged(pos);
                                }
                        }
                }
    }

    enum VIEW_MODE {
        HISTORY_MODE, SEARCH_RESULT_MODE
    }

    /**
     * The two fields are filled by SearchAuthorsAdapter$HistoryViewHolder$$ViewInjector when
     * ButterKnife.inject runs.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.search_history_item_tv) TextView mHistoryItemTv;
        @InjectView(R.id.search_history_item_del) ImageView mHistoryDelTv;

        public HistoryViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * The clear row has no bound fields; its whole itemView is the click target.
     */
    public class ClearViewHolder extends RecyclerView.ViewHolder {
        public ClearViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * One handler serves both the row and the follow button and tells them apart by view id in
     * onClick.
     */
    public class FavAuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private User author;

        @InjectView(R.id.item_view) RelativeLayout favItemView;
        @InjectView(R.id.detail_comic_avatar) ImageView authorAvatar;
        @InjectView(R.id.user_v_layout) ImageView vLayout;
        @InjectView(R.id.author_name) TextView authorName;
        @InjectView(R.id.author_topic_name) TextView uInfoView;
        @InjectView(R.id.btn_fav) ImageView favAuthorBtn;

        public FavAuthorViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            favItemView.setOnClickListener(this);
            favAuthorBtn.setOnClickListener(this);
            // The button starts visible; bindAuthor hides it for the logged-in user's own row and
            // for authors already followed.
            favAuthorBtn.setVisibility(View.VISIBLE);
        }

        /**
         * A null author leaves the holder unchanged, still showing and reporting clicks for
         * whatever it was last bound to.
         */
        public void bindAuthor(User author) {
            if (author != null) {
                this.author = author;
                Picasso.with(context).load(author.getAvatar_url())
                        .placeholder(R.drawable.ic_personal_headportrait)
                        .transform(avatarTransformation)
                        .priority(Picasso.Priority.HIGH)
                        .fit()
                        .centerInside()
                        .into(authorAvatar);
                // When isV is true the name uses color_E77018 and vLayout is shown; otherwise the
                // name uses color_G0 and vLayout is gone.
                if (author.isV()) {
                    authorName.setTextColor(UIUtil.getColor(R.color.color_E77018));
                    vLayout.setVisibility(View.VISIBLE);
                } else {
                    authorName.setTextColor(UIUtil.getColor(R.color.color_G0));
                    vLayout.setVisibility(View.GONE);
                }

                if(UserUtil.isLoggedIn(context)){//已登录相关判断
                    // A logged-in user sees the button only for authors they do not follow who are
                    // not themselves; a logged-out user always sees it.
                    if (!author.isFollowing()   &&
                            (!UserUtil.isCurrentUser(this.author.getId()))){
                        favAuthorBtn.setVisibility(View.VISIBLE);
                        favAuthorBtn.setBackgroundResource(R.drawable.ic_subscribe_button_normal);
                    }else{//是自己或者已经关注
                        favAuthorBtn.setVisibility(View.GONE);
                    }
                }else{
                    favAuthorBtn.setVisibility(View.VISIBLE);
                    favAuthorBtn.setBackgroundResource(R.drawable.ic_subscribe_button_normal);
                }
                authorName.setText(author.getNickname());
                uInfoView.setText(author.getUintro());
            }
        }

        /**
         * Both ids are set up as click targets in the constructor; other views never reach this
         * method.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_fav:
                    // The button does nothing until bindAuthor has stored an author.
                    if (attentionListener != null && author != null)
                        attentionListener.onAttentionClick(author);
                    break;
                case R.id.item_view://点击项进入作者详情页
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getLayoutPosition());
                    }
                    // Fills the shared tracking model obtained from KKTrackAgent with the trigger
                    // page, the row position and, when an author is bound, the author's id and
                    // nickname before the author page opens.
                    ReadAuthorHomePageModel readAuthorHomePageModel = (ReadAuthorHomePageModel) KKTrackAgent.getInstance().getModel(EventType.ReadAuthorHomePage);
                    readAuthorHomePageModel.TriggerPage = "SearchPage";
                    readAuthorHomePageModel.TriggerOrderNumber = getLayoutPosition();
                    if (null != author){
                        readAuthorHomePageModel.AuthorID = author.getId();
                        readAuthorHomePageModel.NickName = author.getNickname();
                    }
                    CommonUtil.openAuthorPage(context, author);
                    break;
            }
        }
    }

    /**
     * Empties the list in place and keeps the current mode, so result mode then shows zero rows.
     */
    public void clearAuthors() {
        if (authors != null) {
            authors.clear();
        }
        notifyDataSetChanged();
    }

    public interface AuthorAttentionListener {
        void onAttentionClick(User author);
    }

    /**
     * Receives the number of authors already loaded, which is the index where appendAuthors will
     * add the next page.
     */
    public interface DataLoadListener {
        void onDataLoad(int size);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
