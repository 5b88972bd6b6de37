/*
 * Checks the crash path after a new user logs in and queues a cloud document. A thread throws and
 * the uncaught-exception handler runs on it. The test then expects exactly one error log, named
 * after the user and holding the exception text, the app_unnormal_exit preference set, and the
 * queued document gone. A security manager that refuses exit keeps the handler's System.exit from
 * ending the JVM.
 */
package com.zalmeren.fClass.ExceptionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmeren.fClass.AppTest;
import com.zalmeren.fClass.bean.CloudDocument;
import com.zalmeren.fClass.db.dao.CloudDocumentDao;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.util.AppDirsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** Lets everything but the handler's System.exit, which would end the test's JVM. */
    @SuppressWarnings("removal")
    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionWritesTheLogAndMarksTheAbnormalExit() throws Exception {
        String phone = AppTest.loginNewUser();
        String userId = LoginHelper.getLoginUserId();
        CloudDocument queued = new CloudDocument();
        queued.setUserId(userId);
        queued.setPath("/sdcard/a.ppt");
        // Queued for the logged-in user so the test can check afterwards that the crash removed
        // it.
        CloudDocumentDao.getInstance().save(queued);

        // a thread of the app dies: the handler MyApplication installed takes it
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        PrintStream err = System.err;
        System.setSecurityManager(new NoExit());
        try {
            crashing.start();
            crashing.join(10000);
        } finally {
            // Both are put back even if the join is interrupted, so later tests can exit and print
            // normally.
            System.setSecurityManager(null);
            System.setErr(err);
        }

        File[] logs = new File(AppDirsUtil.getErrorLogDir()).listFiles();
        assertEquals(1, logs.length);
        // The name is the user id, the phone, an 8-digit number and a 6-digit number joined by
        // underscores, ending in .log.
        assertTrue(logs[0].getName(), logs[0].getName().matches(userId + "_" + phone + "_\\d{8}_\\d{6}\\.log"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
        assertTrue(SPUtils.get("app_unnormal_exit", false));
        assertTrue(CloudDocumentDao.getInstance().queryByPath(userId, "/sdcard/a.ppt").isEmpty());
    }
}
