package com.fenbelor.instadown.Dialogs;

import com.fenbelor.instadown.model.InstagramImage;
import com.fenbelor.instadown.model.InstagramVideo;

/**
 * The image dialog for the video post in the "video" argument: its download hands on the video's
 * url with its og:video:type.
 */
public class InstagramVidDialog extends InstagramImgDialog {

    @Override
    InstagramImage getPost() {
        return (InstagramVideo) getArguments().getSerializable("video");
    }

    @Override
    void download(InstagramImage post) {
        InstagramVideo video = (InstagramVideo) post;
        listener.onUrlSelected(video.getUrl(), video.getExt());
    }
}
