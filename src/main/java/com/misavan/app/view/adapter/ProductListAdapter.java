/*
 * Binds ProductBean records to ListView rows. setProducts replaces the backing list, and getView
 * fills a recycled or freshly inflated product_item row with logo, name, tags, balance, rate and
 * subtitle. Taps on the row or its apply button go to openProduct. openProduct opens either the
 * native detail screen, passing the whole product as Gson JSON, or WebActivity with the product
 * URL, and logs an analytics event in both cases. Callers must call notifyDataSetChanged after
 * setProducts.
 */
package com.misavan.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.misavan.app.R;
import com.misavan.app.bean.ProductBean;
import com.misavan.app.ui.RoundedBitmapTransform;
import com.misavan.app.view.activity.ProductDetailActivity;
import com.misavan.app.view.activity.WebActivity;
import com.misavan.app.view.widget.ViewFinder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProductListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProductBean> products;

    /**
     * One seeded sequence is shared by every row and tag adapter. Each tag takes the next value,
     * so a row's tag colours can change each time it is rebound.
     */
    private Random random;

    public ProductListAdapter(Context context){
        this.context = context;
        products = new ArrayList<>();
        random = new Random(100);
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position, not the ProductBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list keeps the current products. Otherwise the contents are replaced wholesale.
     */
    public void setProducts(List<ProductBean> data){
        if (data != null) {
            products.clear();
            products.addAll(data);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A passed-in convertView is reused, so every field below is set again on each call, or a
        // recycled row would keep showing the previous product.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
        }

        ImageView logo = ViewFinder.find(convertView, R.id.product_logo);
        TextView name = ViewFinder.find(convertView, R.id.product_name);

        TagFlowLayout tagFlowLayout = ViewFinder.find(convertView, R.id.product_tags);
        TextView moneyAmount = ViewFinder.find(convertView, R.id.product_balance);
        TextView rateDesc = ViewFinder.find(convertView, R.id.product_rate_desc);
        TextView rate = ViewFinder.find(convertView, R.id.product_rate);
        TextView subTitle = ViewFinder.find(convertView, R.id.product_desc);
        Button applyBtn = ViewFinder.find(convertView, R.id.product_apply);

        try {
            Glide.with(logo.getContext()).load(products.get(position).getLogo()).centerCrop()
                    .placeholder(R.drawable.stdk_netimg_default_fillet_shape)
                    .transform(new RoundedBitmapTransform(context))
                    .into(logo);
        }catch (Exception e){
        }

        name.setText(products.get(position).getName());
        try {
            // Tags come as one string separated by pipes, escaped because split takes a regex, so
            // "fast|low" gives two tags. If the tags string is null, the call throws and the catch
            // empties the flow layout.
            String[] tags = products.get(position).getTags().split("\\|");
            tagFlowLayout.setAdapter(new TagAdapter<String>(tags) {
                @Override
                public View getView(FlowLayout parent, int position, String tag) {
                    TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout.tag_item, parent, false);
                    // A negative odd nextInt gives -1 from %, which is not 0, so it also goes
                    // yellow. Only even values pick red.
                    if (random.nextInt()%2 == 0){
                        tagView.setBackgroundResource(R.drawable.tag_bg_red);
                        tagView.setTextColor(context.getResources().getColor(R.color.tagTextColorRed));
                    }else {
                        tagView.setBackgroundResource(R.drawable.tag_bg_yellow);
                        tagView.setTextColor(context.getResources().getColor(R.color.tagTextColorYellow));
                    }
                    tagView.setText(tag);
                    return tagView;
                }
            });
        }catch (Exception e){
            tagFlowLayout.removeAllViews();
        }
        moneyAmount.setText(products.get(position).getBalance());
        rateDesc.setText(products.get(position).getRateDesc());

        rate.setText(products.get(position).getRate());
        subTitle.setText(products.get(position).getSubTitle());
        // One listener, capturing this row's position, serves both the whole row and the apply
        // button.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProduct(position);
            }
        };
        convertView.setOnClickListener(onClickListener);
        applyBtn.setOnClickListener(onClickListener);

        return convertView;
    }

    private void openProduct(int position){
        // Only a detail flag of exactly "1" opens the native detail screen. Null, empty or any
        // other value falls back to the web page.
        if (!TextUtils.isEmpty(products.get(position).getDetailFlag()) && ("1".equals(products.get(position).getDetailFlag()))){
            Intent detailIntent = new Intent(context, ProductDetailActivity.class);
            // The product is serialised whole and passed under PRODUCT_DETAIL_KEY.
            String productString = new Gson().toJson(products.get(position));
            detailIntent.putExtra("PRODUCT_DETAIL_KEY",productString);
            context.startActivity(detailIntent);
            AVAnalytics.onEvent(context,"原生产品列表点击统计进入详情"+"_"+products.get(position).getName());
        }else{
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("WEB_URL",products.get(position).getUrl());
            context.startActivity(intent);
            AVAnalytics.onEvent(context,"原生产品列表点击统计"+"_"+products.get(position).getName());
        }
    }
}
