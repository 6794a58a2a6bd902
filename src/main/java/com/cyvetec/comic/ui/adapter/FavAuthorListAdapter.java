/*
 * Shows a paged list of favourited authors in a RecyclerView. The adapter owns the User list, and
 * each of its change methods sends the matching RecyclerView notification. Binding the
 * second-to-last row asks the ListRefreshListener for more, with the current size as the offset;
 * new users can then be appended through addUsers. The inner FavUserViewHolder reads the adapter's
 * list, context and avatar transformation to fill the avatar, name, V badge and intro. It also
 * forwards taps and long presses to the two listeners.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.ui.listener.ListRefreshListener;
import com.cyvetec.comic.util.UIUtil;
import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class FavAuthorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<User> users;
    private Transformation avatarTransformation;
    private ListRefreshListener refreshListener;
    private FavAuthorLongClickListener longClickListener;
    private FavAuthorClickListener clickListener;

    public FavAuthorListAdapter(Context context, List<User> users, FavAuthorLongClickListener longClickListener, ListRefreshListener refreshListener, FavAuthorClickListener clickListener) {
        this.context = context;
        this.users = users;
        this.refreshListener = refreshListener;
        // The corner radius is half the 48dp dimension in pixels, halved in integer math before
        // the float cast; e.g. 97 px gives a radius of 48.
        avatarTransformation = new RoundedTransformationBuilder()
                .borderWidthDp(1.0f)
                .borderColor(UIUtil.getColor(R.color.color_10000000))
                .cornerRadius((float) (UIUtil.getDimensionPixelSize(R.dimen.dimens_48dp) / 2))
                .oval(false)
                .build();
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fav_author, parent, false);
        return new FavUserViewHolder(view, longClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FavUserViewHolder) holder).bind(position);
        // With N users, binding row N-2 calls loadMore(N); e.g. 20 users trigger at row 18 with
        // offset 20. It fires again whenever that row is rebound, and a one-user list never
        // reaches it.
        if (position == getItemCount() - 2) {//倒数第二个就开始刷新
            refreshListener.loadMore(users.size());
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void addUsers(List<User> addUsers) {
        int positionStart = getItemCount();
        // Appends at the end; e.g. 20 existing users plus 10 new ones notify an insert at
        // positions 20 to 29.
        users.addAll(positionStart, addUsers);
        notifyItemRangeInserted(positionStart, addUsers.size());
    }

    public void clearUsers() {
        // The size is taken before clearing because the removal notice needs the old count.
        int size = getItemCount();
        users.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void removeUser(int position) {
        users.remove(position);
        // Later rows shift up, and a holder's stored position stays stale until it is rebound,
        // while onClick reads the live adapter position.
        notifyItemRemoved(position);
    }

    public void setUsers(List<User> users) {
        // Keeps the caller's list itself, so later addUsers, clearUsers and removeUser change that
        // same list.
        this.users = users;
        notifyDataSetChanged();
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public interface FavAuthorLongClickListener {
        public boolean onUserLongClick(int position);
    }

    public interface FavAuthorClickListener {
        public void onUserClick(int position, User user);
    }


    /**
     * It is an inner class, so each holder reads the enclosing adapter's users, context,
     * avatarTransformation and clickListener.
     */
    public class FavUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @InjectView(R.id.detail_comic_avatar)
        ImageView authorAvatar;
        @InjectView(R.id.user_v_layout)
        ImageView vLayout;
        @InjectView(R.id.author_name)
        TextView authorName;

        @InjectView(R.id.author_topic_name)
        TextView uInfoView;

        int position;
        FavAuthorLongClickListener longClickListener;
        User user;

        public FavUserViewHolder(View view, FavAuthorLongClickListener longClickListener) {
            super(view);
            ButterKnife.inject(this, view);
            this.longClickListener = longClickListener;

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setLongClickable(true);
        }

        public void bind(int position) {
            this.position = position;
            // A null entry leaves the views as the previous bind left them, because a recycled
            // holder is not reset here.
            user = users.get(position);
            if (user != null) {

                Picasso.with(context).load(user.getAvatar_url()).placeholder(R.drawable.ic_personal_headportrait).transform(avatarTransformation)
                        .priority(Picasso.Priority.HIGH).fit().centerInside().into(authorAvatar);
                // V users get the accent name colour and a visible badge, and other users get the
                // default colour with the badge removed from the layout.
                if (user.isV()) {
                    authorName.setTextColor(UIUtil.getColor(R.color.color_E77018));
                    vLayout.setVisibility(View.VISIBLE);
                } else {
                    authorName.setTextColor(UIUtil.getColor(R.color.color_G0));
                    vLayout.setVisibility(View.GONE);
                }
                authorName.setText(user.getNickname());
                uInfoView.setText(user.getUintro());
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the current adapter position and the user stored at the last bind; the user may be null.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            clickListener.onUserClick(adapterPosition, user);
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the layout position rather than the adapter position, and returns the
            // listener's result to say whether the press was consumed.
            return longClickListener.onUserLongClick(getLayoutPosition());
        }
    }
}
