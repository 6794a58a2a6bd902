/*
 * Shows the guide layout and closes itself when its button is clicked; ComicDetailFragment opens
 * it once, on first run.
 */
package com.cyvetec.comic.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvetec.comic.tv.widget.UmengTrackActivity;

public class GuideActivity extends UmengTrackActivity {
    Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_guide);
        closeButton = (Button)findViewById(R.id.button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
