/*
 * Shows the details of one order, fetched by the id and type passed in the launching Intent, and
 * lets the user open the purchased item or pay for it. onCreate binds the views and calls
 * loadData, whose response fills the price rows, picks one of three header blocks through
 * selectShowFl and sets the status and the operate button from the pay state. onClick then reads
 * the stored mOrderDetail to route taps to content, payment or coupon screens; for type-4 items it
 * first asks the server through checkTrade whether payment is still needed. A payment screen
 * started for a result makes onActivityResult reload the order with mIsRefresh set, which changes
 * the scroll view margins for paid orders.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.OrderDetail;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.home.LiveRoomActivity;
import com.zalmeren.fClass.ui.home.SelfLearningActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.ui.learningcircle.OneExamPoolActivity;
import com.zalmeren.fClass.ui.topic.DefaultTopicDetailActivity;
import com.zalmeren.fClass.ui.topic.TopicDetailActivity;
import com.zalmeren.fClass.util.DateFormatUtil;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.CircleImageView;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pay-type codes compared with OrderDetail.getPayType() in loadData to choose the label of the
     * trade-type row; any other code leaves that row's text unset.
     */
    private static final int ALI_PAY = 2;
    private static final int WX_PAY = 1;
    private static final int COUPON = 3;
    /**
     * Pay-state codes; only PAY_STATE_SUCCESS is compared in this class, both to pick the paid
     * branch in loadData and to choose between content and purchase screens in onClick.
     */
    public static final int PAY_STATE_SUCCESS = 1;
    private static final int PAY_STATE_FAIL = 2;
    private static final int PAY_STATE_NO_PAY = 0;
    /**
     * Arguments for selectShowFl, each naming which of the three header blocks stays visible.
     */
    private static final int SHOW_CIRCLE_FL = 1;
    private static final int SHOW_OTHER_FL = 2;
    private static final int SHOW_EXAM_POOL_FL = 3;
    /**
     * Request code for the payment screens; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_CODE_PAY_RESULT = 1;
    /**
     * Order type from the launching Intent; it is sent as itemType in the detail request and
     * selects the description prefix, header block, term text and validity hint in loadData.
     */
    private int mType;
    /**
     * Set while a checkTrade request is in flight so that repeated taps show a toast instead of
     * sending a second request; cleared by both the error and the response listener.
     */
    private boolean mIsChecking = false;
    /**
     * True only after a payment screen returned RESULT_OK; lets a paid non-coupon order drop the
     * bottom margin reserved for the operate button.
     */
    private boolean mIsRefresh = false;
    private String mOrderId;
    private TextView mTitleTv;
    private FrameLayout mCircleFl, mOtherFl, mExamPoolFl;
    private CircleImageView mCircleLogoCiv;
    private TextView mCircleNameTv, mExamPoolNameTv;
    private ImageView mLogoIv;
    private TextView mNameTv;
    private FrameLayout mEachPriceFl, mGoodsNumberFl, mTotalPriceFl, mGoodsDiscountFl,
            mTermValidityFl, mTradeDescriptionFl, mTradeStatusFl, mTradeTypeFl,mOrderTimeFl, mPayTimeFl, mTradeNoFl, mRedeemCodeFl,
            mCouponFl, mRedPacketFl, mOrderFl;
    private TextView mEachValueTv, mNumberValueTv, mTotalValueTv, mDiscountValueTv,
            mTrulyValueTv, mTermValueTv, mDescriptionValueTv, mStatusValueTv,
            mTypeValueTv, mOrderTimeTv, mPayTimeTv, mTradeNoTv, mOperateTv,
            mRedeemCodePriceTv, mCouponPriceTv, mRedPacketTv, mOrderPriceTv;
    private TextView mValidityTv;
    private ScrollView mDetailSv;
    private SimpleDateFormat mSdf, mSdfAll;
    /**
     * Last order returned by loadData; every click branch reads it, so taps before the first
     * response arrives find it unset.
     */
    private OrderDetail mOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Without a "type" extra the order is handled as type 3, which uses the circle header and
        // the cycle-based term text.
        mType = getIntent().getIntExtra("type", 3);
        mOrderId = getIntent().getStringExtra("orderId");

        // mSdf formats dates for the term row and mSdfAll full timestamps for order and pay times;
        // both format epoch milliseconds wrapped in Date using the device's default time zone.
        mSdf = new SimpleDateFormat("yyyy-MM-dd");
        mSdfAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Views must be bound before loadData, because its response listener writes straight into
        // these fields.
        initView();
        loadData();
    }

    private void initView() {
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText("订单详情");
        mDetailSv = findViewById(R.id.sv_detail);
        mCircleFl = findViewById(R.id.fl_circle_order);
        mOtherFl = findViewById(R.id.fl_other_order);
        mExamPoolFl = findViewById(R.id.fl_exam_pool_order);
        mCircleLogoCiv = findViewById(R.id.civ_circle_logo);
        mCircleNameTv = findViewById(R.id.tv_circle_name);
        mExamPoolNameTv = findViewById(R.id.tv_exam_pool_name);
        mLogoIv = findViewById(R.id.iv_other_logo);
        mNameTv = findViewById(R.id.tv_other_name);
        mEachPriceFl = findViewById(R.id.fl_each_price);
        mEachValueTv = findViewById(R.id.tv_each_price_value);
        mGoodsNumberFl = findViewById(R.id.fl_goods_number);
        mNumberValueTv = findViewById(R.id.tv_goods_number_value);
        mTotalPriceFl = findViewById(R.id.fl_total_price);
        mTotalValueTv = findViewById(R.id.tv_total_price_value);
        mGoodsDiscountFl = findViewById(R.id.fl_goods_discount);
        mDiscountValueTv = findViewById(R.id.tv_goods_discount_value);
        mTotalPriceFl = findViewById(R.id.fl_truly_price);
        mTrulyValueTv = findViewById(R.id.tv_truly_price_value);
        mTermValidityFl = findViewById(R.id.fl_term_of_validity);
        mTermValueTv = findViewById(R.id.tv_term_of_validity_value);
        mTradeDescriptionFl = findViewById(R.id.fl_trade_description);
        mDescriptionValueTv = findViewById(R.id.tv_trade_description_value);
        mTradeStatusFl = findViewById(R.id.fl_trade_status);
        mStatusValueTv = findViewById(R.id.tv_trade_status_value);
        mTradeTypeFl = findViewById(R.id.fl_trade_type);
        mTypeValueTv = findViewById(R.id.tv_trade_type_value);
        mOrderTimeFl = findViewById(R.id.fl_order_time);
        mOrderTimeTv = findViewById(R.id.tv_order_time_value);
        mPayTimeFl = findViewById(R.id.fl_pay_time);
        mPayTimeTv = findViewById(R.id.tv_pay_time_value);
        mTradeNoFl = findViewById(R.id.fl_trade_no);
        mTradeNoTv = findViewById(R.id.tv_trade_no_value);
        mOperateTv = findViewById(R.id.tv_operate);
        mRedeemCodeFl = findViewById(R.id.fl_redeem_code);
        mRedeemCodePriceTv = findViewById(R.id.tv_redeem_code_price);
        mCouponFl = findViewById(R.id.fl_coupon);
        mCouponPriceTv = findViewById(R.id.tv_coupon_price);
        mRedPacketFl = findViewById(R.id.fl_red_packet);
        mRedPacketTv = findViewById(R.id.tv_red_packet_tv);
        mOrderFl = findViewById(R.id.fl_order_price);
        mOrderPriceTv = findViewById(R.id.tv_order_price);
        mValidityTv = findViewById(R.id.tv_validity);

        // The back button, the three header blocks and the operate button all share onClick, which
        // dispatches on the view id.
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mCircleFl.setOnClickListener(this);
        mOtherFl.setOnClickListener(this);
        mExamPoolFl.setOnClickListener(this);
        mOperateTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the operate-button case assigns this; the other cases build their own local
        // Intents.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.fl_circle_order:
                Intent intentCircle = new Intent(this, LearningCircleDetailActivity.class);
                // The item id is narrowed to int for this screen, so an id beyond the int range
                // would wrap.
                intentCircle.putExtra("circleId", (int) mOrderDetail.getItemId());
                intentCircle.putExtra("hideBuy", true);
                startActivity(intentCircle);
                break;
            case R.id.fl_other_order:
                // Type-4 items need a server check before routing, done asynchronously in
                // checkTrade; types 1 and 2 route directly from the stored pay state, and other
                // item types do nothing here.
                if (mOrderDetail.getItemType() == 4) {
                    checkTrade();
                }else if (mOrderDetail.getItemType() == 1) {
                    // For lectures, state 1 leads to the self-learning screens and any other state
                    // to the live screens; within each pair a paid order opens the content and an
                    // unpaid one opens the purchase page with the buy action hidden.
                    if (mOrderDetail.getState() == 1) {
                        Intent intentOther;
                        if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS) {
                            intentOther = new Intent(this, SelfLearningActivity.class);
                        } else {
                            intentOther = new Intent(this, PaySelfLearningActivity.class);
                            intentOther.putExtra("goodsId", mOrderDetail.getGoodsId());
                            intentOther.putExtra("hideBuy", true);
                        }
                        // Ids are sent as strings here, while the circle id keeps its numeric
                        // type.
                        intentOther.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                        intentOther.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                        intentOther.putExtra("lectureTitle", mOrderDetail.getName());
                        intentOther.putExtra("lectureDesc", mOrderDetail.getDescription());
                        intentOther.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                        intentOther.putExtra("circleId",mOrderDetail.getCircleId());
                        startActivity(intentOther);
                    } else {
                        Intent intentOther;
                        if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS) {
                            intentOther = new Intent(this, LiveRoomActivity.class);
                        } else {
                            intentOther = new Intent(this, PayLiveLectureActivity.class);
                            intentOther.putExtra("goodsId", mOrderDetail.getGoodsId());
                            intentOther.putExtra("hideBuy", true);
                        }
                        intentOther.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                        intentOther.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                        // The live start time is converted by DateFormatUtil before it is passed
                        // on; the self-learning branch above sends no start time.
                        intentOther.putExtra("startTime", DateFormatUtil.getLivingStartTime(mOrderDetail.getLiveStartTime()));
                        intentOther.putExtra("lectureTitle", mOrderDetail.getName());
                        intentOther.putExtra("lectureDesc", mOrderDetail.getDescription());
                        intentOther.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                        intentOther.putExtra("state", mOrderDetail.getState());
                        intentOther.putExtra("circleId",mOrderDetail.getCircleId());
                        startActivity(intentOther);
                    }
                } else if (mOrderDetail.getItemType() == 2) {
                    Intent intentOther;
                    if (mOrderDetail.getPayState() == PAY_STATE_SUCCESS) {
                        // Theme type 0 opens TopicDetailActivity and any other value the default
                        // topic screen; unpaid topics always open PayThemeActivity.
                        if(mOrderDetail.getThemeType()==0){
                            intentOther = new Intent(this, TopicDetailActivity.class);
                        }else {
                            intentOther = new Intent(this, DefaultTopicDetailActivity.class);
                        }

                    } else {
                        intentOther = new Intent(this, PayThemeActivity.class);
                        intentOther.putExtra("hideBuy", true);
                    }
                    intentOther.putExtra("circleId", mOrderDetail.getCircleId());
                    intentOther.putExtra("topicId", String.valueOf(mOrderDetail.getItemId()));
                    intentOther.putExtra("exitFlag", mOrderDetail.getExitFlag());
                    intentOther.putExtra("searchFlag", mOrderDetail.getSearchenableFlag());
                    startActivity(intentOther);
                }
                break;
            case R.id.fl_exam_pool_order:
                Intent intentExam = new Intent(this, OneExamPoolActivity.class);
                intentExam.putExtra("paperId", mOrderDetail.getPaperId());
                intentExam.putExtra("examPoolName", mOrderDetail.getName());
                intentExam.putExtra("examId", mOrderDetail.getItemId());
                intentExam.putExtra("endTime", mOrderDetail.getEndTime());
                intentExam.putExtra("goodFlag", mOrderDetail.getGoodFlag());
                intentExam.putExtra("submitNum", mOrderDetail.getSubmitNum());
                // Exam types map to a fixed state for the pool screen: type 5 sends 0 and type 6
                // sends 3; other types send no state extra.
                if (mType == 5) {
                    intentExam.putExtra("state", 0);
                } else if (mType == 6) {
                    intentExam.putExtra("state", 3);
                }
                startActivity(intentExam);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_operate:
                // The button's label decides the action, so the labels set in loadData must match
                // these literals. Only "去支付" starts payment; "查看券包" opens the coupon info for
                // the order's templet.
                if (mOperateTv.getText().equals("去支付")) {
                    if (mOrderDetail.getItemType() == 4) {
                        // A type-4 item with limit type 3 pays through the circle order screen,
                        // using getLimitGoods as the circle id; any other limit type goes to the
                        // generic order screen with the limit type as its "type", e.g. limit type
                        // 1 sends type 1.
                        if (mOrderDetail.getLimitType() == 3) {
                            intent = new Intent(this, CircleOrderActivity.class);
                            intent.putExtra("circleLogo", mOrderDetail.getUrl());
                            intent.putExtra("circleId", String.valueOf(mOrderDetail.getLimitGoods()));
                            intent.putExtra("cycle", mOrderDetail.getCycle());
                            intent.putExtra("payments", mOrderDetail.getPrice());
                        } else {
                            intent = new Intent(this, OtherOrderActivity.class);
                            intent.putExtra("type", mOrderDetail.getLimitType());
                            intent.putExtra("logo", mOrderDetail.getUrl());
                            intent.putExtra("price", mOrderDetail.getPrice());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                            intent.putExtra("itemId", mOrderDetail.getItemId());
                        }
                        intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                        intent.putExtra("name", mOrderDetail.getName());
                        intent.putExtra("orderId", mOrderDetail.getOrderId());
                        // Quantity, duration in months and templet id describe the coupon
                        // purchase; "state" 2 and "orderDetail" true are flags read by the order
                        // screen.
                        intent.putExtra("number", mOrderDetail.getMaxNum());
                        intent.putExtra("month", mOrderDetail.getDuration());
                        intent.putExtra("orderDetail", true);
                        intent.putExtra("state", 2);
                        // The templet id is cast to int here, while the coupon-info branch below
                        // sends the same value as a String.
                        intent.putExtra("templetId", (int) mOrderDetail.getTempletId());
                        startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
                    } else {
                        // Item type 3 pays through the circle order screen with the order's
                        // payments, types 1 and 2 through the generic screen with the goods value
                        // as price, and types 5 and 6 through the generic screen with the exam
                        // fields added.
                        if (mOrderDetail.getItemType() == 3) {
                            intent = new Intent(this, CircleOrderActivity.class);
                            intent.putExtra("circleLogo", mOrderDetail.getUrl());
                            intent.putExtra("circleId", String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("cycle", mOrderDetail.getCycle());
                            intent.putExtra("payments", mOrderDetail.getPayments());
                        } else if (mOrderDetail.getItemType() == 1 || mOrderDetail.getItemType() == 2) {
                            intent = new Intent(this, OtherOrderActivity.class);
                            intent.putExtra("type", mType);
                            intent.putExtra("logo", mOrderDetail.getUrl());
                            intent.putExtra("price", mOrderDetail.getGoodsValue());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                            intent.putExtra("itemId", mOrderDetail.getItemId());
                        } else if (mOrderDetail.getItemType() == 5 || mOrderDetail.getItemType() == 6) {
                            intent = new Intent(this, OtherOrderActivity.class);
                            intent.putExtra("paperId", mOrderDetail.getPaperId());
                            intent.putExtra("name", mOrderDetail.getName());
                            intent.putExtra("examId", mOrderDetail.getItemId());
                            intent.putExtra("endTime", mOrderDetail.getEndTime());
                            intent.putExtra("goodFlag", mOrderDetail.getGoodFlag());
                            intent.putExtra("submitNum", mOrderDetail.getSubmitNum());
                            // Same type-to-state mapping as the exam header tap, but under the key
                            // "examState" because "state" is not used here.
                            if (mType == 5) {
                                intent.putExtra("examState", 0);
                            } else if (mType == 6) {
                                intent.putExtra("examState", 3);
                            }
                            intent.putExtra("type", mType);
                            intent.putExtra("price", mOrderDetail.getGoodsValue());
                            intent.putExtra("promotionPrice", mOrderDetail.getPromotionPrice());
                        }
                        intent.putExtra("name", mOrderDetail.getName());
                        intent.putExtra("goodsId", mOrderDetail.getGoodsId());
                        intent.putExtra("orderDetail", true);
                        startActivityForResult(intent, REQUEST_CODE_PAY_RESULT);
                    }
                } else if (mOperateTv.getText().equals("查看券包")) {
                    // Shown only for paid type-4 orders, where loadData sets this label.
                    Intent infoIntent = new Intent(this, CouponInfoActivity.class);
                    infoIntent.putExtra("templetId", String.valueOf(mOrderDetail.getTempletId()));
                    startActivity(infoIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Requests the order detail for mOrderId and mType and fills the whole screen from the
     * response; it runs at creation and again after a successful payment, so each pass first
     * resets the shared rows before the pay-state branches overwrite them.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", mOrderId);
        params.put("itemType", String.valueOf(mType));
        StringJsonObjectRequest<OrderDetail> request = new StringJsonObjectRequest<>(mConfig.CHECK_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(OrderDetailActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // The parser result is kept in success, but the views are filled whenever data is
                // present; success only gates the paid branch further down.
                boolean success = Result.defaultParser(mContext, result, true);
                if (result.getData() != null) {
                    final OrderDetail orderDetail = result.getData();
                    mOrderDetail = orderDetail;
                    mTotalValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getGoodsValue()));
                    // Redeem-code, coupon and red-packet deductions each get their row only when
                    // the amount is positive; amounts are shown with two decimals and a leading
                    // minus, e.g. 5 becomes "-¥" followed by 5.00.
                    if (orderDetail.getCouponPrice() > 0) {
                        mRedeemCodeFl.setVisibility(View.VISIBLE);
                        mRedeemCodePriceTv.setText("-¥" + StringUtils.getKeepTwoDecimals(orderDetail.getCouponPrice()));
                    }
                    if (orderDetail.getFavourablePrice() > 0) {
                        mCouponFl.setVisibility(View.VISIBLE);
                        mCouponPriceTv.setText("-¥" + StringUtils.getKeepTwoDecimals(orderDetail.getFavourablePrice()));
                    }
                    if (orderDetail.getRedPacket() > 0) {
                        mRedPacketFl.setVisibility(View.VISIBLE);
                        mRedPacketTv.setText("-¥" + StringUtils.getKeepTwoDecimals(orderDetail.getRedPacket()));
                    }
                    mOrderPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getOrderPrice()));
                    // The relative image path from the order is joined to the configured download
                    // URL before loading into either logo view.
                    String logoUrl = MyApplication.getInstance().getConfig().downloadUrl + StringUtils.getImageUrl(orderDetail.getUrl(), true);
                    // Default term text: type 3 shows its start and end dates, every other type a
                    // fixed label; the paid coupon branch and the unpaid branch below overwrite
                    // it.
                    if (mType == 3) {
                        mTermValueTv.setText(mSdf.format(new Date(orderDetail.getStartTime())) + " 至 " + mSdf.format(new Date(orderDetail.getEndTime())));
                    } else {
                        mTermValueTv.setText("永久");
                    }
                    mTrulyValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPayments()));
                    if (orderDetail.getPayType() == WX_PAY) {
                        mTypeValueTv.setText("微信");
                    } else if (orderDetail.getPayType() == ALI_PAY) {
                        mTypeValueTv.setText("支付宝");
                    } else if (orderDetail.getPayType() == COUPON) {
                        mTypeValueTv.setText("抵用券");
                    }

                    // The cycle string must be a unit letter followed by a count: "y" gives years,
                    // "m" months and any other letter days, so "m6" yields "6" with the month
                    // suffix; an empty cycle would make substring(0, 1) throw.
                    if (mType == 3) {
                        String duration;
                        if (orderDetail.getCycle().substring(0, 1).equals("y")) {
                            duration = orderDetail.getCycle().substring(1) + "年会员";
                        } else if (orderDetail.getCycle().substring(0, 1).equals("m")) {
                            duration = orderDetail.getCycle().substring(1) + "个月会员";
                        } else {
                            duration = orderDetail.getCycle().substring(1) + "天会员";
                        }
                        mDescriptionValueTv.setText("会员-" + orderDetail.getName() + "-" + duration);
                        // Circle logos use the application's circle default options, while other
                        // logos load with the image loader's default options.
                        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
                        mCircleNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_CIRCLE_FL);
                        mValidityTv.setText(getString(R.string.vip_of_validity));
                    } else if (mType == 1) {
                        mDescriptionValueTv.setText("讲座-" + orderDetail.getName());
                        ImageLoader.getInstance().displayImage(logoUrl, mLogoIv);
                        mNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_OTHER_FL);
                        mValidityTv.setText(getString(R.string.lecture_of_validity));
                    } else if (mType == 2) {
                        mDescriptionValueTv.setText("专题-" + orderDetail.getName());
                        ImageLoader.getInstance().displayImage(logoUrl, mLogoIv);
                        mNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_OTHER_FL);
                        mValidityTv.setText(getString(R.string.theme_of_validity));
                    } else if (mType == 4) {
                        mDescriptionValueTv.setText("券-" + orderDetail.getName());
                        mEachValueTv.setText("¥" + StringUtils.getKeepTwoDecimals(orderDetail.getPrice()));
                        mNumberValueTv.setText("× " + orderDetail.getMaxNum());
                        // A coupon for limit type 3 is shown in the circle header, any other in
                        // the generic header, mirroring the payment routing in onClick.
                        if (orderDetail.getLimitType() == 3) {
                            ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoCiv, MyApplication.getInstance().mCircleDefaultLogoOptions);
                            mCircleNameTv.setText(orderDetail.getName());
                            selectShowFl(SHOW_CIRCLE_FL);
                        } else {
                            ImageLoader.getInstance().displayImage(logoUrl, mLogoIv);
                            mNameTv.setText(orderDetail.getName());
                            selectShowFl(SHOW_OTHER_FL);
                        }
                        mValidityTv.setText(getString(R.string.coupon_of_validity));
                    } else if (mType == 5) {
                        mDescriptionValueTv.setText(getString(R.string.order_exam_pool) + orderDetail.getName());
                        mExamPoolNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_EXAM_POOL_FL);
                        mValidityTv.setText(getString(R.string.exam_pool_of_validity));
                    } else if (mType == 6) {
                        mDescriptionValueTv.setText(getString(R.string.exam_pool_report) + orderDetail.getName());
                        mExamPoolNameTv.setText(orderDetail.getName());
                        selectShowFl(SHOW_EXAM_POOL_FL);
                        mValidityTv.setText(getString(R.string.exam_pool_report_of_validity));
                    }

                    // Each price and quantity rows start hidden on every pass, and the operate
                    // button is reset to its active colours, so a reload does not keep the look
                    // left by a previous response.
                    mOrderTimeTv.setText(mSdfAll.format(new Date(orderDetail.getSubmitTime())));
                    mTradeNoTv.setText(orderDetail.getOrderId());
                    mEachPriceFl.setVisibility(View.GONE);
                    mGoodsNumberFl.setVisibility(View.GONE);
                    mOperateTv.setBackgroundColor(getResources().getColor(R.color.green_color_2b));
                    mOperateTv.setTextColor(getResources().getColor(R.color.white));
                    // Only a parsed-successful response with pay state 1 counts as paid; a failed
                    // parse or any other pay state falls into the unpaid branch.
                    if (success && result.getData().getPayState() == PAY_STATE_SUCCESS) {
                        mStatusValueTv.setText("已完成");
                        if (result.getData().getPayState() == PAY_STATE_SUCCESS) {
                            mPayTimeFl.setVisibility(View.VISIBLE);
                            mTradeTypeFl.setVisibility(View.VISIBLE);
                            mOperateTv.setVisibility(View.GONE);
                            mPayTimeTv.setText(mSdfAll.format(new Date(orderDetail.getPayTime())));
                            if (mType == 4) {
                                // Paid coupon orders keep the operate button, so the scroll view
                                // reserves 48dp top and bottom; dip2px converts those
                                // density-independent pixels for the screen.
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil.dip2px(mContext, 48));
                                mDetailSv.setLayoutParams(layoutParams);
                                mEachPriceFl.setVisibility(View.VISIBLE);
                                mGoodsNumberFl.setVisibility(View.VISIBLE);
                                mOperateTv.setText("查看券包");
                                mOperateTv.setVisibility(View.VISIBLE);
                                // For paid coupons the term becomes "至" followed by the invalid
                                // date, replacing the default set above.
                                mTermValueTv.setText("至 " + mSdf.format(new Date(orderDetail.getInvalidTime())));
                            } else {
                                // The bottom margin is cleared only after a payment refresh, where
                                // the operate button is now hidden; a first load keeps the
                                // layout's own margins.
                                if (mIsRefresh) {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil.dip2px(mContext, 0));
                                    mDetailSv.setLayoutParams(layoutParams);
                                }
                            }
                            // Paid orders skip the expiry check below
                            return;
                        }
                    } else {
                        // Unpaid orders show the pay button, so 48dp is reserved at the bottom as
                        // well as the top, and pay time and trade type rows are hidden because
                        // nothing has been paid.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(0, DisplayUtil.dip2px(mContext, 48), 0, DisplayUtil.dip2px(mContext, 48));
                        mDetailSv.setLayoutParams(layoutParams);
                        mStatusValueTv.setText("待付款");
                        mOperateTv.setText("去支付");
                        mOperateTv.setVisibility(View.VISIBLE);
                        mPayTimeFl.setVisibility(View.GONE);
                        mTradeTypeFl.setVisibility(View.GONE);
                        if (mType == 4) {
                            // Unpaid coupons show their duration in months, and unpaid type-3
                            // orders show the cycle length without the member suffix used above,
                            // e.g. "y1" gives "1" with the year unit.
                            mTermValueTv.setText(orderDetail.getDuration() + "个月");
                            mEachPriceFl.setVisibility(View.VISIBLE);
                            mGoodsNumberFl.setVisibility(View.VISIBLE);
                        } else if (mType == 3) {
                            String duration;
                            if (orderDetail.getCycle().substring(0, 1).equals("y")) {
                                duration = orderDetail.getCycle().substring(1) + "年";
                            } else if (orderDetail.getCycle().substring(0, 1).equals("m")) {
                                duration = orderDetail.getCycle().substring(1) + "个月";
                            } else {
                                duration = orderDetail.getCycle().substring(1) + "天";
                            }
                            mTermValueTv.setText(duration);
                        }
                    }
                    // Runs only for unpaid orders, since the paid branch returns; an order whose
                    // limit time is over gets the expired status, a greyed button and a label that
                    // matches neither case in onClick, so tapping it does nothing.
                    if (!result.getData().isLimitTime()) {
                        mStatusValueTv.setText("已失效");
                        mOperateTv.setText("订单已失效");
                        mOperateTv.setBackgroundColor(getResources().getColor(R.color.gray_bg_normal));
                        mOperateTv.setTextColor(getResources().getColor(R.color.gray_text_color_43));
                    }
                }
            }
        }, OrderDetail.class, params);
        // The request is queued with the base activity's default handling; results arrive on the
        // listeners above.
        addDefaultRequest(request);
    }

    /**
     * Makes exactly one of the circle, generic and exam-pool header blocks visible; a value other
     * than the three constants leaves all visibility unchanged.
     */
    private void selectShowFl(int showFl) {
        if (showFl == SHOW_CIRCLE_FL) {
            mCircleFl.setVisibility(View.VISIBLE);
            mOtherFl.setVisibility(View.GONE);
            mExamPoolFl.setVisibility(View.GONE);
        } else if (showFl == SHOW_OTHER_FL) {
            mCircleFl.setVisibility(View.GONE);
            mOtherFl.setVisibility(View.VISIBLE);
            mExamPoolFl.setVisibility(View.GONE);
        } else if (showFl == SHOW_EXAM_POOL_FL) {
            mCircleFl.setVisibility(View.GONE);
            mOtherFl.setVisibility(View.GONE);
            mExamPoolFl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from a payment screen started here triggers the reload; cancelling
        // leaves the current view as it is.
        if (RESULT_OK == resultCode && REQUEST_CODE_PAY_RESULT == requestCode) {
            mIsRefresh = true;
            loadData();
        }
    }

    /**
     * Asks the server whether the item of a type-4 order still needs to be bought, then opens
     * either its purchase page or its content page; the order's limit type is sent as itemType,
     * and mIsChecking prevents overlapping requests.
     */
    private void checkTrade() {
        if (mIsChecking) {
            ToastUtil.showToast(this, this.getString(R.string.jump_checking));
        } else {
            mIsChecking = true;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("access_token", mAccessToken);
            requestParams.put("itemId", String.valueOf(mOrderDetail.getItemId()));
            requestParams.put("itemType", String.valueOf(mOrderDetail.getLimitType()));

            StringJsonObjectRequest<Boolean> requestaa = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().CHECK_IS_TRADE, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorNet(OrderDetailActivity.this);
                    mIsChecking = false;
                }
            }, new StringJsonObjectRequest.Listener<Boolean>() {
                @Override
                public void onResponse(ObjectResult<Boolean> result) {
                    // When the parser rejects the response nothing is opened, but the flag below
                    // is still cleared so the user can tap again.
                    boolean check = Result.defaultParser(OrderDetailActivity.this, result, true);
                    if (check) {
                        // Limit type 1 follows the lecture routing, with state 1 choosing
                        // self-learning screens and other states live screens; every other limit
                        // type follows the topic routing.
                        if (mOrderDetail.getLimitType() == 1) {
                            if (mOrderDetail.getState() == 1) {
                                Intent intent;
                                // A true result opens the purchase page with the buy action hidden
                                // and the limit goods as goodsId, and false opens the content
                                // itself, the reverse of onClick's pay-state test.
                                if (result.getData()) {
                                    intent = new Intent(OrderDetailActivity.this, PaySelfLearningActivity.class);
                                    intent.putExtra("goodsId", mOrderDetail.getLimitGoods());
                                    intent.putExtra("hideBuy", true);
                                } else {
                                    intent = new Intent(OrderDetailActivity.this, SelfLearningActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                                intent.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                                intent.putExtra("lectureTitle", mOrderDetail.getName());
                                intent.putExtra("lectureDesc", mOrderDetail.getDescription());
                                intent.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                                // Unlike the direct routes in onClick, the circle id is passed
                                // only when it is positive, so the target screen sees no extra for
                                // a zero circle id.
                                if (mOrderDetail.getCircleId() > 0) {
                                    intent.putExtra("circleId", mOrderDetail.getCircleId());
                                }
                                startActivity(intent);
                            } else {
                                Intent intent;
                                if (result.getData()) {
                                    intent = new Intent(OrderDetailActivity.this, PayLiveLectureActivity.class);
                                    intent.putExtra("goodsId", mOrderDetail.getLimitGoods());
                                    intent.putExtra("hideBuy", true);
                                } else {
                                    intent = new Intent(OrderDetailActivity.this, LiveRoomActivity.class);
                                }
                                intent.putExtra("lectureId", String.valueOf(mOrderDetail.getItemId()));
                                intent.putExtra("liveId", String.valueOf(mOrderDetail.getLiveId()));
                                intent.putExtra("startTime", DateFormatUtil.getLivingStartTime(mOrderDetail.getLiveStartTime()));
                                intent.putExtra("lectureTitle", mOrderDetail.getName());
                                intent.putExtra("lectureDesc", mOrderDetail.getDescription());
                                intent.putExtra("lectureCoverUrl", mOrderDetail.getUrl());
                                intent.putExtra("state", mOrderDetail.getState());
                                if (mOrderDetail.getCircleId() > 0) {
                                    intent.putExtra("circleId", mOrderDetail.getCircleId());
                                }
                                startActivity(intent);
                            }
                        } else {
                            Intent intent;
                            if (result.getData()) {
                                intent = new Intent(mContext, PayThemeActivity.class);
                                intent.putExtra("hideBuy", true);
                                // Only the purchase page receives the theme type; for the content
                                // pages it has already chosen between the two topic screens.
                                intent.putExtra("themeType",mOrderDetail.getThemeType());
                            } else {
                                if(mOrderDetail.getThemeType()==0){
                                    intent = new Intent(mContext, TopicDetailActivity.class);
                                }else {
                                    intent = new Intent(mContext, DefaultTopicDetailActivity.class);
                                }

                            }
                            if (mOrderDetail.getCircleId() > 0) {
                                intent.putExtra("circleId", mOrderDetail.getCircleId());
                            }
                            intent.putExtra("topicId", String.valueOf(mOrderDetail.getItemId()));
                            intent.putExtra("exitFlag", mOrderDetail.getExitFlag());
                            intent.putExtra("searchFlag", mOrderDetail.getSearchenableFlag());
                            startActivity(intent);
                        }
                    }

                    // Cleared after either outcome of the parse, so a later tap can start a new
                    // check.
                    mIsChecking = false;
                }
            }, Boolean.class, requestParams);

            // Sent through the base activity's queue; mIsChecking stays set until one of the
            // listeners above runs.
            addDefaultRequest(requestaa);
        }
    }
}
