/*
 * Checks, against the stubbed /hot.json data, that a hot-list row and the product detail screen
 * show each product's fields, and that tapping a row, its apply button or the detail screen's
 * commit button starts the detail or web screen with the right extras. Both tests use helpers
 * inherited from AppTest: start, until, nextStarted, stub, overrides and server.
 */
package com.misavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.misavan.app.ui.RoundedBitmapTransform;
import com.misavan.app.view.activity.MainActivity;
import com.misavan.app.view.activity.ProductDetailActivity;
import com.misavan.app.view.activity.WebActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

/**
 * Native graphics makes Bitmap and Canvas really paint, so the logo pixels checked below are the
 * ones actually drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductTest extends AppTest {

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rowShowsTheProductAndOpensDetailOrWeb() throws Exception {
        // Serves /hot.json with that tags entry cut out, so a product arrives without tags; the
        // last assertion of this test depends on it.
        overrides.put("/hot.json", new MockResponse().setBody(stub("/hot.json").replace("\"tags\": \"新户专享|随借随还\",", "")));
        MainActivity main = start(MainActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = main.findViewById(R.id.loan_hot_list);
        // Child 1 shows the product that the detail test reads as hotList entry 0, so child 0 is
        // not a product row, and at least three children must exist before rows 1 and 2 are used.
        until(() -> list.getChildCount() > 2);
        View row = list.getChildAt(1);
        assertEquals("闪电贷", text(row, R.id.product_name));
        assertEquals(3, ((ViewGroup) row.findViewById(R.id.product_tags)).getChildCount());
        assertEquals("秒批", ((TextView) ((ViewGroup) row.findViewById(R.id.product_tags)).getChildAt(0)).getText());
        assertEquals("1000-50000元", text(row, R.id.product_balance));
        assertEquals("日利率", text(row, R.id.product_rate_desc));
        assertEquals("0.05%", text(row, R.id.product_rate));
        assertEquals("最快3分钟放款", text(row, R.id.product_desc));
        ImageView logo = row.findViewById(R.id.product_logo);
        // The logo becomes a TransitionDrawable once its image has loaded; layer 1 is that image,
        // drawn here onto a 48x48 bitmap.
        until(() -> logo.getDrawable() instanceof TransitionDrawable);
        Drawable shown = ((TransitionDrawable) logo.getDrawable()).getDrawable(1);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 48, 48);
        shown.draw(new Canvas(bitmap));
        // A fully transparent corner pixel shows the corners were rounded off, while the centre
        // must keep the image's own colour.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(0xFF3F7FD9, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        // The id is the class name followed by the radius, so radius 2 gives the name plus "2";
        // making a transform with radius 9 afterwards must leave that id unchanged.
        RoundedBitmapTransform small = new RoundedBitmapTransform(app, 2);
        new RoundedBitmapTransform(app, 9);
        assertEquals(RoundedBitmapTransform.class.getName() + 2, small.getId());

        row.performClick();
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("闪电贷", new JsonParser().parse(detail.getStringExtra("PRODUCT_DETAIL_KEY"))
                .getAsJsonObject().get("name").getAsString());
        // The apply button of the product at child 2 opens the web screen on that product's
        // /apply/2.html page on the mock server.
        list.getChildAt(2).findViewById(R.id.product_apply).performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url("/apply/2.html").toString(), web.getStringExtra("WEB_URL"));
        // A product without tags shows none, even in a row that showed another's.
        assertEquals(0, ((ViewGroup) list.getAdapter().getView(2, row, list).findViewById(R.id.product_tags)).getChildCount());
    }

    @Test
    public void detailShowsEveryFieldAndApplies() throws Exception {
        // The first hotList entry is turned back into a JSON string and passed the same way a row
        // click passes it.
        String product = new JsonParser().parse(stub("/hot.json")).getAsJsonObject()
                .getAsJsonArray("hotList").get(0).toString();
        ProductDetailActivity detail = start(ProductDetailActivity.class,
                new Intent().putExtra("PRODUCT_DETAIL_KEY", product));
        View root = detail.getWindow().getDecorView();
        assertEquals("闪电贷", text(root, R.id.header_title));
        assertEquals("本产品由示例金融提供", text(root, R.id.productdetail_company));
        assertEquals("1268人申请", text(root, R.id.productdetail_num));
        assertEquals("1000-50000元", text(root, R.id.productdetail_balance));
        // The six rate, time and term fields are joined with single spaces so one assertion checks
        // them all.
        assertEquals("0.05% 日利率 3分钟 最快放款 3-12个月 借款期限", text(root, R.id.productdetail_lilv) + " "
                + text(root, R.id.productdetail_lilv_desc) + " " + text(root, R.id.productdetail_time) + " "
                + text(root, R.id.productdetail_time_desc) + " " + text(root, R.id.productdetail_term) + " "
                + text(root, R.id.productdetail_term_desc));
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.productdetail_tags)).getChildCount());
        ViewGroup process = root.findViewById(R.id.productdetail_lcmain);
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.productdetail_jsmain)).getChildCount());
        assertEquals(3, ((ViewGroup) root.findViewById(R.id.productdetail_tjmain)).getChildCount());
        assertEquals("在线审核", text(process.getChildAt(1), R.id.detail_common_item_hint));

        root.findViewById(R.id.productdetail_commit).performClick();
        assertEquals(server.url("/apply/1.html").toString(), nextStarted().getStringExtra("WEB_URL"));
        root.findViewById(R.id.header_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
