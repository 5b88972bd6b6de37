/*
 * Downloads the PDF named by the source extra into one cache file on a worker thread. Back on the
 * main thread, it opens the file with PdfRenderer and shows one page at a time as a screen-wide
 * bitmap with an n/total label. The previous and next buttons move through pages once a renderer
 * exists, and onDestroy closes the renderer and its file descriptor. A failed download, an
 * unreadable file and an empty PDF all end in the same toast.
 */
package com.zalmeren.fClass.ui.topic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 查看原文（extra source）：the PDF at that URL (or path under the download prefix), downloaded and
 * then shown page by page with Android's PdfRenderer. A PDF that can't be had or read shows the load-failed toast.
 */
public class PdfActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mPageIv;
    private TextView mPageTv;
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;
    private int mPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_pdf_previous).setOnClickListener(this);
        findViewById(R.id.tv_pdf_next).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.pdf_title);
        mPageIv = findViewById(R.id.iv_pdf_page);
        mPageTv = findViewById(R.id.tv_pdf_page);
        download(StringUtils.getFullUrl(getIntent().getStringExtra("source")));
    }

    /** Downloads the PDF on a worker thread, then opens it on the main thread. */
    private void download(final String source) {
        // Every visit overwrites the same cache file, source.pdf.
        final File file = new File(getCacheDir(), "source.pdf");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = save(source, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the user left while the download ran, the file is not opened.
                        if (!isFinishing()) {
                            open(ok ? file : null);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean save(String source, File file) {
        try {
            URLConnection conn = new URL(source).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies until read reports end of stream with -1.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return true;
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, network or otherwise, returns false, and open then shows the
            // load-failed toast.
            return false;
        }
    }

    private void open(File file) {
        try {
            if (file == null) {
                // A failed download is sent through the same catch as a bad file, so both end in
                // one toast.
                throw new IOException("not downloaded");
            }
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // PdfRenderer throws IOException for a file it can't read as a PDF.
            mRenderer = new PdfRenderer(mFileDescriptor);
            if (mRenderer.getPageCount() == 0) {
                throw new IOException("no pages");
            }
            showPage(0);
        } catch (IOException | RuntimeException e) {
            ToastUtil.showToast(mContext, R.string.failed_to_load_data);
        }
    }

    private void showPage(int index) {
        mPageIndex = index;
        PdfRenderer.Page page = mRenderer.openPage(index);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The height keeps the page's aspect ratio at screen width. For example, a 595x842 page on
        // a 1080-pixel-wide screen gives 1080*842/595 = 1528. The max(1, …) guards a zero size.
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first so that transparent page areas show as paper.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so each page is closed before the next
        // is opened.
        page.close();
        mPageIv.setImageBitmap(bitmap);
        mPageTv.setText((index + 1) + "/" + mRenderer.getPageCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_pdf_previous:
                // mRenderer stays null until a PDF opens, so these buttons do nothing before then
                // or after a failure.
                if (mRenderer != null && mPageIndex > 0) {
                    showPage(mPageIndex - 1);
                }
                break;
            case R.id.tv_pdf_next:
                if (mRenderer != null && mPageIndex < mRenderer.getPageCount() - 1) {
                    showPage(mPageIndex + 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The renderer is closed before the descriptor it reads from.
        try {
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (IOException e) {
            // closing only
        }
        super.onDestroy();
    }
}
