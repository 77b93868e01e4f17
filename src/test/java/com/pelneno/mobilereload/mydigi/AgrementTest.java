/*
 * Robolectric tests of the Agrement terms screen reached through ReloadFlow. They cover the stock
 * lock and the order that Got it makes, the terms link, and Cancel giving the locked unit back.
 * They also cover the email and network checks that run before any lock, and how an out-of-stock
 * reply differs from a failing lock service. Key stock.2.10 holds the stock count and reads 5 when
 * nothing has changed it.
 */
package com.pelneno.mobilereload.mydigi;

import static com.pelneno.mobilereload.mydigi.ReloadFlow.dialog;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.opened;
import static com.pelneno.mobilereload.mydigi.ReloadFlow.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.pelneno.mobilereload.digitopup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgrementTest {

    /**
     * Clears backend state before each test, so stock counts and orders from one test don't reach
     * the next.
     */
    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void gotItLocksStockAndOrdersCancelGivesItBackTermsLinkOpensBrowser() {
        // ReloadFlow.order() goes through to a placed order, so the count has already dropped from
        // 5 to 4.
        Agrement terms = ReloadFlow.order();
        String id = MaintenanceActivity.getOrderId();
        // The id is the assertion message, so a failure names the order record that lacks the
        // email.
        assertTrue(id, TestBackend.get("order." + id).contains("email=buyer+1@example.com"));
        assertEquals("4", TestBackend.get("stock.2.10"));

        terms.findViewById(R.id.msgText2).performClick();
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));

        // Cancel must return the locked unit, taking the count from 4 back to 5 and leaving for
        // the tabs.
        terms.findViewById(R.id.cancel).performClick();
        opened(terms, MainTabActivity.class);
        assertEquals("5", TestBackend.get("stock.2.10"));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void continueNeedsAValidEmailAndNetworkAndTakesNoLockWithout() {
        // An empty address and one with no domain must both get the receipt-email dialog, with the
        // guide view left hidden.
        for (String email : new String[] {"", "buyer@"}) {
            Agrement terms = ReloadFlow.terms(email);
            dialog(terms, string(R.string.alert_message_enter_email_for_receipt));
            assertEquals(View.GONE, terms.findViewById(R.id.guide).getVisibility());
        }
        // With a valid email but no network, the error dialog shows and the count stays at 5, so
        // no lock was taken.
        ReloadFlow.offline();
        Agrement terms = ReloadFlow.terms("buyer@example.com");
        dialog(terms, string(R.string.error_msg));
        assertEquals(View.GONE, terms.findViewById(R.id.guide).getVisibility());
        assertEquals("5", TestBackend.get("stock.2.10"));
    }

    @Test
    public void outOfStockDialogLeadsBackToTheTabs() throws Exception {
        // A zero count makes the lock report out of stock rather than fail.
        TestBackend.set("stock.2.10", "0");
        Agrement terms = ReloadFlow.terms("buyer@example.com");
        terms.findViewById(R.id.gotitbtn).performClick();
        AlertDialog dialog = dialog(terms, "We are sorry to inform that the reload amount you have requested is currently"
                + " out of stock.Kindly please choose other amount. We apologise for the inconvenience caused.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opened(terms, MainTabActivity.class);
        assertTrue(terms.isFinishing());
    }

    /**
     * A failing lock service is no out of stock: the error dialog shows and the user stays. A lock
     * whose reply is cut short is not sent again, so it holds one unit, not three.
     */
    @Test
    public void failingLockServiceGetsTheErrorDialogAndIsNotRetriedAfterTheLock() throws Exception {
        // An unreadable count is a service failure: it must give the error dialog, not the
        // out-of-stock one, and the screen stays open.
        TestBackend.set("stock.2.10", "unreadable");
        Agrement terms = ReloadFlow.terms("buyer@example.com");
        terms.findViewById(R.id.gotitbtn).performClick();
        dialog(terms, string(R.string.error_msg));
        assertFalse(terms.isFinishing());

        TestBackend.reset();
        // Cuts the LockAStock reply short. A count of 4 afterwards shows the lock ran once and was
        // not sent again.
        TestBackend.set("cut.LockAStock", "1");
        terms = ReloadFlow.terms("buyer@example.com");
        terms.findViewById(R.id.gotitbtn).performClick();
        dialog(terms, string(R.string.error_msg));
        assertEquals("4", TestBackend.get("stock.2.10"));
    }
}
