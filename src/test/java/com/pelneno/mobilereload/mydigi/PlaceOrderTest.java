/*
 * Tests the order review screen's coupon box and its Place order button against the backend. setUp
 * resets the backend, runs ReloadFlow.fee so that a card order exists up to the fee screen, and
 * opens ActivityPlaceOrder. coupon types a code and taps verify, and total reads the shown total.
 * Voucher replies arrive from background work, so the tests wait on the total with
 * TestBackend.until or on a message with ReloadFlow.dialog.
 */
package com.pelneno.mobilereload.mydigi;

import static com.pelneno.mobilereload.mydigi.ReloadFlow.dialog;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.opened;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.string;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.payment.ActivityPlaceOrder;
import com.pelneno.mobilereload.mydigi.payment.ActivityUpayMobilePaymentWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
    private ActivityPlaceOrder order;

    @Before
    public void setUp() {
        TestBackend.reset();
        ReloadFlow.fee();
        order = Robolectric.buildActivity(ActivityPlaceOrder.class).setup().get();
        // Every test starts from this total, and the voucher amounts below are measured against
        // it.
        assertEquals("RM11.00", total());
    }

    @Test
    public void voucherLowersTheTotalAndPlaceOrderOpensWebPayment() {
        coupon("SAVE5");
        // SAVE5 takes RM5 off, so 11.00 becomes 6.00. MaintenanceActivity then holds the reduced
        // amount that web payment is opened with.
        TestBackend.until(() -> total().equals("RM6.00"));
        assertEquals("Voucher Code Applied", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.btn03_place).performClick();
        opened(order, ActivityUpayMobilePaymentWeb.class);
        assertEquals("6.00", MaintenanceActivity.getTotalAmount());
    }

    /** Empty and unknown coupons get their messages; a used one is refused and the coupon reset. */
    @Test
    public void couponMessagesForEmptyUnknownAndUsedVouchers() {
        // A single space must count as an empty code.
        coupon(" ");
        dialog(order, string(R.string.coupon_code_empty));
        coupon("NOPE");
        dialog(order, "Voucher doesn't exist");
        assertEquals("RM11.00", total());

        coupon("SAVE5");
        TestBackend.until(() -> total().equals("RM6.00"));
        // Removing an applied coupon restores RM11.00 at once, with no wait. SAVE5 now counts as
        // used, so the second try is refused and the box goes back to its empty, verifiable state.
        order.findViewById(R.id.iv_remove_coupon).performClick();
        assertEquals("RM11.00", total());
        coupon("SAVE5");
        dialog(order, "Voucher has already been used");
        assertEquals("RM11.00", total());
        assertEquals("", text(order, R.id.et_coupon_code));
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_verify).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.iv_remove_coupon).getVisibility());
    }

    @Test
    public void voucherCoveringAllGoesStraightToTheResult() {
        // FREE100 brings the total to RM0.00, so Place order skips web payment. The result screen
        // still gets the pre-voucher 11.00 as YourKeyName.
        coupon("FREE100");
        TestBackend.until(() -> total().equals("RM0.00"));
        order.findViewById(R.id.btn03_place).performClick();
        Intent result = opened(order, ThankYouActivity.class);
        assertEquals("11.00", result.getStringExtra("YourKeyName"));
        assertEquals("DIGI", result.getStringExtra("TelcoName"));
    }

    private void coupon(String code) {
        ((EditText) order.findViewById(R.id.et_coupon_code)).setText(code);
        order.findViewById(R.id.tv_verify).performClick();
    }

    private String total() {
        return text(order, R.id.tv03_total);
    }
}
