/*
 * Opens the advertisement screen with a url extra. It checks that the screen loads that address,
 * loads followed links in its own WebView and finishes on the back button.
 */
package com.zalmeren.fClass.ui.home;

import static com.zalmeren.fClass.AppTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

    @Test
    public void loadsTheUrlKeepsLinksInsideAndBackCloses() {
        String url = "http://127.0.0.1/web/ad?id=7";
        AdvertisementActivity activity = Robolectric.buildActivity(AdvertisementActivity.class,
                new Intent(MyApplication.getInstance(), AdvertisementActivity.class).putExtra("url", url)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wv_advertisement);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        String link = "http://127.0.0.1/web/ad/detail";
        // Returning true means the client handles the link itself. The link then becomes the last
        // loaded URL, so it opens inside the screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        // The left action-bar button closes the screen.
        click(activity, R.id.lv_img_btn_left);
        assertTrue(activity.isFinishing());
    }
}
