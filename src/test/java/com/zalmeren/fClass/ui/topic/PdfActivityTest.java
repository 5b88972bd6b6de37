package com.zalmeren.fClass.ui.topic;

import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    @Test
    public void aSourceThatCannotBeDownloadedShowsTheLoadFailedToast() {
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, new Intent(MyApplication.getInstance(),
                PdfActivity.class).putExtra("source", MyApplication.getInstance().getConfig().downloadUrl + "none.pdf"))
                .setup().get();
        waitForToast(activity.getString(R.string.failed_to_load_data));
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_pdf_page)).getText().toString());
    }
}
