package com.cyvetec.comic.ui.listener;

/**
 * Click hook an adapter keeps for its host; it declares no callback yet.
 */
public interface OnClickListener {
}
