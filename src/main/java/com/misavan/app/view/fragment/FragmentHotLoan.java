/*
 * Shows the hot-loan tab: a pull-to-refresh ListView of products under a header that holds a
 * banner pager, indicator dots and a tips line. onCreateView builds the list and header, and
 * initPtr posts an automatic refresh whose handler calls loadData. loadData fetches one HotBean
 * through Retrofit. It passes the banners and show flag to showBanner, the hot list to the
 * ProductListAdapter, and the tip settings to the tips view. A failed request or an unusable body
 * ends the refresh and shows a toast.
 */
package com.misavan.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.app.R;
import com.misavan.app.config.AppPrefs;
import com.misavan.app.network.LoanApi;
import com.misavan.app.bean.BannerBean;
import com.misavan.app.bean.HotBean;
import com.misavan.app.view.adapter.BannerAdapter;
import com.misavan.app.view.adapter.ProductListAdapter;
import com.misavan.app.view.widget.NewLooperPager;
import com.misavan.app.view.widget.pull2refresh.PtrFrameLayout;
import com.misavan.app.view.widget.pull2refresh.PtrMetialFrameLayout;
import com.misavan.app.view.widget.pull2refresh.RefreshChecker;
import com.misavan.app.view.widget.pull2refresh.RefreshHandler;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentHotLoan extends Fragment {

    /**
     * Kept from onCreateView because showBanner hands it to each new BannerAdapter.
     */
    private LayoutInflater inflater;

    private PtrMetialFrameLayout ptrLayout;

    private ListView listView;
    private View bannerHeader;
    private TextView tipsView;
    private NewLooperPager bannerPager;
    private LinearLayout bannerDots;

    private ProductListAdapter hotAdapter;

    private BannerAdapter bannerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.fragment_loan_hot,container,false);

        initPtr(view);

        listView = (ListView) view.findViewById(R.id.loan_hot_list);

        // Inflated without a parent so it can serve as a list header. It is added before
        // setAdapter, which older ListView versions require.
        View headerView = inflater.inflate(R.layout.fragment_loan_header,null);
        bannerHeader = headerView.findViewById(R.id.hot_header_banner);
        tipsView = (TextView) headerView.findViewById(R.id.main_all_tips);
        bannerPager = (NewLooperPager) headerView.findViewById(R.id.main_banner_pagger);
        bannerDots = (LinearLayout) headerView.findViewById(R.id.main_banner_dots);
        listView.addHeaderView(headerView);

        hotAdapter = new ProductListAdapter(getActivity());
        listView.setAdapter(hotAdapter);

        return view;
    }

    private void initPtr(View view){
        ptrLayout = (PtrMetialFrameLayout) view.findViewById(R.id.hot_ptr);
        // Posting the refresh means it runs after setPtrHandler below has installed the handler
        // that calls loadData.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh(true);
            }
        }, 100);

        ptrLayout.setPtrHandler(new RefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return RefreshChecker.check(frame, content,header);
            }
        });
    }

    private void showBanner(List<BannerBean> data,String bannerConfigValue){

        // Hides the banner area when there are no banners or the show flag is "0". Any other flag
        // value, including null, shows it.
        if (data == null || data.size()<1 || "0".equals(bannerConfigValue)){
            bannerHeader.setVisibility(View.GONE);
            return;
        }

        bannerHeader.setVisibility(View.VISIBLE);

        // getResources needs an attached fragment, so a detached fragment stops here, after the
        // header has already been made visible.
        if (!isAdded()){
            return;
        }
        // 5 dp in pixels, e.g. 10 px at density 2.0, used as left padding between dots.
        int padding = (int) (getResources().getDisplayMetrics().density*5);

        bannerDots.removeAllViews();
        // One dot per banner, with the first drawn as selected to match the pager's first page.
        for (int i=0;i<data.size();i++){
            ImageView imageView = new ImageView(getActivity());
            if (i == 0){
                imageView.setImageResource(R.drawable.stdk_banner_indicator_sel);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{
                imageView.setImageResource(R.drawable.stdk_banner_indicator_nor);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(padding,0,0,0);
            }
            bannerDots.addView(imageView);
        }

        if (bannerDots.getChildCount()>1) {
            bannerDots.setVisibility(View.VISIBLE);
        }else {
            bannerDots.setVisibility(View.GONE);
        }

        // Each refresh builds a new adapter and sets it on the pager, replacing the previous one.
        bannerAdapter = new BannerAdapter(inflater);
        bannerAdapter.setBanners(data);
        bannerPager.setAdapter(bannerAdapter);
        bannerAdapter.notifyDataSetChanged();
        // Each refresh with two or more banners adds another listener, and listeners added earlier
        // stay registered.
        if (bannerAdapter.getCount() > 1){
            bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps any pager position onto a dot index, e.g. position 7 with 3 banners
                    // selects dot 1.
                    position = position%bannerAdapter.getCount();
                    for (int i=0;i<bannerDots.getChildCount();i++){
                        ImageView imageView = (ImageView) bannerDots.getChildAt(i);
                        if (i == position){
                            imageView.setImageResource(R.drawable.stdk_banner_indicator_sel);
                        }else {
                            imageView.setImageResource(R.drawable.stdk_banner_indicator_nor);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void loadData(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppPrefs.getInstance(getActivity()).getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build();
        LoanApi loanApi = retrofit.create(LoanApi.class);
        Call<HotBean> hotCall = loanApi.getHot();
        hotCall.enqueue(new Callback<HotBean>() {
            @Override
            public void onResponse(Call<HotBean> call, Response<HotBean> response) {
                // The refresh indicator is stopped before the body is read, so it ends even when
                // parsing throws.
                ptrLayout.refreshComplete();
                // A null body or a null field inside it throws into the catch, which shows a
                // generic toast. Steps already done before the throw stay applied.
                try {
                    showBanner(response.body().getBannerList(),response.body().getShowBanner());
                    hotAdapter.setProducts(response.body().getHotList());
                    hotAdapter.notifyDataSetChanged();


                    // Tips show only when the flag is exactly "1" and this app's package name is
                    // not in the excluded-package value. If the flag is "1" but the package is
                    // excluded, the tips view keeps its earlier visibility.
                    if (!TextUtils.isEmpty(response.body().getShowTips()) &&"1".equals(response.body().getShowTips())){
                        if (!response.body().getExceptPkg().contains(getContext().getPackageName())) {
                            tipsView.setVisibility(View.VISIBLE);
                            tipsView.setText(response.body().getShowTipsInfo());
                        }
                    }else{
                        tipsView.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    showToast("出了点小问题^_^");
                }
            }

            @Override
            public void onFailure(Call<HotBean> call, Throwable t) {
                ptrLayout.refreshComplete();
                showToast("暂无数据^_^");
            }
        });
    }

    private void showToast(String msg){
        // The callback can arrive after the fragment has detached, when getActivity is null. In
        // that case no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
