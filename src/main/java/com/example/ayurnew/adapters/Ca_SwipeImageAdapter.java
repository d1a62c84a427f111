/*
 * Supplies a ViewPager with one page per item. Each page is inflated from ca_item_page and cast to
 * an ImageView, so that layout's root must be an ImageView. Glide then fills it from the item's
 * file, it is added to the container, and it is returned as its own key object.
 */
package com.example.ayurnew.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.example.ayurnew.R;
import com.example.ayurnew.models.Ca_DetailItem;

import java.io.File;
import java.util.ArrayList;

/**
 * One pager page per document page, showing its image file.
 */
public class Ca_SwipeImageAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Ca_DetailItem> mItems;

    public Ca_SwipeImageAdapter(Context context, ArrayList<Ca_DetailItem> mItems) {
        this.context = context;
        this.mItems = mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = (ImageView) LayoutInflater.from(context).inflate(R.layout.ca_item_page, container, false);
        Glide.with(context).load(new File(mItems.get(position).getPath())).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the same view that instantiateItem added, so casting it and removing it
        // detaches exactly that page.
        container.removeView((View) object);
    }
}
