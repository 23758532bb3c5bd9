/*
 * Robolectric tests of the entry screen. Each launch queues one config answer on the test HTTPS
 * server, builds MainActivity and waits until its spinner stops, then checks views, toasts,
 * dialogs and started intents against that config. config() derives each answer from the CONFIG
 * base by overriding keys, and installApk() points the app's sourceDir at a small zip so the
 * channel is read from it. Started intents are drained one at a time through nextStarted(), so
 * each check takes the intent that the click just before it produced.
 */
package com.almevo.tools;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    /**
     * Unquoted keys and single quotes are accepted by Gson's lenient JsonParser; config() writes
     * the object back out as strict JSON before it is served.
     */
    private static final String CONFIG = "{control_open:'1',share_count:'2',ad_show:'1',is_alert:'0',"
            + "is_alert_cancel:'1',group_qq:'612345678',cs_qq:'1234567',home_url:'web',notice:'公告',"
            + "ad_image1:'image',ad_url1:'click',share_content:'快来试试'}";
    /**
     * The group card query for group_qq 612345678; both the alert's positive button and the join
     * button are expected to open it.
     */
    private static final String GROUP_CARD = "uin=612345678&card_type=group&source=qrcode";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The config answer, with the given keys and values in place of CONFIG's.
     */
    private static MockResponse config(String... changes) {
        JsonObject data = JsonParser.parseString(CONFIG).getAsJsonObject();
        // Changes are read as key and value pairs, so their count must be even: config("is_alert",
        // "1", "is_alert_cancel", "0") overrides two keys.
        for (int i = 0; i < changes.length; i += 2) {
            data.addProperty(changes[i], changes[i + 1]);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return new MockResponse().setBody(answer.toString());
    }

    /**
     * Launches the entry screen as the launcher does, the response answering its config request.
     */
    private void launch(MockResponse response) throws Exception {
        server.enqueue(response);
        // setup() runs create, start and resume, so the config request is already on its way when
        // it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitForConfig(activity);
    }

    /**
     * Makes the installed APK a zip that holds the entry.
     */
    private void installApk(String entry) throws IOException {
        File file = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
        }
        // The app reads its channel from sourceDir, so this zip decides the sub_bundle value it
        // posts.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String shareCount() {
        return ((TextView) activity.findViewById(R.id.tvShareCount)).getText().toString();
    }

    @Test
    public void startPostsBundlesWhileTheSpinnerRuns() throws Exception {
        installApk("META-INF/sub_bundle_huawei");
        // The 500 ms header delay keeps the answer back long enough to see the spinner still
        // visible.
        server.enqueue(config().setHeadersDelay(500, TimeUnit.MILLISECONDS));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.rotateloading));

        RecordedRequest request = server.takeRequest();
        assertEquals("/index.php?s=/api/api/appconfig", request.getPath());
        // The channel is the part of the zip entry after the sub_bundle_ prefix; the package name
        // follows as bundle.
        assertEquals("sub_bundle=huawei&bundle=com.almevo.tools", request.getBody().readUtf8());
        waitForConfig(activity);
        assertEquals(View.GONE, visibility(R.id.rotateloading));
    }

    @Test
    public void failedConfigToastsAndKeepsTheButtonsHidden() throws Exception {
        // A 500 status ends in the callback's failure path: the test expects the toast and the
        // share button left invisible.
        launch(config().setResponseCode(500));
        assertEquals("加载配置失败", getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(R.id.bt_share));
    }

    @Test
    public void closedControlOpensTheToolsWithoutExtras() throws Exception {
        launch(config("control_open", "0"));
        Intent started = nextStarted();
        assertEquals(SecondActivity.class.getName(), started.getComponent().getClassName());
        // With control_open "0" the tools screen is started at once, without the extras that the
        // share path passes.
        assertNull(started.getExtras());
    }

    @Test
    public void configShowsTheGateTheAdAndTheAlert() throws Exception {
        launch(config("is_alert", "1"));
        // No shares yet, so the count reads 0 of share_count 2.
        assertEquals("您已经分享 0/2次", shareCount());
        for (int id : new int[]{R.id.tvShareCount, R.id.tx_share_note, R.id.bt_contact, R.id.bt_join, R.id.adLayout}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, alert.getButton(BUTTON_NEGATIVE).getVisibility());
        alert.getButton(BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertTrue(nextStarted().getDataString().endsWith(GROUP_CARD));

        // The ad is hidden and the alert can't be cancelled, so the ad layout goes and the
        // negative button is gone too.
        launch(config("ad_show", "0", "is_alert", "1", "is_alert_cancel", "0"));
        assertEquals(View.GONE, visibility(R.id.adLayout));
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, alert.getButton(BUTTON_NEGATIVE).getVisibility());

        // is_alert "2" is not "1", so no dialog opens and the latest one stays the previous
        // launch's.
        launch(config("is_alert", "2"));
        assertSame(alert, ShadowDialog.getLatestDialog());

        // An empty share_count shows as 0.
        launch(config("share_count", ""));
        assertEquals("您已经分享 0/0次", shareCount());
    }

    @Test
    public void contactAndJoinOpenQQCardsAndBlankNumbersToast() throws Exception {
        launch(config());
        click(R.id.bt_contact);
        assertTrue(nextStarted().getDataString().endsWith("uin=1234567&card_type=person&source=qrcode"));
        click(R.id.bt_join);
        assertTrue(nextStarted().getDataString().endsWith(GROUP_CARD));

        // A cs_qq of one space counts as missing: a toast and no started intent.
        launch(config("cs_qq", " "));
        click(R.id.bt_contact);
        assertEquals("功能未开放", getTextOfLatestToast());
        assertNull(nextStarted());

        // checkActivities(true) makes starting an intent that no activity resolves fail, as when
        // QQ isn't installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.bt_join);
        assertEquals("未安装QQ", getTextOfLatestToast());
    }

    @Test
    public void sharesAreCountedUntilShareCountThenTheToolsOpen() throws Exception {
        launch(config());
        click(R.id.bt_share);
        // The first share opens a chooser whose wrapped intent targets the QQ package and carries
        // share_content as its text.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq", share.getComponent().getPackageName());
        assertEquals("快来试试", share.getStringExtra(Intent.EXTRA_TEXT));
        // Pausing and resuming stands for the return from sharing; the test expects the count to
        // have risen to 1 by then.
        controller.pause().resume();
        assertEquals("您已经分享1/2次", shareCount());

        // A new activity instance still shows 1 of 2, so the count must outlive the destroyed
        // activity.
        controller.pause().stop().destroy();
        launch(config());
        assertEquals("您已经分享 1/2次", shareCount());
        click(R.id.bt_share);
        // The second share still opens the chooser; the click after that, with share_count
        // reached, opens the tools instead.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        click(R.id.bt_share);
        Intent tools = nextStarted();
        assertEquals(SecondActivity.class.getName(), tools.getComponent().getClassName());
        // The config values travel to the tools screen as intent extras, checked joined with
        // spaces in one assertion.
        assertEquals("612345678 web 公告 image click", tools.getStringExtra("GroupQQ") + " "
                + tools.getStringExtra("WebURL") + " " + tools.getStringExtra("Notice") + " "
                + tools.getStringExtra("imageURL") + " " + tools.getStringExtra("clickURL"));
    }
}
