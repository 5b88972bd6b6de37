/*
 * Runs the screen for creating a new lecture or editing an existing one, chosen by the lectureId
 * extra, where 0 means a new lecture. The fields hold the form state: a cover pager over six
 * built-in drawables plus uploaded covers, the name, category, description and tags, and two
 * ordered source lists, each kept as a displayed list and a back list. The back list is what goes
 * to the picker and the local draft. A new lecture is restored from the local draft and can be
 * saved back to it on leaving, while an existing lecture is fetched from the server and leaving
 * only asks for confirmation. On submit, a built-in cover is first rendered and uploaded, and the
 * upload callback reruns the submit, which then validates the form and sends the create or update
 * request.
 */
package com.zalmeren.fClass.ui.createlive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.LectureStatus;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CourSewareAdapter;
import com.zalmeren.fClass.adapter.LearningAdapter;
import com.zalmeren.fClass.bean.CloudCourseware;
import com.zalmeren.fClass.bean.CloudCoursewareSave;
import com.zalmeren.fClass.bean.LectureCover;
import com.zalmeren.fClass.bean.LectureSource;
import com.zalmeren.fClass.bean.TeachLecture;
import com.zalmeren.fClass.db.dao.CloudCoursewareDao;
import com.zalmeren.fClass.db.dao.CloudCoursewareSaveDao;
import com.zalmeren.fClass.db.dao.LectureInfoDao;
import com.zalmeren.fClass.dialog.InfoDialog;
import com.zalmeren.fClass.dialog.IsSaveDialog;
import com.zalmeren.fClass.dialog.PointDialog;
import com.zalmeren.fClass.helper.UploadEngine;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.createlive.view.ChooseTypeDialog;
import com.zalmeren.fClass.ui.me.MyBaseInfoActivity;
import com.zalmeren.fClass.util.AppDirsUtil;
import com.zalmeren.fClass.util.BitmapUtil;
import com.zalmeren.fClass.util.CameraUtil;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.LCViewPagerUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.FlowLayout;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity receives all of its callbacks itself: view clicks, the up, down and delete buttons
 * on the rows of both adapters, the two InfoDialog buttons, and cover pager page changes. The
 * handlers therefore all read and write the same fields directly.
 */
