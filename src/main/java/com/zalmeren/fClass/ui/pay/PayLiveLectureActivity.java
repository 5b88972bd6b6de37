/*
 * Sells access to one live lecture: onCreate fills the header from the extras, asks GOODS_INFO for
 * the goods and its price, and listens for the pay-result broadcast. Until the answer arrives
 * mGoods is null and buying is ignored. After that, the buy button opens OtherOrderActivity with
 * the goods' prices and the room's extras passed through. The receiver is registered in onCreate
 * and unregistered in onDestroy, and it compares against mGoodsId as replaced by the server.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.GoodsInfo;
import com.zalmeren.fClass.helper.FinishActivityHelper;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * A live lecture that must be bought first: the room's extras (lectureId, liveId, lectureTitle,
 * lectureDesc, lectureCoverUrl, circleId, startTime, state) plus goodsId, hideBuy and hideAll.
 * Shows the lecture and its price (GOODS_INFO); buy opens OtherOrderActivity. A paid order of
 * this goods closes it.
 */
public class PayLiveLectureActivity extends BaseActivity implements View.OnClickListener {
    private String mLectureId;
    /**
     * Starts from the extra, or 0 without one, and is replaced by the server's goods id once
     * GOODS_INFO answers.
     */
    private long mGoodsId;
    /**
     * Null until GOODS_INFO succeeds; the buy click checks it.
     */
    private GoodsInfo mGoods;
    private TextView mPriceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_lecture);
        Intent intent = getIntent();
        mLectureId = intent.getStringExtra("lectureId");
        // callers pass the goods id as an int or a long; LectureOriginActivity passes none
        Object goodsId = intent.getExtras() == null ? null : intent.getExtras().get("goodsId");
        // Example: an Integer 7 and a Long 7 both become 7L; a missing extra or a String gives 0.
        mGoodsId = goodsId instanceof Number ? ((Number) goodsId).longValue() : 0;

        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.pay_lecture);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        findViewById(R.id.tv_buy_lecture).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_lecture_title)).setText(intent.getStringExtra("lectureTitle"));
        ((TextView) findViewById(R.id.tv_lecture_desc)).setText(intent.getStringExtra("lectureDesc"));
        TextView startTv = findViewById(R.id.tv_lecture_start_time);
        // Without a startTime extra the start line is hidden instead of showing a blank time.
        if (intent.getStringExtra("startTime") != null) {
            startTv.setText(getString(R.string.lecture_start_time, intent.getStringExtra("startTime")));
        } else {
            startTv.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(mConfig.downloadUrl + intent.getStringExtra("lectureCoverUrl"),
                (ImageView) findViewById(R.id.iv_lecture_cover));
        mPriceTv = findViewById(R.id.tv_lecture_price);
        // hideBuy only hides the button; the price is still loaded.
        if (intent.getBooleanExtra("hideBuy", false)) {
            findViewById(R.id.tv_buy_lecture).setVisibility(View.GONE);
        }
        loadGoods();
        // A paid order reaches this screen only through this receiver, not through
        // onActivityResult, because the order screen is started without a request code.
        registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
    }

    /** The lecture's state for the pay result: the live room's state extra. */
    protected int getLectureState() {
        return getIntent().getIntExtra("state", 0);
    }

    private void loadGoods() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("goodsId", String.valueOf(mGoodsId));
        // The lecture is requested as item type 1, with its id as text alongside the goods id,
        // which may be 0.
        params.put("itemType", "1");
        params.put("itemId", String.valueOf(mLectureId));
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.GOODS_INFO, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<GoodsInfo>() {
            @Override
            public void onResponse(ObjectResult<GoodsInfo> result) {
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    mGoods = result.getData();
                    // The server's goods id replaces the one from the extras, so the order and the
                    // broadcast check both use it.
                    mGoodsId = mGoods.getGoodsId();
                    // Example: price 30 with promotion 20 shows the 20; with promotion 0 it shows
                    // the 30.
                    double price = mGoods.getPromotionPrice() > 0 ? mGoods.getPromotionPrice() : mGoods.getPrice();
                    mPriceTv.setText("¥" + StringUtils.getKeepTwoDecimals(price));
                }
            }
        }, GoodsInfo.class, params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.tv_buy_lecture:
                // Taps before the goods have loaded, or after a failed load, do nothing.
                if (mGoods == null) {
                    break;
                }
                Intent intent = getIntent();
                // Both prices go along so the order screen applies the same promotion rule; the
                // cover and title become logo and name, the state becomes lectureState, and the
                // other room extras keep their names.
                startActivity(new Intent(this, OtherOrderActivity.class)
                        .putExtra("type", 1)
                        .putExtra("logo", intent.getStringExtra("lectureCoverUrl"))
                        .putExtra("name", intent.getStringExtra("lectureTitle"))
                        .putExtra("goodsId", mGoodsId)
                        .putExtra("price", mGoods.getPrice())
                        .putExtra("promotionPrice", mGoods.getPromotionPrice())
                        .putExtra("circleId", intent.getIntExtra("circleId", 0))
                        .putExtra("lectureId", mLectureId)
                        .putExtra("liveId", intent.getStringExtra("liveId"))
                        .putExtra("lectureDesc", intent.getStringExtra("lectureDesc"))
                        .putExtra("startTime", intent.getStringExtra("startTime"))
                        .putExtra("lectureState", getLectureState())
                        .putExtra("hideCircle", intent.getBooleanExtra("hideCircle", false))
                        .putExtra("hideAll", intent.getBooleanExtra("hideAll", false)));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(mFinishReceiver);
    }

    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only on a successful payment of this screen's goods; a failed result or
            // another goods id is ignored, and a missing goodsId reads as 0.
            if (FinishActivityHelper.ACTION_PAY_RESULT.equals(intent.getAction())
                    && intent.getBooleanExtra("payResult", false)
                    && intent.getLongExtra("goodsId", 0) == mGoodsId) {
                finish();
            }
        }
    };
}
