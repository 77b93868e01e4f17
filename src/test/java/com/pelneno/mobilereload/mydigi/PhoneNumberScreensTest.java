/*
 * Drives the two number screens through Robolectric in the order the app chains them. tileIntent
 * clicks a tile on MainActivity and captures the intent that click starts, and enter() opens
 * EnterPhoneNumber with that intent. confirmIntent then types a valid number there and captures
 * the intent for ConfirmPhoneNumber, so each screen gets the extras its predecessor really
 * produces. The nested Contacts provider answers every query with one phone row, and pickContact
 * sets that row's number, clicks the phonebook button and feeds a result URI back to the screen.
 * setUp resets the backend and registers the provider before every test.
 */
package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.pelneno.mobilereload.digitopup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** EnterPhoneNumber and ConfirmPhoneNumber, each started with the intent the screen before sends. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberScreensTest {
    /**
     * Ten digits, used as the valid number throughout. confirmIntent types it too, so a test that
     * types it again on ConfirmPhoneNumber enters a matching number.
     */
    private static final String NUMBER = "0161234567";

    /** The contact picker's side: one phone row holding the number the test sets. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so pickContact can set it without a handle on the provider instance Robolectric
         * creates. It keeps its value from one test to the next until it is set again.
         */
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses only the number and type columns. The URI, selection and arguments are ignored,
            // so any lookup under the authority gets this single mobile row.
            MatrixCursor c = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
            c.addRow(new Object[] {number, Phone.TYPE_MOBILE});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Reports a single phone data item whatever URI is asked about.
            return Phone.CONTENT_ITEM_TYPE;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestBackend.reset();
        // Registers the provider under the authority that pickContact's result URI names, so the
        // screen's lookup of the picked contact lands in Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, "test.contacts");
    }

    /** What the RM30 tile sends. */
    private static Intent tileIntent() {
        // getNextStartedActivity removes the intent from the shadow's queue, so every call builds
        // a fresh MainActivity instead of reusing one.
        MainActivity tiles = Robolectric.buildActivity(MainActivity.class).setup().get();
        tiles.findViewById(R.id.imageView6).performClick();
        return shadowOf(tiles).getNextStartedActivity();
    }

    private static ActivityController<EnterPhoneNumber> enter() {
        return Robolectric.buildActivity(EnterPhoneNumber.class, tileIntent()).setup();
    }

    /** What EnterPhoneNumber sends for a good number. */
    private static Intent confirmIntent() {
        EnterPhoneNumber entry = enter().get();
        // NUMBER passes EnterPhoneNumber's checks, so button1 starts ConfirmPhoneNumber and that
        // intent is what gets returned.
        field(entry).setText(NUMBER);
        entry.findViewById(R.id.button1).performClick();
        return shadowOf(entry).getNextStartedActivity();
    }

    private static AutoCompleteTextView field(Activity a) {
        // The two screens use different ids for their number field: phone1 on EnterPhoneNumber,
        // and phone2 for any other activity, which here means ConfirmPhoneNumber.
        return a.findViewById(a instanceof EnterPhoneNumber ? R.id.phone1 : R.id.phone2);
    }

    /** Plays the contact picker: the screen asks for a phone, the picked contact has this number. */
    private static void pickContact(Activity a, String number) {
        // Set before the click so that the query the screen runs on the returned URI reads this
        // number.
        Contacts.number = number;
        a.findViewById(R.id.phoneboo).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        // The request must be a GET_CONTENT for a phone item type. Otherwise the test fails here,
        // before any result is delivered.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals(Phone.CONTENT_ITEM_TYPE, request.getType());
        // receiveResult hands the screen RESULT_OK and a data URI under test.contacts, which
        // resolves to the Contacts provider registered in setUp.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.contacts/data/1")));
    }

    /** The dialog's message; OK is clicked. */
    private static String answerDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // Clicking OK and then idling the main looper runs the button's handler before the caller
        // checks the screen. reset clears the latest dialog, so the next answerDialog call cannot
        // read this one again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void goodNumberOpensConfirmIsRememberedAndContactFillsTheField() {
        ActivityController<EnterPhoneNumber> first = enter();
        field(first.get()).setText(NUMBER);
        first.get().findViewById(R.id.button1).performClick();
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(ConfirmPhoneNumber.class.getName(), next.getComponent().getClassName());
        assertEquals(NUMBER, next.getStringExtra("globalValue"));
        // Pausing and stopping the first screen is where the typed number is kept. The next
        // EnterPhoneNumber must then show it both in the field and as the first autocomplete
        // suggestion.
        first.pause().stop();

        EnterPhoneNumber again = enter().get();
        assertEquals(NUMBER, field(again).getText().toString());
        assertEquals(NUMBER, field(again).getAdapter().getItem(0));

        // A picked contact replaces the remembered number in the field.
        pickContact(again, "0123456789");
        assertEquals("0123456789", field(again).getText().toString());
    }

    /** Each screen's session, not only the first, writes its typed numbers to the preferences file. */
    @Test
    public void typedNumbersOfEverySessionReachTheDisk() throws Exception {
        // The first two numbers go through EnterPhoneNumber (i 0 and 1) and the third through
        // ConfirmPhoneNumber. Each uses its own screen that is paused and stopped, so if any
        // session's save were skipped, one number would be missing from the file.
        String[] numbers = {"0161111111", "0162222222", "0163333333"};
        for (int i = 0; i < numbers.length; i++) {
            ActivityController<? extends Activity> screen = i < 2 ? enter()
                    : Robolectric.buildActivity(ConfirmPhoneNumber.class, confirmIntent()).setup();
            field(screen.get()).setText(numbers[i]);
            screen.get().findViewById(i < 2 ? R.id.button1 : R.id.Button01main).performClick();
            screen.pause().stop();
        }
        // Reads the preferences XML straight from the app's data dir, so the test passes only if
        // the values were written to disk. Each number must appear as element text between > and
        // <.
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/PingmobilePrefs.xml");
        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (String number : numbers) {
            assertTrue(saved, saved.contains(">" + number + "<"));
        }
    }

    @Test
    public void emptyAndShortNumbersGetTheirDialogsAndGoNowhere() {
        EnterPhoneNumber entry = enter().get();
        String empty = entry.getString(R.string.enterphoneno1);
        String tooShort = entry.getString(R.string.enterphoneno2);
        // The second case is nine digits with spaces around them. It is not empty, so it must get
        // the too-short message rather than the empty one.
        String[][] cases = {{"", empty}, {"  016123456 ", tooShort}};
        for (String[] c : cases) {
            field(entry).setText(c[0]);
            entry.findViewById(R.id.button1).performClick();
            assertEquals("'" + c[0] + "'", c[1], answerDialog());
            // After either dialog the field has been cleared and no screen has been started.
            assertEquals("", field(entry).getText().toString());
            assertNull(shadowOf(entry).getNextStartedActivity());
        }
    }

    @Test
    public void storedNumberOfNoOrAnotherTelcoFillsNothing() {
        // With no stored history the field starts empty. A Mobile_History entry under DIGI whose
        // value starts with CELCOM must still leave a fresh screen's field empty.
        assertEquals("", field(enter().get()).getText().toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("Mobile_History", Context.MODE_PRIVATE)
                .edit().putString("DIGI", "CELCOM," + NUMBER).commit();
        assertEquals("", field(enter().get()).getText().toString());
    }

    @Test
    public void pickedContactLosesCountryDigitAndMarksButConfirmKeepsStar() {
        EnterPhoneNumber entry = enter().get();
        // EnterPhoneNumber turns "+60 12-345*6789" into 0123456789: the plus and the 6, the space,
        // dash and star all go. ConfirmPhoneNumber, given the same digits with parentheses, keeps
        // the star and yields 012345*6789.
        pickContact(entry, "+60 12-345*6789");
        assertEquals("0123456789", field(entry).getText().toString());

        ConfirmPhoneNumber confirm = Robolectric.buildActivity(ConfirmPhoneNumber.class, confirmIntent()).setup().get();
        pickContact(confirm, "+60 (12) 345*6789");
        assertEquals("012345*6789", field(confirm).getText().toString());
    }

    @Test
    public void sameNumberOpensAgrementWithTheOrder() {
        // confirmIntent carries NUMBER, so typing it again here counts as a match.
        ConfirmPhoneNumber confirm = Robolectric.buildActivity(ConfirmPhoneNumber.class, confirmIntent()).setup().get();
        field(confirm).setText(NUMBER);
        confirm.findViewById(R.id.Button01main).performClick();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Agrement.class.getName(), next.getComponent().getClassName());
        // These extras come from the tile and from EnterPhoneNumber: amount 30, product 31, telco
        // 2 named DIGI, plus the confirmed number.
        assertEquals("30", next.getStringExtra("topupAmount"));
        assertEquals("31", next.getStringExtra("product"));
        assertEquals(NUMBER, next.getStringExtra("PhoneNumber"));
        assertEquals("2", next.getStringExtra("Telco"));
        assertEquals("DIGI", next.getStringExtra("TelcoName"));
        assertEquals("2", next.getStringExtra("TelcoID"));
    }

    @Test
    public void mismatchOrMissingTelcoGetsDialogAndNoAgrement() {
        ConfirmPhoneNumber confirm = Robolectric.buildActivity(ConfirmPhoneNumber.class, confirmIntent()).setup().get();
        // This differs from NUMBER only in the last digit. That is enough for confirmphoneno1 to
        // show, for nothing to start and for the screen to finish.
        field(confirm).setText("0161234568");
        confirm.findViewById(R.id.Button01main).performClick();
        assertEquals(confirm.getString(R.string.confirmphoneno1), answerDialog());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(confirm.isFinishing());

        // Each pass removes one extra from an otherwise good intent. With either TelcoID or
        // ProductID missing, a matching number gets error_msg instead of the terms screen. The
        // extra's name is used as the assertion message, so a failure shows which one was missing.
        for (String extra : new String[] {"TelcoID", "ProductID"}) {
            Intent missing = confirmIntent();
            missing.removeExtra(extra);
            confirm = Robolectric.buildActivity(ConfirmPhoneNumber.class, missing).setup().get();
            field(confirm).setText(NUMBER);
            confirm.findViewById(R.id.Button01main).performClick();
            assertEquals(extra, confirm.getString(R.string.error_msg), answerDialog());
            assertNull(shadowOf(confirm).getNextStartedActivity());
        }
    }
}
