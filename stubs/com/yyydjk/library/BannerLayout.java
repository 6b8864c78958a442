/*
 * Shows one swipeable ViewPager page per URL given to setViewUrls, fills each ImageView through
 * the ImageLoader when one is set, and reports taps by page position; while auto play is on and
 * there are at least two URLs, it turns to the next page every three seconds, wrapping from the
 * last page to the first, and it stops turning when detached from the window.
 */
package com.yyydjk.library;

// Replacement doing the real work (the library is not served): a banner for layouts showing one
// swipeable page per image URL (a support ViewPager), each image drawn by the ImageLoader; a tap
// reports the page's position, and while auto play is on (the default) the pages turn by themselves.

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BannerLayout extends FrameLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager pager;
    private ImageLoader imageLoader;
    private OnBannerItemClickListener onBannerItemClickListener;
    private List<String> urls = new ArrayList<>();
    private boolean autoPlay = true;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size());
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public void setViewUrls(List<String> urls) {
        this.urls = new ArrayList<>(urls);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return BannerLayout.this.urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerItemClickListener != null) {
                            onBannerItemClickListener.onItemClick(position);
                        }
                    }
                });
                if (imageLoader != null) {
                    imageLoader.displayImage(getContext(), BannerLayout.this.urls.get(position), imageView);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        restartAutoPlay();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restartAutoPlay();
    }

    private void restartAutoPlay() {
        removeCallbacks(nextPage);
        if (autoPlay && urls.size() > 1) {
            postDelayed(nextPage, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    public interface ImageLoader extends Serializable {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
