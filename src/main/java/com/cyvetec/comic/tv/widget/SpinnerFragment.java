/*
 * Shows a bare progress bar as the fragment's whole view. When the container is a FrameLayout, the
 * bar gets a square size from dimens_50dp and is centred; otherwise it keeps default layout
 * params.
 */
package com.cyvetec.comic.tv.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvetec.comic.tv.R;

public class SpinnerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int size =  getResources().getDimensionPixelSize(R.dimen.dimens_50dp);
        ProgressBar bar = new ProgressBar(container.getContext());

        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            bar.setLayoutParams(layoutParams);
        }
        return bar;
    }

}
