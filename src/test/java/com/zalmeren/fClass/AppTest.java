package com.zalmeren.fClass;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Shared steps of the tests: the stub server, waiting for the server's answers on the main looper,
 * and typing into the screens.
 */
public final class AppTest {
    private AppTest() {
    }

    public static ApiServer server() {
        return TestMyApplication.server();
    }

    /** Runs the main looper until the condition holds; the answers of the server arrive there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits until a toast shows the text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for a code on the screen and waits until the server has "sent" it; returns it. */
    public static String requestCode(Activity activity, String phone) {
        type(activity, com.zalmeren.fClass.R.id.phone_numer_edit, phone);
        click(activity, com.zalmeren.fClass.R.id.request_login_code);
        waitFor(() -> !activity.findViewById(com.zalmeren.fClass.R.id.request_login_code).isClickable());
        return server().smsCode(phone);
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }
}
