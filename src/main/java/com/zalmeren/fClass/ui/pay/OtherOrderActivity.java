/*
 * Order flow for one goods: onCreate reads the item through the overridable readOrder, then the
 * count, state and any orderId, and initView paints the prices and the amount. Submitting posts
 * CREATE_ORDER with the chosen pay type and coupon, then hands the returned PayOrder to Alipay on
 * a worker thread or to the WeChat API. An Alipay success is confirmed with CHECK_ORDER before
 * onPaid runs, and mIsPaying blocks a second submission until a step fails.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.zalmeren.fClass.AppConstant;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.OrderDetail;
import com.zalmeren.fClass.bean.PayOrder;
import com.zalmeren.fClass.helper.FinishActivityHelper;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认订单 for a lecture (type 1), a topic (2), a voucher (4) or an exam (5, 6): the item, its
 * price and promotion price, the coupon chosen through CouponsChooseActivity, the amount to pay, and WeChat or Alipay.
 * The order is placed with CREATE_ORDER (orderId pays an unpaid one again; state 2 buys a gift)
 * and paid through the pay service. A paid order is told by the broadcast
 * {@link FinishActivityHelper#ACTION_PAY_RESULT} (payResult, goodsId), RESULT_OK and
 * PayResultActivity, which gets this screen's extras; an unpaid one stays here.
 */
