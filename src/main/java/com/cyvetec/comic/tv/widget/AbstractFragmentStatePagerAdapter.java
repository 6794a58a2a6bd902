package com.cyvetec.comic.tv.widget;

import android.support.v4.view.PagerAdapter;

/**
 * 一个PagerAdapter的空类
 */

public abstract class AbstractFragmentStatePagerAdapter extends PagerAdapter {

}
