/*
 * Shows a voucher-gift success screen titled 赠送, whose back button closes it and whose link opens
 * the coupon info page.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;

public class PayVoucherSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_voucher_success);
        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("赠送");

        findViewById(R.id.tv_look_ticket_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike PayResultActivity, this passes no templetId extra to CouponInfoActivity.
                startActivity(new Intent(PayVoucherSuccessActivity.this, CouponInfoActivity.class));
            }
        });

    }
}
