/*
 * Robolectric tests of creating, editing and changing coupon templates, and of the circle and
 * goods search screen they use. Static helpers drive the UI: pick confirms the latest picker
 * dialog, search and tap run a search and tap a named row, and answer hands the search screen's
 * result back to the screen that started it, so search must run before answer for the same start.
 * One test creates a public coupon for a lecture through the admin screen, checks every stored
 * field, then edits the discount; another fills the form field by field and checks each refusal in
 * the order the checks run. Two more cover lowering the issue count below the claimed count and a
 * goods search whose first answer is unreadable.
 */
package com.zalmeren.fClass.ui.pay;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.CouponApi;
import stubserver.PayApi;

@RunWith(RobolectricTestRunner.class)
public class CreateCouponActivityTest {

    /**
     * Depth-first search of the view tree for the first NumberPicker; null when the tree holds
     * none, as when v is a plain view.
     */
    static NumberPicker numberPicker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = numberPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Picks the entry in the open picker dialog (an options or a time picker: then index is ignored). */
    static void pick(int index) {
        // The latest dialog is assumed to be an AlertDialog with a positive button; any other
        // dialog here fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker p = numberPicker(dialog.getWindow().getDecorView());
        // Only a picker showing a list of labels has its value set; otherwise the dialog is
        // confirmed with whatever it shows.
        if (p != null && p.getDisplayedValues() != null) p.setValue(index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, so the form shows the choice before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches on CouponSearchCircleActivity, opened by the caller, and taps the row of the name. */
    static CouponSearchCircleActivity search(Activity caller, String keyword, String name) {
        // Peek leaves the started intent queued, so answer can still take it with
        // getNextStartedActivityForResult and deliver the result against the same request.
        Intent open = shadowOf(caller).peekNextStartedActivityForResult().intent;
        return tap(Robolectric.buildActivity(CouponSearchCircleActivity.class, open).setup().get(), keyword, name);
    }

    /** Searches on the search screen and taps the row of the name. */
    static CouponSearchCircleActivity tap(CouponSearchCircleActivity search, String keyword, String name) {
        // Typing the keyword starts the search; the rows come asynchronously, so waitFor keeps
        // rebuilding them until one shows the name.
        type(search, R.id.et_search, keyword);
        ListView list = search.findViewById(R.id.lv_search_circles);
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tv_circle_name)).getText().toString())) {
                    // The item click passes i as both position and id, the same index the loop
                    // found the name at.
                    list.performItemClick(row, i, i);
                    return true;
                }
            }
            return false;
        });
        return search;
    }

    /** Hands the search screen's answer back to the caller. */
    static void answer(Activity caller, CouponSearchCircleActivity search) {
        // The search screen finishes itself after a row is tapped, and only then are its result
        // code and intent final.
        waitFor(search::isFinishing);
        // The result is delivered with the intent the caller started, so it reaches the caller as
        // the answer to that start.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void ownerCreatesAPublicCouponForOneLectureThenEditsIt() {
        String owner = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("数学圈", owner);
        // A second circle of the same owner with nothing on sale, which the search must refuse.
        server().addCircle("闲聊圈", owner);
        long goodsId = PayApi.of(server()).sell(1, server().addLecture(circleId, owner, "微积分"), 200, 0, null);

        AdministratorCouponsActivity admin = Robolectric.buildActivity(AdministratorCouponsActivity.class).setup().get();
        click(admin, R.id.tv_create_coupon);
        // Of the two creation choices in the dialog, the public one starts CreateCouponActivity
        // with isPublic set to true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_public_coupon).performClick();
        Intent open = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertTrue(open.getBooleanExtra("isPublic", false));
        CreateCouponActivity create = Robolectric.buildActivity(CreateCouponActivity.class, open).setup().get();

        // a circle that sells nothing is refused in a dialog; the other is taken
        click(create, R.id.circle_name_rl);
        // The keyword matches both circles; tapping the one with nothing for sale shows a hint
        // dialog and leaves the search screen open.
        CouponSearchCircleActivity search = search(create, "圈", "闲聊圈");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_content) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("该学习圈暂无付费内容，不能使用促销工具", ((TextView) hint.findViewById(R.id.tv_hint_content)).getText().toString());
        hint.findViewById(R.id.tv_sure).performClick();
        // After the hint is dismissed, a second search on the same open screen picks the circle
        // that sells the lecture, and its answer fills the circle name.
        answer(create, tap(search, "数", "数学圈"));
        assertEquals("数学圈", ((TextView) create.findViewById(R.id.circle_name_tv)).getText().toString());

        click(create, R.id.coupon_type_rl);
        pick(2); // 指定商品优惠券
        click(create, R.id.limit_kind_rl);
        pick(0); // 讲座
        // Choosing the lecture limit kind shows the goods row, which stays hidden for kinds
        // without goods.
        assertEquals(View.VISIBLE, create.findViewById(R.id.goods_name_rl).getVisibility());
        click(create, R.id.goods_name_rl);
        // The goods search opens only once a circle is set; the lecture is found by its first
        // character.
        answer(create, search(create, "微", "微积分"));
        type(create, R.id.issue_num_et, "10");
        type(create, R.id.maxinum_et, "2");
        click(create, R.id.target_user_rl);
        pick(2); // 全平台
        type(create, R.id.term_of_use_money_et, "100");
        type(create, R.id.money_off_et, "20");
        click(create, R.id.coupon_starttime_ll);
        pick(0);
        // Choosing a number of valid days means no end time has to be picked.
        click(create, R.id.choose_validity_day_ll);
        type(create, R.id.validity_day_num_et, "7");
        click(create, R.id.sponsor_rl);
        // The sponsor screen is not run; its answer is delivered straight to the form.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("sponsor", "某出版社").putExtra("sponsorIcon", "zg-source/logo.png"));
        click(create, R.id.tv_create_coupon);
        waitForToast("创建成功");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // Ids from 301 to 999 are scanned and the highest one in this circle is kept; 301 remains
        // only when none matches.
        int templetId = 301; // the newest of the circle
        for (int id = 301; id < 1000; id++) {
            JSONObject x = CouponApi.of(server()).templet(id);
            if (x != null && x.getIntValue("circleId") == circleId) templetId = id;
        }
        JSONObject t = CouponApi.of(server()).templet(templetId);
        assertEquals(circleId, t.getIntValue("circleId"));
        // The picker indexes map to stored codes: coupon type index 2 is couponType 3, lecture at
        // index 0 is limitType 1, and target index 2 is targetUser 3.
        assertEquals(3, t.getIntValue("couponType"));
        assertEquals(1, t.getIntValue("limitType"));
        assertEquals(goodsId, t.getLongValue("limitGoods"));
        // The template takes its name from the chosen goods.
        assertEquals("微积分", t.getString("templetName"));
        assertEquals(10, t.getIntValue("maxNum"));
        assertEquals(2, t.getIntValue("repeatAble"));
        assertEquals(3, t.getIntValue("targetUser"));
        assertEquals(20.0, t.getDoubleValue("discount"), 0);
        assertEquals(7, t.getIntValue("validLen"));
        assertEquals("某出版社", t.getString("sponsor"));
        assertTrue(t.getBooleanValue("ispublic"));
        assertEquals(0, t.getIntValue("state"));

        // the list reloads; editing the unclaimed coupon sends the changed discount
        shadowOf(admin).receiveResult(open, Activity.RESULT_OK, new Intent());
        ListView list = admin.findViewById(R.id.lv_manage_coupons);
        // 3 is the header, the one new coupon and the footer.
        waitFor(() -> list.getAdapter().getCount() == 3);
        AdministratorCouponsActivityTest.clickInRow(list, 0, R.id.tv_edit_coupon);
        CreateCouponActivity edit = Robolectric.buildActivity(CreateCouponActivity.class,
                shadowOf(admin).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("微积分", ((TextView) edit.findViewById(R.id.goods_name_tv)).getText().toString());
        type(edit, R.id.money_off_et, "30");
        click(edit, R.id.tv_create_coupon);
        waitForToast("编辑成功");
        // The edit changes the same template id rather than making a new one.
        assertEquals(30.0, CouponApi.of(server()).templet(templetId).getDoubleValue("discount"), 0);
    }

    /** Submits the form and checks the toast it shows. */
    static void submitShows(CreateCouponActivity create, String toast) {
        click(create, R.id.tv_create_coupon);
        waitForToast(toast);
    }

    /** The text of the label that names the field (android:labelFor), so a reader can tell the boxes apart. */
    private static String labelOf(Activity activity, int fieldId) {
        // Only the field's siblings in its direct parent are searched; null when none of them
        // names the field in labelFor.
        ViewGroup form = (ViewGroup) activity.findViewById(fieldId).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i).getLabelFor() == fieldId) return ((TextView) form.getChildAt(i)).getText().toString();
        }
        return null;
    }

    @Test
    public void eachMissingOrWrongFieldStopsTheFormInItsOrder() {
        // The logged-in user owns no circle, and the circle chosen below belongs to another
        // account, so every check in the form can pass and only the server refuses at the end.
        AppTest.loginNewUser();
        String other = server().addAccount(AppTest.newLoginName(), "secret1");
        int othersCircle = server().addCircle("别人的圈", other);
        CreateCouponActivity create = Robolectric.buildActivity(CreateCouponActivity.class).setup().get();
        // The form stops at the first failing check, so it is filled one field at a time and each
        // toast shows the next check in order.
        submitShows(create, "请先输入学习圈名称！");
        click(create, R.id.goods_name_rl);
        // The goods search cannot open before a circle is set.
        waitForToast("请先填写学习圈名称！");
        click(create, R.id.circle_name_rl);
        // The circle is delivered as a search answer without running the search screen.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("circleId", othersCircle).putExtra("name", "别人的圈"));
        submitShows(create, "请先选择优惠券类型！");
        click(create, R.id.coupon_type_rl);
        // Type index 1 asks for a limit kind; with limit kind 1 a goods name is then required,
        // while limit kind 2 needs none.
        pick(1);
        submitShows(create, "请先选择限定品类！");
        click(create, R.id.coupon_type_rl);
        pick(2);
        click(create, R.id.limit_kind_rl);
        pick(1);
        submitShows(create, "请先选择商品名称！");
        click(create, R.id.limit_kind_rl);
        pick(2); // membership: no goods to choose
        submitShows(create, "请先输入发行数量！");
        assertEquals("发行数量", labelOf(create, R.id.issue_num_et));
        // Zero is refused by its own check, apart from an empty box.
        type(create, R.id.issue_num_et, "0");
        submitShows(create, "发行数量不能等于0，请重新输入！");
        type(create, R.id.issue_num_et, "5");
        submitShows(create, "请先输入单人领取最大数量！");
        assertEquals("单人领取最大数量", labelOf(create, R.id.maxinum_et));
        type(create, R.id.maxinum_et, "0");
        submitShows(create, "单人领取最大数量不能等于0，请重新输入！");
        type(create, R.id.maxinum_et, "6");
        // 6 per person against 5 issued is refused; equal values, 5 and 5, pass.
        submitShows(create, "单人领取最大数量不可大于发行数量，请重新输入！");
        type(create, R.id.maxinum_et, "5");
        submitShows(create, "请先选择目标用户！");
        click(create, R.id.target_user_rl);
        pick(0);
        submitShows(create, "请先输入使用条件！");
        assertEquals("使用条件", labelOf(create, R.id.term_of_use_money_et));
        type(create, R.id.term_of_use_money_et, "0");
        submitShows(create, "使用条件不能等于0，请重新输入！");
        type(create, R.id.term_of_use_money_et, "50");
        submitShows(create, "请先输入满减金额！");
        assertEquals("满减金额", labelOf(create, R.id.money_off_et));
        type(create, R.id.money_off_et, "0");
        submitShows(create, "满减金额不能等于0，请重新输入！");
        type(create, R.id.money_off_et, "60");
        // A discount of 60 above the minimum of 50 is refused; 50 and 50 pass.
        submitShows(create, "满减金额不可大于使用条件金额，请重新输入！");
        type(create, R.id.money_off_et, "50");
        submitShows(create, "请先选择用券开始时间！");
        click(create, R.id.coupon_starttime_ll);
        pick(0);
        submitShows(create, "请先选择用券截止时间！");
        click(create, R.id.choose_endtime_ll);
        pick(0); // the same minute as the start
        // An end time equal to the start is refused, so the end must be strictly later.
        submitShows(create, "用券截止时间不可小于始时间，请重新选择！");
        // Switching to a number of valid days drops the end-time check and asks for a day count
        // instead.
        click(create, R.id.choose_validity_day_ll);
        submitShows(create, "请先输入有效天数！");
        type(create, R.id.validity_day_num_et, "0");
        submitShows(create, "有效天数不能等于0，请重新输入！");
        type(create, R.id.validity_day_num_et, "3");
        // the server keeps its own rule: only the circle's owner makes its coupons
        submitShows(create, "您不是该学习圈的管理员");
        // A refused submit leaves the form open with its entries.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void modifyKeepsTheCountAboveTheClaimedOnes() {
        String owner = server().userIdOf(AppTest.loginNewUser());
        // The issue count is 3 and two accounts claim it, so 2 are claimed.
        int templetId = CouponApi.of(server()).addTemplet(server().addCircle("英语圈", owner), 3, 1, 30, 3);
        CouponApi.of(server()).claim(server().addAccount(AppTest.newLoginName(), "secret1"), templetId);
        CouponApi.of(server()).claim(server().addAccount(AppTest.newLoginName(), "secret1"), templetId);
        AdministratorCouponsActivity admin = Robolectric.buildActivity(AdministratorCouponsActivity.class).setup().get();
        ListView list = admin.findViewById(R.id.lv_manage_coupons);
        waitFor(() -> list.getAdapter().getCount() == 3);
        AdministratorCouponsActivityTest.clickInRow(list, 0, R.id.tv_coupon_modify);
        CouponModifyActivity modify = Robolectric.buildActivity(CouponModifyActivity.class,
                shadowOf(admin).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("3", ((TextView) modify.findViewById(R.id.modify_issue_num_et)).getText().toString());
        type(modify, R.id.modify_issue_num_et, "");
        click(modify, R.id.tv_modify_finish);
        waitForToast("请输入发行数量！");
        // 1 is below the 2 claimed, so it is refused.
        type(modify, R.id.modify_issue_num_et, "1");
        click(modify, R.id.tv_modify_finish);
        waitForToast("发行数量不能小于已领取数量，请重新输入！");
        // 8 is above the 2 claimed and is accepted once the end time is set.
        type(modify, R.id.modify_issue_num_et, "8");
        click(modify, R.id.modify_endtime_rl);
        pick(0); // now: after the start, a day ago
        click(modify, R.id.tv_modify_finish);
        waitForToast("修改成功");
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The template's maxNum now holds the new count.
        assertEquals(8, CouponApi.of(server()).templet(templetId).getIntValue("maxNum"));
    }

    @Test
    public void aGoodsSearchAnsweredWithAnUnreadablePageIsToldAndTheNextOneFindsTheGoods() throws Exception {
        String owner = server().userIdOf(AppTest.loginNewUser());
        int circleId = server().addCircle("天文圈", owner);
        PayApi.of(server()).sell(1, server().addLecture(circleId, owner, "星系"), 100, 0, null);
        // Opened with limitType 1 and a circle id, the screen searches that circle's goods instead
        // of circles.
        CouponSearchCircleActivity search = Robolectric.buildActivity(CouponSearchCircleActivity.class,
                new Intent().putExtra("limitType", 1).putExtra("circleId", circleId)).setup().get();

        HttpServer page = CouponCenterActivityTest.pageServer();
        CouponCenterActivityTest.useServer("http://127.0.0.1:" + page.getAddress().getPort() + "/");
        // The first search goes to a local server whose page the app cannot read, so it shows the
        // error_data toast.
        type(search, R.id.et_search, "星");
        waitForToast(search.getString(R.string.error_data));
        // The page server is stopped at once and the stub server restored for the next search.
        page.stop(0);
        CouponCenterActivityTest.useStubServer();
        // The next search finds the goods; tapping its row finishes the screen with the goods name
        // as the result.
        tap(search, "星系", "星系");
        waitFor(search::isFinishing);
        assertEquals("星系", shadowOf(search).getResultIntent().getStringExtra("name"));
    }
}
