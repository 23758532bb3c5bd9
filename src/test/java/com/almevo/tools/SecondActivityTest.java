/*
 * Robolectric tests of the tools screen, each opened through open() with the extras that the entry
 * screen passes. Network answers are queued on the test HTTPS server in the order the app will
 * request them, and idleUntil() runs the main looper while background calls finish. enter() drives
 * the input dialog used by the QQ chat and phone lookup buttons. Media playback and image decoding
 * are checked through Robolectric's shadows, the latter in native graphics mode.
 */
package com.almevo.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest extends ServerTest {

    /**
     * Opens the tabs as the entry screen does once the shares are done.
     */
    private static SecondActivity open(String imageURL, String clickURL, String notice) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SecondActivity.class);
        // WebURL is fixed here; the tab test expects the web page to load exactly this address.
        it.putExtra("WebURL", "https://control.example/more");
        it.putExtra("Notice", notice);
        it.putExtra("imageURL", imageURL);
        it.putExtra("clickURL", clickURL);
        return Robolectric.buildActivity(SecondActivity.class, it).setup().get();
    }

    /**
     * Clicks the tool button, types the input into the dialog that it shows and confirms.
     */
    private static void enter(SecondActivity activity, int button, String input) {
        activity.findViewById(button).performClick();
        AlertDialog dialog = getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm posted, such as a started intent or a toast.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsShowTheToolsAndTheWebPage() throws Exception {
        SecondActivity activity = open("", "", "");
        TabLayout tab = activity.findViewById(R.id.tab);
        // Two tabs, since the adapter's count follows its list of titles.
        assertEquals(2, tab.getTabCount());
        assertEquals("软件功能区", tab.getTabAt(0).getText());
        assertEquals("更多软件合集", tab.getTabAt(1).getText());
        // Fragment 1 is the web page, whose view is the WebView itself.
        WebView web = (WebView) activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("https://control.example/more", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Native graphics mode makes the downloaded PNG really decode, so its pixels can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adAndNoticeFollowTheConfig() throws Exception {
        // The image bytes are the only queued answer, so the app's request for the ad URL receives
        // them.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/data/ad.png")))));
        SecondActivity activity = open("https://control.example/ad.png", "https://control.example/ad", "公告");
        final ImageView ad = activity.findViewById(R.id.im_ad);
        // The image loads off the main thread, so the test polls until a drawable is set.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return ad.getDrawable() != null;
            }
        });
        assertEquals("/ad.png", server.takeRequest().getPath());
        Bitmap image = ((BitmapDrawable) ad.getDrawable()).getBitmap();
        // Shifting right by 24 leaves the alpha byte of the ARGB pixel: a transparent corner and
        // an opaque centre are expected.
        assertEquals(0, image.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, image.getPixel(image.getWidth() / 2, image.getHeight() / 2) >>> 24);
        assertEquals("公告", ((TextView) activity.findViewById(R.id.tv_boardcast)).getText().toString());
        ad.performClick();
        assertEquals("https://control.example/ad", nextStarted().getDataString());

        // An empty clickURL leaves the ad unclickable, and an empty notice hides the notice text.
        activity = open("https://control.example/ad.png", "", "");
        assertFalse(activity.findViewById(R.id.im_ad).isClickable());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_boardcast).getVisibility());

        // A null image URL hides the ad view altogether.
        activity = open(null, null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.im_ad).getVisibility());
    }

    @Test
    public void alipayListPlaysThePickedClip() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects the shadow of each MediaPlayer the app creates, so the first one
        // can be checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        DataSource clip = DataSource.toDataSource("android.resource://com.almevo.tools/" + R.raw.w10);
        // Media info of 600 ms for the w10 resource URI lets the shadow player prepare and start
        // that clip.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(600, 0));

        open("", "", "").findViewById(R.id.bt_zfb).performClick();
        assertArrayEquals(new String[]{"1314元", "1w元", "10w元", "100w元", "500w元"},
                shadowOf(getLatestAlertDialog()).getItems());
        // Item 2 is "10w元", which is expected to play the w10 clip.
        shadowOf(getLatestAlertDialog()).clickOnItem(2);
        assertEquals(clip, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void qqChatStartsAChatForANumberOnly() throws Exception {
        SecondActivity activity = open("", "", "");
        // A blank number starts nothing, while " 10001 " is trimmed into the chat URI.
        enter(activity, R.id.bt_qq_chart, "  ");
        assertNull(nextStarted());
        enter(activity, R.id.bt_qq_chart, " 10001 ");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", nextStarted().getDataString());

        // Starts that no activity resolves now fail, so the same number ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        enter(activity, R.id.bt_qq_chart, "10001");
        assertEquals("未安装QQ", getTextOfLatestToast());
    }

    @Test
    public void phoneLookupShowsTheSegmentOrToastsFailure() throws Exception {
        // Three answers queued in order, a hit, a false status and a 502, one for each lookup
        // after the empty input.
        server.enqueue(new MockResponse().setBody("{status:true,text:{mobile:'1380013',areacode:'020',"
                + "province:'广东',city:'广州',postcode:'510000',corp:'中国移动'}}"));
        server.enqueue(new MockResponse().setBody("{status:false}"));
        server.enqueue(new MockResponse().setResponseCode(502));
        SecondActivity activity = open("", "", "");
        enter(activity, R.id.bt_mobile_area, "");
        enter(activity, R.id.bt_mobile_area, "13800138000");
        // The first recorded request already carries the number, so the empty input sent none.
        assertEquals("/app/connet.php?action=toolphone&p=13800138000", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return "查询结果".equals(shadowOf(getLatestAlertDialog()).getTitle());
            }
        });
        // The result joins the fields with CRLF, with province and city separated by a space.
        assertEquals("手机号码段：1380013\r\n区号：020\r\n卡号归宿地：广东 广州\r\n邮编：510000\r\n服务商：中国移动",
                shadowOf(getLatestAlertDialog()).getMessage().toString());

        // The two rounds use the false status and the 502, and both are expected to end in the
        // same failure toast.
        for (int i = 0; i < 2; i++) {
            enter(activity, R.id.bt_mobile_area, "13800138000");
            idleUntil(new Condition() {
                @Override
                public boolean met() {
                    return "查询失败".equals(getTextOfLatestToast());
                }
            });
            assertEquals("查询失败", getTextOfLatestToast());
        }
    }

    @Test
    public void weixinBalanceOpensItsPage() throws Exception {
        open("", "", "").findViewById(R.id.bt_weixin_yue).performClick();
        Intent started = nextStarted();
        assertEquals(WXActivity.class.getName(), started.getComponent().getClassName());
        // Building WXActivity from the started intent checks that its layout inflates.
        Robolectric.buildActivity(WXActivity.class, started).setup();
    }
}
