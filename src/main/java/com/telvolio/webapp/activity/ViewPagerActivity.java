/*
 * Builds a black ViewPager in code and fills it from the "bundle" extra. Each page is a new
 * ImageView that Glide loads asynchronously. The page view itself serves as the adapter's key
 * object, and it is removed from the container when the pager drops the page.
 */
package com.telvolio.webapp.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen pager over the web page's images. Extra "bundle" holds "list_image" (the image
 * URLs) and "index" (the image to show first).
 */
public class ViewPagerActivity extends Activity {

    /**
     * Starts empty and is replaced only by a non-null list, so the adapter never sees null.
     */
    private ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int index = 0;
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            ArrayList<String> list = bundle.getStringArrayList("list_image");
            if (list != null) {
                // The list from the bundle is used as is, not copied.
                images = list;
            }
            index = bundle.getInt("index", 0);
        }

        viewPager.setAdapter(new ImagePagerAdapter());
        // An out-of-range index is ignored and the pager stays on page 0, e.g. index 5 with 3
        // images.
        if (index >= 0 && index < images.size()) {
            viewPager.setCurrentItem(index);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view for each page; the adapter keeps no cache, so a page that comes back is
            // loaded again.
            ImageView imageView = new ImageView(ViewPagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide loads in the background and ties the request to this activity's lifecycle.
            Glide.with(ViewPagerActivity.this).load(images.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check, because instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
