package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.UnusedCoupon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CouponApi;

@RunWith(RobolectricTestRunner.class)
public class CouponCenterActivityTest {

    @Test
    public void searchClaimAndSoldOutRefused() {
        String user = server().userIdOf(AppTest.loginNewUser());
        String teacher = server().addAccount(AppTest.newLoginName(), "secret1");
        int circleId = server().addCircle("天文学圈", teacher);
        CouponApi coupons = CouponApi.of(server());
        int open = coupons.addTemplet(circleId, 5, 1, 100, 10);
        int soldOut = coupons.addTemplet(circleId, 1, 1, 100, 30);
        coupons.claim(teacher, soldOut);
        coupons.addTemplet(server().addCircle("烹饪圈", teacher), 5, 1, 10, 1);

        CouponCenterActivity center = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.xlv_circle_coupon);
        waitFor(() -> list.getAdapter().getCount() >= 4); // the first page (two circles at least) before searching
        type(center, R.id.et_search, "天文学");
        waitFor(() -> list.getAdapter().getCount() == 3
                && "天文学圈".equals(((UnusedCoupon) list.getAdapter().getItem(1)).getCircleName()));
        assertEquals(2, ((UnusedCoupon) ((HeaderViewListAdapter) list.getAdapter()).getItem(1)).getCouponList().size());

        // the coupons come in order: the open one, then the sold-out one
        AllCouponsActivityTest.couponRow(list, 0).findViewById(R.id.ll_common_immediate_use).performClick();
        waitForToast("领取成功！");
        assertEquals(1, coupons.claimsOf(user, open).size());
        TextView get = AllCouponsActivityTest.couponRow(list, 0).findViewById(R.id.tv_common_immediate_use);
        waitFor(() -> get.getText().toString().equals(center.getString(R.string.immediate_use)));

        AllCouponsActivityTest.couponRow(list, 1).findViewById(R.id.ll_common_immediate_use).performClick();
        waitForToast("该优惠券已领完！");
        assertEquals(0, coupons.claimsOf(user, soldOut).size());
    }
}
