/*
 * Robolectric tests of the History tab of MainTabActivity. Rows are saved through
 * TransactionDbHelper, the tab is opened by clicking the second child of the tab strip, and each
 * test then reads row texts or taps Check status or Delete. Orders for Check status are made
 * against TestBackend through LockStockClient and OrderIdClient. When paid, they are also paid by
 * posting a signed form to the payment window. TestBackend.until polls, because the list fills and
 * the status replies arrive only after some waiting.
 */
package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.database.TransactionDbHelper;
import com.pelneno.mobilereload.mydigi.payment.ActivityUpayMobilePaymentWeb;
import com.pelneno.mobilereload.mydigi.service.LockStockClient;
import com.pelneno.mobilereload.mydigi.service.OrderIdClient;

import java.net.HttpURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The history tab of MainTabActivity, over rows saved as ThankYouActivity saves them; a tall screen shows four rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HistoryTest {
    /**
     * Set by openHistory and read by text, checkStatus and delete, so openHistory must run first
     * in every test that uses them.
     */
    private MainTabActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    /** An order for the amount, made through the app's own SOAP clients and, if paid, paid in the gateway's form. */
    private static String order(String amount, boolean paid) throws Exception {
        // Locks one unit of the amount for telco 2 and product 30, then requests an order id
        // against that lock.
        String lock = new LockStockClient().lockStock("2", "30", amount, "1");
        String id = new OrderIdClient().getOrderId("2", "30", amount, lock, "0161234567", "ANDROID", "me@mail.example", "");
        if (paid) {
            // The signature comes from the app's own computeSignature over merchant, customer id,
            // amount and 0, so it matches what the window checks.
            String form = "MERCHANT_IDENTIFIER=SAMPLECO_APP&CUSTOMER_ID=9999&ORDER_ID=" + id + "&amount_1=" + amount
                    + "&TXN_SIGNATURE=" + ActivityUpayMobilePaymentWeb.computeSignature("SAMPLECO_APP", "YOUR_SIGNATURE_SECRET", "9999", amount, "0");
            HttpURLConnection c = TestBackend.postForm("https://www.paygateway.example/SampleCoGateway/transaction_window", form);
            // A successful payment redirects to a Location ending in STATUS_CODE=00. That Location
            // is also the failure message.
            assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("STATUS_CODE=00"));
        }
        // The backend's order record must read PAID after payment, or PENDING without it.
        assertTrue(id, TestBackend.get("order." + id).contains(paid ? "status=PAID" : "status=PENDING"));
        return id;
    }

    private static void save(String id, String date) {
        // Every row is saved with Digi, amount 10 and status Success, so only the id and the date
        // vary.
        new TransactionDbHelper(RuntimeEnvironment.getApplication()).saveTransaction(id, "Digi", date, "10", "Success");
    }

    /** Opens the tabs and taps History; waits until the list shows all rows. */
    private void openHistory(int rows) {
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        list = activity.findViewById(R.id.list_history);
        // Waits until the list has exactly the expected number of child views.
        TestBackend.until(() -> list.getChildCount() == rows);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps Check status on the row and gives the message of the dialog that answers. */
    private String checkStatus(int row) {
        // Clears recorded dialogs, so the wait below can't match a dialog from an earlier tap.
        ShadowAlertDialog.reset();
        list.getChildAt(row).findViewById(R.id.btn_check_status).performClick();
        // A ProgressDialog is itself an AlertDialog, so it is excluded: the wait ends on the
        // answer, not the spinner.
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Dismissed before returning, so the next checkStatus starts with no dialog open.
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    private void delete(int row) {
        list.getChildAt(row).findViewById(R.id.btn_delete_history).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Delete first asks for confirmation. The positive button confirms, and the idle lets the
        // list update.
        assertEquals(activity.getString(R.string.delete_history_dialog_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedTransactionIsListedCheckedAndDeleted() throws Exception {
        String id = order("10", true);
        save(id, "16/12/2026 05:58:41 PM");
        openHistory(1);
        assertEquals(id, text(0, R.id.tv_order_id));
        assertEquals("Success", text(0, R.id.tv_status));

        // A paid order must report success, right after the status label and a colon.
        assertTrue(checkStatus(0).startsWith(activity.getString(R.string.status_history) + ": " + activity.getString(R.string.order_status_success)));
        assertEquals(activity.getString(R.string.reload_details), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        delete(0);
        TestBackend.until(() -> list.getChildCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void statusReplyDecidesTheDetailsShown() throws Exception {
        // Saves four rows: a paid 10, a paid 100, an unpaid 30 and an id the backend doesn't know.
        // Rows 0 to 3 then give four different replies.
        save(order("10", true), "-");
        String pinOrder = order("100", true);
        save(pinOrder, "-");
        save(order("30", false), "-");
        save("MR999999", "-");
        openHistory(4);

        String plain = checkStatus(0);
        assertTrue(plain, plain.contains(activity.getString(R.string.transaction_date_history) + ": "));
        assertTrue(plain, !plain.contains(activity.getString(R.string.pin_no)));

        String pin = checkStatus(1);
        // Takes the digits between &pin= and the next & from the backend's order record, so the
        // dialog must show that same PIN.
        String expected = TestBackend.get("order." + pinOrder).replaceAll(".*&pin=(\\d+)&.*", "$1");
        assertTrue(pin, pin.contains(activity.getString(R.string.pin_no) + ": " + expected));

        // The unpaid order gets the no-PIN message, and the unknown id gets the generic error.
        assertEquals(activity.getString(R.string.no_pin_message), checkStatus(2));
        assertEquals(activity.getString(R.string.error_msg), checkStatus(3));
    }

    @Test
    public void datesUseAmPmAndDeleteTakesOnlyThatOrder() {
        // Dates are saved with a.m. and p.m., and the list must show them as AM and PM. MR1 is
        // saved twice on purpose.
        save("MR1", "01/12/2026 09:15:00 a.m.");
        save("MR2", "01/12/2026 09:15:00 p.m.");
        save("MR1", "02/12/2026 10:00:00 a.m.");
        openHistory(3);
        assertEquals("01/12/2026 09:15:00 AM", text(0, R.id.tv_date_transaction));
        assertEquals("01/12/2026 09:15:00 PM", text(1, R.id.tv_date_transaction));

        // Deleting row 0, an MR1 row, takes the list from 3 rows to 1 with only MR2 left, so
        // delete removes every row of that order id.
        delete(0);
        TestBackend.until(() -> list.getChildCount() == 1);
        assertEquals("MR2", text(0, R.id.tv_order_id));
    }
}
