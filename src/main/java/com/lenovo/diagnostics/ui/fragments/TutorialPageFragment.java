/*
 * Shows one tutorial page: a title plus either an image resource or a video with playback
 * controls. The factory methods pack the title and a serializable MediaInfo into the arguments,
 * and onCreate unpacks them into videoUri or imageId. onCreateView shows the image when imageId is
 * non-zero, otherwise the video. setUserVisibleHint reloads the video and shows the controller
 * when the page becomes visible, and pauses the video and hides the controller when the page is
 * hidden.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.R;

public class TutorialPageFragment extends Fragment {
    private String title;
    private Uri videoUri;
    private int imageId;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static String TITLE_ARG = "title_arg";
    private static String MEDIA_ARG = "media_arg";
    private VideoView videoView;
    private MediaController mediaController;

    public TutorialPageFragment() {
        // Required empty public constructor
    }

    /**
     * The image and video overloads both wrap their media in a MediaInfo and delegate here.
     */
    public static TutorialPageFragment newInstance(String title, int imageId) {
        return newInstance(title, new MediaInfo(imageId));
    }
    public static TutorialPageFragment newInstance(String title, String videoUrl) {
        return newInstance(title, new MediaInfo(videoUrl));
    }
    public static TutorialPageFragment newInstance(String title, MediaInfo mediaInfo) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle args = new Bundle();

        args.putString(TITLE_ARG, title);
        // Stored with putSerializable, so MediaInfo has to stay Serializable.
        args.putSerializable(MEDIA_ARG, mediaInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes arguments are present, which holds whenever the page is built through
        // newInstance.
        this.title = args.getString(TITLE_ARG);

        final MediaInfo mediaInfo = (MediaInfo)args.getSerializable(MEDIA_ARG);
        if (mediaInfo != null) {
            // Any media type other than Video is handled as an image.
            switch (mediaInfo.getMediaType()) {
                case Video:
                    videoUri = Uri.parse(mediaInfo.getVideoUrl());
                    break;
                default:
                    imageId = mediaInfo.getImageId();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragment = (ViewGroup)inflater.inflate(R.layout.fragment_tutorial_instruction_page, container, false);
        ((TextView)fragment.findViewById(R.id.tv_tutorial_page)).setText(title);
        final ImageView imageView = fragment.findViewById(R.id.iv_tutorial_page);
        this.videoView = fragment.findViewById(R.id.vv_tutorial_page);
        this.mediaController = new MediaController(getContext());

        // imageId stays 0 on video pages, so this branch serves only image pages; when neither
        // media is set, the layout's own visibility is kept.
        if (imageId != 0) {
            imageView.setImageDrawable(getResources().getDrawable(imageId));
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            mediaController.setVisibility(View.GONE);
            mediaController.hide();
        } else if (videoUri != null) { //VideoUrl presence check
            videoView.setVideoURI(videoUri);
            mediaController.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        }

        // The controller is anchored and attached on both kinds of page.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With no view yet, or the view gone, it returns before touching mediaController and
        // videoView, which onCreateView sets.
        if (getView() == null)
            return;

        if (isVisibleToUser && videoUri != null && videoView != null) {
            // The URI is set again on every show, so the video is reloaded each time the page
            // becomes visible.
            videoView.setVideoURI(videoUri);
            mediaController.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);
            videoView.setVisibility(View.VISIBLE);

            // Once prepared, show(0) keeps the controls up until hide is called.
            videoView.setOnPreparedListener(mediaPlayer -> {
                mediaController.setAnchorView(videoView);
                mediaController.show(0);
            });
        } else {
            if (videoView != null) {
                // Pause keeps the playback position while the page is hidden.
                videoView.pause();
            }
            mediaController.hide();
        }
    }

    /**
     * Package-private, so other classes in this package can hide the controls.
     */
    void hideMediaController() {
        mediaController.hide();
    }
}
