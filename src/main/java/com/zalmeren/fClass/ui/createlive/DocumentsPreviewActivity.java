/*
 * Downloads the pages of one cloud file into a cache folder named after its source id and shows
 * them as a column of ImageViews. Each view is filled once its page's download finishes. Types 3,
 * 4 and 5 are paged and type 1 is a single picture; any other type, or a URL without a dot, shows
 * the empty text. Each page view, and the empty text in picker modes, carries a PageClick that
 * uses the intent flags to pick what to do. The tap returns the page, returns its file, or hands
 * the file to OperatePPTActivity, whose result is then passed back.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.myokhttp.MyOkHttp;
import com.zalmeren.fClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * Shows a processed cloud file (extras coursewares, position): the pages of a PPT, Word or PDF
 * (one image a page, page n beside page 1 on the server), the picture of an image; other kinds
 * can't be shown. Picker modes, where a tap on a page takes it: isReplaceSource / isAddAudio
 * return courseware and position (the page's index, −1 for a file without pages), isSelectCover
 * returns coverUrl (the page's local file), isOperate hands the page to OperatePPTActivity and
 * returns its pictureImg.
 */
public class DocumentsPreviewActivity extends BaseActivity {
    private static final int REQUEST_CODE_OPERATE = 9;

    private CloudCourseware mCourseware;
    private boolean mPaged;
    private File mDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents_preview);
        // This is an unchecked cast. The extra must be a List of CloudCourseware and position must
        // be in range, or get() throws.
        List<CloudCourseware> coursewares = (List<CloudCourseware>) getIntent().getSerializableExtra("coursewares");
        mCourseware = coursewares.get(getIntent().getIntExtra("position", 0));
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(mCourseware.getName());
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int type = mCourseware.getType();
        mPaged = type == 3 || type == 4 || type == 5;
        // Each source id gets its own folder, so pages named "1" plus the extension from different
        // files do not overwrite each other.
        mDir = new File(getCacheDir(), "preview" + File.separator + mCourseware.getSourceId());
        mDir.mkdirs();
        LinearLayout pagesLl = findViewById(R.id.ll_preview_pages);
        String url = mCourseware.getPublishurl();
        // && binds tighter than ||, so this reads (!mPaged && type != 1) || url == null || no dot.
        // For example, type 2 with a valid URL goes to the empty view.
        if (!mPaged && type != 1 || url == null || url.lastIndexOf(".") < 0) {
            findViewById(R.id.tv_preview_empty).setVisibility(View.VISIBLE);
            if (isPicker()) {
                // With nothing shown, picker modes can still take the whole file: position -1 and
                // no page file.
                findViewById(R.id.tv_preview_empty).setOnClickListener(new PageClick(-1, null));
            }
            return;
        }
        // For a publishurl of "x/y/1.png", ext is ".png" and the folder part is "x/y/", made
        // absolute by StringUtils.getFullUrl. Page 3 then loads from that folder as "3.png".
        String ext = url.substring(url.lastIndexOf("."));
        String dirUrl = StringUtils.getFullUrl(url.substring(0, url.lastIndexOf("/") + 1));
        // A single picture gets one view and loads from publishurl itself, saved locally as "1"
        // plus the extension.
        int pages = mPaged ? mCourseware.getPage() : 1;
        for (int i = 0; i < pages; i++) {
            ImageView pageIv = new ImageView(this);
            pageIv.setAdjustViewBounds(true);
            pagesLl.addView(pageIv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            String name = (i + 1) + ext;
            // The click gets the same local file that loadPage writes this page to.
            pageIv.setOnClickListener(new PageClick(mPaged ? i : -1, new File(mDir, name)));
            loadPage(mPaged ? dirUrl + name : StringUtils.getFullUrl(url), name, pageIv);
        }
    }

    private boolean isPicker() {
        Intent intent = getIntent();
        // Any of the four flags makes this a picker. With none set, PageClick does nothing and the
        // preview is view-only.
        return intent.getBooleanExtra("isReplaceSource", false) || intent.getBooleanExtra("isAddAudio", false)
                || intent.getBooleanExtra("isSelectCover", false) || intent.getBooleanExtra("isOperate", false);
    }

    private void loadPage(String url, String name, final ImageView pageIv) {
        // onFailure only sets a flag that onFinish reads, so the toast or the decoded page is
        // chosen in onFinish.
        MyOkHttp.get().download(url, mDir.getPath(), name, new DownloadResponseHandler() {
            private boolean mFailed;

            @Override
            public void onFinish(File file) {
                if (mFailed) {
                    ToastUtil.showToast(mContext, R.string.picture_download_fail);
                } else {
                    // decodeFile returns null for a file it cannot decode, and
                    // setImageBitmap(null) leaves the view empty.
                    pageIv.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onFailure(String error_msg) {
                mFailed = true;
            }
        });
    }

    /** A tap on a page: takes it in the picker modes. */
    private class PageClick implements View.OnClickListener {
        /**
         * Page index for the result, or -1 for a file without pages.
         */
        private final int mPosition;
        /**
         * Local file of the page; null for the empty view.
         */
        private final File mFile;

        PageClick(int position, File file) {
            mPosition = position;
            mFile = file;
        }

        @Override
        public void onClick(View v) {
            Intent intent = getIntent();
            // The flags are checked in this order, so isSelectCover wins when a caller sets
            // several of them.
            if (intent.getBooleanExtra("isSelectCover", false)) {
                setResult(RESULT_OK, new Intent().putExtra("coverUrl", mFile.getPath()));
                finish();
            } else if (intent.getBooleanExtra("isOperate", false)) {
                // OperatePPTActivity's result comes back in onActivityResult and becomes this
                // screen's own result.
                startActivityForResult(new Intent(mContext, OperatePPTActivity.class)
                        .putExtra("pictureImg", mFile.getPath()), REQUEST_CODE_OPERATE);
            } else if (intent.getBooleanExtra("isReplaceSource", false) || intent.getBooleanExtra("isAddAudio", false)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("courseware", mCourseware);
                bundle.putInt("position", mPosition);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result ends this screen; a cancelled operate screen leaves the preview open
        // so another page can be tapped.
        if (requestCode == REQUEST_CODE_OPERATE && resultCode == RESULT_OK) {
            // The data is passed on unchanged, so the caller gets the extras OperatePPTActivity
            // set.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
