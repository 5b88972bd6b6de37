/*
 * Handles uncaught exceptions by writing the stack trace to a per-user log file, reporting it to
 * Umeng analytics and showing a crash toast on its own looper thread. After three seconds it
 * clears cloud document records, sets an abnormal-exit flag, releases the application and exits.
 * The previous default handler runs only for a null throwable, and only if one existed.
 */
package com.zalmeren.fClass.ExceptionHandler;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.db.dao.CloudDocumentDao;
import com.zalmeren.fClass.helper.LoginHelper;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.util.AppDirsUtil;
import com.zalmeren.fClass.util.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "CrashHandler";

    private MyApplication mApplication;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(MyApplication application) {
        // Reads whatever default handler is set when this object is built.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mApplication = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable with a previous handler goes to that handler; every other case,
        // including null with no previous handler, takes the shutdown path.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            //Sleep一会后结束程序
            try {

                // The pause gives the toast thread time to show its message before the process
                // exits.
                Thread.sleep(3000);

            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            CloudDocumentDao.getInstance().clearAll();
            Log.i("aaa", "error");
            SPUtils.put("app_unnormal_exit", true);
            mApplication.release();
            System.exit(0);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        MobclickAgent.reportError(mApplication.getApplicationContext(), ex);
        final PrintStream printStream;
        String phoneNum = LoginHelper.getLoginUserTelephone();
        String wxOpenID = LoginHelper.getWxOpenId();
        // The name is userId_contact_time.log, using the phone number, or the WeChat open ID if
        // there is no phone; user 7 with neither gives 7__ followed by the time and .log.
        String fileName = LoginHelper.getLoginUserId() + "_";

        if (phoneNum != null && !phoneNum.isEmpty()) {
            fileName += phoneNum;
        } else if (wxOpenID != null && !wxOpenID.isEmpty()){
            fileName += wxOpenID;
        }

        fileName += "_";
        fileName += TimeUtils.getCurrentTime();
        fileName += ".log";
        final String filePath = AppDirsUtil.getErrorLogDir() + File.separator
                + fileName;
        try {
            printStream = new PrintStream(new File(filePath));
            // System.err is pointed at the file so that printStackTrace writes the trace there.
            System.setErr(printStream);
            ex.printStackTrace();
            printStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        new Thread() {
            @Override
            public void run() {
                // A new thread has no looper, and a Toast needs one; loop() keeps the thread
                // running so the toast can show.
                Looper.prepare();
                if (mApplication.getActivityList().size() > 1) {
                    // Starts at index 1, so every activity but the first in the list is finished.
                    for (int i = 1; i < mApplication.getActivityList().size(); i++) {
                        mApplication.getActivityList().get(i).finish();
                    }
                }
                Toast.makeText(mApplication.getApplicationContext(), R.string.app_crash_description, Toast.LENGTH_LONG).show();
                Looper.loop();

            }
        }.start();
        return true;
    }
}
