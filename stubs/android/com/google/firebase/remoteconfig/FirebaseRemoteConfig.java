/* Stand-in for Firebase (not served here): only the members the app and the push library call. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * fetch reads the values from the properties file named by the system property
 * "stubs.remoteconfig"; activateFetched makes them the active ones. A key with no value reads as 0
 * and "".
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty("stubs.remoteconfig");
        if (path == null) {
            return new Task<>(new IOException("no remote config"));
        }
        try (InputStream in = new FileInputStream(path)) {
            Properties values = new Properties();
            values.load(in);
            fetched = values;
            return new Task<>(null);
        } catch (IOException e) {
            return new Task<>(e);
        }
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(active.getProperty(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
