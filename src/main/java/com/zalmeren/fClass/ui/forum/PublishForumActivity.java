package com.zalmeren.fClass.ui.forum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yalantis.ucrop.entity.LocalMedia;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.dialog.ForumChooseDialog;
import com.zalmeren.fClass.dialog.ForumRecordDialog;
import com.zalmeren.fClass.oss.OssService;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.AllLectureAcitivity;
import com.zalmeren.fClass.ui.learningcircle.LearningTopicsActivity;
import com.zalmeren.fClass.ui.recording.Mp3RecordController;
import com.zalmeren.fClass.ui.recording.RecordLectureListener;
import com.zalmeren.fClass.util.ProgressDialogUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;

import java.io.File;
import java.util.List;

public class PublishForumActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_CHOOSE_THEME = 1;
    private static final int REQUEST_CODE_CHOOSE_LECTURE = 2;
    /**
     * Upload kinds carried in the success message's bundle; UPLOAD_VIDEO is the kind used for
     * voice recordings, whose object key gets the recording length inserted.
     */
    private static int UPLOAD_IMG = 1;
    private static int UPLOAD_VIDEO = 2;
    /**
     * Message codes understood by mhandler; uploadFile posts the first two.
     */
    private static final int UPLOAD_SUCCESS = 1001;
    private static final int UPLOAD_FAILED = 1002;
    private static final int UPLOAD_PROGRESS = 1003;

    private Mp3RecordController mMp3RecordController;
    private ForumChooseDialog mChooseDialog;
    private Button mSendBtn;
    private TbsBridgeWebView mForumWv;
    private int mCircleId;
    /**
     * Queue of selected pictures still to upload; the head is the one in flight and is removed
     * only when its success message arrives.
     */
    private List<LocalMedia> pictureList;
    /**
     * Upload results for the current picture batch, in selection order; it is reset each time a
     * new selection succeeds.
     */
    private JSONArray jsonArray;
    private ProgressDialog mProgressDialog;
    private ForumRecordDialog mRecordDialog;

    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            if (resultList != null && resultList.size() > 0) {
                pictureList = resultList;
                jsonArray = new JSONArray();
                ProgressDialogUtil.show(mProgressDialog, getString(R.string.question_img_uploading));
                // Only the first picture is started here; the rest are chained from mhandler, so
                // uploads run one after another and jsonArray keeps the selection order.
                uploadFile(pictureList.get(0).getPath(), UPLOAD_IMG, 0);
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates it, which is the
     * activity's main thread here, so the web view is only touched from that thread whatever
     * thread the upload listener runs on.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SUCCESS:
                    Bundle sucBundle = msg.getData();
                    String objectKey = sucBundle.getString("objectKey");
                    int uploadType = sucBundle.getInt("uploadType");
                    // Zero for pictures; for recordings it is the length in seconds passed to
                    // uploadFile.
                    int timeLen = sucBundle.getInt("timeLen");
                    // File.separator is "/" on Android, so this is the forum bucket's URL plus the
                    // object key.
                    String fileHttpUrl = MyApplication.getInstance().getConfig().downloadUrl + "zg-source-forum" + File.separator + objectKey;
                    if (uploadType == UPLOAD_IMG) {
                        // Removing the head assumes exactly one picture upload is in flight, which
                        // the sequential chaining keeps true.
                        pictureList.remove(0);
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                            jsonObject.put("ossUrl", objectKey);
                            jsonObject.put("viewUrl", fileHttpUrl);
                            jsonArray.add(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (pictureList.size() > 0) {
                            uploadFile(pictureList.get(0).getPath(), UPLOAD_IMG, 0);
                        } else {
                            ProgressDialogUtil.dismiss(mProgressDialog);
                            Log.i("aaa", "tostring:" + jsonArray.toString().replaceAll("//\"", ""));
                            // The regex "//\"" strips each literal //" sequence from the JSON text
                            // before it is passed as a literal argument, e.g.
                            // addPic([{"ossUrl":"k","viewUrl":"u"}]).
                            mForumWv.loadUrl("javascript:addPic(" + jsonArray.toString().replaceAll("//\"", "") + ")");

                        }
                    } else {
                        Log.i("aaa", "fileHttpUrl:" + fileHttpUrl);
                        // URL and key are wrapped in double quotes by hand and the length goes in
                        // as a bare number, e.g.
                        // save_record_app("…/zg-source-forum/k@12@.mp3","k@12@.mp3",12).
                        mForumWv.loadUrl("javascript:save_record_app(\"" + fileHttpUrl + "\",\"" + objectKey + "\"," + timeLen + ")");
                        Log.i("aaa", "tostring:javascript:save_record_app(\"" + fileHttpUrl + "\",\"" + objectKey + "\"," + timeLen + ")");
                    }
                    break;
                // Nothing further is chained from here, so any pictures still in pictureList are
                // not sent in this batch.
                case UPLOAD_FAILED:
                    ProgressDialogUtil.dismiss(mProgressDialog);
                    ToastUtil.showToast(mContext, "文件上传失败,请点击\"提交\"重试！");
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_forum);
        // Defaults to 0 when absent; it is sent to the page as blockId and forwarded to both quote
        // pickers.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        initView();
        // Must exist before any upload starts, because resultCallback and mhandler show and
        // dismiss it.
        mProgressDialog = ProgressDialogUtil.init(mContext, null, getString(R.string.please_wait));
        // The page receives the circle and the access token as query parameters.
        String forumUrl = MyApplication.getInstance().getConfig().forumUrl + "forum/publish?blockId=" + mCircleId + "&accessToken=" + mAccessToken;
        mForumWv.loadUrl(forumUrl);
        // The controller and both dialogs are created before initListener, which registers
        // callbacks on them.
        mMp3RecordController = new Mp3RecordController(this);
        mRecordDialog = new ForumRecordDialog(this);
        mChooseDialog = new ForumChooseDialog(this);
        initListener();
    }


    private void initListener() {
        mChooseDialog.setListener(new ForumChooseDialog.OnClickListener() {
            @Override
            public void onChooseType(int type) {
                // Type 2 opens the topic picker and type 1 the lecture picker; any other value
                // does nothing.
                if (type == 2) {
                    Intent intent = new Intent(PublishForumActivity.this, LearningTopicsActivity.class);
                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("hideCircle", true);
                    intent.putExtra("isForumChoose", true);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_THEME);
                } else if (type == 1) {
                    startActivityForResult(new Intent(PublishForumActivity.this, AllLectureAcitivity.class).putExtra("circleId", mCircleId).putExtra("hideCircle", true).putExtra("isForumChoose", true), REQUEST_CODE_CHOOSE_LECTURE);
                }
            }
        });
        mMp3RecordController.setRecordListener(new RecordLectureListener() {
            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordPause(boolean isPause, int time) {

            }

            @Override
            public void onRecordSuccess(String wavPath, int second) {
                Log.i("aaa", "onRecordSuccess:filePath" + wavPath + "----timeLen:" + second);
                // The recorded length travels with the upload so the page gets it back in
                // save_record_app.
                uploadFile(wavPath, UPLOAD_VIDEO, second);
            }

            @Override
            public void onRecordTimer(int size) {

            }

            @Override
            public void onRecordCancel() {

            }
        });
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.GONE);
        findViewById(R.id.tv_actionbar_left_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_actionbar_left_cancel).setOnClickListener(this);
        findViewById(R.id.ll_add_picture).setOnClickListener(this);
        // Press-and-hold recording: ACTION_DOWN shows the dialog and starts recording, and
        // ACTION_UP stops it, which leads to onRecordSuccess.
        findViewById(R.id.ll_add_video).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("aaa", "ACTION_DOWN");
                        mRecordDialog.showDialog();
                        mMp3RecordController.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("aaa", "ACTION_UP");
                        mMp3RecordController.stop();
                        mRecordDialog.dismissDialog();
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener set below
                // still runs; onClick has no case for this view and falls to default.
                return false;
            }
        });
        findViewById(R.id.ll_add_video).setOnClickListener(this);
        findViewById(R.id.ll_add_quote).setOnClickListener(this);
        mSendBtn = findViewById(R.id.btn_actionbar_right);
        mSendBtn.setText(getString(R.string.publish_homework));
        mSendBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setOnClickListener(this);

        mForumWv = findViewById(R.id.wv_publish_forum);
        // JavaScript must be on for every javascript: call this activity makes into the page.
        mForumWv.getSettings().setJavaScriptEnabled(true);
        mForumWv.getSettings().setBlockNetworkImage( false );
        // LOAD_NO_CACHE makes the editor page load from the network each time.
        mForumWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            mForumWv.getSettings().setMixedContentMode(1);
        }

        mForumWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                final String newUrl = StringUtils.toUtf8(s);
                Log.i("aaa", "newUrl:" + newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    // The page signals a finished post with this URL; the caller gets RESULT_OK
                    // and the editor closes.
                    if(newUrl.equals("sn://superforum_published")){
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    String scheme = newUrl.split("[?]").length >= 2 ? newUrl.split("[?]")[0] : null;
                    String[] query = newUrl.split("[?]").length >= 2 ? newUrl.split("[?]")[1].split("&") : null;
                    if (query != null) {
                        for (int i = 0; i < query.length; i++) {
                            String prefix = query[i].split("=")[0].trim();
                        }
                    }
                }
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_picture:
                // Opens the picker allowing up to nine selections; the result arrives in
                // resultCallback.
                FunctionOptions options = new FunctionOptions.Builder().setType(1).setCropMode(0).setMaxSelectNum(9).create();
                PictureConfig.getInstance().init(options).openPhoto(this, resultCallback);
                break;
            case R.id.ll_add_quote:
                mChooseDialog.show();
                break;
            case R.id.tv_actionbar_left_cancel:
                finish();
                break;
            case R.id.btn_actionbar_right:
                mForumWv.loadUrl("javascript:submit_event()");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the object key from the file path and the logged-in user's id, starts an asynchronous
     * upload and reports the outcome only through mhandler messages; progress callbacks are
     * ignored.
     */
    private void uploadFile(String filePath, final int uploadType, final int timeLen) {
        String objectKey = StringUtils.getUploadObjectKey(filePath, this.mLoginUser.getUserId());
        if (uploadType == UPLOAD_VIDEO) {
            // Only recordings get the length marker in their key.
            objectKey = getUploadWebUrl(objectKey, timeLen);
        }
        OssService.asyncPutFile(MyApplication.getInstance().getPutOss(), "zg-source-forum", objectKey,
                filePath, new OssService.OssUploadListener() {
                    @Override
                    public void onUploadSuccess(String objectKey, String filePaths, long fileSize) {
                        Message msg = mhandler.obtainMessage(UPLOAD_SUCCESS);
                        Bundle bundle = new Bundle();
                        bundle.putString("objectKey", objectKey);
                        bundle.putInt("uploadType", uploadType);
                        bundle.putInt("timeLen", timeLen);
                        msg.setData(bundle);
                        // The type and length are sent along in the bundle, so mhandler can tell
                        // pictures from recordings without shared state.
                        mhandler.sendMessage(msg);
                    }

                    @Override
                    public void onUploadFailed(String objectKey) {
                        Message msg = mhandler.obtainMessage(UPLOAD_FAILED);
                        mhandler.sendMessage(msg);
                    }

                    @Override
                    public void onUploadProgress(String objectKey, int progress) {
                    }
                });
    }

    // Inserts the recording length before the extension: "name@len@.ext"
    private String getUploadWebUrl(String objectKey, int timeLen) {
        // Example: "a/b.mp3" with timeLen 12 gives "a/b@12@.mp3". A key without a "." makes
        // lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String firstUrl = objectKey.substring(0, objectKey.lastIndexOf("."));
        return firstUrl + "@" + timeLen + "@" + objectKey.substring(objectKey.lastIndexOf("."));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored, so backing out of a picker adds no
        // quote.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_THEME) {
                // With RESULT_OK the picker is expected to return a non-null Intent; the extras
                // may still be null and are checked.
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    int quoteId = myBundle.getInt("quoteId");
                    String quoteName = myBundle.getString("quoteName");
                    // getInt yields 0 if quoteId is missing. String.valueOf turns a null name into
                    // "null", and toJSONString quotes and escapes it. The last argument "2" marks
                    // a topic, matching dialog type 2.
                    mForumWv.loadUrl("javascript:add_quote(\"" + quoteId + "\"," + JSON.toJSONString(String.valueOf(quoteName)) + ",\"2\")");
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_LECTURE) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    int quoteId = myBundle.getInt("quoteId");
                    String quoteName = myBundle.getString("quoteName");
                    // Same call as for topics, with "1" marking a lecture to match dialog type 1.
                    mForumWv.loadUrl("javascript:add_quote(\"" + quoteId + "\"," + JSON.toJSONString(String.valueOf(quoteName)) + ",\"1\")");
                }
            }
        }
    }
}
