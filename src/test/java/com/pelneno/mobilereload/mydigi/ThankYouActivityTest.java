/*
 * Opens ThankYouActivity with the extras a web payment sends, built by resultIntent, and checks
 * what each payment status leads to. Depending on the status, that means dialogs shown, rows in
 * the transaction database, an image inserted into MediaStore, the stock lock given back on the
 * backend, or a dial or tab screen started. Dialogs are found with ReloadFlow.dialog, which idles
 * the main looper while it waits, so background work has finished before anything is asserted.
 */
package com.pelneno.mobilereload.mydigi;

import static com.pelneno.mobilereload.mydigi.ReloadFlow.dialog;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.opened;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.database.TransactionDbHelper;
import com.pelneno.mobilereload.mydigi.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ThankYouActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void successIsSavedToHistoryAndOkSavesTheScreenshotToTheGallery() {
        // Status 00 with an empty lock counts as a paid order. The history row gets the order id,
        // the amount 10 and Success.
        ThankYouActivity thanks = result("00", "MR100001", "");
        AlertDialog dialog = dialog(thanks, "Your payment was successful, Your mobile number will be reloaded"
                + " automatically, Please Check Your Balance");
        List<Transaction> saved = new TransactionDbHelper(thanks).getAllTransactions();
        assertEquals(1, saved.size());
        assertEquals("MR100001", saved.get(0).getOrderId());
        assertEquals("10", saved.get(0).getAmount());
        assertEquals("Success", saved.get(0).getStatus());

        // The screenshot is saved only after OK is clicked. That produces one insert into external
        // images with a PNG MIME type, followed by a second dialog saying so.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog(thanks, "A screenshot of this confirmation page has been saved in your photo gallery for futher reference.");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(thanks.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues picture = inserts.get(0).getContentValues();
        assertEquals("image/png", picture.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void failureShowsTheUnsuccessfulPanelAndGivesTheHeldLockBack() {
        // order() reserves one unit, so the backend's count under stock.2.10 reads 4 here. Once
        // the failed result gives the lock back, it must read 5.
        ReloadFlow.order();
        assertEquals("4", TestBackend.get("stock.2.10"));
        // turned while the unlock waits to run: the old screen's progress dialog goes with it, the
        // new screen sends no second unlock
        List<Runnable> waiting = new ArrayList<>();
        // Collecting AsyncTasks instead of running them keeps the unlock queued across recreate.
        // This lets the test check that no progress dialog outlives the old screen before anything
        // has run.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        ActivityController<ThankYouActivity> screen = Robolectric.buildActivity(ThankYouActivity.class,
                resultIntent("05", MaintenanceActivity.getOrderId(), MaintenanceActivity.getStockLock())).setup();
        screen.recreate();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        // The executor is restored first, so only the tasks collected above are replayed now,
        // after the recreated screen is in place.
        waiting.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        ThankYouActivity thanks = screen.get();
        dialog(thanks, "Your payment was unsuccessful.");
        assertTrue(text(thanks, R.id.TextView02).startsWith("Your Payment was unsuccessful."));
        TestBackend.until(() -> TestBackend.get("stock.2.10").equals("5"));
        // A failed payment writes no transaction row.
        assertTrue(new TransactionDbHelper(thanks).getAllTransactions().isEmpty());
    }

    @Test
    public void unknownOrderOffersCallNowAndCallLater() {
        // Status false gives the customer service dialog. Positive dials the number with +603
        // turned into 03; negative opens MainTabActivity and finishes the screen.
        ThankYouActivity thanks = result("false", "MR999999", "");
        AlertDialog dialog = dialog(thanks, "We are unable to process your request, please contact Customer Service at +603-55501234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // started skips over any permission request intent and returns the dial intent itself.
        Intent dial = ReloadFlow.started(thanks);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-55501234", dial.getDataString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        opened(thanks, MainTabActivity.class);
        assertTrue(thanks.isFinishing());
    }

    /** Opens the result screen with the extras the web payment screen sends. */
    private static ThankYouActivity result(String status, String orderId, String lock) {
        return Robolectric.buildActivity(ThankYouActivity.class, resultIntent(status, orderId, lock)).setup().get();
    }

    private static Intent resultIntent(String status, String orderId, String lock) {
        // The same fixed order details every time; only status, order id and lock vary between
        // tests, and the 10 here is the amount the history row records.
        return new Intent(RuntimeEnvironment.getApplication(), ThankYouActivity.class)
                .putExtra("YourKeyName", "10").putExtra("product", "30").putExtra("PhoneNumber", "0123456789")
                .putExtra("transactionNumbers", "TXN500001").putExtra("datetrans", "2024-05-01 10:00:00")
                .putExtra("orderID", orderId).putExtra("Slock", lock).putExtra("service", "0")
                .putExtra("PaymentStatus", status).putExtra("Telco", "2").putExtra("PriceAddService", "10")
                .putExtra("TelcoName", "DIGI").putExtra("EXIT", true);
    }
}
