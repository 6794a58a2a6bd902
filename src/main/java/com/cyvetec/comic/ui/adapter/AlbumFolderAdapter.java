/*
 * Fills a RecyclerView with one row per album folder, showing the folder's cover and name and
 * marking one selected row. selectedPosition is the shared state. onBindViewHolder compares each
 * position against it to show the check icon and select the name text. A row tap moves it, asks
 * RecyclerView to rebind both the old and the new row, and then reports the chosen folder when the
 * context is an AlbumView. Lookups by position go through Utility helpers rather than the list
 * itself.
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
import com.cyvetec.comic.ui.photo.album.AlbumFolderInfo;
import com.cyvetec.comic.ui.photo.album.AlbumView;
import com.cyvetec.comic.util.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<AlbumFolderInfo> folders;
	private Context context;
	/**
	 * Index of the highlighted row. It starts at 0, so the first folder shows as selected before
	 * any tap.
	 */
	private int selectedPosition = 0;
	public AlbumFolderAdapter(Context context, List<AlbumFolderInfo> folderInfos) {
		this.context = context;
		this.folders = folderInfos;
	}
	
	/**
	 * Only swaps the reference and sends no notify, so rows refresh only when the caller notifies
	 * the adapter.
	 */
	public void setFolders(List<AlbumFolderInfo> folders) {
		this.folders = folders;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_directory_item, parent, false);
		return new FolderViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		FolderViewHolder folderViewHolder = (FolderViewHolder)holder;
		boolean selected = position == selectedPosition;
		ImageView iconView = folderViewHolder.folderIcon;
		TextView nameTextView = folderViewHolder.folderName;
		nameTextView.setSelected(selected);
		ImageView selectIconView = folderViewHolder.folderSelected;
		selectIconView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		AlbumFolderInfo folderInfo = getFolder(position);
		// When getFolder yields null, only the selection state is applied, and name and cover keep
		// what the recycled view last showed.
		if (folderInfo != null) {
			File cover = folderInfo.getCover();
			String name = folderInfo.getName();
			nameTextView.setText(name);
			// fit() scales the cover to the ImageView's measured size, and centerInside keeps the
			// whole cover visible. If loading fails, the img_error drawable is shown.
			Picasso.with(context).load(cover).priority(Picasso.Priority.HIGH).fit().centerInside().error(R.drawable.img_error).into(iconView);
		}
	}

	public AlbumFolderInfo getFolder(int position)
	{
		return (AlbumFolderInfo) Utility.getListItem(folders, position);
	}
	
	@Override
	public int getItemCount() {
		return Utility.sizeOf(folders);
	}
	
	public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		@InjectView(R.id.tv_directory_name)
		TextView folderName;
		
		@InjectView(R.id.iv_album_cover)
		ImageView folderIcon;
		
		@InjectView(R.id.iv_select_icon)
		ImageView folderSelected;
		
		public FolderViewHolder(View view) {
			super(view);
			ButterKnife.inject(this, view);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// Both the old and the new position are notified so the previous row loses its check
			// icon and the new one gains it. Tapping the already selected row notifies that row
			// twice.
			int last = selectedPosition;
			selectedPosition = position;
			AlbumFolderAdapter.this.notifyItemChanged(last);
			AlbumFolderAdapter.this.notifyItemChanged(position);
			if (context instanceof AlbumView) {
				((AlbumView)context).onFolderSelected(getFolder(position));
			} 
		}
	}
}
