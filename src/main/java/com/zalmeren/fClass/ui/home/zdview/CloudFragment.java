/*
 * Shows one folder of the user's cloud courseware and lets the user open, rename, delete, move,
 * share and upload items in it. The folder's rows are fetched from the server into mDocumentList
 * on every resume and after most changes, and the fold state of each folder, kept in mFold, is
 * applied again to the new rows. Local files chosen through the pickers go through upLoadView,
 * which saves a local CloudDocument record, adds a progress row above the list and queues the
 * path. upLoadFile then sends one file at a time, and addSource registers each returned URL in the
 * folder. Records restored in state 2 are polled from the local store instead of being sent again,
 * and they hold back the queue until onHandlerSuccess or onHandlerFail runs; in cover, operate,
 * replace or audio mode, a picked item is passed back to the host activity as its result.
 */
package com.zalmeren.fClass.ui.home.zdview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.yalantis.ucrop.entity.LocalMedia;
import com.zalmeren.fClass.AppConstant;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.DocumentAdapter;
import com.zalmeren.fClass.bean.AppIds;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.bean.CloudDocument;
import com.zalmeren.fClass.bean.RecordSource;
import com.zalmeren.fClass.bean.UploadFileResult;
import com.zalmeren.fClass.db.dao.CloudDocumentDao;
import com.zalmeren.fClass.dialog.MyInputDialog;
import com.zalmeren.fClass.dialog.PointDialog;
import com.zalmeren.fClass.dialog.UploadCloudDialog;
import com.zalmeren.fClass.myokhttp.MyOkHttp;
import com.zalmeren.fClass.myokhttp.response.DownloadResponseHandler;
import com.zalmeren.fClass.myokhttp.response.GsonResponseHandler;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.base.EasyFragment;
import com.zalmeren.fClass.ui.createlive.CloudCoursewareActivity;
import com.zalmeren.fClass.ui.createlive.DocumentsPreviewActivity;
import com.zalmeren.fClass.ui.createlive.LocalFileSortActivity;
import com.zalmeren.fClass.ui.createlive.MoveCoursewareActivity;
import com.zalmeren.fClass.ui.createlive.OperatePPTActivity;
import com.zalmeren.fClass.ui.createlive.UriUtils;
import com.zalmeren.fClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.fClass.ui.createlive.view.DocumentLayout;
import com.zalmeren.fClass.ui.share.ShareOperateActivity;
import com.zalmeren.fClass.ui.share.ShareSourceReviewActivity;
import com.zalmeren.fClass.util.AppDirsUtil;
import com.zalmeren.fClass.util.CameraUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is the listener for both the adapter's row actions and each upload row's
 * DocumentLayout callbacks, so every row event arrives in the methods of this class.
 */
public class CloudFragment extends EasyFragment implements View.OnClickListener, DocumentAdapter.DocumentAdapterListener, DocumentLayout.OnDocumentLayoutListener {

    private BaseActivity mBaseActivity;
    /**
     * Holds the fragment created most recently: onCreateView sets it on first creation, and
     * getInstance hands it to callers that have no reference to the host.
     */
    private static CloudFragment INSTANCE = null;
    public static CloudFragment getInstance() {return INSTANCE;}

    private TextView mTitleTv;
    private TextView mLeftTv;
    private Button mRightBtn;

    private ListView mDocumentLv;
    /**
     * Rows of the current folder. The same list object is given to the adapter at creation, and
     * every fetch clears and refills it in place instead of replacing it.
     */
    private List<CloudCourseware> mDocumentList;
    private DocumentAdapter<CloudCourseware> mDocumentAdapter;

    /**
     * Header view of mDocumentLv that holds one DocumentLayout per queued upload, so the upload
     * rows sit above the cloud rows and scroll with them.
     */
    private LinearLayout mFooterUploadLl;
    private LinearLayout mBufferLl;
    private LinearLayout mUploadLl;
    private LinearLayout mNewFolderLl;
    private LinearLayout mUploadFooter;
    private LinearLayout mChooseFooterLl;

    //创建文件夹dialog
    private MyInputDialog mInputDialog;
    //重命名dialog
    private MyInputDialog mRenameDialog;
    //删除课件dialog
    private PointDialog mPromptDialog;
    //上传云端资料弹框
    private UploadCloudDialog mUploadCloudDialog;
    //选择上传文件类型弹框
    private ChooseTypeDialog mChooseDialog;

    private static final int FILE_SELECT_CODE = 1;
    /**
     * What code of the 1000 ms progress poll handled by mHandler; it is not a request code.
     */
    private static final int MESSAGE_CHECK_DOCUMENT_PROGRESS = 1000;
    /**
     * Used as a request code: the preview screen opened for a plain file reports a chosen or
     * replacing courseware under it.
     */
    private static final int RESULT_CODE_REPLACE_SOURCE = 1002;

    /**
     * documentLayouts and mUpLoadPaths form the upload queue together. Layouts are indexed by each
     * record's number and are never removed from this list, while paths are dropped as each upload
     * ends, so the head of mUpLoadPaths is the file to send next.
     */
    private List<DocumentLayout> documentLayouts;
    private ArrayList<String> mUpLoadPaths;
    /**
     * True while upLoadFile has a request in flight. Every place that starts an upload checks it
     * first, so only one file is sent at a time.
     */
    private boolean isUpLoading;

    /**
     * Template record reused for every queued file: onCreateView fixes its folder, user and state
     * 1, and upLoadView changes only the path and number before each save.
     */
    private CloudDocument cloudDocument;
    /**
     * Server folder whose contents are listed; it is 0 when no argument is given, the same id
     * MoveCoursewareActivity is opened at.
     */
    private int mParentFolderId;
    private String mParentFolderName;

    /**
     * Ids held between opening a dialog and pressing its OK; 0 means no target, and doFileRename
     * and deleteCourseware send nothing for 0.
     */
    private int mRenameCoursewareId = 0;
    private int mDelCoursewareId = 0;
    /**
     * Fold state per folder id as reported by onIsFold; getSourceByFolder applies it again to
     * fresh rows, and entering choose mode clears it.
     */
    private Map<Integer, Boolean> mFold;
    /**
     * Next record number. It starts at 0 and rises by one for each row added to documentLayouts,
     * so a record's number is its row's index there; for example the third queued file gets number
     * 2 and its row is documentLayouts.get(2).
     */
    private int mDocumentNum = 0;
    /**
     * True in multi-select mode, where the right button selects all rows and the left one leaves
     * the mode.
     */
    private boolean isChooseView;

    /**
     * Mode flags read from the arguments. In cover and operate mode the chosen image or page goes
     * back to the host; in replace and audio mode the chosen courseware goes back.
     */
    private boolean mIsSelectCover = false;
    private boolean mIsOperate = false;
    private boolean isAddAudio;
    private boolean isReplaceSource;
    private List<RecordSource> mRecordSources;

    /**
     * mOriPhotoUri is the downloaded original and mNewPhotoUri is where the crop writes the cover.
     * Both live in mDownloadDir, a folder named after the item's source id under the crop source
     * directory.
     */
    private Uri mNewPhotoUri;
    private Uri mOriPhotoUri;
    private String mDownloadDir;
    /**
     * Download target that is renamed to the original file name once the download finishes;
     * downloadPicture deletes any leftover copy before it downloads.
     */
    private String mTempPath;
    private String filePath;
    private int mScreenwidth = 0;
    private int selectIndex;

