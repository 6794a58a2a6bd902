/*
 * Shows a fixed download layout as a square untitled dialog with up to two buttons. setButtons
 * must run before the dialog creates its view, because onCreateView reads the stored labels and
 * listeners. A button whose label is null or empty is left as the layout defines it.
 */
package com.cyvetec.comic.tv.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.cyvetec.comic.tv.R;

public class DownloadDialog extends DialogFragment  {

    String title;
    String message;

    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;

    int dialogSize;

    public void setButtons(String title, String message, View.OnClickListener listener1, View.OnClickListener listener2) {

        this.title = title;
        this.message = message;

        this.positiveListener = listener1;
        this.negativeListener = listener2;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before any content is added, which the window requires for feature requests.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialogSize = 864;

        // Used by any labelled button whose listener is null, so that button just closes the
        // dialog.
        View.OnClickListener defaultOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };


        View view = inflater.inflate(R.layout.tv_app_download_dialog, container, false);
        Button pos = (Button) view.findViewById(R.id.button1);

        if (!TextUtils.isEmpty(title)) {
            pos.setText(title);
            pos.setOnClickListener(positiveListener != null ? positiveListener: defaultOnClickListener);
            pos.setVisibility(View.VISIBLE);
        }

        Button neg = (Button) view.findViewById(R.id.button2);

        if (!TextUtils.isEmpty(message)) {
            neg.setText(message);
            neg.setOnClickListener(negativeListener != null ? negativeListener: defaultOnClickListener);
            neg.setVisibility(View.VISIBLE);
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Applied in onResume, once the dialog window exists, so the window is sized to dialogSize
        // pixels on both sides.
        getDialog().getWindow().setLayout(dialogSize, dialogSize);
    }

}
