/*
 * Shows one product's details, which arrive as a JSON string in the PRODUCT_DETAIL_KEY extra and
 * are parsed with Gson into a ProductBean. onCreate parses the product, logs an analytics event
 * named after it, then calls bindViews. bindViews fills the header and text fields, builds a
 * coloured tag cloud, and uses addItems to fill three lists with one row per string. The commit
 * button opens WebActivity on the product's URL under the WEB_URL extra, which WebActivity reads
 * as its start page.
 */
package com.misavan.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.google.gson.Gson;
import com.misavan.app.R;
import com.misavan.app.bean.ProductBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Random;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate before bindViews and read again by onClick, so the intent must carry
	 * valid JSON; Gson returns null for a missing extra, and the first getName call would then
	 * throw.
	 */
	private ProductBean product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		// 从Intent中获得产品信息
		String jsonStr = getIntent().getStringExtra("PRODUCT_DETAIL_KEY");
		product = new Gson().fromJson(jsonStr, ProductBean.class);
		AVAnalytics.onEvent(this, "原生产品详情统计_" + product.getName());
		bindViews();
	}

	private void bindViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.productdetail_commit).setOnClickListener(this);

		((TextView) findViewById(R.id.header_title)).setText(product.getName());
		((TextView) findViewById(R.id.productdetail_company)).setText("本产品由" + product.getCompany() + "提供");
		((TextView) findViewById(R.id.productdetail_num)).setText(product.getNum() + "人申请");
		((TextView) findViewById(R.id.productdetail_balance)).setText(product.getBalance());

		((TextView) findViewById(R.id.productdetail_lilv_desc)).setText(product.getRateDesc());
		((TextView) findViewById(R.id.productdetail_time_desc)).setText(product.getTimeDesc());
		((TextView) findViewById(R.id.productdetail_term_desc)).setText(product.getTermDesc());

		((TextView) findViewById(R.id.productdetail_lilv)).setText(product.getRate());
		((TextView) findViewById(R.id.productdetail_time)).setText(product.getTime());
		((TextView) findViewById(R.id.productdetail_term)).setText(product.getTerm());

		TagFlowLayout tags = (TagFlowLayout) findViewById(R.id.productdetail_tags);
		// The fixed seed of 100 gives the same colour sequence every time the screen opens. The
		// generator is shared by all getView calls, so each tag's colour depends on the order the
		// adapter asks for views.
		final Random random = new Random(100);
		try {
			// split takes a regex, so the pipe must be escaped: "a|b|c" gives three tags. A null
			// tags string throws here, and the empty catch leaves the tag layout blank.
			String[] tagStrs = product.getTags().split("\\|");
			tags.setAdapter(new TagAdapter<String>(tagStrs) {
				@Override
				public View getView(FlowLayout parent, int position, String tag) {
					TextView tv = (TextView) LayoutInflater.from(ProductDetailActivity.this).inflate(R.layout.tag_item,
							parent, false);
					// nextInt can be negative, and Java's % keeps the sign, so an odd negative
					// value gives -1. That case takes the yellow branch along with odd positive
					// values.
					if (random.nextInt() % 2 == 0) {
						tv.setBackgroundResource(R.drawable.tag_bg_red);
						tv.setTextColor(getResources().getColor(R.color.tagTextColorRed));
					} else {
						tv.setBackgroundResource(R.drawable.tag_bg_yellow);
						tv.setTextColor(getResources().getColor(R.color.tagTextColorYellow));
					}
					tv.setText(tag);
					return tv;
				}
			});
		} catch (Exception e) {
		}
		// Each list has its own try, so a null field skips only its own section. For example,
		// "x_y" gives two rows in order.
		try {
			addItems((LinearLayout) findViewById(R.id.productdetail_jsmain), product.getDesc().split("_"));
		} catch (Exception e) {
		}
		try {
			addItems((LinearLayout) findViewById(R.id.productdetail_tjmain), product.getCondition().split("_"));
		} catch (Exception e) {
		}
		try {
			addItems((LinearLayout) findViewById(R.id.productdetail_lcmain), product.getProcess().split("_"));
		} catch (Exception e) {
		}

	}

	private void addItems(LinearLayout items, String[] descs) {
		for (String item : descs) {
			// With a null root the row is inflated without a parent, and addView then attaches it
			// to the list.
			View view = LayoutInflater.from(this).inflate(R.layout.detail_common_item, null);
			((TextView) view.findViewById(R.id.detail_common_item_hint)).setText(item);
			items.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		// The product URL is passed under the same WEB_URL key that WebActivity reads in onCreate.
		// The click event is logged after the web page is started.
		case R.id.productdetail_commit:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("WEB_URL", product.getUrl());
			startActivity(intent);
			AVAnalytics.onEvent(this, "原生产品列表点击统计_" + product.getName());
			break;
		default:
			break;
		}
	}

}
