/*
 * Supplies the pages of a ViewPager from a fixed set of seven slider images. Only pages marked
 * clickable show a selector overlay and report their position to the listener set through
 * setOnItemClickListener.
 */
package com.dalsanex.android.mpm.guidedutri.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalsanex.android.mpm.guidedutri.R;

public class ImageAdapter extends PagerAdapter {

    /**
     * Parallel to isClickable: both arrays are indexed by page position and must keep the same
     * length.
     */
    private int[] Images = {R.drawable.slider1, R.drawable.slider2, R.drawable.slider3,
            R.drawable.slider4, R.drawable.slider5, R.drawable.slider6, R.drawable.slider0};
    /**
     * Only the last page, index 6, is clickable.
     */
    private Boolean[] isClickable = {false, false, false, false, false, false, true};
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Taken from Images when the adapter is built, so the page count is always seven.
     */
    private int mCount = Images.length;
    private LayoutInflater mLayoutInflater;

    public ImageAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        View view = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView iv = view.findViewById(R.id.imageView);

        iv.setImageResource(Images[position]);
        container.addView(view);

        if (isClickable[position]) {
            view.findViewById(R.id.selector).setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The listener is read at click time, so it may be set after pages are
                        // created.
                        mListener.onItemClick(position);
                    }
                }
            });
        }

        // The page view itself serves as the key object, which is why isViewFromObject compares by
        // identity.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of pager_item to be a ViewGroup.
        container.removeView((ViewGroup) object);
    }

}
