package com.cyvetec.comic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cyvetec.comic.ui.MainActivity;
import com.cyvetec.comic.ui.LaunchActivity;

import org.junit.Test;

public class FeedTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        Activity main = startFrom(LaunchActivity.class, 5000);
        System.out.println("AT " + main);
        View tabs = main.findViewById(R.id.bottom_tab);
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(2).performClick();
        run(3000);
        System.out.println(texts(main));
    }
}
