/*
 * Shows a review's photos in a swipeable pager. onCreate reads the URL array from the intent and
 * then calls init. init sets up the toolbar with an up arrow and attaches an anonymous
 * PagerAdapter that builds one ImageView per page and has Glide fill it from that page's URL.
 */
package com.mivolia.chulgabang.main.home;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;

/**
 * The photos of a review, one page each, from the "REVIEW_IMG" extra (a String[] of image URLs).
 */
public class ReviewImageViewer extends BaseAppCompatActivity {

    private String[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_image_viewer);

        images = getIntent().getStringArrayExtra("REVIEW_IMG");

        // Runs only after images is set, because the adapter's count and loads read that field.
        init();
    }

    @Override
    public void init() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.shop_review_image_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // One page per URL, so an empty array gives a pager with no pages.
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page's view itself as its key, so identity is the
                // match.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                // PagerAdapter expects instantiateItem to attach the page to the container;
                // destroyItem below detaches it.
                container.addView(imageView);

                // The loading drawable shows until the image arrives.
                Glide.with(context).load(images[position]).placeholder(R.drawable.loading_image).into(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Called as a page leaves the range the pager keeps, undoing the addView above.
                container.removeView((View) object);
            }
        });
    }
}