public class CreateLiveActivity extends BaseActivity implements View.OnClickListener,
        CourSewareAdapter.CourSewareAdapterListener, InfoDialog.OnClickListener,LearningAdapter.LearningAdapterListener,LCViewPagerUtil.OnAdPageChangeListener{

    private LinearLayout mBackLl;
    private ListView mCoursewareLv;
    private ListView mLearningLv;
    private TextView mTitle;
    private TextView mSortContenttv;
    private TextView mNameNumtv;
    private LinearLayout.LayoutParams mCoursewareLvParams;
    private LinearLayout.LayoutParams mLearningLvParams;
    private CourSewareAdapter mCourSewareAdapter;
    private LearningAdapter mLearningAdapter;
    /**
     * Rows shown in the lecture courseware list, whose source ids are sent as sourceList on
     * submit. This list object is handed to CourSewareAdapter in initView and is only ever changed
     * in place (add, clear, addAll, set, remove) and never reassigned, so each
     * notifyDataSetChanged call refers to the same list.
     */
    private List<CloudCourseware> mCoursewareList = new ArrayList<CloudCourseware>();
    /**
     * Rows shown in the learning materials list, whose ids are sent as extendSourceList. Like
     * mCoursewareList, it is given to its adapter in initView and only mutated in place
     * afterwards.
     */
    private List<CloudCourseware> mLearningList =new ArrayList<>();
    private TextView mTagStateTv;
    private RelativeLayout mCreateSortRl;
    private RelativeLayout mCreateTagRl;
    private RelativeLayout mCoverRl;
    private PointDialog exitDialog;
    private IsSaveDialog saveDialog;
    private String mLectureName;
    /**
     * True while the pending upload is a snapshot of a built-in cover made by createLecture or
     * updateLecture. mUploadResponse uses it to decide between writing the URL into the selected
     * cover and retrying the submit, or appending the upload as a new cover.
     */
    private boolean mIsUploadDrawble = false;
    private String mClassifyName;
    private RelativeLayout mLearningMaterialsRl;
    private TextView mCoursewareHintTv;
    private ImageView mLearningRightIv;
    private String mPictureUrl;
    /**
     * Time in milliseconds of the last over-length toast from the name watcher, used to show that
     * toast at most once every 3000 ms.
     */
    private long lastToast = 0;
    private static final int TEXT_WHITE_1=1;
    /**
     * UP and DOWN have two roles. They are the move direction passed to changeCourSeware and
     * changeLearning, and they are also the state stored on draft rows: UP marks lecture
     * courseware and DOWN marks learning materials, as written in saveData and read back in
     * loadData.
     */
    private static final int UP=1;
    private static final int DOWN=2;
    private static final int DELETE=3;
    private static final int TEXT_WHITE_2=5;
    /**
     * Maximum length of the lecture name. It is shown as the denominator of the counter, for
     * example "12/19", and enforced by the name TextWatcher.
     */
    private static final int MAX_NUM = 19;
    /**
     * Count of the built-in drawable covers added in initView. Pager positions 1 to 6 are these
     * covers, and any higher position is an uploaded cover.
     */
    private static final int DEFAULT_COVER_NUM=6;
    /**
     * Cover entries backing the pager. Built-in entries carry only a drawable resource id, while
     * uploaded or loaded entries carry a URL. Pager position p maps to index p - 1 here.
     */
    private List<LectureCover> mCoverList;
    private LCViewPagerUtil mDefaultVPUtil;
    private ViewPager mCoverVP;
    private TextView mMoreCoverTv;
    private ImageView mCoverIv;
    private TextView mNameTv;
    private LinearLayout mPointLL;
    private FrameLayout mBannerFl;
    private int mScreenwidth=0;
    private ImageView mLectureCoursewareRightIv;
    private TextView mLectureCoursewareTv;
    /**
     * Category id sent as classifyId. initView sets it to 0 together with the all-categories
     * label, and the value is then replaced by a loaded lecture, the draft, or a category chosen
     * in ClassifyActivity.
     */
    private int mClassifyId=-1;
    private List<LectureSource> mLectureSources;
    private List<LectureSource> mlearningSources;
    private int mLectureId;
    /**
     * Full selection lists returned by the picker activity. They can hold entries of type 8 that
     * are left out of the displayed lists, and they are what is passed back to the picker and
     * written to the draft by saveData.
     */
    private List<CloudCourseware> mCoursewareBack=new ArrayList<>();
    private List<CloudCourseware> mLearningBack = new ArrayList<>();
    private LinearLayout mTagLl;
    private FlowLayout mTagFl;
    /**
     * isJump extra. When it is 1, a successful create just closes this screen instead of also
     * opening MyTeachLectureActivity.
     */
    private int mIsJump;
    private TextView mEditContentTv;
    private TextView mContentState;
    private RelativeLayout mContentIntroduceRl;
    private RelativeLayout mLectureCoursewareRl;
    /**
     * Lecture state passed by the caller. When it equals LectureStatus.STATE_TRANSCODING_SUCCESS,
     * the courseware list cannot be changed from this screen.
     */
    private int mState;
    private String keywordTag;
    private Uri mNewPhotoUri;
    private String content;
    private EditText mLectureNameEt;
    private TextView mCreateLiveTv;
    /**
     * Set while a create request is in flight, so that further taps on the create button in
     * onClick do not send another request. It is cleared by the error listener and after any
     * response.
     */
    private boolean isCreatingLive = false;
    /**
     * Cover image chain: the capture and pick results both lead to a crop with
     * REQUEST_CODE_CROP_PHOTO, and the crop result is uploaded. The cloud source result is
     * uploaded directly.
     */
    private static final int REQUEST_CODE_CAPTURE_CROP_PHOTO = 4;
    private static final int REQUEST_CODE_PICK_CROP_PHOTO = 5;
    private static final int REQUEST_CODE_CROP_PHOTO = 6;
    private static final int REQUEST_CODE_CROP_CLOUDSOURCE = 7;
    /**
     * Request codes for the editor screens opened from the form rows. onActivityResult reads each
     * one's returned extras.
     */
    private static final int SORT_RESULT=101;
    private static final int CONTENT_RESULT=102;
    private static final int LECTURE_RESULT=103;
    private static final int LEARNING_RESULT=104;
    private static final int TAG_RESULT=105;

    private UploadEngine.FileUploadResponse mUploadResponse = new UploadEngine.FileUploadResponse() {
        @Override
        public void onSuccess(String filePath, String fileHttpUrl, long fileSize) {
            Log.i("aaa", "path:" +  filePath + "::::" + fileHttpUrl);
            File file = new File(filePath);
            // After a successful upload only fileHttpUrl is used, so the local file at filePath is
            // removed. For a snapshot this is the cover.jpg that the next snapshot writes again.
            file.delete();
            mPictureUrl=fileHttpUrl;
            ToastUtil.showToast(CreateLiveActivity.this,"封面上传成功!");
            // Positions 1..DEFAULT_COVER_NUM are the built-in drawable covers. If mIsUploadDrawble
            // is set, this upload is the rendered snapshot of one of them. Its URL is stored on
            // that cover and the submit is retried, and that retry now finds a URL and sends the
            // request. Any other upload becomes a new cover appended at the end, and the pager
            // moves to it.
            if(mCoverVP.getCurrentItem()<=DEFAULT_COVER_NUM&&mIsUploadDrawble){
                // The pager item is 1-based over mCoverList, so item 3, the third built-in cover,
                // writes the URL to index 2. The next submit then finds a URL for that cover and
                // does not take a snapshot again.
                mCoverList.get(mCoverVP.getCurrentItem() - 1).setUrl(fileHttpUrl);
                if(mLectureId==0){
                    createLecture();
                }else {
                    updateLecture();
                }
            }else {
                LectureCover lectureCover = new LectureCover();
                lectureCover.setUrl(fileHttpUrl);
                mCoverList.add(lectureCover);
                mDefaultVPUtil.setCoverList(mCoverList);
                // After the append, the new cover is the last entry. Its pager position equals the
                // list size, for example 7 after the six built-in covers.
                mCoverVP.setCurrentItem(mCoverList.size());
            }
        }

        @Override
        public void onFailure() {
            Log.i("aaa", "onFailure");
            ToastUtil.showToast(CreateLiveActivity.this,"封面上传失败,请重新上传!");
            // The flag is cleared so that a later upload from the album, camera or cloud is
            // appended as a new cover. The submit that started the snapshot is not retried.
            if(mIsUploadDrawble){
                mIsUploadDrawble=false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_live);
        // A lectureId of 0 means a new lecture. This value drives the title, the button label,
        // where the data is loaded from and which dialog the back action shows.
        mLectureId = getIntent().getIntExtra("lectureId", 0);
        mIsJump = getIntent().getIntExtra("isJump",0);
        mState = getIntent().getIntExtra("state", 0);
        // initView must run first, because loadData may call initData, which writes into the
        // views, the cover list and the pager util created there. For the draft path, initData
        // also runs before setListener attaches the name watcher, so initData sets the counter and
        // the cover name itself.
        initView();
        loadData();
        setListener();
        initExitDialog();
        initSaveDialog();
        // A user without a telephone number sees InfoDialog. Both of its buttons end up in this
        // activity's onOkClick or onCancelClick, and both of those finish this screen.
        if(mLoginUser.getTelephone()==null||mLoginUser.getTelephone().isEmpty()){
            InfoDialog tokenDialog = new InfoDialog(CreateLiveActivity.this);
            tokenDialog.setListener(this);
            tokenDialog.showDialog();
        }
    }

    private void loadData() {
        // For a new lecture the form is filled from the local draft. Nothing is fetched from the
        // server in this case.
        if(mLectureId==0){
            // The draft is looked up by the logged-in user's id parsed as an int, and only the
            // first stored lecture entry is used.
            List<TeachLecture> lectureTemps = LectureInfoDao.getInstance().queryByUserId(Integer.parseInt(mLoginUser.getUserId()));
            if (lectureTemps != null && lectureTemps.size() > 0) {
                initData(lectureTemps.get(0));
            }
            // Draft rows saved with state UP rebuild the lecture courseware. Each row becomes a
            // CloudCourseware carrying folder, source, name, selection, parent and type, so the
            // picker can show its earlier state.
            List<CloudCoursewareSave> coursewares = CloudCoursewareSaveDao.getInstance().queryByState(UP);
            if(coursewares!=null&&coursewares.size()>0){
                for (int i = 0; i <coursewares.size() ; i++) {
                    CloudCourseware temp = new CloudCourseware();
                    temp.setFolderId(coursewares.get(i).getFolderId());
                    temp.setSourceId(coursewares.get(i).getSourceId());
                    temp.setName(coursewares.get(i).getName());
                    temp.setIsSelected(coursewares.get(i).isSelected());
                    temp.setParentId(coursewares.get(i).getParentId());
                    temp.setType(coursewares.get(i).getType());
                    mCoursewareBack.add(temp);
                    // Every row goes into the back list, but rows of type 8 are not shown and are
                    // not sent on submit, because they are left out of mCoursewareList.
                    if(coursewares.get(i).getType()!= 8){
                        mCoursewareList.add(temp);
                    }
                }
                initLectureData();
            }
            // Draft rows saved with state DOWN rebuild the learning materials. The same type-8
            // rule applies.
            List<CloudCoursewareSave> learnings = CloudCoursewareSaveDao.getInstance().queryByState(DOWN);
            if(learnings!=null&&learnings.size()>0){
                for (int i = 0; i <learnings.size() ; i++) {
                    CloudCourseware temp = new CloudCourseware();
                    temp.setFolderId(learnings.get(i).getFolderId());
                    temp.setSourceId(learnings.get(i).getSourceId());
                    temp.setName(learnings.get(i).getName());
                    temp.setIsSelected(learnings.get(i).isSelected());
                    temp.setParentId(learnings.get(i).getParentId());
                    temp.setType(learnings.get(i).getType());
                    mLearningBack.add(temp);
                    if(learnings.get(i).getType()!= 8){
                        mLearningList.add(temp);
                    }
                }
                initLearningData();
            }
        }else {
            // An existing lecture is loaded asynchronously, so the form fields stay at their
            // initView defaults until the response reaches initData.
            getOneLecture();
        }
    }

    private void initSaveDialog() {
        saveDialog = new IsSaveDialog(CreateLiveActivity.this);
        saveDialog.setListener(new IsSaveDialog.OnClickListener() {
            @Override
            public void onOkClick() {
                // Discarding clears both draft stores, so the next new lecture starts empty.
                CloudCoursewareSaveDao.getInstance().clearAll();
                LectureInfoDao.getInstance().clearAll();
                finish();
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onSaveClick() {
                // saveData writes the current form to the draft stores before the activity closes.
                saveData();
                finish();
            }
        });
    }

    private void getOneLecture() {
        HashMap<String, String> params = new HashMap<>();
        params.put("lectureId", String.valueOf(mLectureId));
        // The request posts lectureId and expects a TeachLecture. On a network error only a toast
        // is shown and the form stays empty.
        StringJsonObjectRequest<TeachLecture> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().RETURN_LECTURE,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showErrorNet(mContext);
                    }
                },
                new StringJsonObjectRequest.Listener<TeachLecture>() {
                    @Override
                    public void onResponse(ObjectResult<TeachLecture> result) {
                        // A null result is reported as a data error before defaultParser is
                        // reached. initData runs only when parsing succeeds and the data is not
                        // null.
                        if (result == null) {
                            ToastUtil.showErrorData(mContext);
                        } else {
                            boolean isSuccess = Result.defaultParser(mContext, result, true);
                            if (isSuccess) {
                                if(result.getData()!=null){
                                    initData(result.getData());
                                }

                            }
                        }
                    }
                }, TeachLecture.class, params);
        addDefaultRequest(request);
    }

    /**
     * Copies a lecture, either the local draft or the server copy, into the fields and views. Each
     * part is applied only when present, so missing values keep the defaults from initView.
     */
    private void initData(TeachLecture data) {
        mPictureUrl = data.getCoverurl();
        mLectureName = data.getName();
        content = data.getDescription();
        mClassifyId = data.getClassifyId();
        mClassifyName = data.getClassifyname();
        mLectureSources = data.getSourceList();
        mlearningSources = data.getExtendSourceList();
        keywordTag = data.getTagname();

        if(!TextUtils.isEmpty(mPictureUrl)){
            LectureCover lectureCover = new LectureCover();
            // Server lectures store a relative cover path, which is made absolute with the
            // configured downloadUrl. For example, "a/b.jpg" becomes downloadUrl + "a/b.jpg".
            // Draft covers are used as stored.
            if(mLectureId!=0){
                mPictureUrl=MyApplication.getInstance().getConfig().downloadUrl+mPictureUrl;
            }
            lectureCover.setUrl(mPictureUrl);
            mCoverList.add(lectureCover);
            mDefaultVPUtil.setCoverList(mCoverList);
            // The loaded cover is appended after the six built-in covers and selected, for example
            // at position 7 of 7, so that submitting without changes sends this URL.
            mCoverVP.setCurrentItem(mCoverList.size());
        }

        if(!TextUtils.isEmpty(mLectureName)){
            mLectureNameEt.setText(mLectureName);
            mNameNumtv.setText(mLectureName.length()+"/"+MAX_NUM);
            mNameTv.setText(mLectureName);
        }
        if(!TextUtils.isEmpty(content)){
            mContentState.setText("已编辑");
            mEditContentTv.setText(content);
            mEditContentTv.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(mClassifyName)){
            mSortContenttv.setText(mClassifyName);
        }
        // Server sources only provide id and name. The rows built here have no folder, parent or
        // type, which is enough for display and for the comma-joined id lists sent on submit.
        if(mLectureSources!=null){
            for (int i = 0; i <mLectureSources.size() ; i++) {
                CloudCourseware temp = new CloudCourseware();
                temp.setSourceId(mLectureSources.get(i).getId());
                temp.setName(mLectureSources.get(i).getName());
                mCoursewareList.add(temp);
            }
            // The back list is a separate copy of the displayed rows. Later picker results can
            // therefore replace the back list without affecting the adapter's list.
            mCoursewareBack = new ArrayList<>(mCoursewareList);
            initLectureData();
        }
        if(mlearningSources!=null){
            for (int i = 0; i <mlearningSources.size() ; i++) {
                CloudCourseware temp = new CloudCourseware();
                temp.setSourceId(mlearningSources.get(i).getId());
                temp.setName(mlearningSources.get(i).getName());
                mLearningList.add(temp);
            }
            mLearningBack = new ArrayList<>(mLearningList);
            initLearningData();
        }
        // Tags arrive as one string and are split by StringUtils.splitString for the FlowLayout.
        // The same string is later sent unchanged as tagList.
        if(!TextUtils.isEmpty(keywordTag)){
            mTagStateTv.setText("已编辑");
            mTagLl.setVisibility(View.VISIBLE);
            mTagFl.setTags(StringUtils.splitString(keywordTag),true);
        }
    }

    private void initExitDialog() {
        exitDialog = new PointDialog(this);
        exitDialog.setContent("退出将不保存修改的内容，确定退出吗?");
        exitDialog.setListener(new PointDialog.OnClickListener() {

            @Override
            public void onOkClick() {
                finish();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private void initLectureData() {
        mCoursewareLvParams = (LinearLayout.LayoutParams) mCoursewareLv.getLayoutParams();
        mCoursewareLvParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Each row is counted as 40dp, so the list is tall enough to show every row without
        // scrolling. For example, 3 items at density 2.0 give 80px * 3 = 240px. An empty list gets
        // height 0. This also stores mCoursewareLvParams, which changeCourSeware reuses when deleting.
        mCoursewareLvParams.height = DisplayUtil.dip2px(this, 40) * mCoursewareList.size();
        mCoursewareLv.setLayoutParams(mCoursewareLvParams);
        mCourSewareAdapter.notifyDataSetChanged();
    }
    private void initLearningData() {
        mLearningLvParams = (LinearLayout.LayoutParams) mLearningLv.getLayoutParams();
        mLearningLvParams.width=LinearLayout.LayoutParams.MATCH_PARENT;
        // This uses the same 40dp-per-row sizing as the courseware list. It stores mLearningLvParams for
        // changeLearning to reuse when deleting.
        mLearningLvParams.height=DisplayUtil.dip2px(this, 40) * mLearningList.size();
        mLearningLv.setLayoutParams(mLearningLvParams);
        mLearningAdapter.notifyDataSetChanged();

    }

    private void initView() {
        mBackLl = findViewById(R.id.lv_img_btn_left);
        mTitle = findViewById(R.id.tv_actionbar_title);
        mTitle.setVisibility(View.VISIBLE);
        if(mLectureId == 0){
            mTitle.setText(R.string.create_live);
        }else {
            mTitle.setText(R.string.modify_lecture);
        }
        mCoverRl = findViewById(R.id.rl_cover);
        mCoverIv = findViewById(R.id.iv_create_cover);
        mCoverList = new ArrayList<>();
        LectureCover lectureCover1 = new LectureCover();
        lectureCover1.setResId(R.drawable.default_cover_1);
        mCoverList.add(lectureCover1);
        LectureCover lectureCover2 = new LectureCover();
        lectureCover2.setResId(R.drawable.default_cover_2);
        mCoverList.add(lectureCover2);
        LectureCover lectureCover3 = new LectureCover();
        lectureCover3.setResId(R.drawable.default_cover_3);
        mCoverList.add(lectureCover3);
        LectureCover lectureCover4 = new LectureCover();
        lectureCover4.setResId(R.drawable.default_cover_4);
        mCoverList.add(lectureCover4);
        LectureCover lectureCover5 = new LectureCover();
        lectureCover5.setResId(R.drawable.default_cover_5);
        mCoverList.add(lectureCover5);
        LectureCover lectureCover6 = new LectureCover();
        lectureCover6.setResId(R.drawable.default_cover_6);
        mCoverList.add(lectureCover6);
        mCoverVP = findViewById(R.id.vp_lecture_cover);
        mBannerFl = findViewById(R.id.fl_cover_banner);
        // The cover banner is sized to a 16:9 frame across the screen. For example, a width of
        // 1080 gives a height of 607 because of integer division. This frame is also what
        // createLecture and updateLecture capture as a snapshot.
        int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenwidth, screenwidth * 9 / 16);
        mBannerFl.setLayoutParams(params);
        mPointLL = findViewById(R.id.ll_cover_point);
        // The pager util gets the same mCoverList object and is told about later appends through
        // setCoverList. Its page changes reach onPageSelected through the listener set in
        // setListener.
        mDefaultVPUtil = new LCViewPagerUtil(this,mCoverVP,mPointLL,8,4,mCoverList,false);
        mNameTv = findViewById(R.id.tv_lecture_cover_name);
        mNameTv.setHintTextColor(getResources().getColor(R.color.white));
        mNameTv.setTextColor(getResources().getColor(R.color.white));
        mMoreCoverTv = findViewById(R.id.tv_more_cover);
        mMoreCoverTv.measure(0,0);
        mMoreCoverTv.setOnClickListener(this);
        mLectureNameEt = findViewById(R.id.et_lecture_name);
        String text = getString(R.string.lecture_name);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan mySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_swipe_menu_bg_ff));
        // Everything from the last '*' in the hint string to its end is drawn in red.
        int start = text.lastIndexOf("*");
        builder.setSpan(mySpan, start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLectureNameEt.setHint(builder);
        mNameNumtv = findViewById(R.id.tv_name_num);
        mSortContenttv = findViewById(R.id.tv_sort_content);
        mCreateSortRl = findViewById(R.id.rl_create_sort);
        mContentState = findViewById(R.id.tv_content_introduce_state);
        mEditContentTv = findViewById(R.id.tv_edited_content);
        mContentIntroduceRl = findViewById(R.id.rl_create_content_introduce);
        mLectureCoursewareRl = findViewById(R.id.rl_create_lecture_courseware);
        mLectureCoursewareTv = findViewById(R.id.tv_lectrue_courseware);
        // A '*' is appended here, so lastIndexOf always finds it and only that final character is
        // colored.
        String text2 = getString(R.string.lecture_courseware)+"*";
        SpannableStringBuilder builder2 = new SpannableStringBuilder(text2);
        ForegroundColorSpan mySpan2 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_swipe_menu_bg_ff));
        int start2 = text2.lastIndexOf("*");
        builder2.setSpan(mySpan2, start2, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLectureCoursewareTv.setText(builder2);
        mLectureCoursewareRightIv = findViewById(R.id.iv_lecture_courseware);
        mCoursewareHintTv = findViewById(R.id.tv_courseware_hint);
        mLearningRightIv = findViewById(R.id.iv_lecture_learning);
        // Once transcoding has succeeded, the courseware row shows a hint instead of its arrow.
        // The adapter also hides its tool view further below, and onClick ignores taps on this
        // row.
        if(mState == LectureStatus.STATE_TRANSCODING_SUCCESS){
            mLectureCoursewareRightIv.setVisibility(View.GONE);
            mCoursewareHintTv.setVisibility(View.VISIBLE);
        }
        mCoursewareLv = findViewById(R.id.lv_lecture_courseware);
        mCourSewareAdapter = new CourSewareAdapter(this,mCoursewareList);
        mCoursewareLv.setAdapter(mCourSewareAdapter);
        mCourSewareAdapter.setCourSewareAdapterListener(this);
        mLearningMaterialsRl = findViewById(R.id.rl_create_learning_materials);
        mLearningLv = findViewById(R.id.lv_learning_materials);
        mLearningAdapter = new LearningAdapter(this,mLearningList);
        mLearningLv.setAdapter(mLearningAdapter);
        mLearningAdapter.setLearningAdapterListener(this);
        if(mState==LectureStatus.STATE_TRANSCODING_SUCCESS){
            mCourSewareAdapter.setHideToolView(true);
        }
        mTagStateTv = findViewById(R.id.tv_tag_state);
        mCreateTagRl = findViewById(R.id.rl_create_tag);
        mTagLl = findViewById(R.id.ll_tag_detail);
        mTagFl = findViewById(R.id.fl_tag);
        mCreateLiveTv = findViewById(R.id.tv_create_live);
        if (mLectureId == 0) {
            mCreateLiveTv.setText(R.string.create_live);
        } else {
            mCreateLiveTv.setText(R.string.save);
        }
        // The default category is 0 with the label "全部". A loaded lecture or a category chosen
        // later replaces both.
        mClassifyId = 0;
        mSortContenttv.setText("全部");
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) mCoverRl.getLayoutParams();
        coverParams.width = mScreenwidth;
        // The cover container gets the same 16:9 size as the banner frame, for example 1080 by
        // 607.
        coverParams.height = mScreenwidth * 9 / 16;
        mCoverRl.setLayoutParams(coverParams);
    }

    private void setListener() {
        mLectureNameEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length against MAX_NUM, for example "20/19" for a
                // moment before afterTextChanged trims the text.
                int num = mLectureNameEt.getText().toString().length();
                mNameNumtv.setText(num+"/"+MAX_NUM);

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mLectureNameEt.getSelectionStart();
                selectionEnd = mLectureNameEt.getSelectionEnd();

                // temp is the sequence passed to beforeTextChanged. When it is over 19 characters,
                // the character just before the cursor is deleted. For example, typing a 20th
                // character at the end gives selectionStart 20 and delete(19, 20) removes it.
                if (temp.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    if(now-lastToast>3000){
                        ToastUtil.showToast(CreateLiveActivity.this,"超出字数限制!");
                        lastToast = now;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mLectureNameEt.setText(s);
                    mLectureNameEt.setSelection(tempSelection);
                }
                // The name is copied onto the cover banner, so a built-in cover snapshot includes
                // the current title.
                mNameTv.setText(mLectureNameEt.getText().toString());
            }
        });

        // Consuming every event keeps the ListView's own onTouchEvent from running, so the list
        // never scrolls by itself. Its height is set to fit all rows in initLectureData instead.
        mCoursewareLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                }
                return true;
            }
        });
        // The learning list consumes its touches in the same way as the courseware list, and
        // initLearningData sizes it to fit all of its rows.
        mLearningLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                }
                return true;
            }
        });
        mBackLl.setOnClickListener(this);
        mCreateSortRl.setOnClickListener(this);
        mContentIntroduceRl.setOnClickListener(this);
        mLectureCoursewareRl.setOnClickListener(this);
        mLearningMaterialsRl.setOnClickListener(this);
        mCreateTagRl.setOnClickListener(this);
        mCreateLiveTv.setOnClickListener(this);
        mDefaultVPUtil.setOnAdPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // This picker intent is only used by the courseware and learning material cases. The other
        // cases build their own intents.
        Intent intent = new Intent(CreateLiveActivity.this, UploadCoursewareActivity.class);
        Bundle bundle;
        switch (v.getId()){
            case R.id.lv_img_btn_left:
                // A new lecture offers to save, discard or cancel, while an edited lecture only
                // confirms leaving. The back key in onKeyDown follows the same rule.
                if(mLectureId==0){
                    saveDialog.showDialog();
                }else {
                    exitDialog.showDialog();
                }
                break;
            case R.id.tv_more_cover:
                showSelectCoverDialog();
                break;
            case R.id.rl_create_sort:
                startActivityForResult(new Intent(CreateLiveActivity.this,ClassifyActivity.class),SORT_RESULT);
                break;
            case R.id.rl_create_content_introduce:
                startActivityForResult(new Intent(CreateLiveActivity.this, LectureIntroduceActivity.class).putExtra("content",content),CONTENT_RESULT);
                break;
            case R.id.rl_create_lecture_courseware:
                // When transcoding has succeeded, taps on the courseware row do nothing.
                if (mState != LectureStatus.STATE_TRANSCODING_SUCCESS) {
                    bundle = new Bundle();
                    // The picker gets the back list, including type-8 entries, so it can show the
                    // full earlier selection. isCourseware is set only for the lecture courseware
                    // case.
                    bundle.putSerializable("coursewares", (Serializable) mCoursewareBack);
                    bundle.putBoolean("isCourseware",true);
                    bundle.putInt("parentFolderId", 0);
                    bundle.putString("parentFolderName", "云端课件");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, LECTURE_RESULT);
                }
                break;
            case R.id.rl_create_learning_materials:
                bundle = new Bundle();
                bundle.putSerializable("coursewares", (Serializable) mLearningBack);
                bundle.putInt("parentFolderId", 0);
                bundle.putString("parentFolderName", "云端课件");
                intent.putExtras(bundle);
                startActivityForResult(intent, LEARNING_RESULT);
                break;
            case R.id.rl_create_tag:
                // The tag editor receives the trimmed current name and the existing tag string. It
                // returns the new tags under "keyword" with TAG_RESULT.
                startActivityForResult(new Intent(CreateLiveActivity.this, LectureTagActivity.class).putExtra("lecturName",mLectureNameEt.getText().toString().trim()).putExtra("keyword",keywordTag),TAG_RESULT);
                break;
            case R.id.tv_create_live:
                // Only creation is guarded by isCreatingLive. An edit calls updateLecture on every
                // tap.
                if(mLectureId==0){
                    if(!isCreatingLive)
                        createLecture();
                }else {
                    updateLecture();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 1 to size do not map to an mCoverList entry and are ignored.
        if(position<1||position>mCoverList.size()){
            return;
        }
        mNameTv.setVisibility(View.VISIBLE);
        // Uploaded covers hide the title overlay. Built-in covers 1 and 5 use white text and the
        // other built-in covers use black text.
        if(position>DEFAULT_COVER_NUM){
            mNameTv.setVisibility(View.GONE);
        }else if(position==1||position==5){
            mNameTv.setHintTextColor(getResources().getColor(R.color.white));
            mNameTv.setTextColor(getResources().getColor(R.color.white));
        }else {
            mNameTv.setHintTextColor(getResources().getColor(R.color.black));
            mNameTv.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Submits changes to an existing lecture and shares the snapshot step with createLecture. If
     * the selected cover has no URL, it uploads a rendering of the banner and lets mUploadResponse
     * call this method again. Otherwise it checks the name and courseware and posts the update.
     */
    private void updateLecture() {
        mPictureUrl = mCoverList.get(mCoverVP.getCurrentItem() - 1).getUrl();
        if(TextUtils.isEmpty(mPictureUrl)){
            mPointLL.setVisibility(View.GONE);
            mMoreCoverTv.setVisibility(View.GONE);
            // The page dots and the more-cover button are hidden while the bitmap is captured, so
            // the snapshot only shows the cover and the title, and they are shown again right
            // after.
            Bitmap newBitmap = BitmapUtil.getBitmap(this, mBannerFl);
            String picturePath = AppDirsUtil.getPicturesDir() + File.separator + "cover.jpg";
            BitmapUtil.saveBitmapToSDCard(newBitmap, picturePath);
            mPointLL.setVisibility(View.VISIBLE);
            mMoreCoverTv.setVisibility(View.VISIBLE);
            UploadEngine.uploadFile(picturePath, mLoginUser.getUserId(), null,null,mUploadResponse);
            // The flag is set here so that onSuccess stores the returned URL on the selected
            // built-in cover and calls updateLecture again.
            mIsUploadDrawble=true;
        }else {
            mIsUploadDrawble=false;
            if (TextUtils.isEmpty(mPictureUrl)) {
                ToastUtil.showToast(CreateLiveActivity.this, "讲座封面不能为空");
            } else if (TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
                ToastUtil.showToast(CreateLiveActivity.this,"讲座名称不能为空");
            } else if (mCoursewareList.size() == 0) {
                ToastUtil.showToast(CreateLiveActivity.this,"讲座课件不能为空");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", mAccessToken);
                params.put("lectureId", String.valueOf(mLectureId));
                params.put("name", mLectureNameEt.getText().toString().trim());
                params.put("coverurl",mPictureUrl);
                // The ids are joined in displayed order. For example, ids 12, 7 and 30 become
                // "12,7,30", so the order set with the up and down buttons is what gets sent.
                if(mCoursewareList.size()>0){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i <mCoursewareList.size() ; i++) {
                        if(i==mCoursewareList.size()-1){
                            sb.append(mCoursewareList.get(i).getSourceId());
                        }else {
                            sb.append(mCoursewareList.get(i).getSourceId()+",");
                        }
                    }
                    params.put("sourceList",sb.toString());
                }
                if(mLearningList.size()>0){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i <mLearningList.size() ; i++) {
                        if(i==mLearningList.size()-1){
                            sb.append(mLearningList.get(i).getSourceId());
                        }else {
                            sb.append(mLearningList.get(i).getSourceId()+",");
                        }
                    }
                    params.put("extendSourceList",sb.toString());
                }else {
                    // With no learning materials, no list is sent and exSourceDelete=1 is set
                    // instead. An empty selection is therefore sent as a separate flag rather than
                    // as an empty string.
                    params.put("exSourceDelete","1");
                }
                if(mClassifyId!=-1){
                    params.put("classifyId",String.valueOf(mClassifyId));
                }
                if(!TextUtils.isEmpty(content)){
                    params.put("description",content);
                }
                if(!TextUtils.isEmpty(keywordTag)){
                    params.put("tagList",keywordTag);
                }else {
                    // With no tags, tagDelete=1 is sent instead of tagList, in the same way as
                    // exSourceDelete.
                    params.put("tagDelete","1");
                }

                StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LECTURE_UPDATE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                            }
                        },
                        new StringJsonObjectRequest.Listener<Integer>() {
                            @Override
                            public void onResponse(ObjectResult<Integer> result) {
                                //申请发生了错误处理逻辑
                                boolean isSuccess = Result.defaultParser(mContext, result, true);

                                //申请成功逻辑处理地方
                                if (isSuccess && result.getResultCode() == 1) {
                                    ToastUtil.showToast(CreateLiveActivity.this, "讲座修改成功");
                                    // A successful update clears the picker's CloudCoursewareDao
                                    // and the draft courseware store. LectureInfoDao is not
                                    // cleared on this path.
                                    CloudCoursewareDao.getInstance().clearAll();
                                    CloudCoursewareSaveDao.getInstance().clearAll();
                                    Intent intent = new Intent();
                                    intent.putExtra("isEdit", true);
                                    // The caller receives RESULT_OK with isEdit set to true.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        },
                        Integer.class, params);
                addShortRequest(request);
            }
        }
    }

    private void showSelectCoverDialog() {
        // Only the album, camera and cloud choices lead anywhere. The video, other-file and cancel
        // callbacks are empty.
        ChooseTypeDialog dialog = new ChooseTypeDialog(this);
        dialog.showDialog();
        dialog.setChooseVideoViewGone();
        dialog.setOtherFileViewGone();
        dialog.setListener(new ChooseTypeDialog.OnClickListener() {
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

            @Override
            public void onChooseCloudClick() {
                selectCover();
            }
        });
    }

    private void takePhoto(){
        // The capture target URI is kept in mNewPhotoUri, so onActivityResult can crop from it
        // after the camera returns.
        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE,mLoginUser.getUserId());
        CameraUtil.captureImage(this, mNewPhotoUri, REQUEST_CODE_CAPTURE_CROP_PHOTO);
    }
    private void selectPhoto(){
        CameraUtil.pickImageSimple(this, REQUEST_CODE_PICK_CROP_PHOTO);
    }
    private void selectCover() {
        // The cloud picker is opened in cover mode and is expected to return a "coverUrl" extra
        // under REQUEST_CODE_CROP_CLOUDSOURCE.
        startActivityForResult(new Intent(CreateLiveActivity.this,CloudCoursewareActivity.class).putExtra("isSelectCover",true),REQUEST_CODE_CROP_CLOUDSOURCE);
    }

    /**
     * Writes the new-lecture form to the local draft that loadData reads back. Only non-empty
     * values are set on the lecture entry, and the name is read from the EditText rather than from
     * mLectureName.
     */
    private void saveData() {
        TeachLecture lectureInfo = new TeachLecture();
        lectureInfo.setUserId(Integer.parseInt(mLoginUser.getUserId()));
        if(!TextUtils.isEmpty(mPictureUrl)){
            lectureInfo.setCoverurl(mPictureUrl);
        }
        if(!TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())){
            lectureInfo.setName(mLectureNameEt.getText().toString().trim());
        }
        if(mClassifyId!=-1){
            lectureInfo.setClassifyId(mClassifyId);
        }
        if(!TextUtils.isEmpty(mClassifyName)){
            lectureInfo.setClassifyname(mClassifyName);
        }
        if(!TextUtils.isEmpty(content)){
            lectureInfo.setDescription(content);
        }
        // The courseware draft store is emptied first, so it holds exactly the rows written below.
        // The rows come from the back lists, including type-8 entries, and are tagged UP or DOWN.
        CloudCoursewareSaveDao.getInstance().clearAll();
        if(mCoursewareBack.size()>0){
            for (int i = 0; i < mCoursewareBack.size(); i++) {
                CloudCoursewareSave coursewareTemp = new CloudCoursewareSave();
                coursewareTemp.setState(UP);
                coursewareTemp.setFolderId(mCoursewareBack.get(i).getFolderId());
                coursewareTemp.setSourceId(mCoursewareBack.get(i).getSourceId());
                coursewareTemp.setName(mCoursewareBack.get(i).getName());
                coursewareTemp.setIsSelected(mCoursewareBack.get(i).isSelected());
                coursewareTemp.setParentId(mCoursewareBack.get(i).getParentId());
                coursewareTemp.setType(mCoursewareBack.get(i).getType());
                CloudCoursewareSaveDao.getInstance().save(coursewareTemp);
            }
        }
        if(mLearningBack.size()>0){
            for (int i = 0; i <mLearningBack.size() ; i++) {
                CloudCoursewareSave learningTemp = new CloudCoursewareSave();
                learningTemp.setState(DOWN);
                learningTemp.setFolderId(mLearningBack.get(i).getFolderId());
                learningTemp.setSourceId(mLearningBack.get(i).getSourceId());
                learningTemp.setName(mLearningBack.get(i).getName());
                learningTemp.setIsSelected(mLearningBack.get(i).isSelected());
                learningTemp.setParentId(mLearningBack.get(i).getParentId());
                learningTemp.setType(mLearningBack.get(i).getType());
                CloudCoursewareSaveDao.getInstance().save(learningTemp);
            }
        }
        if(!TextUtils.isEmpty(keywordTag)){
            lectureInfo.setTagname(keywordTag);
        }

        // The lecture entry is saved without clearing LectureInfoDao first. loadData then reads
        // the first entry found for this user.
        LectureInfoDao.getInstance().save(lectureInfo);
        ToastUtil.showToast(CreateLiveActivity.this,"保存成功");
    }


    /**
     * Validates and posts a new lecture. When the selected cover is a built-in drawable without a
     * URL, it first uploads a snapshot of the banner, and mUploadResponse calls this method again
     * once the URL is known.
     */
    private void createLecture() {
        // The pager item is 1-based, so item 1, the first built-in cover, reads index 0. Built-in
        // covers have no URL until their snapshot has been uploaded.
        mPictureUrl = mCoverList.get(mCoverVP.getCurrentItem() - 1).getUrl();
        if(TextUtils.isEmpty(mPictureUrl)){
            mPointLL.setVisibility(View.GONE);
            mMoreCoverTv.setVisibility(View.GONE);
            Bitmap newBitmap = BitmapUtil.getBitmap(this, mBannerFl);
            String picturePath = AppDirsUtil.getPicturesDir() + File.separator + "cover.jpg";
            BitmapUtil.saveBitmapToSDCard(newBitmap, picturePath);
            mPointLL.setVisibility(View.VISIBLE);
            mMoreCoverTv.setVisibility(View.VISIBLE);
            UploadEngine.uploadFile(picturePath, mLoginUser.getUserId(), null,null,mUploadResponse);
            mIsUploadDrawble=true;
        }else {
            mIsUploadDrawble=false;
            if (TextUtils.isEmpty(mPictureUrl)) {
                ToastUtil.showToast(CreateLiveActivity.this, "讲座封面不能为空");
            } else if (TextUtils.isEmpty(mLectureNameEt.getText().toString().trim())) {
                ToastUtil.showToast(CreateLiveActivity.this,"讲座名称不能为空");
            } else if (mCoursewareList.size() == 0) {
                ToastUtil.showToast(CreateLiveActivity.this,"讲座课件不能为空");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", mAccessToken);
                params.put("name", mLectureNameEt.getText().toString().trim());
                params.put("coverurl",mPictureUrl);
                if(mCoursewareList.size()>0){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i <mCoursewareList.size() ; i++) {
                        if(i==mCoursewareList.size()-1){
                            sb.append(mCoursewareList.get(i).getSourceId());
                        }else {
                            sb.append(mCoursewareList.get(i).getSourceId()+",");
                        }
                    }
                    params.put("sourceList",sb.toString());
                }
                if(mLearningList.size()>0){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i <mLearningList.size() ; i++) {
                        if(i==mLearningList.size()-1){
                            sb.append(mLearningList.get(i).getSourceId());
                        }else {
                            sb.append(mLearningList.get(i).getSourceId()+",");
                        }
                    }
                    params.put("extendSourceList",sb.toString());
                }
                if(mClassifyId!=-1){
                    params.put("classifyId",String.valueOf(mClassifyId));
                }
                if(!TextUtils.isEmpty(content)){
                    params.put("description",content);
                }
                if(!TextUtils.isEmpty(keywordTag)){
                    params.put("tagList",keywordTag);
                }

                // The flag is set just before the request is queued, so taps on the create button
                // are ignored until a response or an error arrives.
                isCreatingLive = true;
                StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CREATE_LECTURE,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ToastUtil.showErrorNet(mContext);
                                isCreatingLive = false;
                            }
                        },
                        new StringJsonObjectRequest.Listener<Integer>() {
                            @Override
                            public void onResponse(ObjectResult<Integer> result) {
                                //申请发生了错误处理逻辑
                                boolean isSuccess = Result.defaultParser(mContext, result, true);

                                //申请成功逻辑处理地方
                                if (isSuccess && result.getResultCode() == 1) {
                                    ToastUtil.showToast(CreateLiveActivity.this, "讲座创建成功");
                                    CloudCoursewareDao.getInstance().clearAll();
                                    LectureInfoDao.getInstance().clearAll();
                                    CloudCoursewareSaveDao.getInstance().clearAll();
                                    // Unless isJump is 1, the teacher's lecture list is opened
                                    // before this screen closes.
                                    if(mIsJump!=1){
                                        startActivity(new Intent(CreateLiveActivity.this, MyTeachLectureActivity.class));
                                    }
                                    finish();
                                } else {
                                    ToastUtil.showToast(CreateLiveActivity.this, "讲座创建失败");
                                }
                                // The flag is cleared after any parsed response, success or
                                // failure, so the create button works again if the activity is
                                // still open.
                                isCreatingLive = false;
                            }
                        },
                        Integer.class, params);
                addShortRequest(request);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, for example a cancelled picker, are ignored for every
        // request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_CROP_PHOTO) {
                if(resultCode==RESULT_OK){
                    if (mNewPhotoUri != null) {
                        Uri oldUri = mNewPhotoUri;
                        // A fresh output URI is made for the crop, so the captured photo at oldUri
                        // is the source and the cropped image goes to a new file.
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE,mLoginUser.getUserId());
                        // The crop is asked for with 16 and 9 and an output of screen width by
                        // width*9/16, for example 1080 by 607, which matches the banner's size.
                        CameraUtil.cropImage(this, oldUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9,
                                mScreenwidth,mScreenwidth * 9 / 16);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }

            } else if (requestCode == REQUEST_CODE_PICK_CROP_PHOTO) {
                if(resultCode==RESULT_OK){
                    if (null != data && null != data.getData()) {
                        Uri newUri = data.getData();
                        String path = CameraUtil.getImagePathFromUri(this, newUri);
                        // The picked content URI is turned into a file path, and a file URI for
                        // that path becomes the crop source.
                        Uri oldUri = Uri.fromFile(new File(path));
                        mNewPhotoUri = CameraUtil.getOutputMediaFileUri(this, CameraUtil.MEDIA_TYPE_IMAGE,mLoginUser.getUserId());
                        CameraUtil.cropImage(this, oldUri, mNewPhotoUri, REQUEST_CODE_CROP_PHOTO, 16, 9,
                                mScreenwidth,mScreenwidth * 9 / 16);
                    } else {
                        ToastUtil.showToast(this, R.string.c_photo_album_failed);
                    }
                }

            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                if(resultCode==RESULT_OK) {
                    if (mNewPhotoUri != null) {
                        // The cropped file is uploaded, and mUploadResponse appends it as a new
                        // cover and deletes the local file.
                        UploadEngine.uploadFile(mNewPhotoUri.getPath(), mLoginUser.getUserId(), null, null,mUploadResponse);
                    } else {
                        ToastUtil.showToast(this, R.string.c_crop_failed);
                    }
                }
            }else if(requestCode == REQUEST_CODE_CROP_CLOUDSOURCE){
                // The cloud picker's "coverUrl" is handed to the uploader as its path. An empty
                // value is skipped.
                String url=data.getStringExtra("coverUrl");
                if(!TextUtils.isEmpty(url)){
                    UploadEngine.uploadFile(url, mLoginUser.getUserId(), null, null,mUploadResponse);
                }
            }else if(requestCode == TAG_RESULT){
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                     // An empty or missing keyword string clears the tag display, and it also
                     // makes the next update send tagDelete=1.
                     keywordTag = myBundle.getString("keyword");
                     if(!TextUtils.isEmpty(keywordTag)){
                         mTagStateTv.setText("已编辑");
                         mTagLl.setVisibility(View.VISIBLE);
                         mTagFl.setTags(StringUtils.splitString(keywordTag),true);
                     }else {
                         mTagStateTv.setText("");
                         mTagLl.setVisibility(View.GONE);
                         mTagFl.setTags(null,false);
                     }
                }
            }else if(requestCode == CONTENT_RESULT){
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    // The new description replaces content. The label and text view are only
                    // updated when it is not empty.
                    content = myBundle.getString("content");
                    if(!TextUtils.isEmpty(content)){
                        mContentState.setText("已编辑");
                        mEditContentTv.setText(content);
                        mEditContentTv.setVisibility(View.VISIBLE);
                    }
                }
            }else if(requestCode == LECTURE_RESULT) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    // A "submit" value of 0 means the picker was left without confirming, and both
                    // lists then keep their old contents.
                    int isSubmit=myBundle.getInt("submit");
                    if(isSubmit!=0){
                        mCoursewareBack = (List<CloudCourseware>) myBundle.getSerializable("courseware");
                        mCoursewareList.clear();
                        // The displayed rows are reloaded from CloudCoursewareDao.queryLast(),
                        // while the back list comes from the bundle's "courseware" entry.
                        // initLectureData then resizes the list to the new row count.
                        List<CloudCourseware> coursewares = CloudCoursewareDao.getInstance().queryLast();
                        if(coursewares != null && coursewares.size()>0){
                            mCoursewareList.addAll(coursewares);
                        }
                        initLectureData();
                    }

                }
            }else if(requestCode == LEARNING_RESULT) {
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    int isSubmit=myBundle.getInt("submit");
                    if(isSubmit!=0) {
                        mLearningBack = (List<CloudCourseware>) myBundle.getSerializable("courseware");
                        mLearningList.clear();
                        List<CloudCourseware> coursewares = CloudCoursewareDao.getInstance().queryLast();
                        if (coursewares != null && coursewares.size() > 0) {
                            mLearningList.addAll(coursewares);
                        }
                        initLearningData();
                    }
                }
            }else if(requestCode == SORT_RESULT){
                // The name and id are applied separately: an empty name keeps the old label, and
                // an id of -1, which also covers a missing extra, keeps the old mClassifyId.
                mClassifyName = data.getStringExtra("classifyName");
                if(!TextUtils.isEmpty(mClassifyName)){
                    mSortContenttv.setText(mClassifyName);
                }
                int id = data.getIntExtra("classifyId",-1);
                if(id!=-1){
                    mClassifyId = id;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event is handled, so holding the back key does not open the
        // dialog repeatedly. Returning true stops the default back action from closing the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(mLectureId==0){
                saveDialog.showDialog();
            }else {
                exitDialog.showDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpCourSeware(int position) {
        changeCourSeware(position,UP);
    }

    @Override
    public void onDownCourSeware(int position) {
        changeCourSeware(position,DOWN);
    }

    @Override
    public void onDeleteCourSeware(int position) {
        changeCourSeware(position,DELETE);
    }

    /**
     * Deletes a courseware row or swaps it with its neighbour. At the ends, a move only shows a
     * toast, for example UP at position 0 or DOWN at the last row. A single-row list takes the
     * position-0 branch, where DOWN also shows the last-row toast.
     */
    private void changeCourSeware(int position,int type) {
        if(type==DELETE){
            mCoursewareList.remove(position);
            // This relies on mCoursewareLvParams having been set by initLectureData. That has always run
            // before rows exist for the adapter to delete from.
            mCoursewareLvParams.height = DisplayUtil.dip2px(this, 40) * mCoursewareList.size();
            mCoursewareLv.setLayoutParams(mCoursewareLvParams);
            mCourSewareAdapter.notifyDataSetChanged();
        }else {
            if(position==0){
                if(type==UP){
                    ToastUtil.showToast(this,"已处于第一个");
                }else if(type==DOWN){
                    if(position==mCoursewareList.size()-1){
                        ToastUtil.showToast(this,"已处于最后一个");
                    }else {
                        // DOWN from the first row swaps it with the second. For example, [A, B, C]
                        // becomes [B, A, C].
                        CloudCourseware temp = mCoursewareList.get(position+1);
                        mCoursewareList.set(position+1,mCoursewareList.get(position));
                        mCoursewareList.set(position,temp);
                    }
                }
            }else if(position==mCoursewareList.size()-1){
                // UP from the last row swaps it with the one above. For example, [A, B, C] at
                // position 2 becomes [A, C, B].
                if(type==UP){
                    CloudCourseware temp = mCoursewareList.get(position-1);
                    mCoursewareList.set(position-1,mCoursewareList.get(position));
                    mCoursewareList.set(position,temp);
                }else if(type==DOWN){
                    ToastUtil.showToast(this,"已处于最后一个");
                }
            }else {
                if (type == UP) {
                    CloudCourseware temp = mCoursewareList.get(position - 1);
                    mCoursewareList.set(position - 1, mCoursewareList.get(position));
                    mCoursewareList.set(position, temp);
                } else if (type == DOWN) {
                    CloudCourseware temp = mCoursewareList.get(position + 1);
                    mCoursewareList.set(position + 1, mCoursewareList.get(position));
                    mCoursewareList.set(position, temp);
                }
            }
            mCourSewareAdapter.notifyDataSetChanged();
        }
        // the picker and the draft get the rows as they stand now
        mCoursewareBack = new ArrayList<>(mCoursewareList);
    }

    @Override
    public void onOkClick() {
        // This is InfoDialog's confirm button: it opens the profile screen and leaves this form.
        startActivity(new Intent(CreateLiveActivity.this, MyBaseInfoActivity.class));
        finish();
    }

    @Override
    public void onCancelClick() {
        // Cancelling InfoDialog also closes the form, so it cannot be used without a telephone
        // number.
        finish();
    }

    @Override
    public void onUpLearning(int position) {
        changeLearning(position,UP);
    }

    @Override
    public void onDownLearning(int position) {
        changeLearning(position,DOWN);
    }

    @Override
    public void onDeleteLearning(int position) {
        changeLearning(position,DELETE);
    }

    /**
     * Works the same way as changeCourSeware but on the learning list: delete resizes the list
     * through mLearningLvParams, and up and down swap neighbours with toasts at the ends.
     */
    private void changeLearning(int position,int type) {

        if(type==DELETE){
            mLearningList.remove(position);
            // This relies on mLearningLvParams having been set by initLearningData before any learning row
            // can be deleted.
            mLearningLvParams.height = DisplayUtil.dip2px(this, 40) * mLearningList.size();
            mLearningLv.setLayoutParams(mLearningLvParams);
            mLearningAdapter.notifyDataSetChanged();
        }else {
            if(position==0){
                if(type==UP){
                    ToastUtil.showToast(this,"已处于第一个");
                }else if(type==DOWN){
                    if(position==mLearningList.size()-1){
                        ToastUtil.showToast(this,"已处于最后一个");
                    }else {
                        CloudCourseware temp = mLearningList.get(position+1);
                        mLearningList.set(position+1,mLearningList.get(position));
                        mLearningList.set(position,temp);
                    }
                }
            }else if(position==mLearningList.size()-1){
                if(type==UP){
                    CloudCourseware temp = mLearningList.get(position-1);
                    mLearningList.set(position-1,mLearningList.get(position));
                    mLearningList.set(position,temp);
                }else if(type==DOWN){
                    ToastUtil.showToast(this,"已处于最后一个");
                }
            }else {
                if (type == UP) {
                    CloudCourseware temp = mLearningList.get(position - 1);
                    mLearningList.set(position - 1, mLearningList.get(position));
                    mLearningList.set(position, temp);
                } else if (type == DOWN) {
                    CloudCourseware temp = mLearningList.get(position + 1);
                    mLearningList.set(position + 1, mLearningList.get(position));
                    mLearningList.set(position, temp);
                }
            }
            mLearningAdapter.notifyDataSetChanged();
        }
        mLearningBack = new ArrayList<>(mLearningList);
    }
}
