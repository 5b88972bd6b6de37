package com.zalmeren.fClass.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

/**
 * 券详情: the coupon template it is handed (templetId, a String; none from
 * PayVoucherSuccessActivity). The template's own data belongs to the coupon screens; this shows
 * which template it is.
 */
public class CouponInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_info);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.look_ticket_info);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String templetId = getIntent().getStringExtra("templetId");
        ((TextView) findViewById(R.id.tv_coupon_templet))
                .setText(getString(R.string.coupon_templet_no, templetId == null ? "" : templetId));
    }
}
