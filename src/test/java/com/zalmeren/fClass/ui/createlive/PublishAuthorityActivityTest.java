/*
 * Drives the publish-range picker and the publish-success page. A range handed in through the
 * "range" extra is preselected, and a new choice is returned to the caller with result code 3.
 * Confirming with no range chosen only shows a toast. The success page shows its title, and its
 * left button finishes it.
 */
package com.zalmeren.fClass.ui.createlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublishAuthorityActivityTest {

    @Test
    public void returnsTheChosenRangeWithCodeThree() {
        AppTest.codeLogin(AppTest.newPhone());
        PublishAuthorityActivity activity = Robolectric.buildActivity(PublishAuthorityActivity.class,
                new Intent().putExtra("range", "公开")).setup().get();
        // Picking the half-public row replaces the preselected range, and the result below must
        // carry the new choice.
        AppTest.click(activity, R.id.ll_half_public_publish);
        AppTest.click(activity, R.id.btn_sure_publish_authority);
        assertTrue(activity.isFinishing());
        // The caller tells this screen's answer apart by result code 3, not RESULT_OK.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals("半公开", shadowOf(activity).getResultIntent().getStringExtra("range"));
    }

    @Test
    public void confirmingWithNothingChosenSaysSo() {
        AppTest.codeLogin(AppTest.newPhone());
        // No "range" extra is passed, so nothing is chosen when confirm is tapped.
        PublishAuthorityActivity activity = Robolectric.buildActivity(PublishAuthorityActivity.class).setup().get();
        AppTest.click(activity, R.id.btn_sure_publish_authority);
        assertEquals("请选择发布范围", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can still choose a range.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void publishSuccessShowsItsPage() {
        AppTest.codeLogin(AppTest.newPhone());
        PublishSuccessActivity activity = Robolectric.buildActivity(PublishSuccessActivity.class).setup().get();
        assertEquals("发布讲座", ((TextView) activity.findViewById(R.id.tv_actionbar_title)).getText().toString());
        AppTest.click(activity, R.id.lv_img_btn_left);
        assertTrue(activity.isFinishing());
    }
}
