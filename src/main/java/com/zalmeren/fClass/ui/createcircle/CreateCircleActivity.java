/*
 * Creates a new learning circle, or edits an existing one, from a single form: name, logo, cover
 * image and a rich-text introduction. onCreate reads the caller's extras, builds the views, the
 * image-source dialog and the listeners, then loads default covers from the server. Images go from
 * camera or album through a crop activity and an OSS upload, whose callbacks are passed through
 * mHandler; mUploadType records which slot (logo or cover) the pending image belongs to.
 * Submitting runs a non-empty name check, a server-side name-repeat check, then reads the
 * introduction from the WebView editor and posts EDIT_CIRCLE. isUploading and isEditing block a
 * second upload or submission while one is in flight.
 */
package com.zalmeren.fClass.ui.createcircle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.CircleInfo;
import com.zalmeren.fClass.bean.LectureCover;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.dialog.PointDialog;
import com.zalmeren.fClass.helper.UploadEngine;
import com.zalmeren.fClass.oss.OssService;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.fClass.util.CameraUtil;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.LCViewPagerUtil;
import com.zalmeren.fClass.util.StringUnicodeUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.SystemUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.CircleImageView;
import com.zalmeren.fClass.view.ContainsEmojiEditText;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学习圈创建编辑
 */
public class CreateCircleActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, OssService.OssUploadListener {
    private ViewPager mCircleCoverVp;
    private LinearLayout mCoverPointLl;
    private CircleImageView mCircleLogoIv;
    private TextView mPublishTv, mSaveTv, mUpdateTv, mUploadCoverTv, mUploadLogoTv, mNameNumTv, mCircleNameTv;
    private ContainsEmojiEditText mCircleNameEt;
    private WebView mIntroduceWv;
    private ChooseTypeDialog chooseDialog;
    /**
     * mUploadType holds CHOOSE_UPLOAD_LOGO or CHOOSE_UPLOAD_COVER. mFatherCircleId comes from the
     * "circleId" extra: it is sent as parentId when creating and as the circle's own id when
     * editing. isPublish is 1 for an already published circle, which shows the update button and
     * forces "isPublish" to "1" on submit.
     */
    private int mScreenwidth, mUploadType, mFatherCircleId, isPublish;
    private String mCoverUrl, mLogoUrl;
    /**
     * Values of mUploadType. The crop aspect, the toasts and where the uploaded URL is stored all
     * depend on this choice.
     */
    private static final int CHOOSE_UPLOAD_LOGO = 1, CHOOSE_UPLOAD_COVER = 2;
    /**
     * Request codes for the camera, album and crop results handled in onActivityResult. The camera
     * and album results both lead into a crop, whose result starts the upload.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4, REQUEST_CODE_PICK_CROP_PHOTO = 5, REQUEST_CODE_CROP_PHOTO = 6;
    /**
     * Message codes for mHandler, posted by the OssUploadListener callbacks.
     */
    private static final int UPLOAD_SUCCESS = 1001, UPLOAD_FAILED = 1002, UPLOAD_PROGRESS = 1003;
    private Uri mNewPhotoUri;
    /**
     * isUploading is set when the cropped image is handed to OSS and cleared on either upload
     * callback. While it is true, the logo and cover buttons only show a toast. isEditCircle comes
     * from the "isEdit" extra and switches every request between create and edit.
     */
    private boolean isEditCircle, isUploading;
    private FrameLayout mCircleCoverFl;
    private List<LectureCover> mCoverList;
    private LCViewPagerUtil mDefaultVPUtil;
    /**
     * True from the moment the EDIT_CIRCLE request is built until its response or error arrives.
     * It keeps a second publish or save from being sent.
     */
    private boolean isEditing;
    /**
     * The circle's current name, cover, icon and description supplied by the caller. They prefill
     * the form in edit mode; the name is also passed on to the success screen when a sub-circle is
     * published.
     */
    private String mFatherCircleName, mCircleCover, mCircleIcon, mCircleDes;
    private TextView mTitleTv;
    private Button mDeletebtn;
    private static final int TYPE_SAVE = 1, TYPE_PUBLISH = 2;//保存,发布
    /**
     * Maximum name length. It is shown in the counter as "n/34" and enforced in afterTextChanged.
     */
    private static final int MAX_NUM = 34;
    /**
     * Time of the last "over limit" toast, in milliseconds. It is used to show that toast at most
     * once every 3 seconds.
     */
    private long lastToast = 0;
    /**
     * UploadEngine callback that stores the uploaded file's HTTP URL into the logo or cover slot
     * named by mUploadType. It deletes the local cropped file and clears isUploading.
     */
    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {
        @Override
        public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {
            Log.i("aaa", "path:" + filePath + "::::" + fileHttpUrl);
            File file = new File(filePath);
            // The local file is the cropped temporary image, so it is removed once its upload has
            // succeeded.
            file.delete();
            isUploading = false;
            if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                mLogoUrl = fileHttpUrl;
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传成功!");
                // The logo is displayed through runOnUiThread, so the ImageView is updated on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(mLogoUrl, mCircleLogoIv);
                    }
                });
            } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                mCoverUrl = fileHttpUrl;
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传成功!");
                LectureCover lectureCover = new LectureCover();
                lectureCover.setUrl(fileHttpUrl);
                mCoverList.add(lectureCover);
                mDefaultVPUtil.setCoverList(mCoverList);
                // Appends the upload as a new cover and moves the pager to it. Page position p
                // maps to list index p - 1 (see onPageSelected), so position size() is the newly
                // added last item.
                mCircleCoverVp.setCurrentItem(mCoverList.size());
            }
        }

        // Clears the busy flag so the user can choose another image, and names the failed slot in
        // the toast.
        @Override
        public void onFailure() {
            Log.i("aaa", "onFailure");
            isUploading = false;
            if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传失败,请重新上传!");
            } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传失败,请重新上传!");
            }
        }
    };

    /**
     * Handler created with the activity, on the main thread, so the OSS callbacks forwarded to it
     * can update views in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Bundle sucBundle = msg.getData();
                    String filePath = sucBundle.getString("filePath");
                    String objectKey = sucBundle.getString("objectKey");
                    File file = new File(filePath);
                    // Deletes the cropped temporary file once OSS has stored it.
                    file.delete();
                    isUploading = false;
                    if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                        // The stored logo value is the bucket URL built from the object key, and
                        // this is what is submitted as "icon". getFullUrl expands it only for
                        // display.
                        mLogoUrl = StringUtils.getBucketUrl(objectKey);
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传成功!");
                        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(mLogoUrl), mCircleLogoIv);
                    } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                        // Same scheme as the logo: the bucket URL is kept as the "background"
                        // value to submit.
                        mCoverUrl = StringUtils.getBucketUrl(objectKey);
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传成功!");
                        LectureCover lectureCover = new LectureCover();
                        lectureCover.setUrl(mCoverUrl);
                        mCoverList.add(lectureCover);
                        mDefaultVPUtil.setCoverList(mCoverList);
                        // Selects the new cover. Example: 3 default covers plus this upload give
                        // size 4, so page 4 maps to index 3, the upload, and onPageSelected sets
                        // mCoverUrl to it.
                        mCircleCoverVp.setCurrentItem(mCoverList.size());
                    }
                    break;
                // Progress messages are not handled; only success and failure change state.
                case UPLOAD_FAILED:
                    isUploading = false;
                    if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈LOGO上传失败,请重新上传!");
                    } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                        ToastUtil.showToast(CreateCircleActivity.this, "学习圈背景图上传失败,请重新上传!");
                    }
                    break;
            }
        }

    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        // Keeps the soft keyboard hidden when the screen opens, even though the name field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Edit mode is chosen by the caller; the default false means create.
        isEditCircle = getIntent().getBooleanExtra("isEdit", false);
        mFatherCircleId = getIntent().getIntExtra("circleId", 0);
        mFatherCircleName = getIntent().getStringExtra("circleName");
        mCircleCover = getIntent().getStringExtra("circleCover");
        mCircleIcon = getIntent().getStringExtra("circleIcon");
        mCircleDes = getIntent().getStringExtra("circleDes");
        // Defaults to 0, which in edit mode lets initView show the delete button.
        isPublish = getIntent().getIntExtra("isPublish", 0);
        Log.i("aaa", "des:" + mCircleDes);
        // Order matters: initView creates mCoverList and mDefaultVPUtil, which setListener and the
        // default-image response both use.
        initView();
        initDialog();
        setListener();
        getCircleDefaultImage();

    }

    /**
     * Fetches the default cover list (type "1") and fills the pager. In edit mode it appends the
     * circle's own cover as the last page and selects it. It also loads the current logo and name,
     * so those fields are filled only after this request succeeds. In create mode the first
     * default cover becomes the initial selection.
     */
    private void getCircleDefaultImage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("type", "1");
        StringJsonArrayRequest<LectureCover> request = new StringJsonArrayRequest<LectureCover>(MyApplication.getInstance().getConfig().GET_DEFAULT_IMAGE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorData(CreateCircleActivity.this);
                    }
                }, new StringJsonArrayRequest.Listener<LectureCover>() {
            @Override
            public void onResponse(ArrayResult<LectureCover> result) {
                // defaultParser decides success and, with true, appears to report failures itself.
                // Only a successful result with non-null data changes the form.
                boolean success = Result.defaultParser(CreateCircleActivity.this, result, true);
                if (success) {
                    if (result.getData() != null) {
                        mCoverList.addAll(result.getData());
                        if (isEditCircle) {
                            LectureCover lectureCover = new LectureCover();
                            lectureCover.setUrl(mCircleCover);
                            // The existing cover is appended after the defaults, so it is the last
                            // item and the page at position size().
                            mCoverList.add(lectureCover);
                            mDefaultVPUtil.initVps();
                            mCircleCoverVp.setCurrentItem(mCoverList.size());
                            // Reads back the item just added, so mCoverUrl equals mCircleCover
                            // until the user swipes or uploads.
                            mCoverUrl = mCoverList.get(mCoverList.size() - 1).getUrl();
                            String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(1, mCircleIcon, true));
                            ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv, MyApplication.getInstance().mCircleDefaultLogoOptions);
                            // Keeps the icon value as received. Saving without a new logo upload
                            // sends the same icon back.
                            mLogoUrl = mCircleIcon;
                            mCircleNameTv.setText(mFatherCircleName);
                            // Setting the edit text runs the TextWatcher, which updates the
                            // counter and the preview name as well.
                            mCircleNameEt.setText(mFatherCircleName);
                        } else {
                            mDefaultVPUtil.setCoverList(mCoverList);
                            mDefaultVPUtil.initVps();
                            // The first default cover is preselected, so a new circle has a
                            // background even if the user never swipes.
                            mCoverUrl = mCoverList.get(0).getUrl();
                        }
                    }
                }
            }
        }, LectureCover.class, params);
        addDefaultRequest(request);

    }

    /**
     * Binds the views and sets the title and button visibility by mode. It sizes the cover area to
     * the screen and positions the logo over it, creates the cover pager helper, and loads the
     * rich-text editor page into the WebView.
     */
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mDeletebtn = findViewById(R.id.btn_actionbar_right);
        mDeletebtn.setText(R.string.delete);
        mDeletebtn.setTextColor(getResources().getColor(R.color.progressbar_red_c));
        mDeletebtn.setOnClickListener(this);
        if (isEditCircle) {
            mTitleTv.setText(R.string.edit_circle);
            // Delete is offered only when editing a circle that is not published.
            if (isPublish == 0) {
                mDeletebtn.setVisibility(View.VISIBLE);
            }
        } else {
            mTitleTv.setText(R.string.create_circle);
        }
        findViewById(R.id.rl_create_whole).setOnTouchListener(this);
        mCircleCoverVp = findViewById(R.id.vp_circle_cover);
        mCoverPointLl = findViewById(R.id.ll_cover_point);
        mCircleCoverFl = findViewById(R.id.fl_circle_cover);
        mCircleNameTv = findViewById(R.id.tv_circle_name);
        mCircleLogoIv = findViewById(R.id.iv_circle_logo);
        mUploadLogoTv = findViewById(R.id.tv_upload_logo);
        mUploadLogoTv.setOnClickListener(this);
        mUploadCoverTv = findViewById(R.id.tv_upload_cover);
        mUploadCoverTv.setOnClickListener(this);
        mCircleNameEt = findViewById(R.id.et_circle_name);
        mNameNumTv = findViewById(R.id.tv_name_num);
        mIntroduceWv = findViewById(R.id.wv_content);
        mSaveTv = findViewById(R.id.tv_save);
        mSaveTv.setOnClickListener(this);
        mPublishTv = findViewById(R.id.tv_publish);
        mPublishTv.setOnClickListener(this);
        mUpdateTv = findViewById(R.id.tv_update);
        mUpdateTv.setOnClickListener(this);
        // A published circle gets the update button, which submits like save (TYPE_SAVE).
        if (isPublish == 1) {
            mUpdateTv.setVisibility(View.VISIBLE);
        }
        //根据屏幕宽高设置轮播图和头像的坐标
        ViewGroup.LayoutParams paramsIv = mCircleCoverFl.getLayoutParams();
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        paramsIv.width = mScreenwidth;
        // The cover keeps a 375:127 aspect ratio at full screen width. Example: width 1080 gives
        // 1080 * 127 / 375 = 365.76, truncated to 365.
        paramsIv.height = (int) (mScreenwidth * 1.0f * 127 / 375);
        mCircleCoverFl.setLayoutParams(paramsIv);
        int marginLeft = DisplayUtil.dip2px(mContext, 15);
        // Puts the logo's top 39dp above the bottom of the cover, 15dp from the left, so it
        // overlaps the cover's lower edge.
        int marginTop = paramsIv.height - DisplayUtil.dip2px(mContext, 39);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleLogoIv.getLayoutParams();
        lp.setMargins(marginLeft, marginTop, 0, 0);
        mCircleLogoIv.setLayoutParams(lp);
        mCoverList = new ArrayList<>();
        // The helper shares mCoverList, which is still empty here; it is filled when the default
        // images arrive.
        mDefaultVPUtil = new LCViewPagerUtil(this, mCircleCoverVp, mCoverPointLl, 8, 4, mCoverList, false);
        WebSettings webSettings = mIntroduceWv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        // JavaScript is required because the form calls the editor page's setContent and
        // getContent functions.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mIntroduceWv.loadUrl(MyApplication.getInstance().getConfig().examSystemUrl + "medu/ueditor");
        mIntroduceWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("aaa", "urlfinished");
                if (isEditCircle) {
                    // Runs after the editor page has loaded, so setContent exists.
                    // JSONObject.quote turns the description into a quoted, escaped string
                    // literal, so quotes or line breaks in it cannot break the script.
                    String content = JSONObject.quote(mCircleDes);
                    mIntroduceWv.evaluateJavascript("javascript:setContent(" + content + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i("aaa", "js:" + value);
                        }
                    });
                }
            }


        });
    }

    private void setListener() {
        // Keeps the name within MAX_NUM characters, updates the "n/34" counter and mirrors the
        // name onto the cover preview label.
        mCircleNameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the sequence passed before the change; afterTextChanged compares its
                // length with MAX_NUM.
                this.temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int num = mCircleNameEt.getText().toString().length();
                // Example: 12 characters show "12/34".
                mNameNumTv.setText(num + "/" + MAX_NUM);
            }

            @Override
            public void afterTextChanged(Editable s) {
                this.selectionStart = mCircleNameEt.getSelectionStart();
                this.selectionEnd = mCircleNameEt.getSelectionEnd();
                // Trimming happens only when the text is over the limit; the toast is throttled to
                // once every 3 seconds.
                if (temp.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    //3s内不重复toast
                    if ((now - lastToast) > 3000) {
                        ToastUtil.showToast(CreateCircleActivity.this, "超出字数限制!");
                        lastToast = now;
                    }
                    // Removes the text from the character before the cursor to the end of the
                    // selection, i.e. what was just typed. setText then runs this watcher again,
                    // and the saved cursor position is restored afterwards.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mCircleNameEt.setText(s);
                    mCircleNameEt.setSelection(tempSelection);
                }
                // The preview name over the cover follows the field on every change.
                mCircleNameTv.setText(s);

            }
        });
        mDefaultVPUtil.setOnAdPageChangeListener(new LCViewPagerUtil.OnAdPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions 1..size() map to list indices 0..size()-1, and other positions
                // leave mCoverUrl unchanged. Example: position 1 selects the first default cover.
                if (position >= 1 && position <= mCoverList.size()) {
                    mCoverUrl = mCoverList.get(position - 1).getUrl();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化选择图片对话框
     */
    private void initDialog() {
        // Only the album and camera choices stay visible, since this screen accepts only still
        // images.
        chooseDialog = new ChooseTypeDialog(this);
        chooseDialog.setChooseVideoViewGone();
        chooseDialog.setOtherFileViewGone();
        chooseDialog.setChooseCloudViewGone();
        chooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseVideoClick() {

            }

            @Override
            public void onChooseAlbumClick() {
                selectPhoto();
            }

            @Override
            public void onChooseCloudClick() {

            }

            @Override
            public void onTakePhotoClick() {
                takePhoto();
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
     * 照相
     */
    private void takePhoto() {
        // Creates the file URI the camera writes to and keeps it in mNewPhotoUri, so
        // onActivityResult can find the shot.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(CreateCircleActivity.this, 1, mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }

    /**
     * 从相册选择图片
     */
    private void selectPhoto() {
        // The album result arrives as REQUEST_CODE_PICK_CROP_PHOTO and is then cropped.
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_publish:
                // While a submission is in flight, publish only shows a toast.
                if (isEditing) {
                    ToastUtil.showToast(mContext, "正在提交信息，请稍后重试！");
                    return;
                }
                editCircle(TYPE_PUBLISH);
                break;
            // Save and update go through the same TYPE_SAVE path; an already published circle
            // keeps isPublish "1" because of the isPublish check in uploadEditInfo.
            case R.id.tv_save:
            case R.id.tv_update:
                if (isEditing) {
                    ToastUtil.showToast(mContext, "正在提交信息，请稍后重试！");
                    return;
                }
                editCircle(TYPE_SAVE);
                break;
            case R.id.tv_upload_logo:
                if (isUploading) {
                    ToastUtil.showToast(CreateCircleActivity.this, "正在上传图片，请稍候继续！");
                    return;
                }
                // The slot is recorded before the dialog opens, since the camera, crop and upload
                // results all read mUploadType later.
                mUploadType = CHOOSE_UPLOAD_LOGO;
                chooseDialog.setDialogTitle(getString(R.string.upload_circle_logo));
                chooseDialog.showDialog();
                break;
            case R.id.tv_upload_cover:
                if (isUploading) {
                    ToastUtil.showToast(CreateCircleActivity.this, "正在上传图片，请稍候继续！");
                    return;
                }
                mUploadType = CHOOSE_UPLOAD_COVER;
                chooseDialog.setDialogTitle(getString(R.string.upload_circle_cover));
                chooseDialog.showDialog();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                // Deletion needs confirmation; only OK calls deleteCircle.
                PointDialog pointDialog = new PointDialog(this);
                pointDialog.setContent("确定要删除该学习圈吗?");
                pointDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        deleteCircle();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                pointDialog.showDialog();
                break;
        }
    }

    /**
     * Deletes the circle named by mFatherCircleId. On success it returns RESULT_OK with
     * "refreshFlag" so the caller can reload, then closes.
     */
    private void deleteCircle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mFatherCircleId));
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().DELETE_CIRCLE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    ToastUtil.showToast(CreateCircleActivity.this, "学习圈删除成功！");
                    Intent intent = new Intent();
                    intent.putExtra("refreshFlag", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * A name that is empty after trimming stops here with a toast; otherwise the trimmed name goes
     * to the duplicate check.
     */
    private void editCircle(int type) {

        if (TextUtils.isEmpty(mCircleNameEt.getText().toString().trim())) {
            ToastUtil.showToast(mContext, "请先输入学习圈名称！");
        } else {
            checkCircleName(mCircleNameEt.getText().toString().trim(), type);
        }

    }

    /**
     * Asks the server whether the name is already used. When editing a circle with a positive id,
     * its circleId is sent too. Data 0 continues to uploadEditInfo, data 1 shows the server's
     * message, and other values do nothing.
     */
    private void checkCircleName(final String name, final int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("name", name);
        if (mFatherCircleId > 0 && isEditCircle) {
            params.put("circleId", String.valueOf(mFatherCircleId));
        }
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().GET_NAME_ISREPEAT,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mContext);
                    }
                }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    if (result.getData() == 0) {
                        uploadEditInfo(name, type);
                    } else if (result.getData() == 1) {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }

    /**
     * Reads the editor's HTML through getContent and rejects an empty introduction. It then builds
     * the create/edit parameters and posts EDIT_CIRCLE, finishing or moving on to a follow-up
     * screen according to type.
     */
    private void uploadEditInfo(final String name, final int type) {
        mIntroduceWv.evaluateJavascript("javascript:getContent()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i("aaa", "js:" + value);
                // evaluateJavascript returns the JS result as a JSON string literal. ascii2Native
                // converts its escape sequences and every backslash is then removed, leaving the
                // text wrapped in double quotes.
                final String introduce = StringUnicodeUtil.ascii2Native(value).replace("\\", "");
                Log.i("aaa", "introduce:" + introduce);
                // A result that is exactly two quote characters means the editor returned an empty
                // string.
                if (introduce.equals("\"\"")) {
                    ToastUtil.showToast(mContext, "请先输入学习圈简介！");

                } else {
                    // Set only once the request is certain to be sent, so the empty-introduction
                    // case does not block later attempts.
                    isEditing = true;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("access_token", mAccessToken);
                    if (isEditCircle) {
                        params.put("id", String.valueOf(mFatherCircleId));
                    }
                    params.put("name", name);
                    // Strips the surrounding quotes. Example: "<p>Hi</p>" with its quotes becomes
                    // <p>Hi</p>.
                    params.put("introduce", introduce.substring(1, introduce.length() - 1));
                    Log.i("aaa", "finalIntroduce:" + introduce.substring(1, introduce.length() - 1));
                    // Icon is omitted when no logo was loaded or uploaded; background is always
                    // sent with the currently selected cover.
                    if (!TextUtils.isEmpty(mLogoUrl)) {
                        params.put("icon", mLogoUrl);
                    }
                    params.put("background", mCoverUrl);
                    // A parent is named only when creating a sub-circle.
                    if (mFatherCircleId != 0 && !isEditCircle) {
                        params.put("parentId", String.valueOf(mFatherCircleId));
                    }
                    // "1" when publishing a new sub-circle or when the circle is already
                    // published; otherwise "0". Example: publishing a new top-level circle (id 0)
                    // sends "0" and then opens RelevanceCircleActivity.
                    if ((mFatherCircleId != 0 && type == TYPE_PUBLISH && !isEditCircle) || isPublish == 1) {
                        params.put("isPublish", "1");
                    } else {
                        params.put("isPublish", "0");
                    }
                    StringJsonObjectRequest<CircleInfo> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().EDIT_CIRCLE,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    ToastUtil.showErrorNet(mContext);
                                    isEditing = false;
                                }
                            }, new StringJsonObjectRequest.Listener<CircleInfo>() {
                        @Override
                        public void onResponse(ObjectResult<CircleInfo> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            if (success) {
                                if (result.getData() != null) {
                                    // For a user whose stored adminFlag is 0, a permissions-update
                                    // broadcast is sent after a change.
                                    if (UserDao.getInstance().getUserByUserId(mLoginUser.getUserId()).getAdminFlag() == 0) {
                                        MyApplication.getHandlerMessageUtil().broadcastNeedUpdatePermissions(CreateCircleActivity.this);
                                    }
                                    // Save and update just report "refreshFlag" to the caller and
                                    // close.
                                    if (type == TYPE_SAVE) {
                                        Intent intent = new Intent();
                                        intent.putExtra("refreshFlag", true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else if (type == TYPE_PUBLISH) {
                                        CircleInfo circleInfo = result.getData();
                                        // A newly published sub-circle goes to the success screen
                                        // with its parent's name; every other publish goes to
                                        // RelevanceCircleActivity with the saved circle's id, name
                                        // and icon.
                                        if (mFatherCircleId != 0 && !isEditCircle) {
                                            startActivity(new Intent(CreateCircleActivity.this, CreateCircleSuccessActivity.class)
                                                    .putExtra("circleId", circleInfo.getId())
                                                    .putExtra("circleName", circleInfo.getName())
                                                    .putExtra("icon", circleInfo.getIcon())
                                                    .putExtra("fatherCircleName", mFatherCircleName));
                                        } else {
                                            startActivity(new Intent(CreateCircleActivity.this, RelevanceCircleActivity.class)
                                                    .putExtra("circleId", circleInfo.getId())
                                                    .putExtra("circleName", circleInfo.getName())
                                                    .putExtra("icon", circleInfo.getIcon()));
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra("refreshFlag", true);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            }
                            // Cleared after every response, including a failed parse, so the user
                            // can submit again.
                            isEditing = false;
                        }
                    }, CircleInfo.class, params);
                    addShortRequest(request);
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        Uri srcUri = mNewPhotoUri;
                        // The camera file becomes the crop source, and mNewPhotoUri is replaced by
                        // a fresh crop target, which the upload step later reads.
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(CreateCircleActivity.this, 1, mLoginUser.getUserId());
                        if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                            // Logo crop is square at screen width. The cover crop uses 375:127 and
                            // a height scaled from the width, e.g. 1080 gives 1080 * 127 / 375 =
                            // 365 in integer division.
                            CameraUtil.cropImage(CreateCircleActivity.this, srcUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, mScreenwidth, mScreenwidth);
                        } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                            CameraUtil.cropImage(CreateCircleActivity.this, srcUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 375, 127, mScreenwidth, mScreenwidth * 127 / 375);
                        }
                    } else {
                        ToastUtil.showToast(CreateCircleActivity.this, R.string.c_photo_album_failed);
                    }
                }
            } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getData() != null) {
                        // The picked content URI is resolved to a file path and wrapped as a file
                        // URI for the crop source.
                        String picturePath = CameraUtil.getImagePathFromUri(this, data.getData());
                        Uri srcUri = Uri.fromFile(new File(picturePath));
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(CreateCircleActivity.this, 1, mLoginUser.getUserId());
                        if (mUploadType == CHOOSE_UPLOAD_LOGO) {
                            CameraUtil.cropImage(CreateCircleActivity.this, srcUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 1, 1, mScreenwidth, mScreenwidth);
                        } else if (mUploadType == CHOOSE_UPLOAD_COVER) {
                            CameraUtil.cropImage(CreateCircleActivity.this, srcUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 375, 127, mScreenwidth, mScreenwidth * 127 / 375);
                        }
                    } else {
                        ToastUtil.showToast(CreateCircleActivity.this, R.string.c_photo_album_failed);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                if (resultCode == RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // The busy flag is set before starting the upload; it is cleared in
                        // mHandler on success or failure.
                        isUploading = true;
                        // Uploads the cropped file to the "zg-source" bucket under an object key
                        // derived from its path and the user id; this activity receives the result
                        // callbacks.
                        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source",
                                StringUtils.getUploadObjectKey(mNewPhotoUri.getPath(), mLoginUser.getUserId()),
                                mNewPhotoUri.getPath(), this);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rl_create_whole:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        SystemUtil.hideSoftKeyborad(this);
                        break;
                    default:
                        break;
                }
        }
        return false;
    }

    @Override
    public void onUploadSuccess(String objectKey, String filePath, long totalSize) {
        Message msg = mHandler.obtainMessage(UPLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("objectKey", objectKey);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onUploadFailed(String objectKey) {
        Message msg = mHandler.obtainMessage(UPLOAD_FAILED);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onUploadProgress(String objectKey, int progress) {

    }

}
