/*
 * Shows one menu picture. newInstance puts the URL into the arguments bundle, and onCreateView
 * inflates the layout and has Glide load that URL into its ImageView, with a loading placeholder.
 */
package com.mivolia.chulgabang.main.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;

/**
 * ShopInfo's menu board tab: the picture of the shop's paper menu, from the URL given to newInstance.
 */
public class ShopPaperImageFragment extends Fragment {

    public static ShopPaperImageFragment newInstance(String imageUrl) {
        ShopPaperImageFragment fragment = new ShopPaperImageFragment();

        Bundle bundle = new Bundle();
        // Held in the arguments, not a field, so it is still there when the system recreates the
        // fragment.
        bundle.putString("imageUrl", imageUrl);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_paper_image, container, false);

        // With the fragment given to Glide, the load follows the fragment's lifecycle.
        Glide.with(this).load(getArguments().getString("imageUrl"))
                .placeholder(R.drawable.loading_image)
                .into((ImageView) view.findViewById(R.id.imageView));

        return view;
    }
}
