/*
 * Base for every app test run under Robolectric. Before each test it starts an ApiServer, points
 * the JVM's HTTP and HTTPS proxy properties at it, and resets the app's singleton and
 * MyApplication statics. Tests then open screens with start, next and waitForNext. waitFor idles
 * the main looper in a loop so that replies from the HTTP client can be delivered. startLoggedIn
 * saves the seeded master and runs StartActivity until it opens MainActivity, and state lets a
 * test check what the server kept after the UI has acted.
 */
package com.dalberix.client.launcher.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brisavik.muji.httputils.HttpUtils;
import com.dalberix.client.launcher.controller.app.AppManager;
import com.dalberix.client.launcher.controller.app.LoginManger;
import com.dalberix.client.launcher.controller.app.MyApplication;
import com.dalberix.client.launcher.controller.activity.StartActivity;
import com.dalberix.client.launcher.controller.data.User;
import com.dalberix.stub.api.ApiServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API stand-in in this JVM, reached through the proxy setting
 * that the README gives, with the app's static state (singletons that outlive one test in the
 * same sandbox) set back as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The master account that the stand-in's seed data holds. */
    protected static final String MASTER = "13800000000";
    /**
     * saveMaster saves this together with MASTER, so StartActivity logs in with this pair.
     */
    protected static final String PASSWORD = "123456";

    /**
     * Created in startApi and stopped in stopApi, so data written in one test is gone in the next.
     */
    protected ApiServer api;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.start(0);
        // The port is read back from api.port() rather than taken from the argument, and it is the
        // port the proxy properties point at.
        useApi(api.port());
        // Setting these private static fields to null makes the next use build a new instance
        // instead of reusing one from an earlier test in the same class loader.
        setStatic(LoginManger.class, "sLoginManager", null);
        setStatic(HttpUtils.class, "mHttpUtils", null);
        setStatic(AppManager.class, "sAppManager", null);
        setStatic(MainActivity.class, "isExit", false);
        // MyApplication's public statics are reset directly: the HTTP client gets a new instance,
        // the selection lists become empty rather than null, and the selections are cleared.
        MyApplication.httpUtils = new FinalHttp();
        MyApplication.myContacts = null;
        MyApplication.selectBits = new ArrayList<String>();
        MyApplication.selectBits2 = new ArrayList<String>();
        MyApplication.selectedFolder = null;
        MyApplication.selectedContact = null;
        MyApplication.selectedMemory = null;
    }

    /** Points the JVM's proxy settings at the stand-in on port, and trusts its certificate. */
    static void useApi(int port) throws Exception {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        // The trust store points at the server's key store so that TLS handshakes with it succeed.
        // These JVM-wide properties stay set after the test ends.
        System.setProperty("javax.net.ssl.trustStore", ApiServer.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", ApiServer.KEY_PASSWORD);
    }

    @After
    public void stopApi() {
        // JUnit runs @After even when a test fails, so the server is always stopped.
        api.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // Only fields declared on cls itself are found, not inherited ones; a wrong name throws
        // NoSuchFieldException and fails startApi.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Idles the main looper until the condition holds, as the replies of the HTTP client arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds of wall-clock time. Each round idles the looper, tests the
        // condition and sleeps 10 ms so that background threads can post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Boolean done = condition.call();
            // A null result counts as not done yet, so the condition may return null without
            // throwing.
            if (done != null && done) {
                return;
            }
            // The deadline is checked after the condition, so the condition is tried once more
            // past the deadline before fail throws and ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast that a newer one has
                // replaced no longer counts.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the views are laid out when
        // the test gets the activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The screen that the activity started last, opened as the system would open it. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Removes the started intent from Robolectric's queue. The call fails if nothing was
        // started or another class was started, and the screen is built from that same intent so
        // its extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Waits until the activity starts a screen, and opens it. */
    protected static <T extends Activity> T waitForNext(final Activity from, Class<T> cls) throws Exception {
        // The array lets the anonymous Callable hand the intent out. An intent still queued from
        // an earlier start would be taken at once and then fail the class check.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return start(cls, started[0]);
    }

    /** Saves the seeded master as the app keeps a logged-in user, so that the next start logs in again. */
    protected static void saveMaster() {
        // The User is built from JSON with Account and Pwd keys through Gson's field mapping.
        User user = new Gson().fromJson("{\"Account\":\"" + MASTER + "\",\"Pwd\":\"" + PASSWORD + "\"}", User.class);
        LoginManger.getInstance(app()).saveUser(user, true);
    }

    /** Starts the app with a saved user: StartActivity logs in again and opens the tabs. */
    protected static MainActivity startLoggedIn() throws Exception {
        // The user must be saved before StartActivity is built, because StartActivity logs in with
        // it.
        saveMaster();
        StartActivity start = start(StartActivity.class);
        return waitForNext(start, MainActivity.class);
    }

    protected static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The assertion message names the missing id, so the test fails clearly instead of with a
        // NullPointerException.
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    /** The server's state, to check what it kept. */
    protected JsonObject state() {
        // Parsed again on every call, so it reflects every change the server has made up to now.
        return JsonParser.parseString(api.stateJson()).getAsJsonObject();
    }
}
