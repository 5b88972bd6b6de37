/*
 * Tests the country-code picker: a searched and picked code is returned to LoginActivity, the list
 * is sorted and contains 86, cancelling a search restores the list and a second cancel closes the
 * screen, and touching a letter on the side bar moves the list to it. open() builds the screen and
 * waits until the list adapter has rows, and row() reads the NationCode at an adapter position.
 * The letter test works out its touch point from LetterSideBar.LETTERS and the bar's padding.
 */
package com.zalmeren.fClass.ui.account;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NationCode;
import com.zalmeren.fClass.sortlist.LetterSideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a country code (JOBS A8). */
@RunWith(RobolectricTestRunner.class)
public class NationCodeActivityTest {

    private static NationCodeActivity open() {
        NationCodeActivity activity = Robolectric.buildActivity(NationCodeActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.xlv_nation_code);
        // The rows are filled after setup, so the helper waits until the adapter holds at least
        // one.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    private static NationCode row(NationCodeActivity activity, int position) {
        return (NationCode) ((ListView) activity.findViewById(R.id.xlv_nation_code)).getAdapter().getItem(position);
    }

    @Test
    public void pickedCodeIsShownOnTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_country_area_code);
        // The login screen starts the picker. The test builds its own picker, then sends the
        // result back through this same started intent.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(NationCodeActivity.class.getName(), started.getComponent().getClassName());

        NationCodeActivity activity = open();
        type(activity, R.id.et_search_key, "Japan");
        ListView list = activity.findViewById(R.id.xlv_nation_code);
        // Searching Japan leaves exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The code comes back without a plus sign, as 81, and the login screen shows it as +81.
        assertEquals("81", result.getStringExtra("nationCode"));

        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("+81", ((TextView) login.findViewById(R.id.tv_country_area_code)).getText().toString());
    }

    @Test
    public void listIsSortedWithChinaAndSearchCancels() {
        NationCodeActivity activity = open();
        ListView list = activity.findViewById(R.id.xlv_nation_code);
        int all = list.getAdapter().getCount();
        // After sorting, Argentina is the first row.
        assertEquals("Argentina", row(activity, 0).getEnglishCountryName());
        boolean china = false;
        for (int i = 0; i < all; i++) {
            // The |= keeps china true once any row has code 86, and every row is scanned.
            china |= "86".equals(row(activity, i).getNationCode());
        }
        assertTrue(china);

        type(activity, R.id.et_search_key, "国");
        // Any count below the full list passes, as long as the search narrowed it.
        assertTrue(list.getAdapter().getCount() < all);
        click(activity, R.id.tv_cancel_search);
        assertEquals(all, list.getAdapter().getCount());
        // With no search active, cancel finishes the screen.
        click(activity, R.id.tv_cancel_search);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void letterBarJumpsToTheLetter() {
        NationCodeActivity activity = open();
        LetterSideBar bar = activity.findViewById(R.id.letter_sidebar);
        ListView list = activity.findViewById(R.id.xlv_nation_code);
        // The index of J, counting from A: 'J' - 'A' = 9. This assumes LETTERS lists A to Z in
        // order from its start.
        int j = "J".charAt(0) - 'A';
        // The middle of slot j, below the top padding. For example, with no padding, a 520 px bar
        // and 26 letters, y = 520 × 9.5 / 26 = 190.
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom())
                * (j + 0.5f) / LetterSideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x = 5 is enough to pick the letter; no ACTION_UP is sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("J", ((TextView) activity.findViewById(R.id.text_dialog)).getText().toString());
        // Uses the selected position if the list has one, otherwise the first visible row, since
        // either may be how the bar moves the list.
        assertEquals("Japan", row(activity, list.getSelectedItemPosition() < 0
                ? list.getFirstVisiblePosition() : list.getSelectedItemPosition()).getEnglishCountryName());
    }
}
