/*
 * Lets the user edit a sponsor's name and logo and returns both to the caller when the back button
 * is pressed. Initial values arrive as the sponsor and sponsorIcon extras. Tapping the logo opens
 * a dialog that offers the camera or the album; either path passes through onActivityResult into a
 * crop and then an asynchronous OSS upload of the cropped file. Upload callbacks are relayed
 * through mHandler, which on success deletes the local file, stores the bucket URL in mLogoUrl and
 * displays it. The isUploading flag blocks a new pick while an upload runs.
 */
package com.zalmeren.fClass.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.oss.OssService;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.fClass.util.CameraUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.CircleImageView;

import java.io.File;

public class SponsorInfoActivity extends BaseActivity implements View.OnClickListener, OssService.OssUploadListener {
    /**
     * Request codes that let onActivityResult tell the capture, album pick and crop results apart.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;
    private static final int REQUEST_CODE_CROP_PHOTO = 6;


    /**
     * Message codes sent from the upload callbacks to mHandler.
     */
    private final static int UPLOAD_SUCCESS = 1001;  //上传成功
    private final static int UPLOAD_FAILED = 1002;   //上传失败
    private final static int UPLOAD_PROGRESS = 1003;   //上传进度
    private TextView mTitleTv;
    private CircleImageView mLogoCiv;
    private EditText mNameEt;
    /**
     * Logo location as stored, expanded by StringUtils.getFullUrl only for display; returned to
     * the caller unchanged as sponsorIcon.
     */
    private String mLogoUrl;
    private String mSponsorName;
    /**
     * Uri of the camera output and then of the crop output; the crop's file is the one that gets
     * uploaded.
     */
    private Uri mNewPhotoUri;
    // 上传状态
    private boolean isUploading;
    private ChooseTypeDialog chooseDialog;
    /**
     * Screen width, passed as both size arguments of each crop.
     */
    private int mScreenwidth;

    //上传回调的Handler
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Bundle sucBundle = msg.getData();
                    String filePath = sucBundle.getString("filePath");
                    String objectKey = sucBundle.getString("objectKey");
                    File file = new File(filePath);
                    // The local cropped file is deleted only after a successful upload; a failure
                    // leaves it in place.
                    file.delete();
                    isUploading = false;
                    mLogoUrl = StringUtils.getBucketUrl(objectKey);
                    ToastUtil.showToast(SponsorInfoActivity.this, "赞助商LOGO上传成功!");
                    ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mLogoUrl), mLogoCiv);
                    break;
                case UPLOAD_FAILED:
                    isUploading = false;
                    ToastUtil.showToast(SponsorInfoActivity.this, "赞助商LOGO上传失败,请重新上传!");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_info);
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();

        mLogoUrl = getIntent().getStringExtra("sponsorIcon");
        mSponsorName = getIntent().getStringExtra("sponsor");
        initView();
        initDialog();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = ((TextView) findViewById(R.id.tv_actionbar_title));
        mTitleTv.setText(R.string.modify);
        mLogoCiv = ((CircleImageView) findViewById(R.id.civ_logo_head));
        mNameEt = ((EditText) findViewById(R.id.company_name_et));
        findViewById(R.id.logo_head_ll).setOnClickListener(this);
        findViewById(R.id.company_name_rl).setOnClickListener(this);

        // Empty or missing extras leave the default image and an empty name field.
        if (!TextUtils.isEmpty(mLogoUrl))
            ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mLogoUrl), mLogoCiv);
        if (!TextUtils.isEmpty(mSponsorName))
            mNameEt.setText(mSponsorName);
    }

    private void initDialog() {
        chooseDialog = new ChooseTypeDialog(this);
        // Hides the video, other-file and cloud options, leaving the album, camera and cancel
        // choices.
        chooseDialog.setChooseVideoViewGone();
        chooseDialog.setOtherFileViewGone();
        chooseDialog.setChooseCloudViewGone();
        chooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onChooseAlbumClick() {
                selectPhoto();
            }

            @Override
            public void onTakePhotoClick() {
                takePhoto();

            }

            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onOtherFileClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * 开始拍照
     */
    private void takePhoto() {
        // A new output file, built from the logged-in user's id, is created for each capture.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * 从相册选择
     */
    private void selectPhoto() {
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo_head_ll:
                if (isUploading) {
                    ToastUtil.showToast(SponsorInfoActivity.this, "正在上传图片，请稍候继续！");
                } else {
                    chooseDialog.setDialogTitle("上传赞助商LOGO");
                    chooseDialog.showDialog();
                }
                break;
            case R.id.lv_img_btn_left:
                // The trimmed name is returned even when empty, and mLogoUrl may still be null if
                // no logo was ever given.
                mSponsorName = mNameEt.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("sponsor", mSponsorName);
                intent.putExtra("sponsorIcon", mLogoUrl);
                // The result is always RESULT_OK, whether or not anything was changed.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from the camera, album or cropper are ignored without a
        // message.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // The camera output becomes the crop input, and a fresh Uri receives the
                        // crop output, so the crop never overwrites its source.
                        Uri oldUri = mNewPhotoUri;
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                        CameraUtil.cropImage(this, oldUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1,
                                mScreenwidth, mScreenwidth);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
            } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
                if (resultCode == Activity.RESULT_OK) {
                    if (null != data && data.getData() != null) {
                        // The picked content Uri is resolved to a file path and rewrapped as a
                        // file Uri for the crop input.
                        String sourcePath = CameraUtil.getImagePathFromUri(this, data.getData());
                        Uri oldUri = Uri.fromFile(new File(sourcePath));
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE, mLoginUser.getUserId());
                        CameraUtil.cropImage(this, oldUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1,
                                mScreenwidth, mScreenwidth);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // Set before the upload starts so that a tap on the logo during the upload
                        // is refused.
                        isUploading = true;
                        // The object key is derived from the cropped file's path and the user's
                        // id, and the file goes to the zg-source bucket.
                        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(),
                                "zg-source", StringUtils.getUploadObjectKey(
                                        mNewPhotoUri.getPath(), mLoginUser.getUserId()),
                                mNewPhotoUri.getPath(), this);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
            }
        }
    }

    @Override
    public void onUploadSuccess(String objectKey, String filePath, long totalSize) {
        // The file path and object key travel in a Bundle so that the handler can delete the file
        // and build the logo URL.
        Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("objectKey", objectKey);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onUploadFailed(String objectKey) {
        // A failure carries no data; the handler only clears the flag and asks the user to upload
        // again.
        Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
        mHandler.sendMessage(msg);

    }

    @Override
    public void onUploadProgress(String objectKey, int progress) {

    }
}
