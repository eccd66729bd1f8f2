/*
 * Shows a parsed post in a dialog fragment and reports the user's choice to the listener given to
 * setListener. onCreateView reads the post through getPost and wires two buttons: download passes
 * the post to download and then dismisses, and cancel cancels the dialog so that onCancel runs.
 * getPost and download are package-private hooks, so a subclass can read another argument and hand
 * on a different url and extension.
 */
package com.fenbelor.instadown.Dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbelor.instadown.R;
import com.fenbelor.instadown.model.InstagramImage;

/**
 * Shows the parsed post in the "img" argument and hands its image on with "jpg" when the user
 * downloads it. Cancel, back or a touch outside report onCancel.
 */
public class InstagramImgDialog extends DialogFragment {

    public interface OnUrlSelectedListener {
        void onUrlSelected(String video_url);

        void onUrlSelected(String url, String ext);

        void onCancel();
    }

    /**
     * Must be set before the download button is tapped, since download calls it directly; onCancel
     * tolerates null.
     */
    OnUrlSelectedListener listener;

    public void setListener(OnUrlSelectedListener listener) {
        this.listener = listener;
    }

    InstagramImage getPost() {
        return (InstagramImage) getArguments().getSerializable("img");
    }

    void download(InstagramImage post) {
        listener.onUrlSelected(post.getImage_url(), "jpg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final InstagramImage post = getPost();
        View view = inflater.inflate(R.layout.instagram_dialog, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(post.getTitle());
        ((TextView) view.findViewById(R.id.description)).setText(post.getDescription());
        view.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(post);
                // Dismissing is not cancelling, so after a download neither onCancel nor the
                // listener's onCancel runs.
                dismiss();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