public class OtherOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values sent as payType; PAY_WX is also the fallback whenever the Alipay button is not
     * checked.
     */
    private static final int PAY_WX = 1;
    private static final int PAY_ALI = 2;
    /**
     * Alipay resultStatus taken as paid; the server is still asked in checkPaid.
     */
    private static final String ALI_PAID = "9000";
    /**
     * The payState that CHECK_ORDER must report for the order to count as paid.
     */
    private static final int PAY_STATE_SUCCESS = 1;
    private static final int REQUEST_COUPON = 1;

    /**
     * Protected so that a subclass's readOrder can set them; CircleOrderActivity fixes mType at 3
     * and reads the logo and price from its own extras.
     */
    protected int mType;
    protected String mLogo;
    protected String mName;
    protected long mGoodsId;
    protected double mPrice;
    protected double mPromotionPrice;
    /**
     * Item count, 1 when the extra is absent; it multiplies the unit price and is sent as num.
     */
    private int mNumber;
    private int mState;
    private String mOrderId;
    /**
     * True from submission on; every failure path in this class sets it back to false.
     */
    private boolean mIsPaying;
    /**
     * Starts as an empty string and is always sent as couponId; mDiscount stays 0 until a coupon
     * is chosen.
     */
    private String mCouponId = "";
    private double mDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_order);
        // readOrder runs before initView, which displays the fields it sets.
        readOrder(getIntent());
        mNumber = getIntent().getIntExtra("number", 1);
        mState = getIntent().getIntExtra("state", 1);
        mOrderId = getIntent().getStringExtra("orderId");
        initView();
    }

    /** Reads the item and its prices from the extras. */
    protected void readOrder(Intent intent) {
        mType = intent.getIntExtra("type", 1);
        mLogo = intent.getStringExtra("logo");
        mName = intent.getStringExtra("name");
        mGoodsId = intent.getLongExtra("goodsId", 0);
        mPrice = intent.getDoubleExtra("price", 0);
        mPromotionPrice = intent.getDoubleExtra("promotionPrice", 0);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.order_confirm);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_submit_order).setOnClickListener(this);
        findViewById(R.id.tv_order_coupon).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_order_name)).setText(mName);
        ImageLoader.getInstance().displayImage(mConfig.downloadUrl + mLogo, (ImageView) findViewById(R.id.iv_order_logo));
        ((TextView) findViewById(R.id.tv_order_price)).setText(getString(R.string.order_price) + " ¥" + StringUtils.getKeepTwoDecimals(mPrice));
        TextView promotionTv = findViewById(R.id.tv_order_promotion_price);
        // A promotion price of zero or less counts as none: its line is hidden and showAmount
        // falls back to mPrice.
        if (mPromotionPrice > 0) {
            promotionTv.setText(getString(R.string.order_promotion_price) + " ¥" + StringUtils.getKeepTwoDecimals(mPromotionPrice));
        } else {
            promotionTv.setVisibility(View.GONE);
        }
        showAmount();
    }

    /** The amount to pay: the price of the items, less the chosen coupon's discount. */
    private void showAmount() {
        // Example: price 10, promotion 8, two items and a discount of 5 give 8 × 2 − 5 = 11; with
        // a discount of 20 the result −4 is clamped to 0.
        double unitPrice = mPromotionPrice > 0 ? mPromotionPrice : mPrice;
        double amount = Math.max(0, unitPrice * mNumber - mDiscount);
        ((TextView) findViewById(R.id.tv_pay_amount)).setText("¥" + StringUtils.getKeepTwoDecimals(amount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled chooser or a result without data, keeping the previous coupon.
        if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK && data != null) {
            // An empty or missing couponId means no coupon and is shown as the none text; the
            // returned discount is used as given.
            mCouponId = data.getStringExtra("couponId");
            mDiscount = data.getDoubleExtra("discount", 0);
            ((TextView) findViewById(R.id.tv_order_coupon)).setText(TextUtils.isEmpty(mCouponId)
                    ? getString(R.string.order_coupon_none) : "-¥" + StringUtils.getKeepTwoDecimals(mDiscount));
            showAmount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_submit_order:
                placeOrder();
                break;
            case R.id.tv_order_coupon:
                startActivityForResult(new Intent(this, CouponsChooseActivity.class).putExtra("goodsId", mGoodsId)
                        .putExtra("orderNum", mNumber).putExtra("couponId", mCouponId), REQUEST_COUPON);
                break;
            default:
                break;
        }
    }

    private void placeOrder() {
        // Drops taps while an order is being placed or paid.
        if (mIsPaying) {
            return;
        }
        mIsPaying = true;
        // Any checked id other than the Alipay button, including none checked, selects WeChat.
        final int payType = ((RadioGroup) findViewById(R.id.rg_pay_type)).getCheckedRadioButtonId() == R.id.rb_ali_pay
                ? PAY_ALI : PAY_WX;
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("goodsId", String.valueOf(mGoodsId));
        params.put("num", String.valueOf(mNumber));
        params.put("state", String.valueOf(mState));
        params.put("payType", String.valueOf(payType));
        params.put("couponId", mCouponId);
        // Sent only when the orderId extra was given.
        if (mOrderId != null) {
            params.put("orderId", mOrderId);
        }
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.CREATE_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsPaying = false;
            }
        }, new StringJsonObjectRequest.Listener<PayOrder>() {
            @Override
            public void onResponse(ObjectResult<PayOrder> result) {
                // A rejected result or one without data ends the attempt and re-enables
                // submission.
                if (!Result.defaultParser(mContext, result, true) || result.getData() == null) {
                    mIsPaying = false;
                } else if (payType == PAY_ALI) {
                    aliPay(result.getData());
                } else {
                    wxPay(result.getData());
                }
            }
        }, PayOrder.class, params));
    }

    private void aliPay(final PayOrder order) {
        // PayTask waits for the payment, so it runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(OtherOrderActivity.this).payV2(order.getOrderInfo(), true);
                // Back on the UI thread because the next steps send requests, show toasts and may
                // finish the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status, or a missing one, counts as not paid.
                        if (ALI_PAID.equals(result.get("resultStatus"))) {
                            checkPaid(order.getOrderId());
                        } else {
                            notPaid(R.string.pay_not_done);
                        }
                    }
                });
            }
        }).start();
    }

    private void wxPay(PayOrder order) {
        // Every signing field comes from the server's PayOrder; only the app id and the fixed
        // package value are set locally.
        PayReq req = new PayReq();
        req.appId = AppConstant.WX_APP_ID;
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.packageValue = "Sign=WXPay";
        req.sign = order.getSign();
        // When sendReq returns false, the order stays unpaid and submission is enabled again.
        if (!MyApplication.getInstance().getWxApi().sendReq(req)) {
            notPaid(R.string.wx_not_installed);
        }
    }

    /**
     * Shared failure path: shows the message and lets the user submit again.
     */
    private void notPaid(int msgId) {
        ToastUtil.showToast(mContext, msgId);
        mIsPaying = false;
    }

    /** Asks the server whether the order is paid, as the pay service's answer alone proves nothing. */
    private void checkPaid(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("orderId", orderId);
        // The item type sent is mType, so a circle order is checked as type 3.
        params.put("itemType", String.valueOf(mType));
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.CHECK_ORDER, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
                mIsPaying = false;
            }
        }, new StringJsonObjectRequest.Listener<OrderDetail>() {
            @Override
            public void onResponse(ObjectResult<OrderDetail> result) {
                // All three must hold: an accepted result, data present, and a payState equal to
                // PAY_STATE_SUCCESS; anything else is treated as unpaid.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null
                        && result.getData().getPayState() == PAY_STATE_SUCCESS) {
                    onPaid(result.getData());
                } else {
                    notPaid(R.string.pay_not_done);
                }
            }
        }, OrderDetail.class, params));
    }

    private void onPaid(OrderDetail order) {
        // The broadcast carries this screen's goods id, which lets a waiting screen such as
        // PayLiveLectureActivity close only for its own goods.
        sendBroadcast(new Intent(FinishActivityHelper.ACTION_PAY_RESULT)
                .putExtra("payResult", true).putExtra("goodsId", mGoodsId));
        // putExtras copies every extra this screen was opened with; the puts after it replace type
        // and state with the values in use and add the item id from the server.
        Intent intent = new Intent(this, PayResultActivity.class).putExtras(getIntent())
                .putExtra("type", mType)
                .putExtra("state", mState)
                .putExtra("itemId", order.getItemId());
        // Circle orders also get circleId, narrowed to an int.
        if (mType == 3) {
            intent.putExtra("circleId", (int) order.getItemId());
        }
        startActivity(intent);
        // RESULT_OK is set before finish so that a caller that started this screen for a result
        // sees the purchase.
        setResult(RESULT_OK);
        finish();
    }
}
