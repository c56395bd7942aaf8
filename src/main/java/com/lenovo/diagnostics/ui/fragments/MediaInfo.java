/*
 * Serializable description of a tutorial page's media, either an image resource id or a video URL.
 * The constructor used sets mediaType, which tells readers whether getImageId or getVideoUrl holds
 * the value; the other field keeps its default of 0 or null.
 */
package com.lenovo.diagnostics.ui.fragments;

import java.io.Serializable;

class MediaInfo implements Serializable {


    private int imageId;
    private MediaType mediaType;
    private String videoUrl;

    int getImageId() {
        return this.imageId;
    }

    String getVideoUrl() {
        return this.videoUrl;
    }

    MediaType getMediaType() {
        return this.mediaType;
    }

    MediaInfo(int imageId) {
        this.imageId = imageId;
        this.mediaType = MediaType.Image;
    }

    MediaInfo(String videoUrl) {
        this.videoUrl = videoUrl;
        this.mediaType = MediaType.Video;
    }

}
