/*
 * Builds one page from its arguments Bundle: asset path, title, caption and whether captions show.
 * The view reads the Bundle each time it is made, and setCaptionsVisible writes the choice back
 * into it, so pages made later or after recreation show the latest choice. A thumbnail already
 * decoded in ImageCache serves as Glide's placeholder until the full-size photo arrives.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * One page of the photo pager: the photo full-size, loaded with Glide, under its title and
 * caption, which are shown or hidden together. A long-press on the photo opens the activity's
 * context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";
    private static final long FADE_MILLIS = 300;

    private ImageCache imageCache;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache cache) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The cache is a plain field, not an argument, so a fragment the system rebuilds has none,
        // and onCreateView then loads without a placeholder.
        fragment.imageCache = cache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ARG_ASSET_PATH);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        // Passing false applies the stored choice at once, with no fade, on the freshly made view.
        setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);

        ImageView photoView = view.findViewById(R.id.photo);
        registerForContextMenu(photoView);
        DrawableRequestBuilder<Uri> request = Glide.with(this)
                .load(Uri.parse("file:///android_asset/" + assetPath));
        // A null task only reads the cache and never starts a decode.
        BitmapDrawable cached = imageCache != null ? imageCache.get(assetPath, null) : null;
        if (cached != null) {
            request = request.placeholder(cached);
        }
        request.into(photoView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that later calls from the activity update only the arguments and do not touch
        // the views of a destroyed page.
        titleView = null;
        captionView = null;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set. Before the view
     * exists the choice is kept and applied when it is made.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Stored first, so the choice holds even when no view exists yet.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // captionView is always set together with titleView, so one check covers both.
        if (titleView != null) {
            applyVisibility(titleView, visible, animate);
            applyVisibility(captionView, visible, animate);
        }
    }

    private static void applyVisibility(View view, boolean visible, boolean animate) {
        if (animate) {
            // Showing fades the alpha from 0 to 1 and hiding from 1 to 0, over 300 ms.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(FADE_MILLIS);
            view.startAnimation(fade);
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
