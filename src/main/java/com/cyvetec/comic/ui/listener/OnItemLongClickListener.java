package com.cyvetec.comic.ui.listener;

/**
 * Long press on a list row, given by its adapter position.
 */
public interface OnItemLongClickListener {

    public void onItemLongClick(int position);
}
