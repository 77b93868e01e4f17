package com.pelneno.mobilereload.mydigi;

import static com.pelneno.mobilereload.mydigi.ReloadFlow.dialog;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.opened;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.payment.ActivityPlaceOrder;
import com.pelneno.mobilereload.mydigi.payment.ActivityUpayMobilePaymentWeb;
import com.pelneno.mobilereload.mydigi.payment.ActivityWebView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The payment pages. Robolectric's WebView loads nothing, so the test plays the page: it posts the
 * form the screen built to the gateway stand-in and hands the screen's page client the address the
 * gateway leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest {
    private static final String GATEWAY = "https://www.paygateway.example/SampleCoGateway/transaction_window";

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void gatewayCallbackIsQueriedTenSecondsLaterAndOpensThePaidResult() throws Exception {
        ActivityUpayMobilePaymentWeb web = webPayment();
        String form = field(web, "postData");
        assertEquals("buyer+1@example.com", formField(form, "CUSTOMER_EMAIL"));
        String callback = post(web, "postUrl", form).getHeaderField("Location");
        assertTrue(callback, callback.startsWith(formField(form, "CALLBACK_URL")) && callback.startsWith("https://"));
        page(web, callback);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Intent result = opened(web, ThankYouActivity.class);
        assertEquals("00", result.getStringExtra("PaymentStatus"));
        assertEquals(MaintenanceActivity.getOrderId(), result.getStringExtra("orderID"));
        assertEquals(MaintenanceActivity.getStockLock(), result.getStringExtra("Slock"));
    }

    /**
     * A tampered signature is refused: the page stays on the gateway, no query runs, Back asks to
     * cancel. A payment the gateway records as failed (amount not the one due) is queried as unpaid.
     */
    @Test
    public void refusedOrFailedPaymentsAreNotReportedPaid() throws Exception {
        ActivityUpayMobilePaymentWeb web = webPayment();
        String form = field(web, "postData");
        HttpURLConnection refused = post(web, "postUrl", form.replaceFirst("TXN_SIGNATURE=\\w+", "TXN_SIGNATURE=00"));
        assertEquals(200, refused.getResponseCode());
        assertNull(refused.getHeaderField("Location"));
        page(web, GATEWAY);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(TestBackend.get("order." + MaintenanceActivity.getOrderId()).contains("status=PENDING"));
        web.onBackPressed();
        dialog(web, string(R.string.cancelpayment_text)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        page(web, post(web, "postUrl", form.replaceFirst("&AMOUNT=[^&]*", "&AMOUNT=1.00")).getHeaderField("Location"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("05", opened(web, ThankYouActivity.class).getStringExtra("PaymentStatus"));

        // the signature is the whole SHA-512 in hex, also where it starts with a zero digit (amount 8)
        assertEquals(128, ActivityUpayMobilePaymentWeb.computeSignature("SAMPLECO_APP", "YOUR_SIGNATURE_SECRET", "9999", "8", "0").length());
    }

    /** With the query service down the callback page still leads on, to the result screen. */
    @Test
    public void queryOutageStillOpensTheResult() throws Exception {
        ActivityUpayMobilePaymentWeb web = webPayment();
        TestBackend.set("down.paygateway.example", "1");
        page(web, post(web, "postUrl", field(web, "postData")).getHeaderField("Location"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("", opened(web, ThankYouActivity.class).getStringExtra("PaymentStatus"));
    }

    @Test
    public void fpxResultPageFetchesTheReloadDetailsAndOpensTheResult() throws Exception {
        ReloadFlow.order();
        ReloadFlow.choose("FPX");
        String id = MaintenanceActivity.getOrderId();
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class).setup().get();
        String resultPage = post(web, "paymentUrl", field(web, "postData")).getHeaderField("Location");
        assertTrue(resultPage, resultPage.startsWith("https://www.reloadpay.example/payments/fpx_indirect_result"));
        page(web, resultPage);
        Intent result = opened(web, ThankYouActivity.class);
        assertEquals(id, result.getStringExtra("orderID"));
        assertTrue(TestBackend.get("order." + id).contains("txn_id=" + result.getStringExtra("transactionNumbers") + "&"));
    }

    /** Card payment up to the web payment screen, opened as Place order opens it. */
    private static ActivityUpayMobilePaymentWeb webPayment() {
        ReloadFlow.fee();
        ActivityPlaceOrder order = Robolectric.buildActivity(ActivityPlaceOrder.class).setup().get();
        order.findViewById(R.id.btn03_place).performClick();
        opened(order, ActivityUpayMobilePaymentWeb.class);
        return Robolectric.buildActivity(ActivityUpayMobilePaymentWeb.class).setup().get();
    }

    /** Posts the form to the address in the screen's url field, as its WebView would. */
    private static HttpURLConnection post(Activity screen, String urlField, String form) throws Exception {
        return TestBackend.postForm(field(screen, urlField), form);
    }

    private static void page(Activity screen, String url) {
        WebView view = screen.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    /** A field of a posted form, decoded as the gateway reads it. */
    private static String formField(String form, String name) throws Exception {
        for (String part : form.split("&")) {
            if (part.startsWith(name + "=")) {
                return URLDecoder.decode(part.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** Robolectric's WebView keeps no post data, so the form is read from the screen's field. */
    private static String field(Activity screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(screen);
    }
}
