/*
 * Robolectric shadow of the hidden platform class android.graphics.pdf.PdfProcessor, serving
 * PdfRenderer's calls from PDFBox. create loads the document from the given file descriptor and
 * must run first, since every other call reads the document field it sets. Page sizes come from
 * each page's media box, and renderPage draws the page with PDFBox at the bitmap's scale and
 * copies the pixels across. Retain and release do nothing, and ensurePdfDestroyed closes the
 * document.
 */
package com.zalmeren.fClass.ui.topic;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device's PDF engine (pdfium, behind android.graphics.pdf.PdfProcessor), which
 * the Robolectric host lacks: PDFBox reads and renders the document, so that PdfRenderer runs.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    /**
     * Null until create runs; only ensurePdfDestroyed checks for that.
     */
    private PDDocument document;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams loadParams) throws IOException {
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getNumPages() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        // The media box is in PDF points, truncated to an int: an A4 width of 595.28 gives 595.
        return (int) box(index).getWidth();
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) box(index).getHeight();
    }

    private PDRectangle box(int index) {
        return document.getPage(index).getMediaBox();
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean print)
            throws IOException {
        // The scale fits the page's width to the bitmap: a 1,190-pixel bitmap for a 595-point page
        // renders at 2.0; the clip, transform and render parameters are not used.
        BufferedImage image = new PDFRenderer(document).renderImage(index,
                (float) bitmap.getWidth() / getPageWidth(index));
        // Rounding can make the rendered image differ from the bitmap by a pixel, so only the area
        // both share is copied.
        int width = Math.min(bitmap.getWidth(), image.getWidth());
        int height = Math.min(bitmap.getHeight(), image.getHeight());
        // getRGB returns packed ARGB ints, the same format that Bitmap.setPixels takes.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void ensurePdfDestroyed() throws IOException {
        // create may never have run, leaving no document to close.
        if (document != null) {
            document.close();
        }
    }
}
