package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.Coupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveCouponActivityTest {

    @Test
    public void aCirclesCouponsAreClaimedHereUnlessSoldOut() {
        String user = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("摄影圈", teacher);
        CouponApi coupons = CouponApi.of(server());
        int open = coupons.addTemplet(circleId, 5, 1, 100, 10);
        int soldOut = coupons.addTemplet(circleId, 1, 1, 100, 30);
        coupons.claim(teacher, soldOut);
        ArrayList<Coupon> firstPage = new ArrayList<>();
        firstPage.add(JSON.toJavaObject(coupons.templet(open), Coupon.class));
        firstPage.add(JSON.toJavaObject(coupons.templet(soldOut), Coupon.class));

        ExclusiveCouponActivity activity = Robolectric.buildActivity(ExclusiveCouponActivity.class,
                new Intent().putExtra("coupons", firstPage).putExtra("circleId", circleId)).setup().visible().get();
        ListView list = activity.findViewById(R.id.xlv_circle_coupon);
        AdministratorCouponsActivityTest.clickInRow(list, 0, R.id.ll_common_immediate_use);
        waitForToast("领取成功！");
        assertEquals(1, coupons.claimsOf(user, open).size());
        AdministratorCouponsActivityTest.clickInRow(list, 1, R.id.ll_common_immediate_use);
        waitForToast("该优惠券已领完！");
        assertEquals(0, coupons.claimsOf(user, soldOut).size());

        // a claimed coupon for the whole circle is used there: the sheet closes
        AdministratorCouponsActivityTest.clickInRow(list, 0, R.id.ll_common_immediate_use);
        waitFor(activity::isFinishing);
    }
}
