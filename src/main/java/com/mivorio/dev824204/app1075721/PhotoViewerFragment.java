/*
 * newInstance packs the asset path, title, caption and caption visibility into the arguments
 * Bundle, and onCreateView reads them back, so a fragment the system recreates rebuilds the same
 * page. captionHelper travels outside the Bundle, so a recreated fragment lacks it and falls back
 * to the shared CaptionHelper. setCaptionsVisible writes the flag into the arguments first, so
 * pages not yet built start in the latest state.
 */
package com.mivorio.dev824204.app1075721;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the gallery: the asset photo, loaded with Glide, with its title and caption. What it
 * shows is kept in its arguments, so the pager can restore it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private CaptionHelper captionHelper;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, CaptionHelper captionHelper) {
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Kept only on this instance; a fragment restored by the system has it null.
        fragment.captionHelper = captionHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();

        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString(PATH)).into(photo);
        // A long press opens the activity's context menu.
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));

        // Covers fragments built by the system's no-argument constructor rather than newInstance.
        if (captionHelper == null) {
            captionHelper = CaptionHelper.getInstance(getActivity());
        }
        captionLayout = view.findViewById(R.id.captionLayout);
        // The stored state is applied with no fade, so a page appears already in place.
        captionHelper.setCaptionVisible(captionLayout, args.getBoolean(CAPTIONS_VISIBLE), false);

        return view;
    }

    public void setCaptionsVisible(boolean visible, boolean showCaption) {
        // Stored before any view check; getArguments is non-null for fragments made by
        // newInstance.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);

        // captionLayout is null until onCreateView runs, and that call later applies the stored
        // flag.
        if (captionLayout != null) {
            captionHelper.setCaptionVisible(captionLayout, visible, showCaption);
        }
    }
}
