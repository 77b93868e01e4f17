package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelneno.mobilereload.digitopup.R;
import com.pelneno.mobilereload.mydigi.payment.ActivityChoice;
import com.pelneno.mobilereload.mydigi.payment.ActivityPayment;
import com.pelneno.mobilereload.mydigi.payment.ActivityShowFee;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the order flow as a user takes them, shared by the flow's screen tests. */
final class ReloadFlow {

    /** Opens the terms screen with the intent ConfirmPhoneNumber sends, types the email and taps Continue. */
    static Agrement terms(String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Agrement.class)
                .putExtra("topupAmount", "10").putExtra("product", "30").putExtra("PhoneNumber", "0123456789")
                .putExtra("service", "0").putExtra("Telco", "2").putExtra("TelcoName", "DIGI").putExtra("TelcoID", "2");
        Agrement terms = Robolectric.buildActivity(Agrement.class, intent).setup().get();
        ((EditText) terms.findViewById(R.id.emailadd)).setText(email);
        terms.findViewById(R.id.cont1).performClick();
        return terms;
    }

    /** Accepts the terms (Continue, Got it) until the order review opens; the order id is then getOrderId(). */
    static Agrement order() {
        // set by the amount tiles before the number screens
        MaintenanceActivity.setProductName("DIGI");
        MaintenanceActivity.setProductImageUrl("http://203.0.113.10/mobile_app/mobile_reload/mr_dg.png");
        Agrement terms = terms("buyer+1@example.com");
        terms.findViewById(R.id.gotitbtn).performClick();
        opened(terms, ActivityChoice.class);
        return terms;
    }

    /** Picks the payment option with this label on the payment screen. */
    static ActivityPayment choose(String label) {
        ActivityPayment payment = Robolectric.buildActivity(ActivityPayment.class).setup().get();
        RadioGroup group = payment.findViewById(R.id.radioPay);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton radio = (RadioButton) group.getChildAt(i);
            if (radio.getText().toString().equals(label)) {
                radio.performClick();
            }
        }
        return payment;
    }

    /** An order paid by card up to the fee screen, once the fee is shown. */
    static ActivityShowFee fee() {
        order();
        choose("Credit Card");
        ActivityShowFee fee = Robolectric.buildActivity(ActivityShowFee.class).setup().get();
        TestBackend.until(() -> text(fee, R.id.tv01_text2).length() > 0);
        return fee;
    }

    /** The next screen started, passing over the system's permission requests. */
    static Intent started(Activity from) {
        TestBackend.until(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    static Intent opened(Activity from, Class<?> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a dialog of this screen showing this message. */
    static AlertDialog dialog(Activity owner, String message) {
        AlertDialog[] found = new AlertDialog[1];
        TestBackend.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && owner(d) == owner && d.isShowing()
                        && message.equals(text(d.findViewById(android.R.id.message)))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Context owner(Dialog dialog) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(Object view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
