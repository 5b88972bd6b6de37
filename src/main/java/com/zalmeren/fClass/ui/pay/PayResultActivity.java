/*
 * Shows the screen after a payment and sends the user on to the next page. onCreate copies the
 * intent extras into fields. initView then picks the title, message and button text from mState (1
 * purchase, 2 voucher gift) and mType (1 lecture, 2 topic, 3 learning circle, 5 and 6 exam flows).
 * The go-to button, the toolbar back button, system back and an automatic countdown all lead into
 * gotoAppoint, which chooses the next activity. For lectures or topics opened from order detail,
 * gotoAppoint first asks the server through goLearning. Apart from the view references, only mTime
 * and mIsGoing change after onCreate.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.ThemeAndLecture;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.ui.learningcircle.OneExamPoolActivity;
import com.zalmeren.fClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.MyClickableSpan;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private ImageView mPaySuccessIv;
    private TextView mPaySuccessTv;
    private TextView mGuideTv;
    private TextView mGoToTv;

    private int mThemeType;
    private String mTopicId;
    private int mType;
    private boolean mIsOrderDetail = false;
    private boolean mIsHideCircle = false;
    private boolean mIsHideAll;
    private int mCircleId;
    private String mNameStr;
    private String mLectureDesc;
    private String mLectureId;
    private String mCurLiveId;
    private String mLectureStartTime;
    private int mLectureState;
    private int mExitFlag;
    private int mSearchFlag;
    private long mItemId;
    private boolean mIsGoing;
    private String mLogo;
    private int mState;
    private int mTempletId;

    private long mExamId;
    private long mPaperId;
    private int mExamState;
    private int mGoodFlag;
    private int mSubmitNum;
    private long mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Defaults apply when an extra is missing: type falls back to 3 (learning circle),
        // lectureState and state fall back to 1, exitFlag to -1, and the numeric ids to 0.
        mType = getIntent().getIntExtra("type", 3);
        mLogo = getIntent().getStringExtra("logo");
        mNameStr = getIntent().getStringExtra("name");
        mLectureDesc = getIntent().getStringExtra("lectureDesc");
        mLectureId = getIntent().getStringExtra("lectureId");
        mCurLiveId = getIntent().getStringExtra("liveId");
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLectureState = getIntent().getIntExtra("lectureState", 1);
        mLectureStartTime = getIntent().getStringExtra("startTime");
        mThemeType = getIntent().getIntExtra("themeType", 0);
        mTopicId = getIntent().getStringExtra("topicId");
        mExitFlag = getIntent().getIntExtra("exitFlag", -1);
        mSearchFlag = getIntent().getIntExtra("searchFlag", 0);
        mIsOrderDetail = getIntent().getBooleanExtra("orderDetail", false);
        mItemId = getIntent().getLongExtra("itemId", 0);
        mIsHideCircle = getIntent().getBooleanExtra("hideCircle", false);
        mIsHideAll = getIntent().getBooleanExtra("hideAll", false);
        mState = getIntent().getIntExtra("state", 1);
        mTempletId = getIntent().getIntExtra("templetId", 0);

        mExamId = getIntent().getLongExtra("examId", 0);
        mPaperId = getIntent().getLongExtra("paperId", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mExamState = getIntent().getIntExtra("examState", 0);
        mGoodFlag = getIntent().getIntExtra("goodFlag", 0);
        mSubmitNum = getIntent().getIntExtra("submitNum", 0);

        initView();
    }

    private static final int MSG_COUNT_DOWN = 1;

    /**
     * Seconds left before the screen moves on by itself; it starts at 3 to match the initial
     * countdown text set in initView.
     */
    private int mTime = 3;

    /**
     * Drives the automatic countdown for types 5 and 6. Each MSG_COUNT_DOWN arrives one second
     * after the last, decrements mTime and posts the next one, so the label reads 2 and then 1. On
     * the third tick mTime reaches 0 and gotoAppoint(false) runs, about three seconds after
     * initView. Built with the no-argument constructor, it binds to the looper of the thread that
     * creates the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    mTime --;
                    if (mTime == 0) {
                        // Clears any still-queued tick before navigating, so no further countdown
                        // step runs.
                        if (mHandler.hasMessages(MSG_COUNT_DOWN)) {
                            mHandler.removeMessages(MSG_COUNT_DOWN);
                        }
                        gotoAppoint(false);
                        break;
                    }
                    // Only the type 5 and 6 branches of initView post this message, so one of the
                    // two texts below is always picked.
                    String text = "";
                    if (mType == 5) {
                        text = mTime + "秒后开始测评";
                    } else if (mType == 6) {
                        text = mTime + "秒后查看报告";
                    }
                    mGuideTv.setText(text);
                    mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        // Any state other than 1 gets the gift title. The body below handles only states 1 and 2,
        // so another state keeps the layout's button text and shows an empty guide.
        if (mState == 1) {
            mTitleTv.setText("购买");
        } else {
            mTitleTv.setText("赠送");
        }

        mPaySuccessIv = findViewById(R.id.iv_pay_success);
        mPaySuccessTv = findViewById(R.id.tv_pay_success);
        mGuideTv = findViewById(R.id.tv_guide);
        mGoToTv = findViewById(R.id.tv_go_to);

        String text = "";
        if (mState == 1) {
            // For types 1 to 3 the message embeds mNameStr and contains 「已购」, which the loop below
            // turns into a link. Types 5 and 6 relabel the button and start the countdown instead.
            if (mType == 3) {
                text = "您已成为" + mNameStr + "学习圈可在「我的」-「已购」中找到并学习";
            } else if (mType == 2) {
                text = "您购买的" + mNameStr + "专题可以在「我的」-「已购」中找到并学习";
            } else if (mType == 1) {
                text = "您购买的" + mNameStr + "讲座可在「我的」-「已购」中找到并学习";
            } else if (mType == 5) {
                text = "3秒后开始测评";
                mGoToTv.setText("开始测评");
                mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            } else if (mType == 6) {
                text = "3秒后查看报告";
                mGoToTv.setText("查看报告");
                mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
            }
        } else if (mState == 2) {
            // Voucher gift: swaps the success image and texts. Its guide text has no 「已购」, so no
            // link is added.
            mPaySuccessIv.setImageResource(R.drawable.voucher_pay_success);
            mPaySuccessTv.setText("支付成功！\n马上赠送给好友吧！");
            text = "可在「我的钱包」-「优惠券」找到，并随时查看领取情况";
            mGoToTv.setText("查看券详情");
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Pattern pattern = Pattern.compile("「已购」");
        Matcher matcher = pattern.matcher(text);
        // Every occurrence of 「已购」 becomes a clickable span that opens HaveBoughtActivity. Text
        // without it, such as the exam or voucher messages, stays plain.
        while (matcher.find()) {
            matcher.group();

            MyClickableSpan clickableSpan = new MyClickableSpan(mContext,
                    new MyClickableSpan.MyClickableSpanListener() {
                        @Override
                        public void onTextClick() {
                            Intent intent = new Intent(PayResultActivity.this, HaveBoughtActivity.class);
                            // Only types 1 to 3 produce this link, and each passes its own id as a
                            // String (the int circle id is converted for type 3). itemType carries
                            // mType.
                            if (mType == 3) {
                                intent.putExtra("itemId", String.valueOf(mCircleId));
                            } else if (mType == 1) {
                                intent.putExtra("itemId", mLectureId);
                            } else if (mType == 2) {
                                intent.putExtra("itemId", mTopicId);
                            }
                            intent.putExtra("hideCircle", mIsHideCircle);
                            intent.putExtra("hideAll", mIsHideAll);
                            intent.putExtra("itemType", mType);
                            startActivity(intent);
                        }
                    });
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the link to exactly the matched characters.
            spannable.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mGuideTv.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        mGuideTv.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mGoToTv.setOnClickListener(this);
    }

    /**
     * Chooses the next screen. isBack is true for the toolbar back button and system back, and
     * false for the go-to button and the countdown. isBack only holds back navigation in the
     * voucher branch and in the exam branch reached from order detail; elsewhere a back press
     * still opens the lecture, topic or circle page. The order-detail lecture and topic case does
     * not finish here; goLearning finishes the activity after a usable response.
     */
    private void gotoAppoint(boolean isBack) {
        if (mState == 2) {
            if (!isBack) {
                Intent startIntent = new Intent(PayResultActivity.this, CouponInfoActivity.class);
                // CouponInfoActivity receives the template id as a String, converted from the int
                // extra.
                startIntent.putExtra("templetId", String.valueOf(mTempletId));
                startActivity(startIntent);
            }
            finish();
        } else if (mIsOrderDetail) {// 从订单详情进入
            if (mType == 3) {
                // The circle page opens even on back, and the screen closes.
                Intent intent = new Intent(this, LearningCircleDetailActivity.class);
                intent.putExtra("circleId", mCircleId);
                startActivity(intent);
                finish();
            } else if (mType == 1 || mType == 2) {
                goLearning();
            } else if (mType == 5 || mType == 6) {
                if (!isBack) {
                    Intent intent = new Intent(this, OneExamPoolActivity.class);
                    intent.putExtra("paperId", mPaperId);
                    intent.putExtra("examPoolName", mNameStr);
                    intent.putExtra("examId", mExamId);
                    intent.putExtra("endTime", mEndTime);
                    intent.putExtra("state", mExamState);
                    intent.putExtra("goodFlag", mGoodFlag);
                    intent.putExtra("submitNum", mSubmitNum);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            if (mType == 1) {// 前往讲座详情
                // lectureState 1 opens SelfLearningActivity with the hide flags. Any other value
                // opens the live room, which gets startTime and state instead of the hide flags.
                if (mLectureState == 1) {
                    Intent intent = new Intent(mContext, SelfLearningActivity.class);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("lectureTitle", mNameStr);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureCoverUrl", mLogo);

                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("hideCircle", mIsHideCircle);
                    intent.putExtra("hideAll", mIsHideAll);

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LiveRoomActivity.class);
                    intent.putExtra("lectureId", mLectureId);
                    intent.putExtra("liveId", mCurLiveId);
                    intent.putExtra("lectureTitle", mNameStr);
                    intent.putExtra("lectureDesc", mLectureDesc);
                    intent.putExtra("lectureCoverUrl", mLogo);

                    intent.putExtra("circleId", mCircleId);
                    intent.putExtra("startTime", mLectureStartTime);
                    intent.putExtra("state", mLectureState);
                    startActivity(intent);
                }
            } else if (mType == 2) {// 前往专题详情
                Intent intent = new Intent();
                if (mThemeType == 0) {
                    intent.setClass(this, TopicDetailActivity.class);
                } else {
                    intent.setClass(this, DefaultTopicDetailActivity.class);
                }
                intent.putExtra("circleId", mCircleId);
                intent.putExtra("topicId", mTopicId);
                intent.putExtra("exitFlag", mExitFlag);
                intent.putExtra("searchFlag", mSearchFlag);
                startActivity(intent);
            }
            // Reached for every type outside order detail. Types 3, 5 and 6 start no activity in
            // this branch, so for them this only closes the screen.
            finish();
        }
    }

    /**
     * 点击事件实现方法
     *
     * @param v 监听控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both this button and the toolbar back button lead into gotoAppoint; only the isBack
            // flag differs.
            case R.id.tv_go_to:// 前往指定页面，根据所支付的不同而变化
                gotoAppoint(false);
                break;
            case R.id.lv_img_btn_left:
                gotoAppoint(true);
                break;
            default:
                break;
        }
    }

    /**
     * 点击回退键监听
     */
    @Override
    public void onBackPressed() {
        // The default back handling runs before gotoAppoint(true), which can still start another
        // page in the lecture, topic and circle branches.
        super.onBackPressed();
        gotoAppoint(true);
    }

    /**
     * 进入学习页面
     */
    private void goLearning() {
        // mIsGoing blocks a second request while one is in flight. It is cleared on network error
        // and after any response.
        if (mIsGoing) {
            ToastUtil.showToast(this, "正在跳转，请稍候");
        } else {
            mIsGoing = true;

            // The server is asked by mItemId and mType. Its response, not the intent extras,
            // supplies the circle id, theme type, flags, live id and lecture fields used below.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", LoginHelper.getAccessToken());
            requestParams.put("itemId", String.valueOf(mItemId));
            requestParams.put("itemType", String.valueOf(mType));

            final StringJsonObjectRequest<ThemeAndLecture> request = new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().GO_TO_LEARN,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ToastUtil.showErrorNet(mContext);
                            mIsGoing = false;
                        }
                    },
                    new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
                        @Override
                        public void onResponse(ObjectResult<ThemeAndLecture> result) {
                            boolean success = Result.defaultParser(mContext, result, true);
                            // A failed parse or empty data leaves the user on this screen.
                            // mIsGoing is cleared below so the button can be tapped again.
                            if (success && (result.getData() != null)) {
                                Intent intent = null;
                                ThemeAndLecture data = result.getData();
                                if (mType == 2) {
                                    // The theme type comes from the response rather than
                                    // mThemeType, and topicId is the item id converted to a
                                    // String.
                                    if (data.getThemeType() == 0) {
                                        intent = new Intent(mContext, TopicDetailActivity.class);
                                    } else {
                                        intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                    }
                                    intent.putExtra("circleId", data.getCircleId());
                                    intent.putExtra("topicId", String.valueOf(mItemId));
                                    intent.putExtra("exitFlag", data.getExitFlag());
                                    intent.putExtra("searchFlag", data.getSearchenableFlag());
                                } else if (mType == 1) {
                                    // Lecture state 1 picks SelfLearningActivity, matching the
                                    // lectureState check in gotoAppoint. Other states go to the
                                    // live room, with the start time passed through
                                    // DateFormatUtil.getLivingStartTime.
                                    if (data.getState() == 1) {
                                        intent = new Intent(mContext, SelfLearningActivity.class);
                                        intent.putExtra("lectureId", String.valueOf(mItemId));
                                        intent.putExtra("liveId", String.valueOf(data.getLiveId()));
                                        intent.putExtra("lectureTitle", data.getName());
                                        intent.putExtra("lectureDesc", data.getDescription());
                                        intent.putExtra("lectureCoverUrl", data.getUrl());

                                        intent.putExtra("hideCircle", mIsHideCircle);
                                        intent.putExtra("hideAll", mIsHideAll);
                                    } else {
                                        intent = new Intent(mContext, LiveRoomActivity.class);
                                        intent.putExtra("lectureId", String.valueOf(mItemId));
                                        intent.putExtra("liveId", String.valueOf(data.getLiveId()));
                                        intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(data.getStartTime()));
                                        intent.putExtra("lectureTitle", data.getName());
                                        intent.putExtra("lectureDesc", data.getDescription());
                                        intent.putExtra("lectureCoverUrl", data.getUrl());
                                        intent.putExtra("state", data.getState());
                                    }
                                }
                                mIsGoing = false;
                                startActivity(intent);
                                finish();
                            }
                            mIsGoing = false;
                        }
                    },
                    ThemeAndLecture.class,
                    requestParams
            );
            addDefaultRequest(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so gotoAppoint cannot run from the handler after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
