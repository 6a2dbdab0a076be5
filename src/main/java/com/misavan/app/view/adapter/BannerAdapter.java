/*
 * Supplies banner pages to a ViewPager. setBanners copies a list into the adapter, instantiateItem
 * inflates one image page per position and adds it to the container, and destroyItem removes it
 * again. Each page loads its image with Glide. Tapping a page opens WebActivity with that banner's
 * URL and logs an analytics event named after the banner title. The page view itself is the key
 * object, which isViewFromObject matches by identity.
 */
package com.misavan.app.view.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.misavan.app.R;
import com.misavan.app.bean.BannerBean;
import com.misavan.app.view.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter{
    ArrayList<BannerBean> banners;
    LayoutInflater inflater;

    public BannerAdapter(LayoutInflater inflater){
        banners = new ArrayList<>();
        this.inflater = inflater;
    }

    /**
     * A null list keeps the current banners. Otherwise the contents are replaced, and the caller
     * must still call notifyDataSetChanged.
     */
    public void setBanners(List<BannerBean> data){
        if (data != null) {
            banners.clear();
            banners.addAll(data);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE whenever any banner exists makes the pager rebuild every page on
        // notifyDataSetChanged, so new images replace old ones even at the same position.
        return getCount()>0?POSITION_NONE:POSITION_UNCHANGED;
    }

    @Override
    public int getCount() {
        return banners.size() ;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View resultView = null;
        // A position past the list or a missing inflater returns null, and nothing is added to the
        // container.
        if (position<getCount() && inflater!=null){
            resultView = inflater.inflate(R.layout.banner_item,container,false);
            final ImageView bannerImage = (ImageView) resultView.findViewById(R.id.stdk_banner_img);
            try {
                // Load errors are swallowed so the page is still built and added.
                Glide.with(bannerImage.getContext()).load(banners.get(position).getImg())
                        .centerCrop().placeholder(R.drawable.stdk_netimg_default_rect_shape).into(bannerImage);
            }catch (Exception e){
            }

            // The banner is looked up at click time, so a replaced list gives whatever banner now
            // sits at this position.
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webviewIntent = new Intent(inflater.getContext(), WebActivity.class);
                    webviewIntent.putExtra("WEB_URL",banners.get(position).getUrl());
                    inflater.getContext().startActivity(webviewIntent);

                    AVAnalytics.onEvent(inflater.getContext(),"原生广告点击统计"+"_"+banners.get(position).getTitle());
                }
            });

            container.addView(resultView);
        }

        return resultView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object==view;
    }
}
