/*
 * Robolectric tests of the PDF screen, run with ShadowPdfProcessor so that the platform's
 * PdfRenderer can open and draw the document on the host. The first test stores a generated
 * three-page PDF on the server's download area, opens the screen with its path and checks the page
 * counter, rendered pixels and paging. The second points at a download that does not exist and
 * expects the load-failure toast with the counter left empty.
 */
package com.zalmeren.fClass.ui.topic;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class PdfActivityTest {

    /** A PDF of blank A4 pages, the first with a black square at its top left. */
    static byte[] pdf(int pages) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                if (i == 0) {
                    try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                        // PDF coordinates start at the bottom left, so a y of the page height
                        // minus 100 puts the 100-point square in the top left corner.
                        content.addRect(0, PDRectangle.A4.getHeight() - 100, 100, 100);
                        // The fill uses the default colour, which is black.
                        content.fill();
                    }
                }
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    public void showsThePdfPageByPage() throws Exception {
        // a path under the download prefix, as the topic screen hands the topic's syllabus
        String source = server().cloud().addDownload("syllabus.pdf", pdf(3));
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, new Intent(MyApplication.getInstance(),
                PdfActivity.class).putExtra("source", source)).setup().get();
        TextView page = (TextView) activity.findViewById(R.id.tv_pdf_page);
        // The document loads in the background, so the counter stays empty until the first page is
        // shown.
        waitFor(() -> page.getText().length() > 0);
        assertEquals("1/3", page.getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_pdf_page)).getDrawable()).getBitmap();
        // Pixel (2, 2) lies inside the black square, and the bottom right corner is blank page.
        assertEquals(Color.BLACK, shown.getPixel(2, 2));
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() - 2, shown.getHeight() - 2));
        click(activity, R.id.tv_pdf_next);
        click(activity, R.id.tv_pdf_next);
        // The third click finds no page after 3 and leaves the counter at 3/3.
        click(activity, R.id.tv_pdf_next);
        assertEquals("3/3", page.getText().toString());
        click(activity, R.id.tv_pdf_previous);
        assertEquals("2/3", page.getText().toString());
    }

    @Test
    public void aSourceThatCannotBeDownloadedShowsTheLoadFailedToast() {
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, new Intent(MyApplication.getInstance(),
                PdfActivity.class).putExtra("source", MyApplication.getInstance().getConfig().downloadUrl + "none.pdf"))
                .setup().get();
        waitForToast(activity.getString(R.string.failed_to_load_data));
        // Nothing was loaded, so the page counter was never set.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_pdf_page)).getText().toString());
    }
}
