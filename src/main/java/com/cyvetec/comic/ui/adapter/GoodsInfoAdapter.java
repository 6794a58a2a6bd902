/*
 * Shows banners as goods tiles, each a third of the screen width, with an image, title and price.
 * onBindViewHolder passes each ItemViewHolder to bindItem, which sizes the image and title, loads
 * the picture and hides the left divider on the first tile. A tile click hands its banner to the
 * tile's BannerImageView to handle. The list is kept by reference, and setBanners does not refresh
 * the view.
 */
package com.cyvetec.comic.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.manager.ImageQualityManager;
import com.cyvetec.comic.rest.model.Banner;
import com.cyvetec.comic.ui.view.BannerImageView;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodsInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Banner> banners;

    private final int itemWidth;

    public GoodsInfoAdapter(Context context, List<Banner> banners) {
        this.context = context;
        int screenWidth = Utility.getScreenWidth(context);
        int margin = UIUtil.getDimensionPixelSize(R.dimen.dimens_10dp);
        // Four margins sit around three tiles. For example, a 1080px screen with 30px margins
        // gives (1080 - 120) / 3 = 320px per tile.
        this.itemWidth = (screenWidth - margin * 4) / 3;

        setBanners(banners);
    }

    public void setBanners(List<Banner> banners) {
        // No notify call here, so the caller must refresh the adapter after replacing the list.
        this.banners = banners;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_goods_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) holder, position);
        }
    }

    private void bindItem(ItemViewHolder holder, int position) {
        Banner banner = getBanner(position);
        // When getBanner yields null, the recycled row keeps whatever it showed before.
        if (banner != null) {
            setViewSize(holder.image, itemWidth, itemWidth);
            // A height of 0 leaves the title's height as it was, because setViewSize skips values
            // that are not positive.
            setViewSize(holder.title, itemWidth, 0);

            String url = banner.getPic();
            url = ImageQualityManager.getInstance().getImageUrl(ImageQualityManager.FROM.BANNER, url);
            Picasso.with(context).load(url).fit().centerCrop().placeholder(R.drawable.ic_common_placeholder_l)
                    .into(holder.image);

            holder.title.setText(banner.getTarget_title());
            holder.summary.setText(banner.getGoodPrice());
            // Only position 0 hides its divider, so dividers appear only between tiles.
            holder.leftDriver.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void setViewSize(View view, int width, int height) {
        // Views whose params are not RelativeLayout.LayoutParams are left unchanged.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            if (width > 0) {
                rlp.width = width;
            }
            if (height > 0) {
                rlp.height = height;
            }
            view.requestLayout();
        }
    }

    public Banner getBanner(int position) {
        return (Banner) Utility.getListItem(banners, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return banners != null ? banners.size() : 0;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        BannerImageView image;
        TextView title;
        TextView summary;
        View leftDriver;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (BannerImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            leftDriver= itemView.findViewById(R.id.left_driver);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item's position cannot be resolved,
            // for example during pending adapter updates. Such clicks are ignored.
            if (position != RecyclerView.NO_POSITION) {
                Banner banner = getBanner(position);
                if (banner != null) {
                    // Sharing is switched off on the banner before it is handed to the image view,
                    // which then processes the click itself.
                    banner.setNeedShare(false);
                    image.setAction(banner);
                    image.handleClick(null);
                }
            }
        }
    }
}
