/*
 * Menu of file kinds for an upload. It sends each choice to a picker and hands the picked item
 * back to its own caller. PPT, PDF, audio, zip and doc open KindFileActivity with request code
 * 2001. Image and video open the picture library's gallery, and take-photo opens its camera. Every
 * route ends in goback, which puts at most one of "mediaList", "media" or "path" into a RESULT_OK
 * intent and finishes, so callers must check which key is present.
 */
package com.zalmeren.fClass.ui.createlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class LocalFileSortActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file_sort);
        initView();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("上传新课件");
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_ppt).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_image).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_pdf).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_video).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_audio).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_zip).setOnClickListener(this);
        findViewById(R.id.tv_file_kind_doc).setOnClickListener(this);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_upload_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared by the library cases; each of them builds a fresh options object before opening
        // the library.
        FunctionOptions config;
        switch (v.getId()) {
            case R.id.tv_file_kind_ppt:
                // All five document kinds share request code 2001. The kind travels only in the
                // fileKind extra, and the reply carries only a path.
                startActivityForResult(new Intent(this,KindFileActivity.class)
                        .putExtra("fileKind",getString(R.string.file_kind_ppt)),2001);
                break;
            case R.id.tv_file_kind_image:
                // Type 1 with up to 50 items. The selection comes back through resultCallback, not
                // onActivityResult.
                config = new FunctionOptions.Builder()
                        .setType(1)
                        .setCropMode(0)
                        .setMaxSelectNum(50)
                        .create();
                PictureConfig.getInstance().init(config)
                        .openPhoto(this, resultCallback);
                break;
            case R.id.tv_file_kind_pdf:
                startActivityForResult(new Intent(this,KindFileActivity.class)
                        .putExtra("fileKind",getString(R.string.file_kind_pdf)),2001);
                break;
            case R.id.tv_file_kind_video:
                // Same as the image case, but with type 2 and at most 3 items.
                config = new FunctionOptions.Builder()
                        .setType(2)
                        .setCropMode(0)
                        .setMaxSelectNum(3)
                        .create();
                PictureConfig.getInstance().init(config)
                        .openPhoto(this, resultCallback);
                break;
            case R.id.tv_file_kind_audio:
                startActivityForResult(new Intent(this,KindFileActivity.class)
                        .putExtra("fileKind",getString(R.string.file_kind_audio)),2001);
                break;
            case R.id.tv_file_kind_zip:
                startActivityForResult(new Intent(this,KindFileActivity.class)
                        .putExtra("fileKind",getString(R.string.file_kind_zip)),2001);
                break;
            case R.id.tv_file_kind_doc:
                startActivityForResult(new Intent(this,KindFileActivity.class)
                        .putExtra("fileKind",getString(R.string.file_kind_doc)),2001);
                break;
            case R.id.tv_take_photo:
                //拍照
                config = new FunctionOptions.Builder()
                        .setType(1)
                        .create();
                // Unlike the gallery cases, no callback is passed to the camera call.
                PictureConfig.getInstance().init(config).startOpenCamera(this);
                break;
            case R.id.tv_upload_guide:
                //上传课件的指引
                startActivity(new Intent(this,UploadGuideActivity.class));
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * Gallery selections arrive here. A null or empty list is ignored, which leaves this screen
     * open.
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            if (resultList != null && resultList.size() > 0) {
                goback(resultList,null,null);
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
            // The single item is returned under "media" whether or not it was compressed.
            if (media.isCompressed()) {
                goback(null,media,null);
            } else {
                goback(null,media,null);
            }
        }
    };
    
    /**
     * Checks its arguments in this order: list, single media, path. It uses only the first
     * non-null one. If all three are null, the caller still gets RESULT_OK with no extras. The
     * list cast succeeds only if the concrete list class implements Serializable.
     */
    public void goback(List<LocalMedia> localMediaList,LocalMedia localMedia,String path){
        Intent intent=new Intent();
        if (localMediaList != null) {
            //选择媒体文件结果
            intent.putExtra("mediaList", (Serializable) localMediaList);
        } else if (localMedia != null) {
            //选择拍照结果
            intent.putExtra("media", localMedia);
        } else if (path != null) {
            //选择其他类型文件结果
            intent.putExtra("path", path);
        }
        // Set before finish so that the result reaches the caller.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, and replies without data, leave this screen open.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Replies with request code 6 carry a serialized LocalMedia list under select_result;
            // an empty list is ignored.
            if (requestCode == 6) {
                //选择媒体文件的返回结果
                List<LocalMedia> selectMedia = (List<LocalMedia>) data.getSerializableExtra("select_result");
                if (selectMedia != null && selectMedia.size() > 0) {
                    goback(selectMedia,null,null);
                }
            }
            else if (requestCode== 2001) {
                //选择其他类型文件的返回结果
                String path=data.getStringExtra("filePath");
                Log.i("aaa","path:"+path);
                // Forwarded even if filePath is missing, in which case goback returns no extras.
                goback(null,null,path);
            }
        }
    }

}
