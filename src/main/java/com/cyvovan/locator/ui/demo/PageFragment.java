/*
 * Builds a demo page whose arguments hold a drawable name. When its view is created, the name is
 * resolved to a resource id and Picasso loads that drawable into the inflated ImageView.
 */
package com.cyvovan.locator.ui.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvovan.locator.R;
import com.squareup.picasso.Picasso;

/**
 * One demo page: the drawable named by its argument.
 */
public class PageFragment extends Fragment {

    private static final String IMAGE = "image";

    /**
     * Use this factory rather than the constructor. The name travels in the arguments bundle,
     * which the system restores when it recreates the fragment.
     */
    public static PageFragment newInstance(String image) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView view = (ImageView) inflater.inflate(R.layout.fragment_page, container, false);
        // getIdentifier returns 0 when the package has no drawable with that name.
        int resID = getResources().getIdentifier(getArguments().getString(IMAGE), "drawable",
                getContext().getPackageName());
        Picasso.with(getContext()).load(resID).into(view);
        return view;
    }
}
