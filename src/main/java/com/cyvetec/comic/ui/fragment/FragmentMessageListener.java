/*
 * Declares one callback that takes an int message.
 */
package com.cyvetec.comic.ui.fragment;

public interface FragmentMessageListener
{

    public abstract void onMessage(int i);
}
