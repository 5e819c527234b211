/*
 * Robolectric tests for the product screen: each test opens ActivityProduct with a product id in
 * its intent, waits until the screen's product has loaded, and then checks the fields it shows,
 * the intents its clicks start, the banner picture that replaces the default one, and the link it
 * passes to the Facebook share dialog. Before any screen opens, setup logs a user in and requests
 * the categories. The open helper runs the activity's full setup and then polls until getProduct()
 * is non-null, so the later assertions read a loaded screen.
 */
package com.lorbevel.km30.hu.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lorbevel.km30.hu.TestSupport;
import com.lorbevel.km30.hu.managers.CategoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import hu.km30.R;

import static com.lorbevel.km30.hu.activities.ActivityProducerTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityProductTest {

    @Before
    public void setUp() {
        TestSupport.server();
        ActivityLogin login = TestSupport.logIn("anna@example.com", "secret1");
        // The null listener means only the request's effect on CategoryManager matters here; no
        // test reads its result directly.
        CategoryManager.getInstance().getCategories(login, null); // as home does on start
    }

    /** Opens the product screen as home's map and list do. */
    private static ActivityProduct open(String id) {
        Intent i = new Intent().putExtra(ActivityProduct.PRODUCT_ID, id);
        // setup() takes the activity through create, start and resume, but the product loads
        // asynchronously, so it may still be null when this returns.
        ActivityProduct a = Robolectric.buildActivity(ActivityProduct.class, i).setup().get();
        // Without this wait, the text assertions would race the product load.
        TestSupport.waitUntil("product", () -> a.getProduct() != null);
        return a;
    }

    @Test
    public void productScreenShowsDetailsOpensTheProducerAndCallsIt() {
        ActivityProduct a = open("101");
        assertEquals("Méz/Akácméz", text(a, R.id.fragment_product_profile_category_type));
        assertEquals("Akácméz", text(a, R.id.fragment_product_profile_name));
        assertEquals("2500", text(a, R.id.fragment_product_profile_price));
        assertEquals("HUF/üveg", text(a, R.id.fragment_product_profile_currency_unit));
        assertEquals("Világos, lassan kristályosodó akácméz.", text(a, R.id.fragment_product_profile_description));
        assertEquals("+36 30 111 1010", text(a, R.id.fragment_product_profile_producer_phone));
        // Product 101 is expected to show two badge views.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.fragment_product_profile_badge_container)).getChildCount());
        a.findViewById(R.id.fragment_product_profile_producer_profile_pic).performClick();
        // getNextStartedActivity takes each started intent off a queue, so this call returns the
        // producer intent and the next call returns the dial intent.
        Intent producer = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityProducer.class.getName(), producer.getComponent().getClassName());
        assertEquals("10", producer.getStringExtra(ActivityProducer.PRODUCER_ID));
        a.findViewById(R.id.fragment_product_profile_producer_layout).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number goes into the tel: URI as it is shown, spaces included.
        assertEquals("tel:+36 30 111 1010", dial.getData().toString());
    }

    @Test
    public void picturesShowTheDefaultAtOnceThenTheServersPicture() throws Exception {
        // This uses create().start() instead of setup() and runs the main looper by hand, so the
        // test can see the moment between the product arriving and its picture arriving.
        ActivityProduct a = Robolectric.buildActivity(ActivityProduct.class,
                new Intent().putExtra(ActivityProduct.PRODUCT_ID, "101")).create().start().get();
        ImageView picture = (ImageView) a.findViewById(R.id.fragment_product_profile_banner_pic);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs up to 1000 rounds and stops once the product is set. When the main looper has
        // nothing queued, it sleeps 10 ms so background work can post; otherwise it runs a single
        // task. Running one task instead of idling the whole queue keeps the picture's result from
        // landing before the default-picture check.
        for (int i = 0; a.getProduct() == null && i < 1000; i++) // one task at a time: the product, not yet its picture
            if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        assertEquals(48, picture.getDrawable().getIntrinsicWidth()); // bacis_pic_product
        // A width of 8 tells the loaded bitmap apart from the default's width of 48.
        TestSupport.waitUntil("picture", () -> picture.getDrawable().getIntrinsicWidth() == 8);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void shareHandsTheProductsOrProducersUrlToFacebook() {
        ActivityProduct a = open("101");
        // The snapshot lets the first click prove that nothing was handed to the share dialog.
        ShareLinkContent before = ShareDialog.getLastShared();
        a.findViewById(R.id.fb_share).performClick();
        // With no current Facebook access token, the click only shows the session toast.
        assertEquals(a.getString(R.string.exception_non_valid_fb_session), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShareDialog.getLastShared());

        // An expiry of Long.MAX_VALUE milliseconds keeps the token valid for the whole test.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-anna", new Date(Long.MAX_VALUE)));
        a.findViewById(R.id.fb_share).performClick();
        // The product's share link is built from its id. The producer screen's own share button,
        // checked below, builds its link from the producer id on a different host.
        assertEquals("https://produce-market.example//products/101", ShareDialog.getLastShared().getContentUrl().toString());
        // Producer 10 is opened through ActivityProducerTest's helper, so the token set above also
        // serves that screen's share button.
        ActivityProducer p = ActivityProducerTest.open("10", 0);
        p.findViewById(R.id.fb_share).performClick();
        assertEquals("https://market.example//producers/10", ShareDialog.getLastShared().getContentUrl().toString());
    }
}
