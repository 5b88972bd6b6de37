package com.zalmeren.fClass;

import android.content.Context;

import stubserver.ApiServer;

/**
 * The application under test (Robolectric picks it by its name): starts the stub server once on a
 * free port and points the app's server setting at it before the app reads it.
 */
public class TestMyApplication extends MyApplication {
    private static ApiServer server;

    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
        }
        return server;
    }

    @Override
    public void onCreate() {
        getSharedPreferences("fclass_settings", Context.MODE_PRIVATE).edit()
                .putString(AppConfig.KEY_SERVER_ADDRESS, "http://127.0.0.1:" + server().getPort() + "/")
                .commit();
        super.onCreate();
    }
}
