/*
 * Runs a form that creates a coupon template, or edits one passed in as the "coupon" extra, and
 * sends it to the server. onCreate reads the extras, initView binds the views and click handlers,
 * and initValue fills the form from an existing coupon. Clicks open option pickers, time pickers
 * or child activities; their callbacks and onActivityResult write the chosen values into member
 * fields. createCoupon checks those fields in form order, stops at the first problem with a toast,
 * then builds the parameter map and posts it to the add or edit endpoint. Whether mCoupon is null
 * decides between create and edit throughout.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.SystemUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreateCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags passed to showPickerView and showTimePickerView so the shared selection listener knows
     * which field a choice belongs to.
     */
    private static final int STATE_CIRCLE_NAME = 1;
    private static final int STATE_COUPON_TYPE = 2;
    private static final int STATE_LIMIT_KIND = 3;
    private static final int STATE_TARGET_USER = 4;
    private static final int CHOOSE_STARTTIME = 5;
    private static final int CHOOSE_ENDTIME = 6;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult;
     * RESULT_SPONSOR_INFO further down belongs to the same set.
     */
    private static final int RESULT_SEARCH_CIRCLE=1;
    private static final int RESULT_SEARCH_GOODS_NAME = 2;

    private TextView mTitleTv;
    private TextView mCircleNameTv;
    private TextView mCouponTypeTv;
    private TextView mLimitKindTv;
    private TextView mTargetUserTv;
    private TextView mStarttimeTv;
    private TextView mEndtimeTv;
    private TextView mCreateTv;
    private ImageView mEndtimeIv;
    private ImageView mValidityDayIv;
    private TextView mValidityDayRightTt;
    private RelativeLayout mGoodsNameRl;
    private RelativeLayout mLimitKindRl;
    private TextView mGoodsNameTv;
    private EditText mIssueNumEt;
    private EditText mMaxiNumEt;
    private EditText mTermMoneyEt;
    private EditText mMoneyOffEt;
    private EditText mValidityDayEt;

    /**
     * Form state read by createCoupon. Zero in an id or type field means nothing chosen yet, and
     * the checks depend on that; type fields hold 1-based codes equal to picker index plus one.
     */
    private int mCircleId;
    private int mCouponType;
    private int mLimitKindType;
    private int mGoodsId;
    private String mGoodsName;
    private int mTargetUserType;
    /**
     * Epoch milliseconds taken from Date.getTime; zero means no time picked yet.
     */
    private long mStartTime;
    private long mEndTime;
    private int mValidityDay;

    /**
     * Filled from the edit texts when createCoupon runs, or from the coupon in edit mode.
     */
    private int mIssueNum;
    private int mMaxiNum;
    private int mTermUse;
    private int mMoneyOff;

    /**
     * One list shared by every option picker: each click clears and refills it before showing, and
     * the selection callback reads from it by index.
     */
    private List<String> options1Items=new ArrayList<>();
    /**
     * True when the coupon ends at a fixed end time, false when it lasts a number of days;
     * createCoupon sends invalidTime or validLen to match.
     */
    private boolean isChooseEndtime=true;

    /**
     * Non-null only when editing; it selects the edit endpoint and supplies templetId.
     */
    private Coupon mCoupon;
    /**
     * Starts from the "isPublic" extra, is replaced by the coupon's own flag in edit mode, and is
     * sent as "ispublic".
     */
    private boolean isPublic;

    private static final int RESULT_SPONSOR_INFO = 3;
    private String mSponsorIcon;
    private String mSponsor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it, so the focused field stays visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_create_coupon);

        // Extras are read before initValue runs, because initValue branches on mCoupon.
        mCoupon= (Coupon) getIntent().getSerializableExtra("coupon");
        isPublic=getIntent().getBooleanExtra("isPublic",false);
        // initView must come first: initValue writes into the views that initView looks up.
        initView();
        initValue();
    }



    /**
     * Looks up the views and registers this activity as their click listener; the end-time row and
     * its icon are both registered, and onClick treats them alike.
     */
    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.create_coupon);
        findViewById(R.id.circle_name_rl).setOnClickListener(this);
        mCircleNameTv = findViewById(R.id.circle_name_tv);
        findViewById(R.id.coupon_type_rl).setOnClickListener(this);
        mCouponTypeTv = findViewById(R.id.coupon_type_tv);
        mLimitKindRl= findViewById(R.id.limit_kind_rl);
        mLimitKindRl.setOnClickListener(this);
        mLimitKindTv = findViewById(R.id.limit_kind_tv);
        mGoodsNameRl= findViewById(R.id.goods_name_rl);
        mGoodsNameRl.setOnClickListener(this);
        mGoodsNameTv = findViewById(R.id.goods_name_tv);
        mIssueNumEt= findViewById(R.id.issue_num_et);
        mMaxiNumEt= findViewById(R.id.maxinum_et);
        findViewById(R.id.target_user_rl).setOnClickListener(this);
        mTargetUserTv = findViewById(R.id.target_user_tv);

        mTermMoneyEt= findViewById(R.id.term_of_use_money_et);
        mMoneyOffEt= findViewById(R.id.money_off_et);
        findViewById(R.id.coupon_starttime_ll).setOnClickListener(this);
        mStarttimeTv = findViewById(R.id.coupon_starttime_tv);
        findViewById(R.id.choose_endtime_ll).setOnClickListener(this);
        mEndtimeIv= findViewById(R.id.choose_endtime_iv);
        mEndtimeIv.setOnClickListener(this);
        mEndtimeTv= findViewById(R.id.coupon_endtime_tv);
        findViewById(R.id.choose_validity_day_ll).setOnClickListener(this);
        mValidityDayIv= findViewById(R.id.choose_validity_day_iv);
        mValidityDayEt= findViewById(R.id.validity_day_num_et);
        mValidityDayRightTt= findViewById(R.id.right_validity_day_tv);
        mCreateTv= findViewById(R.id.tv_create_coupon);
        mCreateTv.setOnClickListener(this);
        findViewById(R.id.sponsor_rl).setOnClickListener(this);
    }

    /**
     * In edit mode copies each coupon property into both the submission field and its view, so an
     * untouched form resends the stored values; in create mode everything stays zero or empty.
     */
    private void initValue() {
        if(mCoupon!=null){
            isPublic=mCoupon.ispublic();
            mTitleTv.setText(getString(R.string.edit_coupon));
            mCreateTv.setText(getString(R.string.edit_coupon));
            mCircleId=mCoupon.getCircleId();
            mCircleNameTv.setText(mCoupon.getCircleName());
            mCouponType=mCoupon.getCouponType();
            mLimitKindType=mCoupon.getLimitType();
            mGoodsId=mCoupon.getLimitGoods();
            mGoodsName=mCoupon.getTempletName();
            // Labels follow the codes the pickers produce: 1 general, 2 limited kind, 3 specific
            // goods; the limit-kind row is shown for 2 and 3.
            if(mCouponType==1){
                mCouponTypeTv.setText(getString(R.string.common_use_coupon));
            }else if(mCouponType==2){
                mCouponTypeTv.setText(getString(R.string.limit_kind_coupon));
                mLimitKindRl.setVisibility(View.VISIBLE);
                if(mLimitKindType==1){
                    mLimitKindTv.setText(getString(R.string.lectrue));
                }else if(mLimitKindType==2){
                    mLimitKindTv.setText(getString(R.string.title_topic));
                }else if(mLimitKindType==3){
                    mLimitKindTv.setText(getString(R.string.coupon_circle_vip));
                }
            }else if(mCouponType==3){
                mLimitKindRl.setVisibility(View.VISIBLE);
                mCouponTypeTv.setText(getString(R.string.limit_goods_coupon));
                // For specific-goods coupons the goods row appears only for limit kinds 1 and 2,
                // the same rule the STATE_LIMIT_KIND picker uses; kind 3 has no goods.
                if(mLimitKindType==1){
                    mLimitKindTv.setText(getString(R.string.lectrue));
                    mGoodsNameRl.setVisibility(View.VISIBLE);
                    mGoodsNameTv.setText(mCoupon.getTempletName());
                }else if(mLimitKindType==2){
                    mLimitKindTv.setText(getString(R.string.title_topic));
                    mGoodsNameRl.setVisibility(View.VISIBLE);
                    mGoodsNameTv.setText(mCoupon.getTempletName());
                }else if(mLimitKindType==3){
                    mLimitKindTv.setText(getString(R.string.coupon_circle_vip));
                }
            }
            mIssueNum=mCoupon.getMaxNum();
            mIssueNumEt.setText(String.valueOf(mIssueNum));
            // setSelection puts the cursor after the prefilled number so typing appends to it.
            mIssueNumEt.setSelection(String.valueOf(mIssueNum).length());
            mMaxiNum=mCoupon.getRepeatAble();
            mMaxiNumEt.setText(String.valueOf(mMaxiNum));
            mMaxiNumEt.setSelection(String.valueOf(mMaxiNum).length());
            mTargetUserType=mCoupon.getTargetUser();
            if(mTargetUserType==1){
                mTargetUserTv.setText(getString(R.string.circle_inside));
            }else if(mTargetUserType==2){
                mTargetUserTv.setText(getString(R.string.circle_outside));
            }else if(mTargetUserType==3){
                mTargetUserTv.setText(getString(R.string.circle_all));
            }
            mTermUse=mCoupon.getMinRequire();
            mTermMoneyEt.setText(String.valueOf(mTermUse));
            mTermMoneyEt.setSelection(String.valueOf(mTermUse).length());
            // The discount is cast to int, so the form shows and resends a whole number.
            mMoneyOff=(int)mCoupon.getDiscount();
            mMoneyOffEt.setText(String.valueOf(mMoneyOff));
            mMoneyOffEt.setSelection(String.valueOf(mMoneyOff).length());


            mStartTime=mCoupon.getValidTime();
            mStarttimeTv.setText(getTime(new Date(mStartTime)));

            // A positive validity length selects validity-day mode and leaves mEndTime at zero;
            // otherwise the stored end time is shown and end-time mode is selected. The view
            // toggles here mirror the ones in onClick.
            if(mCoupon.getValidLen()>0){
                mValidityDay=mCoupon.getValidLen();
                mValidityDayEt.setText(String.valueOf(mValidityDay));
                mValidityDayEt.setSelection(String.valueOf(mValidityDay).length());
                isChooseEndtime=false;
                mEndtimeIv.setImageResource(R.drawable.cloud_file_choice);
                mEndtimeTv.setVisibility(View.GONE);
                mValidityDayIv.setImageResource(R.drawable.res_checked);
                mValidityDayEt.setVisibility(View.VISIBLE);
                mValidityDayRightTt.setVisibility(View.VISIBLE);
            }else{
                mEndTime=mCoupon.getInvalidTime();
                mEndtimeTv.setText(getTime(new Date(mEndTime)));
                isChooseEndtime=true;
                mEndtimeIv.setImageResource(R.drawable.res_checked);
                mEndtimeTv.setVisibility(View.VISIBLE);
                mValidityDayIv.setImageResource(R.drawable.cloud_file_choice);
                mValidityDayEt.setVisibility(View.GONE);
                mValidityDayRightTt.setVisibility(View.GONE);
            }

            // Kept so it can prefill SponsorInfoActivity and be sent again on submit.
            mSponsorIcon=mCoupon.getSponsorIcon();
            mSponsor=mCoupon.getSponsor();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_create_coupon:
                createCoupon();
                break;
            case R.id.circle_name_rl:
                startActivityForResult(new Intent(CreateCouponActivity.this,CouponSearchCircleActivity.class),RESULT_SEARCH_CIRCLE);
                break;
            case R.id.coupon_type_rl:
                // Items are added in the order that maps index 0, 1, 2 to codes 1, 2, 3 in the
                // selection callback.
                options1Items.clear();
                options1Items.add("通用优惠券");
                options1Items.add("限品类优惠券");
                options1Items.add("指定商品优惠券");
                showPickerView(options1Items,STATE_COUPON_TYPE);
                break;
            case R.id.limit_kind_rl:
                options1Items.clear();
                options1Items.add("讲座");
                options1Items.add("专题");
                options1Items.add("会员");
                showPickerView(options1Items,STATE_LIMIT_KIND);
                break;
            case R.id.goods_name_rl:
                // The goods search is filtered by circleId and limitType, so a circle must be
                // chosen first; the same search activity serves circles and goods, told apart by
                // these extras and the request code.
                if(mCircleId==0){
                    ToastUtil.showToast(this,"请先填写学习圈名称！");
                }else{
                    startActivityForResult(new Intent(CreateCouponActivity.this,CouponSearchCircleActivity.class)
                            .putExtra("limitType",mLimitKindType).putExtra("circleId",mCircleId),RESULT_SEARCH_GOODS_NAME);
                }

                break;
            case R.id.target_user_rl:
                options1Items.clear();
                options1Items.add("仅圈内");
                options1Items.add("仅圈外");
                options1Items.add("全平台");
                showPickerView(options1Items,STATE_TARGET_USER);
                break;
            case R.id.coupon_starttime_ll:
                showTimePickerView(CHOOSE_STARTTIME);

                break;
            case R.id.choose_endtime_iv:
            case R.id.choose_endtime_ll:
                // When end-time mode is already active a tap opens the time picker; otherwise the
                // first tap only switches modes and a second tap picks the time. Switching keeps
                // mEndTime and mValidityDay; createCoupon reads only the active one.
                if(isChooseEndtime){//选择截至时间
                    showTimePickerView(CHOOSE_ENDTIME);
                }else{

                    isChooseEndtime=true;
                    mEndtimeIv.setImageResource(R.drawable.res_checked);
                    mEndtimeTv.setVisibility(View.VISIBLE);
                    mValidityDayIv.setImageResource(R.drawable.cloud_file_choice);
                    mValidityDayEt.setVisibility(View.GONE);
                    mValidityDayRightTt.setVisibility(View.GONE);

                }
                break;
            // Switching to validity days also focuses the day field so it can be typed into;
            // tapping while already in that mode does nothing.
            case R.id.choose_validity_day_ll:
                //选择有效天数
                if(isChooseEndtime){
                    isChooseEndtime=false;
                    mEndtimeIv.setImageResource(R.drawable.cloud_file_choice);
                    mEndtimeTv.setVisibility(View.GONE);
                    mValidityDayIv.setImageResource(R.drawable.res_checked);
                    mValidityDayEt.setVisibility(View.VISIBLE);
                    mValidityDayRightTt.setVisibility(View.VISIBLE);
                    mValidityDayEt.setFocusable(true);
                    mValidityDayEt.setFocusableInTouchMode(true);
                    mValidityDayEt.requestFocus();
                }
                break;

            case R.id.sponsor_rl:
                // The current sponsor values go along so the sponsor screen can show them.
                startActivityForResult(new Intent(CreateCouponActivity.this,SponsorInfoActivity.class)
                        .putExtra("sponsorIcon",mSponsorIcon).putExtra("sponsor",mSponsor),RESULT_SPONSOR_INFO);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * Opens a minute-precision date-time picker; the chosen Date goes to the start or end field
     * depending on state, both as display text and as epoch milliseconds.
     */
    private void showTimePickerView(final int state) {
        // The keyboard is hidden first so it does not cover the picker.
        SystemUtil.hideSoftKeyborad(this);
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 and 11 are the first and last month of the
        // selectable range; hour and minute of the bounds keep the current time from getInstance.
        startDate.set(2000, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2049, 11, 31);
        TimePickerView pvTime=new TimePickerView.Builder(CreateCouponActivity.this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date,View v) {
                if(state==CHOOSE_STARTTIME){
                    mStarttimeTv.setText(getTime(date));
                    mStartTime=date.getTime();
                }else if(state==CHOOSE_ENDTIME){
                    mEndtimeTv.setText(getTime(date));
                    mEndTime=date.getTime();
                }
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setSubmitColor(getResources().getColor(R.color.green_color_2b))
                .setCancelColor(getResources().getColor(R.color.green_color_2b))
                .setDividerColor(getResources().getColor(R.color.green_color_2b))
                .setSubCalSize(14)
                .setContentSize(16)
                .setRangDate(startDate, endDate)
                .build();
        // The picker opens at the current moment, even when editing a coupon that already has a
        // time.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * Pattern gives a 24-hour clock at minute precision, matching the picker type; the formatter
     * uses the default locale and time zone.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Shows a single-level options picker; only the first index in the callback is used, and state
     * says which field it sets.
     */
    private void showPickerView(final List<String> options1Items, final int state) {
        SystemUtil.hideSoftKeyborad(this);
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(CreateCouponActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(state==STATE_CIRCLE_NAME){
                    mCircleNameTv.setText(options1Items.get(options1));
                }else if(state==STATE_COUPON_TYPE){
                    mCouponTypeTv.setText(options1Items.get(options1));
                    // Index plus one gives the type code, e.g. choosing the third item (index 2)
                    // sets mCouponType to 3.
                    mCouponType=options1+1;

                    // Every branch hides the goods row; it returns only after a limit kind 1 or 2
                    // is picked for type 3.
                    if(options1==0){
                        mLimitKindRl.setVisibility(View.GONE);
                        mGoodsNameRl.setVisibility(View.GONE);
                    }else if(options1==1){
                        mLimitKindRl.setVisibility(View.VISIBLE);
                        mGoodsNameRl.setVisibility(View.GONE);
                    }else if(options1==2){
                        mLimitKindRl.setVisibility(View.VISIBLE);
                        mGoodsNameRl.setVisibility(View.GONE);
                    }

                    // Limit kind and goods are cleared so a choice made under the previous type is
                    // not submitted with the new one.
                    mLimitKindType=0;
                    mLimitKindTv.setText("");
                    mGoodsId=0;
                    mGoodsNameTv.setText("");

                }else if(state==STATE_LIMIT_KIND){
                    mLimitKindType=options1+1;
                    mLimitKindTv.setText(options1Items.get(options1));
                    // Only specific-goods coupons show the goods row, and only for kinds 1 and 2.
                    if(mCouponType==3){
                        if(options1==0){
                            mGoodsNameRl.setVisibility(View.VISIBLE);
                        }else if(options1==1){
                            mGoodsNameRl.setVisibility(View.VISIBLE);
                        }else if(options1==2){
                            mGoodsNameRl.setVisibility(View.GONE);
                        }
                    }
                    // The goods search is filtered by limit kind, so any goods chosen before is
                    // reset.
                    mGoodsId=0;
                    mGoodsNameTv.setText("");


                }else if(state==STATE_TARGET_USER){
                    mTargetUserType=options1+1;
                    mTargetUserTv.setText(options1Items.get(options1));
                }
                // Echoes the chosen item as a toast.
                ToastUtil.showToast(CreateCouponActivity.this,options1Items.get(options1));
            }
        })
                .setDividerColor(getResources().getColor(R.color.green_color_2b))
                .setSubmitColor(getResources().getColor(R.color.green_color_2b))
                .setCancelColor(getResources().getColor(R.color.green_color_2b))
                .setSubCalSize(14)
                .setContentTextSize(16)
                .setOutSideCancelable(false)
                .build();
        // The shared list is bound here, and the callback reads the same list by the returned
        // index.
        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();
    }

    /**
     * Checks run in form order and return after the first failing toast, so nothing is sent until
     * all pass.
     */
    private void createCoupon(){
        if(mCircleId==0){
            ToastUtil.showToast(mContext,"请先输入学习圈名称！");
            return;
        }
        if(mCouponType==0){
            ToastUtil.showToast(mContext,"请先选择优惠券类型！");
            return;
        }else {//mCouponType:1=通用优惠券，2=限品类，3=指定商品
            // Types 2 and 3 need a limit kind; type 3 also needs a goods id unless the kind is 3,
            // which has no goods row.
            if(mCouponType!=1&&mLimitKindType==0){
                ToastUtil.showToast(mContext,"请先选择限定品类！");
                return;
            }
            if(mCouponType==3){
                if(mLimitKindType!=3&&mGoodsId==0){
                    ToastUtil.showToast(mContext,"请先选择商品名称！");
                    return;
                }
            }
        }

        if(TextUtils.isEmpty(mIssueNumEt.getText().toString().trim())){
            ToastUtil.showToast(mContext,"请先输入发行数量！");
            return;
        }else{
            // The parsed count is stored in the field right away, so later checks compare against
            // it.
            mIssueNum= Integer.parseInt(mIssueNumEt.getText().toString().trim());
            if(mIssueNum==0){
                ToastUtil.showToast(mContext,"发行数量不能等于0，请重新输入！");
                return;
            }
        }

        if(TextUtils.isEmpty(mMaxiNumEt.getText().toString().trim())){
            ToastUtil.showToast(mContext,"请先输入单人领取最大数量！");
            return;
        }else{
            mMaxiNum= Integer.parseInt(mMaxiNumEt.getText().toString().trim());
            if(mMaxiNum==0){
                ToastUtil.showToast(mContext,"单人领取最大数量不能等于0，请重新输入！");
                return;
            }else{
               // Per-user maximum may not exceed the issue count: with 100 issued, 5 passes and
               // 150 is rejected.
               if(mMaxiNum>mIssueNum){
                    ToastUtil.showToast(mContext,"单人领取最大数量不可大于发行数量，请重新输入！");
                    return;
                }
            }
        }
        if(mTargetUserType==0){
            ToastUtil.showToast(mContext,"请先选择目标用户！");
            return;
        }
        if(TextUtils.isEmpty(mTermMoneyEt.getText().toString().trim())){
            ToastUtil.showToast(mContext,"请先输入使用条件！");
            return;
        }else{
            mTermUse= Integer.parseInt(mTermMoneyEt.getText().toString().trim());
            if(mTermUse==0){
                ToastUtil.showToast(mContext,"使用条件不能等于0，请重新输入！");
                return;
            }
        }
        if(TextUtils.isEmpty(mMoneyOffEt.getText().toString().trim())){
            ToastUtil.showToast(mContext,"请先输入满减金额！");
            return;
        }else{
            mMoneyOff= Integer.parseInt(mMoneyOffEt.getText().toString().trim());
            if(mMoneyOff==0){
                ToastUtil.showToast(mContext,"满减金额不能等于0，请重新输入！");
                return;
            }else{
                // The amount off may not exceed the spending threshold: with a threshold of 100,
                // 20 passes and 120 is rejected.
                if(mMoneyOff>mTermUse){
                    ToastUtil.showToast(mContext,"满减金额不可大于使用条件金额，请重新输入！");
                    return;
                }
            }
        }
        if(mStartTime==0){
            ToastUtil.showToast(mContext,"请先选择用券开始时间！");
            return;
        }
        // Only the active end mode is checked: a fixed end time must be picked, or a non-zero day
        // count entered.
        if(isChooseEndtime){
            if(mEndTime==0){
                ToastUtil.showToast(mContext,"请先选择用券截止时间！");
                return;
            }
        }else{
            if(TextUtils.isEmpty(mValidityDayEt.getText().toString().trim())){
                ToastUtil.showToast(mContext,"请先输入有效天数！");
                return;
            }else{
                mValidityDay= Integer.parseInt(mValidityDayEt.getText().toString().trim());
                if(mValidityDay==0){
                    ToastUtil.showToast(mContext,"有效天数不能等于0，请重新输入！");
                    return;
                }
            }
        }

        // Optional keys are left out when their value is zero; a general coupon (type 1) has limit
        // kind 0 and no goods, so neither limitType nor limitGoods is sent.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        params.put("couponType", String.valueOf(mCouponType));
        if(mLimitKindType!=0){
            params.put("limitType", String.valueOf(mLimitKindType));
        }
        if(mGoodsId!=0){
            params.put("limitGoods", String.valueOf(mGoodsId));
            // The goods name goes with its id and is sent only when a goods id is set.
            params.put("templetName", mGoodsName);
        }
        params.put("maxNum", String.valueOf(mIssueNum));
        params.put("repeatAble", String.valueOf(mMaxiNum));
        params.put("targetUser", String.valueOf(mTargetUserType));
        params.put("minRequire", String.valueOf(mTermUse));
        params.put("discount", String.valueOf(mMoneyOff));
        params.put("validTime", String.valueOf(mStartTime));
        if(isChooseEndtime){
            // The end must be strictly after the start; if start and end are the same minute the
            // check fails and no request is sent.
            if(mEndTime<=mStartTime){
                ToastUtil.showToast(mContext,"用券截止时间不可小于始时间，请重新选择！");
                return;
            }
            params.put("invalidTime", String.valueOf(mEndTime));
        }else {
            params.put("validLen", String.valueOf(mValidityDay));
        }
        // String.valueOf on a boolean gives "true" or "false".
        params.put("ispublic", String.valueOf(isPublic));
        // The sponsor icon is sent only together with a non-empty sponsor name.
        if(!TextUtils.isEmpty(mSponsor)){
            params.put("sponsor", mSponsor);
            if(!TextUtils.isEmpty(mSponsorIcon)){
                params.put("sponsorIcon", mSponsorIcon);
            }

        }
        // Edit mode adds templetId and posts to EDIT_COUPON_TEMPLET; create mode posts the same
        // map to ADD_COUPON_TEMPLET.
        if(mCoupon!=null){//编辑优惠券
            params.put("templetId", String.valueOf(mCoupon.getTempletId()));
            StringJsonObjectRequest<Integer> request=new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().EDIT_COUPON_TEMPLET, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the form stays open with its values, so the user can
                    // submit again.
                    ToastUtil.showErrorData(mContext);
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    // The screen closes with RESULT_OK only when Result.defaultParser reports
                    // success; otherwise the form stays open.
                    boolean success=Result.defaultParser(mContext,result,true);
                    if(success){
                        ToastUtil.showToast(mContext,"编辑成功");
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }

                }
            },Integer.class,params);
            // addShortRequest and mContext, mAccessToken used above come from BaseActivity.
            addShortRequest(request);
        }else{//创建优惠券
            StringJsonObjectRequest<Integer> request=new StringJsonObjectRequest<>(
                    MyApplication.getInstance().getConfig().ADD_COUPON_TEMPLET, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorData(mContext);
                }
            }, new StringJsonObjectRequest.Listener<Integer>() {
                @Override
                public void onResponse(ObjectResult<Integer> result) {
                    // Same handling as the edit branch: RESULT_OK is set before finishing, so the
                    // caller's onActivityResult sees it.
                    boolean success=Result.defaultParser(mContext,result,true);
                    if(success){
                        ToastUtil.showToast(mContext,"创建成功");
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }

                }
            },Integer.class,params);
            addShortRequest(request);
        }


    }

    /**
     * Only RESULT_OK results are applied, so a cancelled child screen leaves the fields as they
     * were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==RESULT_SEARCH_CIRCLE){
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    String circleName = myBundle.getString("name");
                    mCircleNameTv.setText(circleName);
                    // Bundle.getInt returns 0 when the key is absent, which createCoupon treats as
                    // no circle chosen.
                    mCircleId=myBundle.getInt("circleId");
                }
            }else if(requestCode==RESULT_SEARCH_GOODS_NAME){
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    mGoodsName = myBundle.getString("name");
                    mGoodsNameTv.setText(mGoodsName);
                    // A missing goodsId reads as 0, so createCoupon still asks for goods and the
                    // name is not sent.
                    mGoodsId=myBundle.getInt("goodsId");
                }
            }else if(requestCode==RESULT_SPONSOR_INFO){
                Bundle myBundle = data.getExtras();
                if (myBundle != null) {
                    mSponsor = myBundle.getString("sponsor");
                    // Either value may come back empty; createCoupon sends the sponsor only when
                    // the name is non-empty.
                    mSponsorIcon = myBundle.getString("sponsorIcon");
                }
            }
        }
    }
}