    /**
     * False while a restored record is being polled. upLoadView starts no new upload during that
     * time, and onHandlerSuccess or onHandlerFail set it back to true.
     */
    private boolean isHandlerFinish = true;
    /** The number, and so the row index, of the record restored in state 2 that is polled. */
    private int mHandlerNumber;

    /**
     * Type codes compared with CloudCourseware.getType() and with the type passed to
     * onOpenCourseware. FOLDER_TYPE_FILE rows are treated as folders: they open a nested list,
     * can't be shared, and can't be deleted while getSourceNum() > 0.
     */
    public static final int FOLDER_TYPE_JPG = 1;
    public static final int FOLDER_TYPE_MP4 = 2;
    public static final int FOLDER_TYPE_PPT = 3;
    public static final int FOLDER_TYPE_DOC = 4;
    public static final int FOLDER_TYPE_PDF = 5;
    public static final int FOLDER_TYPE_MP3 = 6;
    public static final int FOLDER_TYPE_ZIP = 7;
    public static final int FOLDER_TYPE_FILE = 8;
    public static final int FOLDER_OTHER = 9;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * fragment; its messages then run on that thread and update the upload rows there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 轮询本地记录中恢复的文档的处理进度
                case MESSAGE_CHECK_DOCUMENT_PROGRESS:
                    // Polls only the layout of the restored record (mHandlerNumber). Its progress
                    // and state are read from the local record every 1000 ms, not from the
                    // network. The poll reschedules itself only while a record for that path
                    // exists, and onHandlerSuccess/onHandlerFail end it.
                    if (documentLayouts != null && documentLayouts.size() > mHandlerNumber && !TextUtils.isEmpty(documentLayouts.get(mHandlerNumber).getDocumentPath())) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), documentLayouts.get(mHandlerNumber).getDocumentPath());
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            DocumentLayout documentLayout = documentLayouts.get(mHandlerNumber);
                            documentLayout.setDocumentProgress(cloudDocuments.get(0).getProgress(), cloudDocuments.get(0).getState());
                            if (!isHandlerFinish) {
                                sendDocumentProgressCheckMsg();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Request codes for child screens. Each branch of onActivityResult matches one of them, while
     * 2002 is written out directly wherever LocalFileSortActivity is opened.
     */
    private static final int REQUEST_CODE_CROP_PHOTO = 7;
    private static final int REQUEST_CODE_CROP_PPT = 8;
    private static final int REQUEST_CODE_NEED_REFRESH = 10;
    private static final int REQUEST_CODE_ALTER_PPT = 9;
    private static final int REQUEST_CODE_FILE_REPLACE = 1001;
    private static final int REQUEST_CODE_OPEN_FILE = 11;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_cloud_courseware;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isCreate) {
        // Setup runs only when the view is first created. Later calls with isCreate false keep the
        // existing views, dialogs and upload queue.
        if (isCreate) {
            INSTANCE = this;
            mBaseActivity = (BaseActivity) getActivity();
            // Opened as a folder (CloudCoursewareActivity), the extras tell the folder and the mode.
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            mParentFolderId = args.getInt("parentFolderId", 0);
            mParentFolderName = args.getString("parentFolderName");
            mIsSelectCover = args.getBoolean("isSelectCover");
            mIsOperate = args.getBoolean("isOperate");
            isAddAudio = args.getBoolean("isAddAudio");
            isReplaceSource = args.getBoolean("isReplaceSource");
            // Unchecked cast of the serialized list; it is only passed on to nested folders and
            // preview screens in replace mode.
            mRecordSources = (List<RecordSource>) args.getSerializable("recordSource");
            mScreenwidth = getResources().getDisplayMetrics().widthPixels;
            cloudDocument = new CloudDocument();
            cloudDocument.setParentFolderId(mParentFolderId);
            cloudDocument.setUserId(mBaseActivity.mLoginUser.getUserId());
            cloudDocument.setState(1);
            initView();
            initDialog();
            // Queues again every local record left for this user and folder. Records in state 2
            // are polled instead of being sent again, and all others are uploaded anew. Each call
            // saves the template once more with a fresh number, so the restored rows are numbered
            // 0, 1, 2 in query order.
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByUserIdAndParentId(mBaseActivity.mLoginUser.getUserId(), mParentFolderId);
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                for (int i = 0; i < cloudDocuments.size(); i++) {
                    if (cloudDocuments.get(i).getState() == 2) {
                        upLoadView(cloudDocuments.get(i).getPath(), true);
                    } else {
                        upLoadView(cloudDocuments.get(i).getPath(), false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the folder each time the fragment resumes, including when any child screen
        // closes, so the list reflects changes made there even when no result is returned.
        getSourceByFolder(mParentFolderId);
    }

    private void initDialog() {
        // Picker choices: album and video picks come back through resultCallback, the camera pick
        // is handled in onActivityResult under PictureConfig.REQUEST_CAMERA, and other files go
        // through LocalFileSortActivity.
        mChooseDialog = new ChooseTypeDialog(getActivity());
        mChooseDialog.setChooseCloudViewGone();
        mChooseDialog.setListener(new ChooseTypeDialog.OnClickListener() {
            @Override
            public void onChooseAlbumClick() {
                //选择相册
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(1)
                        .setCropMode(0)
                        .setMaxSelectNum(50)
                        .create();
                PictureConfig.getInstance().init(options).openPhoto(mBaseActivity, resultCallback);
            }

            @Override
            public void onTakePhotoClick() {
                //拍照
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(1)
                        .create();
                PictureConfig.getInstance().init(options).startOpenCamera(mBaseActivity);
            }

            @Override
            public void onChooseVideoClick() {
                //选择视频
                FunctionOptions options = new FunctionOptions.Builder()
                        .setType(2)
                        .setCropMode(0)
                        .setMaxSelectNum(3)
                        .create();
                PictureConfig.getInstance().init(options).openPhoto(mBaseActivity, resultCallback);
            }

            @Override
            public void onOtherFileClick() {
                //其他
                showFileChooser();
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onChooseCloudClick() {

            }
        });

        mUploadCloudDialog = new UploadCloudDialog(mBaseActivity);
        // Both buttons open LocalFileSortActivity under request 2002; the upload click in onClick
        // decides whether this notice appears before the picker.
        mUploadCloudDialog.setListener(new UploadCloudDialog.OnClickListener() {
            @Override
            public void onNotRemindClick() {
                startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), 2002);
            }

            @Override
            public void onKnowClick() {
                startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), 2002);
            }
        });
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setVisibility(View.INVISIBLE);
        mTitleTv = (TextView) findViewById(R.id.tv_actionbar_title);
        // A title passed in the arguments wins. Otherwise a default root name is chosen by
        // AppIds.isApp3() and stored back in mParentFolderName.
        if (mParentFolderName != null && !mParentFolderName.isEmpty()) {
            mTitleTv.setText(mParentFolderName);
        } else {
            if (AppIds.isApp3()) {
                mParentFolderName = getString(R.string.my_source);
                mTitleTv.setText(getString(R.string.my_source));
            } else {
                mParentFolderName = "云端课件";
                mTitleTv.setText("云端课件");
            }
        }

        mLeftTv = (TextView) findViewById(R.id.tv_actionbar_left_cancel);
        mRightBtn = (Button) findViewById(R.id.btn_actionbar_right);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(R.string.select_multi_documents);
        mDocumentLv = (ListView) findViewById(R.id.lv_document_file);
        mDocumentList = new ArrayList<>();

        mDocumentAdapter = new DocumentAdapter<>(mBaseActivity, mDocumentList);
        mDocumentAdapter.setDocumentAdapterListener(this);
        // Added as a header before setAdapter, which older ListView versions require. Header rows
        // take the first list positions, ahead of the adapter's rows.
        mFooterUploadLl = new LinearLayout(mBaseActivity);
        mFooterUploadLl.setOrientation(LinearLayout.VERTICAL);
        mDocumentLv.addHeaderView(mFooterUploadLl);

        mDocumentLv.setAdapter(mDocumentAdapter);
        mBufferLl = (LinearLayout) findViewById(R.id.ll_buffering_prompt);
        mBufferLl.setVisibility(View.GONE);

        mUploadLl = (LinearLayout) findViewById(R.id.ll_upload_courseware);
        TextView uploadTv = (TextView) findViewById(R.id.tv_upload_courseware);
        if (AppIds.isApp3()) {
            uploadTv.setText("上传资源");
        }
        mNewFolderLl = (LinearLayout)findViewById(R.id.ll_new_folder);
        mUploadLl.setOnClickListener(this);
        mLeftTv.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mNewFolderLl.setOnClickListener(this);

        mUploadFooter = (LinearLayout)findViewById(R.id.ll_upload_footer);
        mChooseFooterLl = (LinearLayout)findViewById(R.id.ll_choose_footer);
        findViewById(R.id.ll_share_documents).setOnClickListener(this);
        findViewById(R.id.ll_delete_documents).setOnClickListener(this);
        findViewById(R.id.ll_move_documents).setOnClickListener(this);

        documentLayouts = new ArrayList<>();
        mUpLoadPaths = new ArrayList<>();

        mFold = new HashMap<>();

        //新建文件夹
        mInputDialog = new MyInputDialog(mBaseActivity, getResources().getString(R.string.new_folder));
        // A blank or whitespace-only name is refused with a toast and the dialog stays open.
        // Otherwise the dialog closes only after the server confirms the new folder.
        mInputDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mBaseActivity, R.string.invalid_name);
                } else {
                    createNewFolder(content);
                }

            }

            @Override
            public void onCancelClick() {
                mInputDialog.hideDialog();
            }
        });

        //重命名
        mRenameDialog = new MyInputDialog(mBaseActivity, getResources().getString(R.string.rename));
        // The stored id is reset to 0 as soon as the request is queued, before the response
        // arrives; doFileRename has already captured the id, and a second OK with no new rename
        // target sends nothing.
        mRenameDialog.setListener(new MyInputDialog.onClickListener() {
            @Override
            public void onOkClick(String content) {
                if (content.trim().isEmpty()) {
                    ToastUtil.showToast(mBaseActivity, R.string.invalid_name);
                } else {
                    doFileRename(mRenameCoursewareId, content);
                    mRenameCoursewareId = 0;
                }
            }

            @Override
            public void onCancelClick() {
                mRenameDialog.hideDialog();
            }
        });

        //删除课件
        mPromptDialog = new PointDialog(mBaseActivity);
        // Cancel leaves mDelCoursewareId set; the next onDeleteCourseware overwrites it before the
        // dialog is shown again.
        mPromptDialog.setListener(new PointDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                deleteCourseware(mDelCoursewareId);
                mDelCoursewareId = 0;
            }

            @Override
            public void onCancelClick() {

            }
        });

        // When filePath holds a path, the user is asked before it is queued. A path with no dot at
        // all is refused at once, and upLoadView runs its fuller checks after OK.
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.lastIndexOf(".") == -1) {
                ToastUtil.showToast(mBaseActivity, R.string.can_not_upload);
            } else {
                PointDialog uploadDialog = new PointDialog(mBaseActivity);
                uploadDialog.setContent("是否将文件传到云端课件");
                uploadDialog.setListener(new PointDialog.OnClickListener() {
                    @Override
                    public void onOkClick() {
                        upLoadView(filePath, false);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
                uploadDialog.showDialog();
            }
        }
    }

    private void sendDocumentProgressCheckMsg() {
        // Takes a message from mHandler's pool and posts it 1000 ms later; the handler calls this
        // again after each check to keep polling.
        Message msg = mHandler.obtainMessage(MESSAGE_CHECK_DOCUMENT_PROGRESS);
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void clearDocumentProgressCheckMsg() {
        // Drops the pending poll so no further check runs once the restored record has ended.
        if (mHandler.hasMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS))
            mHandler.removeMessages(MESSAGE_CHECK_DOCUMENT_PROGRESS);
    }

    /**
     * Lists one folder. In audio mode the request also sends postfix=mp3. On success the rows are
     * replaced, the fold states in mFold are matched by folder id, and the right button is hidden
     * when the list is empty or when a replace or audio choice is being made. A network error only
     * shows a toast and keeps the old rows.
     */
    private void getSourceByFolder(int parentFolderId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("folderId", String.valueOf(parentFolderId));
        if (isAddAudio) {
            params.put("postfix", "mp3");
        }
        StringJsonArrayRequest<CloudCourseware> requestSource = new StringJsonArrayRequest<CloudCourseware>(
                MyApplication.getInstance().getConfig().SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonArrayRequest.Listener<CloudCourseware>() {
                    @Override
                    public void onResponse(ArrayResult<CloudCourseware> result) {
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success && result.getData() != null) {
                            mDocumentList.clear();
                            mDocumentList.addAll(result.getData());
                            if (mFold.size() > 0) {
                                for (Map.Entry<Integer, Boolean> entry : mFold.entrySet()) {
                                    for (int i = 0; i < mDocumentList.size(); i++) {
                                        // The Integer key is unboxed for ==, so ids compare by
                                        // value; for example, mFold {12=true} sets isFold to true
                                        // on the row whose folderId is 12.
                                        if (entry.getKey() == mDocumentList.get(i).getFolderId()) {
                                            mDocumentList.get(i).setIsFold(entry.getValue());
                                        }
                                    }
                                }
                            }
                            mDocumentAdapter.clearMapValue();
                            mDocumentAdapter.notifyDataSetChanged();
                            if (mDocumentList.size() == 0 || isReplaceSource || isAddAudio) {
                                mRightBtn.setVisibility(View.GONE);
                            } else {
                                mRightBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, CloudCourseware.class, params
        );
        mBaseActivity.addDefaultRequest(requestSource);
    }

    private void showFileChooser() {

        startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), 2002);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_upload_courseware:
                //点击上传云端资料
                if (!SPUtils.get(mBaseActivity.mLoginUser.getUserId() + "&" + 1, false)) {
                    mUploadCloudDialog.showDialog();
                } else {
                    startActivityForResult(new Intent(mBaseActivity, LocalFileSortActivity.class), 2002);
                }
                break;
            case R.id.ll_new_folder:
                mInputDialog.showDialog();
                break;
            case R.id.ll_share_documents:
                ToastUtil.showToast(mBaseActivity, getString(R.string.coming_soon));
                break;
            case R.id.ll_delete_documents:
                deleteSelectedDocuments();
                break;
            case R.id.ll_move_documents:
                moveDocuments();
                break;
            case R.id.tv_actionbar_left_cancel:
                // Leaving choose mode brings back the upload footer, hides the check boxes and
                // clears the selection on every row.
                if (isChooseView) {
                    isChooseView = false;
                    mRightBtn.setText(getString(R.string.select_multi_documents));
                    mLeftTv.setVisibility(View.GONE);
                    mUploadFooter.setVisibility(View.VISIBLE);
                    mChooseFooterLl.setVisibility(View.GONE);
                    mDocumentAdapter.isNeedshowChooseBox(false);
                    mDocumentAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mDocumentList.size(); i++) {
                        CloudCourseware documentFileBean = mDocumentList.get(i);
                        documentFileBean.setIsSelected(false);
                    }
                }
                break;
            case R.id.btn_actionbar_right:
                // Entering choose mode first collapses every folder row and clears mFold, so a
                // reload during selection shows every folder folded.
                if (isChooseView) {
                    selectAll();
                } else {
                    //设置listview全部收起
                    for (int i = 0; i < mDocumentList.size(); i++) {
                        CloudCourseware documentFileBean = mDocumentList.get(i);
                        documentFileBean.setIsFold(false);
                    }
                    mFold.clear();
                    isChooseView = true;
                    mRightBtn.setText(getString(R.string.select_all));
                    mLeftTv.setVisibility(View.VISIBLE);
                    mUploadFooter.setVisibility(View.GONE);
                    mChooseFooterLl.setVisibility(View.VISIBLE);
                    mDocumentAdapter.isNeedshowChooseBox(true);
                    mDocumentAdapter.clearMapValue();
                    mDocumentAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Marks every row as selected, folders included, so delete and move then act on all of them.
     */
    public void selectAll() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware documentFileBean = mDocumentList.get(i);
            documentFileBean.setIsSelected(true);
        }
        mDocumentAdapter.isNeedshowChooseBox(true);
        mDocumentAdapter.notifyDataSetChanged();
    }

    /**
     * First checks every selected row and stops at the first folder that has contents or
     * courseware that has links, so nothing is sent. It then joins the selected folder ids with
     * commas (ids 12 and 40 give "12,40") and sends them in one request; on success the folder
     * reloads.
     */
    public void deleteSelectedDocuments() {
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware documentFileBean = mDocumentList.get(i);
            if (documentFileBean.isSelected()) {
                if (documentFileBean.getType() == FOLDER_TYPE_FILE && documentFileBean.getSourceNum() > 0) {
                    ToastUtil.showToast(mBaseActivity, "非空文件夹不可删除，请重新选择");
                    return;
                }
                if (documentFileBean.getLinkNum() > 0) {
                    ToastUtil.showToast(mBaseActivity,"已被引用的课件不可删除，请重新选择");
                    return;
                }
            }
        }
        String folderIds = "";
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware documentFileBean = mDocumentList.get(i);
            if (documentFileBean.isSelected()) {
                if (!folderIds.isEmpty()) {
                    folderIds += ",";
                }
                folderIds += documentFileBean.getFolderId();
            }
        }
        if (folderIds.isEmpty()) {
            ToastUtil.showToast(mBaseActivity, "请选择课件后再删除！");
            return;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mBaseActivity.mAccessToken);
        requestParams.put("folderIdList", folderIds);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                MyApplication.getInstance().getConfig().DELETE_SOURCE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success && result.getData() != null) {
                            ToastUtil.showToast(mBaseActivity, R.string.delete_success);
                            getSourceByFolder(mParentFolderId);
                        }
                    }
                }, Integer.class, requestParams
        );
        mBaseActivity.addDefaultRequest(request);
    }

    /**
     * Builds the same comma-joined id list as deleteSelectedDocuments and opens the move screen at
     * root folder 0. A result with move_result true reloads the list.
     */
    public void moveDocuments() {
        String folderIds = "";
        for (int i = 0; i < mDocumentList.size(); i++) {
            CloudCourseware documentFileBean = mDocumentList.get(i);
            if (documentFileBean.isSelected()) {
                if (!folderIds.isEmpty()) {
                    folderIds += ",";
                }
                folderIds += documentFileBean.getFolderId();
            }
        }
        if (folderIds.isEmpty()) {
            ToastUtil.showToast(mBaseActivity, "请选择课件后再移动！");
        } else {
            Intent intent = new Intent(mBaseActivity, MoveCoursewareActivity.class);
            intent.putExtra("targetFolderId", 0);
            intent.putExtra("targetFolderName", "云端课件");
            intent.putExtra("parentFolderId", mParentFolderId);
            intent.putExtra("moveCoursewareIds", folderIds);
            startActivityForResult(intent, AppConstant.REQUEST_CODE_DOC_MOVE_RESULT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a child screen changes nothing
        // here.
        if (resultCode == mBaseActivity.RESULT_OK) {
            String path;
            // For a camera result, only the first item of select_result is queued.
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                if (data != null) {
                    List<LocalMedia> selectList = (List<LocalMedia>) data.getSerializableExtra("select_result");
                    if (selectList != null && selectList.size() > 0) {
                            path = selectList.get(0).getPath();
                            upLoadView(path, false);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                // mNewPhotoUri was set in onOpenCourseware before the download. Its path goes to
                // the host as coverUrl, and this screen closes.
                if (mNewPhotoUri != null) {
                    Intent intent = new Intent();
                    intent.putExtra("coverUrl", mNewPhotoUri.getPath());
                    mBaseActivity.setResult(mBaseActivity.RESULT_OK, intent);
                    mBaseActivity.finish();
                } else {
                    ToastUtil.showToast(mBaseActivity, R.string.c_crop_failed);
                }
            } else if (requestCode == REQUEST_CODE_CROP_PPT) {
                // In cover or operate mode, results from nested folders and preview screens are
                // forwarded to the host unchanged and this screen finishes, so a pick made several
                // folders deep passes back up one level at a time.
                String coverUrl = data.getStringExtra("coverUrl");
                if (!TextUtils.isEmpty(coverUrl)) {
                    Intent intent = new Intent();
                    intent.putExtra("coverUrl", coverUrl);
                    mBaseActivity.setResult(mBaseActivity.RESULT_OK, intent);
                    mBaseActivity.finish();
                }
            } else if (requestCode == AppConstant.REQUEST_CODE_DOC_MOVE_RESULT) {
                //移动课件
                boolean isNeedRefresh = data.getBooleanExtra("move_result", false);
                if (isNeedRefresh) {
                    getSourceByFolder(mParentFolderId);
                }
            } else if (requestCode == REQUEST_CODE_ALTER_PPT) {
                String url = data.getStringExtra("pictureImg");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.putExtra("pictureImg", url);
                    mBaseActivity.setResult(mBaseActivity.RESULT_OK, intent);
                    mBaseActivity.finish();
                }
            } else if (requestCode == REQUEST_CODE_NEED_REFRESH) {
                if (data.getBooleanExtra("isNeedRefresh", false)) {
                    getSourceByFolder(mParentFolderId);
                }
            } else if (requestCode == REQUEST_CODE_OPEN_FILE) {
                getSourceByFolder(mParentFolderId);
            } else if (requestCode == REQUEST_CODE_FILE_REPLACE) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    CloudCourseware replaceSource = (CloudCourseware) myBundle.getSerializable("courseware");
                    int position = myBundle.getInt("position", -1);
                    if (replaceSource != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("courseware", replaceSource);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        mBaseActivity.setResult(mBaseActivity.RESULT_OK, intent);
                        mBaseActivity.finish();
                    }
                }
            } else if (requestCode == RESULT_CODE_REPLACE_SOURCE) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    CloudCourseware replaceSource = (CloudCourseware) myBundle.getSerializable("courseware");
                    int position = myBundle.getInt("position", -1);
                    if (replaceSource != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("courseware", replaceSource);
                        bundle.putInt("position", position);
                        bundle.putInt("selectIndex" ,selectIndex);
                        intent.putExtras(bundle);
                        mBaseActivity.setResult(mBaseActivity.RESULT_OK, intent);
                        mBaseActivity.finish();
                    }
                }
            } else if (requestCode == 2002) {
                // 获取选择器返回的数据
                List<LocalMedia> mediaList = (List<LocalMedia>) data.getSerializableExtra("mediaList");//图片集合
                LocalMedia selectMedia = (LocalMedia) data.getSerializableExtra("media");//单张视频
                String filePath = data.getStringExtra("path");//上传其它文件
                if (mediaList != null) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (mediaList.get(i).isCompressed()) {
                            upLoadView(mediaList.get(i).getCompressPath(), false);
                        } else {
                            upLoadView(mediaList.get(i).getPath(), false);
                        }
                    }
                } else if (selectMedia != null) {
                    if (selectMedia.isCompressed()) {
                        upLoadView(selectMedia.getCompressPath(), false);
                    } else {
                        upLoadView(selectMedia.getPath(), false);
                    }
                } else if (!TextUtils.isEmpty(filePath)) {
                    upLoadView(filePath, false);
                }
            } else {
                // Any other request code is read as a content URI, and UriUtils turns it into a
                // file path before it is queued.
                if (data != null) {
                    Uri uri = data.getData();
                    String path1 = UriUtils.getPath(mBaseActivity, uri);
                    upLoadView(path1, false);
                }
            }
        }
    }

    /**
     * Checks the path before queuing: it must be non-empty, exist on disk, and its file name contain a dot with
     * a non-empty text after the last dot. Each failure shows a toast and queues nothing.
     */
    private void upLoadView(String path, boolean isNeedHandler) {
        Log.i("aaa", "path:" + path);
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showToast(mBaseActivity, R.string.select_failed);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            ToastUtil.showToast(mBaseActivity, R.string.select_failed);
            return;
        }
        if (path.lastIndexOf(".") <= path.lastIndexOf("/")) {
            ToastUtil.showToast(mBaseActivity, R.string.can_not_upload);
            return;
        }
        // For example, /sdcard/Doc/notes.PDF gives PDF here and pdf for the row, while
        // /sdcard/a.b/notes was refused above because its last dot comes before its last slash.
        String fileType = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (TextUtils.isEmpty(fileType)) {
            ToastUtil.showToast(mBaseActivity, R.string.select_failed);
            return;
        }

        // Every accepted path is saved and shown as a row. It starts sending only when no file is
        // in flight and no restored record is being polled; otherwise it waits in mUpLoadPaths.
        DocumentLayout documentLayout = new DocumentLayout(mBaseActivity, mBaseActivity.mLoginUser.getUserId(), path, fileType.toLowerCase());
        cloudDocument.setPath(path);
        cloudDocument.setNumber(mDocumentNum);
        CloudDocumentDao.getInstance().save(cloudDocument);
        mDocumentNum++;
        documentLayouts.add(documentLayout);
        mUpLoadPaths.add(path);
        documentLayout.setDocumentAdapterListener(this);
        mFooterUploadLl.addView(documentLayout);
        // A restored state-2 record is polled instead of being sent: its number becomes
        // mHandlerNumber and the 1000 ms poll begins.
        if (isNeedHandler) {
            mHandlerNumber = mDocumentNum - 1;
            isHandlerFinish = false;
            sendDocumentProgressCheckMsg();
        } else if (isHandlerFinish && !isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                isUpLoading = true;
                upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
            }
        }
    }

    /**
     * Sends one file as a multipart upload keyed by its file name, along with the token and user
     * id. Each outcome saves the record: state 2 with progress while sending, 4 on failure, and 3
     * with progress 100 on success. Every ending removes the queue head, clears isUpLoading and
     * starts the next queued path, so a failed file does not stall the queue.
     */
    private void upLoadFile(final String path, final int number, final CloudDocument document) {
        final String fileName = path.substring(path.lastIndexOf("/") + 1);
        //参数
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mBaseActivity.mAccessToken);
        params.put("userId", mBaseActivity.mLoginUser.getUserId());
        //文件
        HashMap<String, File> files = new HashMap<>();
        files.put(fileName, new File(path));

        MyOkHttp.get().upload(mBaseActivity, MyApplication.getInstance().getConfig().UPLOAD_URL, params, files, new GsonResponseHandler<UploadFileResult>() {
            @Override
            public void onFailure(int statusCode, String error_msg) {
                //上传失败
                Log.i("aaa", "onFailure:" + error_msg);
                document.setState(4);
                CloudDocumentDao.getInstance().save(document);
                if (mUpLoadPaths.size() > 0) {
                    mUpLoadPaths.remove(0);
                }
                isUpLoading = false;
                // number indexes documentLayouts directly; this works because each record's number
                // equals the index of its row.
                documentLayouts.get(number).setDocumentSuccOrFail(false);
                if (!isUpLoading && mUpLoadPaths.size() > 0) {
                    List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
                    if (cloudDocuments != null && cloudDocuments.size() > 0) {
                        isUpLoading = true;
                        upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                //上传进度回调
                super.onProgress(currentBytes, totalBytes);
                // For example, 512 of 2048 bytes gives (512 / 2048.0) * 100 = 25. The record is
                // saved on every callback, so a later restore finds the latest progress.
                int progress = (int) (((double) currentBytes / (double) totalBytes) * 100);
                document.setState(2);
                document.setProgress(progress);
                CloudDocumentDao.getInstance().save(document);
                Log.e("aaa", "progress:" + progress);
                documentLayouts.get(number).setDocumentProgress(progress, 2);
            }

            @Override
            public void onSuccess(int statusCode, UploadFileResult response) {
                // A response with failure 1 is handled the same way as a network failure.
                if (response.getFailure() == 1) {
                    document.setState(4);
                    CloudDocumentDao.getInstance().save(document);
                    mUpLoadPaths.remove(0);
                    isUpLoading = false;
                    documentLayouts.get(number).setDocumentSuccOrFail(false);
                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
                        }
                    }
                } else {
                    mUpLoadPaths.remove(0);
                    isUpLoading = false;
                    Log.i("aaa", "size:"+response.getData().getVideos().size() + ",imageSize:"+response.getData().getImages().size() + ",othersSize:"+response.getData().getImages().size());
                    String url = "";
                    long documentSize = 0;
                    // URL and size come from the first non-empty list, in the order videos,
                    // images, audios, others. If all four are empty, the URL stays empty and
                    // addSource is not called.
                    if (response.getData().getVideos().size() > 0) {
                        url = response.getData().getVideos().get(0).getoUrl();
                        documentSize = response.getData().getVideos().get(0).getFileSize();
                    } else if (response.getData().getImages().size() > 0) {
                        url = response.getData().getImages().get(0).getoUrl();
                        documentSize = response.getData().getImages().get(0).getFileSize();
                    } else if (response.getData().getAudios().size() > 0) {
                        url = response.getData().getAudios().get(0).getoUrl();
                        documentSize = response.getData().getAudios().get(0).getFileSize();
                    } else if (response.getData().getOthers().size() > 0) {
                        url = response.getData().getOthers().get(0).getoUrl();
                        documentSize = response.getData().getOthers().get(0).getFileSize();
                    }

                    Log.i("aaa", "url:" + url);
                    document.setState(3);
                    document.setProgress(100);
                    document.setSize(documentSize);
                    CloudDocumentDao.getInstance().save(document);
                    documentLayouts.get(number).setDocumentSuccOrFail(true);
                    if (!TextUtils.isEmpty(url)) {
                        // The cloud name is the file name without its last extension; for example,
                        // /sdcard/Download/lesson.v2.pptx gives lesson.v2.
                        String cloudName = "";
                        if (path.lastIndexOf(".") > 0) {
                            cloudName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                        } else {
                            cloudName = path.substring(path.lastIndexOf("/") + 1);
                        }
                        addSource(url, cloudName, number, documentSize);
                    }

                    // The next file starts right away, without waiting for addSource's response.
                    if (!isUpLoading && mUpLoadPaths.size() > 0) {
                        List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
                        if (cloudDocuments != null && cloudDocuments.size() > 0) {
                            isUpLoading = true;
                            upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
                        }
                    }
                }

            }
        });
    }

    private long lastToast = 0;

    /**
     * Stores the fold state by folder id so getSourceByFolder can restore it after a reload.
     */
    @Override
    public void onIsFold(int folderid, boolean isFold) {
        mFold.put(folderid, isFold);
    }

    @Override
    public void onOpenCourseware(int coursewareId, String coursewareName, int type, String fileurl, int position) {
        // There are three paths. In cover or operate mode a non-folder item is picked; otherwise a
        // folder opens a nested list; any other item is previewed or chosen as a replacement.
        if ((mIsSelectCover || mIsOperate) && mDocumentList.get(position).getType() != FOLDER_TYPE_FILE) {
            //选择封面或操作PPT
            if (type == FOLDER_TYPE_JPG) {
                // The image is downloaded into a folder named by its source id, and any earlier
                // crop output in that folder is deleted first.
                mDownloadDir = AppDirsUtil.getCropSourceDir() + File.separator + mDocumentList.get(position).getSourceId();
                File file = new File(mDownloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                mNewPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + getString(R.string.crop_photo_name));
                if (new File(mNewPhotoUri.getPath()).exists()) {
                    new File(mNewPhotoUri.getPath()).delete();
                }

                //如果没有图片，先下载
                String downloadUrl = StringUtils.getFullUrl(mDocumentList.get(position).getPublishurl());
                // The file name is the URL's last segment. The temp name keeps the part up to and
                // including the first dot and adds temp, so photo.jpg gives photo.temp and a name
                // without a dot gives temp.
                int index = downloadUrl.lastIndexOf("/") + 1;
                String fileName = downloadUrl.substring(index);
                int index1 = fileName.indexOf(".") + 1;
                mOriPhotoUri = Uri.parse("file://" + mDownloadDir + File.separator + fileName);
                mTempPath = mDownloadDir + File.separator + fileName.substring(0, index1) + "temp";
                downloadPicture(downloadUrl, fileName, fileName.substring(0, index1) + "temp");
            } else if (type == FOLDER_TYPE_PPT || type == FOLDER_TYPE_PDF) {
                Bundle bundle = new Bundle();
                List<CloudCourseware> coursewares = new ArrayList<>();
                // The preview receives only the PPT and PDF rows, so position is remapped into
                // that sublist; for example, rows [jpg, ppt, folder, pdf] with position 3 give
                // [ppt, pdf] with position 1.
                for (int i = 0; i < mDocumentList.size(); i++) {
                    if (mDocumentList.get(i).getType() == FOLDER_TYPE_PDF || mDocumentList.get(i).getType() == FOLDER_TYPE_PPT) {
                        coursewares.add(mDocumentList.get(i));
                        if (i == position) {
                            position = coursewares.size() - 1;
                        }
                    }
                }
                bundle.putSerializable("coursewares", (Serializable) coursewares);
                bundle.putInt("position", position);
                if (mIsSelectCover) {
                    bundle.putBoolean("isSelectCover", true);
                    startActivityForResult(new Intent(mBaseActivity, DocumentsPreviewActivity.class)
                            .putExtras(bundle), REQUEST_CODE_CROP_PPT);
                } else if (mIsOperate) {
                    bundle.putBoolean("isOperate", true);
                    startActivityForResult(new Intent(mBaseActivity, DocumentsPreviewActivity.class)
                            .putExtras(bundle), REQUEST_CODE_ALTER_PPT);
                }
            } else {
                ToastUtil.showToast(mBaseActivity, getString(R.string.cannot_cover));
            }

        } else if (type == FOLDER_TYPE_FILE) {
            // The nested screen receives this fragment's mode and the folder as its parent. The
            // request code chosen by mode decides which branch of onActivityResult forwards its
            // result.
            Intent intent = new Intent(mBaseActivity, CloudCoursewareActivity.class);
            if (mIsSelectCover) {
                intent.putExtra("isSelectCover", true);
            } else if (mIsOperate) {
                intent.putExtra("isOperate", true);
            }
            intent.putExtra("parentFolderId", coursewareId);
            intent.putExtra("parentFolderName", coursewareName);
            if (mIsSelectCover) {
                startActivityForResult(intent, REQUEST_CODE_CROP_PPT);
            } else if (mIsOperate) {
                startActivityForResult(intent, REQUEST_CODE_ALTER_PPT);
            } else if (isReplaceSource) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("recordSource", (Serializable) mRecordSources);
                bundle.putBoolean("isReplaceSource", true);
                bundle.putBoolean("isNeedListener", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_FILE_REPLACE);
            } else if (isAddAudio) {
                intent.putExtra("isAddAudio", true);
                startActivityForResult(intent, REQUEST_CODE_FILE_REPLACE);
            } else {
                startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
            }
        } else {
            // In replace mode, only image, MP4, PPT and PDF items can replace a source.
            if (isReplaceSource && (type != FOLDER_TYPE_MP4 && type != FOLDER_TYPE_PDF && type != FOLDER_TYPE_PPT && type != FOLDER_TYPE_JPG)) {
                ToastUtil.showToast(mBaseActivity, "请选择图片、PPT、PDF、MP4等文件来替换资源！");
            } else {
                CloudCourseware cloudCourseware = mDocumentList.get(position);
                // A page count of 0 shows the still-processing toast and -1 the processing-failed
                // toast. Any other count opens the preview with the whole list and the tapped
                // position.
                if (cloudCourseware.getPage() == 0) {
                    ToastUtil.showToast(mBaseActivity, "文件正在处理中，暂不能打开");
                } else if (cloudCourseware.getPage() == -1) {
                    ToastUtil.showToast(mBaseActivity, "文件处理失败，不能打开");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("coursewares", (Serializable) mDocumentList);
                    bundle.putInt("position", position);
                    bundle.putBoolean("isAddAudio", isAddAudio);
                    if (isReplaceSource) {
                        bundle.putSerializable("recordSource", (Serializable) mRecordSources);
                        bundle.putBoolean("isReplaceSource", true);
                        bundle.putBoolean("isNeedListener", false);
                    }
                    startActivityForResult(new Intent(mBaseActivity, DocumentsPreviewActivity.class)
                            .putExtras(bundle), RESULT_CODE_REPLACE_SOURCE);
                }
            }
        }
    }

    @Override
    public void onDeleteCourseware(int coursewareId, int position) {
        // Folders with contents and linked coursewares can't be deleted. Otherwise the id is kept
        // for the confirm dialog, whose text warns about shares only when AppIds.isApp3() is true
        // and the item has share times.
        CloudCourseware cloudCourseware = mDocumentList.get(position);
        if (cloudCourseware.getType() == FOLDER_TYPE_FILE && cloudCourseware.getSourceNum() > 0) {
            ToastUtil.showToast(mBaseActivity, "非空文件夹不可删除");
        } else if (cloudCourseware.getLinkNum() > 0) {
            ToastUtil.showToast(mBaseActivity, R.string.can_not_delete);
        } else {
            if (AppIds.isApp3() && cloudCourseware.getShareTimes() > 0) {
                mPromptDialog.setContent(getResources().getString(R.string.delete_no_share));
            } else {
                mPromptDialog.setContent(getResources().getString(R.string.delete_confirm_msg));
            }
            mDelCoursewareId = coursewareId;
            mPromptDialog.showDialog();
        }
    }

    @Override
    public void onMoveCourseware(int coursewareId) {
        // Moves a single courseware by sending its id alone as the id list.
        Intent intent = new Intent(mBaseActivity, MoveCoursewareActivity.class);
        intent.putExtra("targetFolderId", 0);
        intent.putExtra("targetFolderName", "云端课件");
        intent.putExtra("parentFolderId", mParentFolderId);
        intent.putExtra("moveCoursewareIds", String.valueOf(coursewareId));
        startActivityForResult(intent, AppConstant.REQUEST_CODE_DOC_MOVE_RESULT);
    }

    @Override
    public void onRenameCourseware(int coursewareId, String coursewareName) {
        mRenameCoursewareId = coursewareId;
        mRenameDialog.setContent(coursewareName);
        mRenameDialog.showDialog();
    }

    @Override
    public void onShareCourseware(int coursewareId, int position) {
        // Folders can't be shared. An item that was shared before opens the review screen, and an
        // unshared one opens the share screen; both receive the name without its postfix, and both
        // return under REQUEST_CODE_NEED_REFRESH, which reloads the list when isNeedRefresh is
        // true.
        if (mDocumentList.get(position).getType() == FOLDER_TYPE_FILE) {
            ToastUtil.showToast(mBaseActivity, getString(R.string.cannot_share_folder));
        } else {
            if (mDocumentList.get(position).getShareTimes() > 0) {
                startActivityForResult(new Intent(mBaseActivity, ShareSourceReviewActivity.class)
                        .putExtra("coursewareId", coursewareId)
                        .putExtra("coursewareName", StringUtils.getFileNameNoPostFix(mDocumentList.get(position).getName(),
                                mDocumentList.get(position).getPostfix(), mDocumentList.get(position).getSourceurl()))
                        .putExtra("sourceExplain", mDocumentList.get(position).getSourceExplain())
                        .putExtra("tagName", mDocumentList.get(position).getTagName()), REQUEST_CODE_NEED_REFRESH);
            } else {
                startActivityForResult(new Intent(mBaseActivity, ShareOperateActivity.class)
                        .putExtra("coursewareId", coursewareId)
                        .putExtra("coursewareName", StringUtils.getFileNameNoPostFix(mDocumentList.get(position).getName(),
                                mDocumentList.get(position).getPostfix(), mDocumentList.get(position).getSourceurl()))
                        .putExtra("sourceExplain", mDocumentList.get(position).getSourceExplain())
                        .putExtra("tagName", mDocumentList.get(position).getTagName()), REQUEST_CODE_NEED_REFRESH);
            }
        }
    }

    //新建文件夹
    public void createNewFolder(String folderName) {

        // Creates the folder under the current parent. On success the input dialog closes and the
        // list reloads; on an error the dialog stays open.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("access_token", mBaseActivity.mAccessToken);
        requestParams.put("parentId", String.valueOf(mParentFolderId));
        requestParams.put("folderName", folderName);
        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                MyApplication.getInstance().getConfig().CREATE_SOURCE_BY_FOLDER,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mBaseActivity);
                    }
                },
                new StringJsonObjectRequest.Listener<Integer>() {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        boolean success = Result.defaultParser(mBaseActivity, result, true);
                        if (success && result.getData() != null) {
                            ToastUtil.showToast(mBaseActivity, R.string.create_succ);
                            mInputDialog.hideDialog();
                            getSourceByFolder(mParentFolderId);
                        }
                    }
                }, Integer.class, requestParams
        );
        mBaseActivity.addDefaultRequest(request);
    }

    //重命名
    public void doFileRename(final int coursewareId, final String newName) {

        // An id of 0 means no rename target was stored, so nothing is sent.
        if (coursewareId != 0) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mBaseActivity.mAccessToken);
            requestParams.put("folderId", String.valueOf(coursewareId));
            requestParams.put("name", newName);
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                    MyApplication.getInstance().getConfig().RENAME_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showErrorNet(mBaseActivity);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            boolean success = Result.defaultParser(mBaseActivity, result, true);
                            if (success && result.getData() != null) {
                                ToastUtil.showToast(mBaseActivity, R.string.modify_succ);
                                mRenameDialog.hideDialog();
                                // On success the row's name is updated locally instead of fetching
                                // the folder again.
                                refreshCoursewareList(coursewareId, newName);
                            }
                        }
                    }, Integer.class, requestParams
            );
            mBaseActivity.addDefaultRequest(request);
        }
    }

    //刷新重命名后的列表
    public void refreshCoursewareList(int coursewareId, String newName) {
        CloudCourseware courseware;
        // Only the first row with the id is renamed, and the list is redrawn even when no row
        // matches.
        for (int i = 0; i < mDocumentList.size(); i++) {
            courseware = mDocumentList.get(i);
            if (courseware != null && courseware.getFolderId() == coursewareId) {
                courseware.setName(newName);
                break;
            }
        }
        mDocumentAdapter.notifyDataSetChanged();
    }

    //删除课件
    public void deleteCourseware(int coursewareId) {

        // Deletes one item by sending its id as a one-element id list, the same call that the
        // multi-delete uses.
        if (coursewareId != 0) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mBaseActivity.mAccessToken);
            requestParams.put("folderIdList", String.valueOf(coursewareId));
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                    MyApplication.getInstance().getConfig().DELETE_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mBaseActivity);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            boolean success = Result.defaultParser(mBaseActivity, result, true);
                            if (success && result.getData() != null) {
                                ToastUtil.showToast(mBaseActivity, R.string.delete_success);
                                getSourceByFolder(mParentFolderId);
                            }
                        }
                    }, Integer.class, requestParams
            );
            mBaseActivity.addDefaultRequest(request);
        }
    }

    //添加课件
    public void addSource(String url, String name, final int position, long fileSize) {

        // Registers an uploaded file in the current folder by its URL, name and original size. On
        // success the folder reloads and the upload row at position is taken out of the header;
        // the row stays in documentLayouts, so later numbers still index the right rows.
        if (!TextUtils.isEmpty(url)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mBaseActivity.mAccessToken);
            requestParams.put("url", url);
            requestParams.put("name", name);
            requestParams.put("parentId", String.valueOf(mParentFolderId));
            requestParams.put("oriSize", String.valueOf(fileSize));
            StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(
                    MyApplication.getInstance().getConfig().ADD_SOURCE,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mBaseActivity);
                        }
                    },
                    new StringJsonObjectRequest.Listener<Integer>() {
                        @Override
                        public void onResponse(ObjectResult<Integer> result) {
                            boolean success = Result.defaultParser(mBaseActivity, result, true);
                            if (success && result.getData() != null) {
                                Log.i("aaa", "upload_success");
                                ToastUtil.showToast(mBaseActivity, R.string.upload_success);
                                getSourceByFolder(mParentFolderId);
                                if (documentLayouts.get(position) != null)
                                    mFooterUploadLl.removeView(documentLayouts.get(position));
                            }
                        }
                    }, Integer.class, requestParams
            );
            mBaseActivity.addDefaultRequest(request);
        }
    }

    /**
     * Called when the polled record finishes well: it stops polling, drops the record's path from
     * the queue, removes its row, reloads the folder and starts the next queued file if none is in
     * flight.
     */
    @Override
    public void onHandlerSuccess() {
        Log.e("aaa", "onHandlerSuceess");
        ToastUtil.showToast(mBaseActivity, R.string.upload_success);
        clearDocumentProgressCheckMsg();
        // The polled document leaves the queue, which lets the next queued path start below.
        mUpLoadPaths.remove(documentLayouts.get(mHandlerNumber).getDocumentPath());
        isHandlerFinish = true;
        if (documentLayouts.size() > mHandlerNumber && documentLayouts.get(mHandlerNumber) != null)
            mFooterUploadLl.removeView(documentLayouts.get(mHandlerNumber));
        getSourceByFolder(mParentFolderId);
        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                isUpLoading = true;
                upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
            }
        }
    }

    /**
     * Ends a polled record the same way as onHandlerSuccess, but without the toast or the folder
     * reload.
     */
    @Override
    public void onHandlerFail() {
        clearDocumentProgressCheckMsg();
        // remove(Object) drops the first path equal to the polled one, wherever it sits in the
        // queue.
        mUpLoadPaths.remove(documentLayouts.get(mHandlerNumber).getDocumentPath());
        isHandlerFinish = true;
        if (documentLayouts.size() > mHandlerNumber && documentLayouts.get(mHandlerNumber) != null)
            mFooterUploadLl.removeView(documentLayouts.get(mHandlerNumber));
        if (!isUpLoading && mUpLoadPaths.size() > 0) {
            List<CloudDocument> cloudDocuments = CloudDocumentDao.getInstance().queryByPath(mBaseActivity.mLoginUser.getUserId(), mUpLoadPaths.get(0));
            if (cloudDocuments != null && cloudDocuments.size() > 0) {
                isUpLoading = true;
                upLoadFile(cloudDocuments.get(0).getPath(), cloudDocuments.get(0).getNumber(), cloudDocuments.get(0));
            }
        }
    }

    //下载图片
    private void downloadPicture(String url, String fileName, String tempFileName) {
        // Runs whenever url is non-null; the buffering prompt stays visible until onFinish hides
        // it.
        if (new File(mDownloadDir + "/" + fileName).exists() || url != null) {
            mBufferLl.setVisibility(View.VISIBLE);
            // A temp file left by a failed or interrupted download is deleted and downloaded again.
            if (!new File(mTempPath).exists() || new File(mTempPath).delete()) {
                MyOkHttp.get().download(url, mDownloadDir, tempFileName, new DownloadResponseHandler() {
                    // onFailure only sets this flag; the toast and the hiding of the prompt happen
                    // in onFinish.
                    boolean isFailure = false;

                    @Override
                    public void onFinish(File download_file) {
                        if (isFailure) {
                            mBufferLl.setVisibility(View.GONE);
                            ToastUtil.showToast(mBaseActivity, getString(R.string.picture_download_fail));
                            return;
                        }
                        // The temp file is renamed to the original name. If that works, the crop
                        // runs at 16:9 sized to the screen width (1080 px wide gives 1080 * 9 / 16
                        // = 607 px high), or the PPT operate screen opens.
                        if (new File(mTempPath).exists()) {
                            boolean renamed = new File(mTempPath).renameTo(new File(mOriPhotoUri.getPath()));
                            if (renamed && new File(mOriPhotoUri.getPath()).exists()) {
                                mBufferLl.setVisibility(View.GONE);
                                if (mIsSelectCover) {
                                    CameraUtil.cropImage(mBaseActivity, mOriPhotoUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9, mScreenwidth, mScreenwidth * 9 / 16);
                                } else if (mIsOperate) {
                                    startActivityForResult(new Intent(mBaseActivity, OperatePPTActivity.class)
                                            .putExtra("pictureImg", mOriPhotoUri.getPath()), REQUEST_CODE_ALTER_PPT);
                                }
                            } else if (!renamed){
                                mBufferLl.setVisibility(View.GONE);
                                new File(mTempPath).delete();
                                ToastUtil.showToast(mBaseActivity, getString(R.string.picture_download_fail));
                            } else {
                                new File(mTempPath).delete();
                            }

                            if (new File(mNewPhotoUri.getPath()).exists()) {
                                new File(mNewPhotoUri.getPath()).delete();
                            }
                        }
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        isFailure = true;
                    }
                });
            }
        }
    }

    /**
     * Removes any pending poll messages so the handler does not run against this fragment after it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Receives album and video picks from PictureConfig. Every item is queued, using the
     * compressed path when one exists.
     */
    private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> resultList) {
            Log.i("aaa", "localMedia:"+resultList.size());
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).isCompressed()) {
                    upLoadView(resultList.get(i).getCompressPath(), false);
                } else {
                    upLoadView(resultList.get(i).getPath(), false);
                }
            }
        }

        @Override
        public void onSelectSuccess(LocalMedia media) {
            Log.i("aaa", "media");
            if (media.isCompressed()) {
                upLoadView(media.getCompressPath(), false);
            } else {
                upLoadView(media.getPath(), false);
            }
        }
    };
}
