package com.almevo.tools;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.mockwebserver.MockWebServer;
import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Answers the app's requests from a server of the test's own on 127.0.0.1:443, which
 * stubs/hosts maps control.example and api.example to.
 */
public abstract class ServerTest {

    protected MockWebServer server;

    interface Condition {
        boolean met();
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.useHttps(StandInServer.sslContext().getSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The next activity that the app started, from any of its contexts.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the main looper, its clock too, until the condition is met or five seconds have passed.
     */
    static void idleUntil(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs the entry screen until its config request has ended and the spinner has stopped.
     */
    static void waitForConfig(MainActivity activity) throws InterruptedException {
        final View loading = activity.findViewById(R.id.rotateloading);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return loading.getVisibility() != View.VISIBLE;
            }
        });
    }
}
