/*
 * Tests LoginActivity against the stub server. They cover the default phone-code layout,
 * requesting a code and its countdown, local checks on empty or malformed input, a code login that
 * stores the user and opens the main screen, the extras passed when the user already belongs to a
 * circle, server refusals, and switching to account login. setUp builds a fresh activity before
 * each test, and the text and next helpers read its views and its next started intent. One test
 * replaces an endpoint inside the server object by reflection and puts the old one back in a
 * finally block, because that server object outlives the test.
 */
package com.zalmeren.fClass.ui.account;

import static com.zalmeren.fClass.AppTest.click;
import static com.zalmeren.fClass.AppTest.server;
import static com.zalmeren.fClass.AppTest.type;
import static com.zalmeren.fClass.AppTest.waitFor;
import static com.zalmeren.fClass.AppTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.User;
import com.zalmeren.fClass.db.dao.UserDao;
import com.zalmeren.fClass.sp.UserSp;
import com.zalmeren.fClass.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call gives the
     * following started activity, or null when there is none.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsCodeLoginAndVersion() {
        assertEquals("ver 2.6.0", text(R.id.tv_version));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_telephone_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_account).getVisibility());
    }

    @Test
    public void requestCodeSendsItAndCountsDown() {
        String phone = AppTest.newPhone();
        type(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.request_login_code);
        // The button stops being clickable once the request is accepted and the countdown begins.
        waitFor(() -> !activity.findViewById(R.id.request_login_code).isClickable());
        assertNotNull(server().smsCode(phone));
        // Advances the main looper's clock by one second, so the countdown ticks once. 59 s left
        // after one second means the countdown starts at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.request_code_again) + "(59 s)", text(R.id.request_login_code));
    }

    @Test
    public void requestCodeRefusesEmptyAndMalformedPhone() {
        click(activity, R.id.request_login_code);
        // These refusals happen before any request, so the latest toast is read right after the
        // click.
        assertEquals(activity.getString(R.string.please_input_telephone), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phone_numer_edit, "12345");
        click(activity, R.id.request_login_code);
        assertEquals(activity.getString(R.string.phone_number_format_error), ShadowToast.getTextOfLatestToast());
        // A malformed phone such as 12345 never reaches the server, and the button stays
        // clickable.
        assertNull(server().smsCode("12345"));
        assertTrue(activity.findViewById(R.id.request_login_code).isClickable());
    }

    @Test
    public void codeLoginStoresUserAndOpensMain() {
        String phone = AppTest.newPhone();
        type(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.request_login_code);
        waitFor(() -> server().smsCode(phone) != null);
        type(activity, R.id.password_edit, server().smsCode(phone));
        click(activity, R.id.login_btn);
        waitFor(activity::isFinishing);

        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // With no circle joined, login asks MainActivity to show discover and passes circleId 0.
        // The -1 default proves the extra was really set.
        assertTrue(intent.getBooleanExtra("showDiscoverFlag", false));
        assertEquals(0, intent.getIntExtra("circleId", -1));
        UserSp userSp = UserSp.getInstance(activity);
        assertEquals(server().userIdOf(phone), userSp.getUserId(""));
        assertFalse(userSp.getAccessToken("").isEmpty());
        // Besides the id and token in the preferences, the user is saved in the local database
        // under the same id, with the phone filled in.
        User user = UserDao.getInstance().getUserByUserId(userSp.getUserId(""));
        assertEquals(phone, user.getTelephone());
    }

    @Test
    public void codeLoginWithJoinedCirclePassesTheCircle() {
        String phone = AppTest.newPhone();
        type(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.request_login_code);
        waitFor(() -> server().smsCode(phone) != null);
        type(activity, R.id.password_edit, server().smsCode(phone));
        click(activity, R.id.login_btn);
        waitFor(activity::isFinishing);
        // The circle is added on the server after the first login, so only the second login finds
        // it.
        int circleId = server().addCircle("物理圈", server().userIdOf(phone));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No phone is typed on the second screen. The code goes to the same phone, so the field
        // was already filled from the first login.
        click(again, R.id.request_login_code);
        waitFor(() -> !again.findViewById(R.id.request_login_code).isClickable());
        // Reads the server's code again after the new request, because the typed code has to match
        // the latest one.
        type(again, R.id.password_edit, server().smsCode(phone));
        click(again, R.id.login_btn);
        waitFor(again::isFinishing);
        Intent intent = shadowOf(again).getNextStartedActivity();
        // A default of true proves showDiscoverFlag was sent as false. The joined circle's id and
        // the list of circles are passed along.
        assertFalse(intent.getBooleanExtra("showDiscoverFlag", true));
        assertEquals(circleId, intent.getIntExtra("circleId", 0));
        assertNotNull(intent.getSerializableExtra("myCircles"));
    }

    @Test
    public void wrongCodeShowsServerMessageAndStays() {
        String phone = AppTest.newPhone();
        type(activity, R.id.phone_numer_edit, phone);
        click(activity, R.id.request_login_code);
        waitFor(() -> server().smsCode(phone) != null);
        // Picks a code that differs from the real one: 111111 when the server's code is 000000,
        // otherwise 000000.
        type(activity, R.id.password_edit, "000000".equals(server().smsCode(phone)) ? "111111" : "000000");
        click(activity, R.id.login_btn);
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());
        assertNull(next());
        // A refused login stores nothing, so the user id is still the empty default.
        assertEquals("", UserSp.getInstance(MyApplication.getInstance()).getUserId(""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountLoginAcceptedWithoutDataSaysSoAndStays() throws ReflectiveOperationException {
        // the server accepts the account login (result code 1) but sends no user data
        Field field = ApiServer.class.getDeclaredField("endpoints");
        // endpoints is a private field of ApiServer, so access is forced before the map is read.
        field.setAccessible(true);
        Map<String, Object> endpoints = (Map<String, Object>) field.get(server());
        // Endpoint must be an interface, since Proxy can only implement interfaces. Reply is built
        // through its three-argument constructor.
        Class<?> endpoint = Class.forName("stubserver.ApiServer$Endpoint");
        Constructor<?> reply = Class.forName("stubserver.ApiServer$Reply")
                .getDeclaredConstructor(String.class, Object.class, Object.class);
        reply.setAccessible(true);
        // put returns the real handler, which is kept for restoring. Every method call on the
        // proxy, whatever its arguments, answers with a Reply of "", null and null.
        Object accountLogin = endpoints.put("user_account_login", Proxy.newProxyInstance(endpoint.getClassLoader(),
                new Class<?>[] {endpoint}, (proxy, method, args) -> reply.newInstance("", null, null)));
        try {
            LoginActivity login = AppTest.accountLogin("teacher01", "secret1");
            // With the login accepted but no data, the screen shows the null_data toast, stays
            // open and stores no user.
            waitForToast(login.getString(R.string.null_data));
            assertFalse(login.isFinishing());
            assertEquals("", UserSp.getInstance(MyApplication.getInstance()).getUserId(""));
        } finally {
            // Restoring in finally gives later tests the real account login even when an assertion
            // above fails.
            endpoints.put("user_account_login", accountLogin);
        }
    }

    @Test
    public void loginRefusesMissingCode() {
        type(activity, R.id.phone_numer_edit, AppTest.newPhone());
        click(activity, R.id.login_btn);
        // A missing code is refused locally, so the toast is read right after the click.
        assertEquals(activity.getString(R.string.please_input_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchLoginTypeAndWeChat() {
        // Each click switches mode, and the label then names the mode a further click would switch
        // to.
        click(activity, R.id.tv_change_login_type);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_telephone_code).getVisibility());
        assertEquals(activity.getString(R.string.code_login), text(R.id.tv_change_login_type));
        type(activity, R.id.et_account, "teacher01");
        type(activity, R.id.et_account_password, "secret1");
        // With both account fields filled, the login button's text is white. After switching back
        // to code login with no code typed, it is gray_text_color_89.
        assertEquals(activity.getColor(R.color.white),
                ((TextView) activity.findViewById(R.id.login_btn)).getCurrentTextColor());

        click(activity, R.id.tv_change_login_type);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_telephone_code).getVisibility());
        assertEquals(activity.getString(R.string.account_login), text(R.id.tv_change_login_type));
        assertEquals(activity.getColor(R.color.gray_text_color_89),
                ((TextView) activity.findViewById(R.id.login_btn)).getCurrentTextColor());

        // Clicking wx_login_btn only shows the please_install_weixin toast here.
        click(activity, R.id.wx_login_btn);
        assertEquals(activity.getString(R.string.please_install_weixin), ShadowToast.getTextOfLatestToast());
    }
}
