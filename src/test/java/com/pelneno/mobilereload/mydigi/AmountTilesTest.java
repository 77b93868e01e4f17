/*
 * Robolectric tests of the four amount tiles on MainTabActivity and MainActivity. Each tap must
 * start EnterPhoneNumber carrying the amount, the product code, telco id 2 and telco name DIGI. A
 * tile must also measure as tall as it is wide.
 */
package com.pelneno.mobilereload.mydigi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.pelneno.customview.SquareImageView;
import com.pelneno.mobilereload.digitopup.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmountTilesTest {
    /**
     * Tile ids in the same order as CODES, so index i pairs a tile with its expected extras.
     */
    private static final int[] TILES = {R.id.imageView2, R.id.imageView6, R.id.imageView3, R.id.imageView02};
    /**
     * Each row holds the amount, then the product code: the tile at index 1 must send YourKeyName
     * 30 and product 31.
     */
    private static final String[][] CODES = {{"10", "30"}, {"30", "31"}, {"50", "32"}, {"100", "33"}};

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    @Test
    public void eachTileOpensEnterPhoneNumberWithItsAmountAndProduct() {
        Activity[] screens = {
            Robolectric.buildActivity(MainTabActivity.class).setup().get(),
            Robolectric.buildActivity(MainActivity.class).setup().get()};
        // The same loop runs on both screens, so the two must agree tile for tile.
        for (Activity screen : screens) {
            for (int i = 0; i < TILES.length; i++) {
                screen.findViewById(TILES[i]).performClick();
                // Each call takes the next recorded intent, so each tap is checked against the
                // intent it started.
                Intent next = shadowOf(screen).getNextStartedActivity();
                // Labels every assertion with the screen and the amount, so a failure names the
                // tile.
                String where = screen.getClass().getSimpleName() + " tile " + CODES[i][0];
                assertEquals(where, EnterPhoneNumber.class.getName(), next.getComponent().getClassName());
                assertEquals(where, CODES[i][0], next.getStringExtra("YourKeyName"));
                assertEquals(where, CODES[i][1], next.getStringExtra("product"));
                assertEquals(where, "2", next.getStringExtra("TelcoID"));
                assertEquals(where, "DIGI", next.getStringExtra("TelcoName"));
            }
        }
    }

    @Test
    public void amountTileIsAsTallAsItIsWide() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View tile = activity.findViewById(R.id.imageView2);
        assertTrue(tile instanceof SquareImageView);
        // Width is forced to 240 and height to 90, both EXACTLY. A measured height of 240 shows
        // the view replaces the given height with its width.
        tile.measure(MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY));
        assertEquals(240, tile.getMeasuredWidth());
        assertEquals(240, tile.getMeasuredHeight());
    }
}
