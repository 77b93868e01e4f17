/*
 * Robolectric tests of the screens that follow the order: the order review in ActivityChoice, the
 * payment type choice in ActivityPayment, and the fee screen ActivityShowFee with its proceed and
 * failure paths. ReloadFlow builds the state each step needs. The order id passes between screens
 * through MaintenanceActivity's static getter and setter.
 */
package com.pelneno.mobilereload.mydigi;

import static com.pelneno.mobilereload.mydigi.ReloadFlow.dialog;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.opened;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.string;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.payment.ActivityChoice;
import com.pelneno.mobilereload.mydigi.payment.ActivityPayment;
import com.pelneno.mobilereload.mydigi.payment.ActivityPlaceOrder;
import com.pelneno.mobilereload.mydigi.payment.ActivityShowFee;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderReviewAndPaymentTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void orderReviewShowsOrderAndProductThenContinues() {
        ReloadFlow.order();
        ActivityChoice review = Robolectric.buildActivity(ActivityChoice.class).setup().get();
        // The review heading must show the order id that ReloadFlow.order() left in
        // MaintenanceActivity.
        assertEquals("Order ID : " + MaintenanceActivity.getOrderId(), text(review, R.id.tv01_order));
        ListView list = review.findViewById(R.id.listView1);
        // Builds the first row straight from the adapter, so it can be checked without a layout
        // pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(": DIGI", text(row.findViewById(R.id.agencyname)));
        assertEquals(": RM 10.00", text(row.findViewById(R.id.accNumber)));
        ImageView image = row.findViewById(R.id.agencyimg);
        // The telco image is set later, so the test waits until a bitmap drawable is in place.
        TestBackend.until(() -> image.getDrawable() instanceof BitmapDrawable);

        review.findViewById(R.id.btn01_continue2).performClick();
        opened(review, ActivityPayment.class);
    }

    @Test
    public void paymentNeedsAnOptionThenCardOpensTheFee() {
        ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class).setup().get();
        // With no option chosen, continue only raises a toast and starts nothing.
        payment.findViewById(R.id.btn_continue).performClick();
        assertEquals("Choose Payment Type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());

        // Picking Credit Card is the choice that lets continue open the fee screen.
        payment = ReloadFlow.choose("Credit Card");
        payment.findViewById(R.id.btn_continue).performClick();
        opened(payment, ActivityShowFee.class);
    }

    @Test
    public void feeScreenShowsTheStandInFeeAndTotalThenProceeds() {
        ActivityShowFee fee = ReloadFlow.fee();
        // The fee line must name RM1.00 and the total RM11.00, which is the RM10.00 reload plus
        // the RM1.00 fee.
        assertTrue(text(fee, R.id.tv01_text1), text(fee, R.id.tv01_text1).contains("RM1.00"));
        assertTrue(text(fee, R.id.tv01_text2), text(fee, R.id.tv01_text2).contains("RM11.00"));
        fee.findViewById(R.id.btn04_proceed).performClick();
        opened(fee, ActivityPlaceOrder.class);
    }

    /** A short reply, a total below the amount, an unknown order ("false") and no network. */
    @Test
    public void badFeeRepliesAndNoNetworkGetTheRedirectDialog() throws Exception {
        // Sets up a fee screen once. Each redirectsToTabs call below opens a fresh ActivityShowFee
        // under the changed backend.
        ReloadFlow.fee();
        // An empty telco name makes the fee reply short.
        TestBackend.set("telco.2", "");
        redirectsToTabs();
        TestBackend.set("telco.2", "DIGI");
        // With the name restored, a fee of -5.00 puts the total below the amount.
        TestBackend.set("fee.2", "-5.00");
        redirectsToTabs();
        // An order id the backend doesn't know makes the fee reply false.
        MaintenanceActivity.setOrderId("MR999999");
        redirectsToTabs();
        // Last, no network at all.
        ReloadFlow.offline();
        redirectsToTabs();
    }

    private static void redirectsToTabs() {
        ActivityShowFee fee = Robolectric.buildActivity(ActivityShowFee.class).setup().get();
        // Every case must show the redirect error dialog, and its OK button must lead back to the
        // tabs.
        dialog(fee, string(R.string.error_msg_redirect)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opened(fee, MainTabActivity.class);
    }
}
