package com.zalmeren.fClass.ui.pay;

import android.content.Intent;

/**
 * 确认订单 for a circle's membership (circleLogo, circleId as a String, cycle, payments): the same
 * order screen as {@link OtherOrderActivity}, for type 3.
 */
public class CircleOrderActivity extends OtherOrderActivity {
    @Override
    protected void readOrder(Intent intent) {
        super.readOrder(intent);
        mType = 3;
        mLogo = intent.getStringExtra("circleLogo");
        mPrice = intent.getDoubleExtra("payments", 0);
    }
}
