/*
 * Loads a remote app configuration, then either opens SecondActivity at once or shows a start
 * screen whose features are unlocked by sharing. onCreate binds the views and reads the stored
 * share count (initData), attaches listeners while the buttons are hidden (initView), then posts
 * the package name and a sub-bundle string to the config endpoint (loadAppConfig). The response is
 * kept in mAppConfig, which every listener and dialog reads afterwards. The share button compares
 * mShareCount, kept in activity preferences, with the server's share_count, and then either
 * launches SecondActivity with config extras or opens a text share that raises the count. startQQ
 * builds QQ deep links for the chat, person-card and group-card links the screen uses.
 */
package com.almevo.tools;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevo.tools.Bean.AppConfigBean;
import com.almevo.tools.utils.CommonUtils;
import com.socks.okhttp.plus.OkHttpProxy;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;
import com.victor.loading.rotate.RotateLoading;

public class MainActivity extends AppCompatActivity {

    private TextView mTvShareCount;
    private ImageView mAdImageView;
    private RotateLoading mLoading;
    private LinearLayout mAdLayout;
    private RelativeLayout baseLayout;

    // 需要获取服务端分享次数设置
    private int mShareCount;
    /**
     * Threshold the share button checks; it stays 0 until a config with a non-empty share_count is
     * parsed.
     */
    private int mNeedShareCount;

    // 其他控件
    private Button mBtContactAuthor;
    private Button mBtJoinGroup;
    private Button mBtShare;
    private TextView tvShareNote;

    // bundle
    private static String sub_bundle;

    // 服务器上配置
    private AppConfigBean.DataBean mAppConfig;

    /**
     * Endpoint names are appended to this base; loadAppConfig appends "appconfig".
     */
    private static String BASE_URL = "https://control.example/index.php?s=/api/api/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initData binds every view that initView and loadAppConfig
        // touch, and it sets sub_bundle before loadAppConfig posts it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        initView();
        loadAppConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after coming back from the share chooser, so it shows the count
        // that hasShared already raised when the chooser was started.
        mTvShareCount.setText("您已经分享" + mShareCount + "/" + mNeedShareCount + "次");
    }

    @SuppressLint("WrongViewCast")
    private void initData() {

        mBtContactAuthor = findViewById(R.id.bt_contact);
        mBtJoinGroup = findViewById(R.id.bt_join);
        mBtShare = findViewById(R.id.bt_share);
        mAdImageView = findViewById(R.id.adImageView);
        mTvShareCount = findViewById(R.id.tvShareCount);
        tvShareNote = findViewById(R.id.tx_share_note);
        mLoading = findViewById(R.id.rotateloading);
        // The spinner takes the theme's primary color; loadAppConfig starts it and both callbacks
        // stop it.
        mLoading.setLoadingColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // 本地保存当前的分享次数
        mShareCount = getPreferences(MODE_PRIVATE).getInt("ShareCount", 0);

        mAdLayout = findViewById(R.id.adLayout);

        //读取bundle
        sub_bundle = CommonUtils.readSubBundleFromAPK(this);

        baseLayout = findViewById(R.id.layout_main_base);

        //初始化时不显示分享提示
        tvShareNote.setVisibility(View.INVISIBLE);
        // Both share texts stay hidden until configViews runs, which only happens on a successful
        // load that does not redirect.
        mTvShareCount.setVisibility(View.INVISIBLE);

    }

    // 初始化界面
    private void initView() {
        // All three buttons start hidden and only showViews reveals them, and showViews is only
        // reached after onSuccess has set mAppConfig, so these listeners never read it while it is
        // still unset.
        mBtContactAuthor.setOnClickListener(new OnContactAuthorListener());
        mBtContactAuthor.setVisibility(View.INVISIBLE);
        mBtJoinGroup.setOnClickListener(new OnJoinGroupListener());
        mBtJoinGroup.setVisibility(View.INVISIBLE);
        mBtShare.setOnClickListener(new OnShareListener());
        mBtShare.setVisibility(View.INVISIBLE);
        mAdImageView.setOnClickListener(new OnAdListener());
        mTvShareCount.setText("您已经分享 " + mShareCount + "/" + mNeedShareCount + "次");
    }

    private void showViews(){
        mBtContactAuthor.setVisibility(View.VISIBLE);
        mBtJoinGroup.setVisibility(View.VISIBLE);
        mBtShare.setVisibility(View.VISIBLE);
    }

    // 根据服务器配置设置界面
    private void configViews() {
        tvShareNote.setVisibility(View.VISIBLE);
        mTvShareCount.setVisibility(View.VISIBLE);
        showViews();
        // An empty share_count keeps the previous threshold (0 at first); a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        if (mAppConfig.getShare_count().length() > 0) {
            mNeedShareCount = Integer.valueOf(mAppConfig.getShare_count());
        }
        mTvShareCount.setText("您已经分享 " + mShareCount+"/"+mNeedShareCount + "次");
        // Flags are compared as the string "1"; any other value, such as "0" or "", hides the ad
        // layout that loadAppConfig made visible.
        if (mAppConfig.getAd_show().equals("1")) {
            showAdImage();
        } else {
            mAdLayout.setVisibility(View.GONE);
        }
        if (mAppConfig.getIs_alert().equals("1")) {
            showAlert();
        }
    }

    private void showAlert() {
        // When is_alert_cancel is "1", a 取消 button is added that only closes the dialog. In both
        // variants 确定 opens the group card (type 3) for group_qq, and setCancelable(false) stops
        // the back key from dismissing it.
        if (mAppConfig.getIs_alert_cancel().equals("1")) {
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("温馨提示")
                    .setMessage(mAppConfig.getAlert_content())
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startQQ(getApplicationContext(), 3, mAppConfig.getGroup_qq());
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle("温馨提示")
                    .setMessage(mAppConfig.getAlert_content())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startQQ(getApplicationContext(), 3, mAppConfig.getGroup_qq());
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void showAdImage() {
        mAdImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Counts a share as soon as the chooser is launched, not when sharing finishes, and stores it
     * with apply() so it survives restarts; for example, a stored 1 becomes 2 and onResume then
     * shows 2/N.
     */
    private void hasShared() {
        mShareCount++;
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ShareCount", mShareCount);
        editor.apply();
    }

    private void loadAppConfig() {
        mLoading.start();
        // The ad layout is shown while the request runs; configViews may later hide it with GONE.
        mAdLayout.setVisibility(View.VISIBLE);
        String url = BASE_URL + "appconfig";
        // tag(this) labels the request with this activity. The form carries the sub_bundle read
        // from the APK and this package name.
        OkHttpProxy.post()
                .url(url)
                .tag(this)
                .addParams("sub_bundle", sub_bundle)
                .addParams("bundle", getPackageName())
                .enqueue(new OkCallback<AppConfigBean>(
                        new OkJsonParser<AppConfigBean>() {})
                {
                    @Override
                    public void onSuccess(int code, AppConfigBean configBean) {
                        // mAppConfig is set before either branch, so both the redirect path and
                        // configViews see the new config.
                        mAppConfig = configBean.getData();
                        String openStatus = configBean.getData().getControl_open();
                        // Only a control_open of exactly "0" skips the start screen and launches
                        // SecondActivity with no extras. Null or any other value configures this
                        // screen, and this activity stays on the back stack either way.
                        if (openStatus != null && openStatus.equals("0")){
                            Intent it = new Intent(MainActivity.this,SecondActivity.class);
                            startActivity(it);
                        }else {
                            configViews();
                        }
                        mLoading.stop();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On failure the buttons stay hidden, so the screen offers nothing to tap.
                        Toast.makeText(MainActivity.this, "加载配置失败", Toast.LENGTH_SHORT).show();
                        mLoading.stop();
                    }
                });

    }

    // QQ联系作者
    class OnContactAuthorListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the person card (type 2) for cs_qq.
            startQQ(getApplicationContext(), 2, mAppConfig.getCs_qq());
        }
    }

    // 跳转到加群页面
    class OnJoinGroupListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startQQ(getApplicationContext(), 3, mAppConfig.getGroup_qq());
        }
    }

    // 分享到好友
    class OnShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 获取服务端分享次数
            if (mAppConfig.getShare_count().length() > 0) {
                // Same parse as configViews, repeated on each tap so the threshold follows the
                // current mAppConfig.
                mNeedShareCount = Integer.valueOf(mAppConfig.getShare_count());
            }

            // 判断分享次数是否大于设置的次数
            if (mShareCount >= mNeedShareCount){
                //显示客户端主Activity
                Intent it = new Intent(MainActivity.this,SecondActivity.class);
                // These keys must match the getStringExtra names read in SecondActivity.initData.
                it.putExtra("GroupQQ", mAppConfig.getGroup_qq());
                it.putExtra("WebURL", mAppConfig.getHome_url());
                it.putExtra("Notice", mAppConfig.getNotice());
                it.putExtra("imageURL", mAppConfig.getAd_image1());
                it.putExtra("clickURL", mAppConfig.getAd_url1());

                startActivity(it);
            }else {
                // Below the threshold each tap shares instead. For example, with 1 of 3 stored,
                // two taps share (the count goes to 2, then 3) and the third tap opens
                // SecondActivity.
                shareQQ(MainActivity.this);
            }

        }
    }

    // 广告点击不做处理
    class OnAdListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Static, so it needs only a Context; callers here pass the application context and types 2 or
     * 3. A null or blank number shows 功能未开放 and returns before any intent is built. Type 1 opens a
     * chat, 2 a person card and 3 a group card; for example, type 3 with 12345 gives a link ending
     * in uin=12345&card_type=group&source=qrcode.
     */
    public static void startQQ(Context context, int type, String qqnum) {
        if (qqnum == null) {
            Toast.makeText(context, "功能未开放", Toast.LENGTH_SHORT).show();
            return;
        } else if (qqnum.trim().length() == 0) {
            Toast.makeText(context, "功能未开放", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = null;
        switch (type) {
            case 1:
                url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqnum;
                break;
            case 2:
                url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                        + qqnum + "&card_type=person&source=qrcode";
                break;
            case 3:
                url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="
                        + qqnum + "&card_type=group&source=qrcode";
                break;

            default:
                break;
        }
        try {
            // ActivityNotFoundException means no installed app handles the mqq schemes, which is
            // reported as QQ not being installed.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Aims the text share at QQ's JumpActivity through a chooser, and hasShared runs right after
     * startActivity returns. If anything in the try block throws, the explicit component is
     * cleared and the plain ACTION_SEND intent is started instead, and no share is counted.
     */
    public void shareQQ(Context context) {

        Intent sendIntent;

        sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mAppConfig.getShare_content());
        sendIntent.setType("text/plain");

        try {
            sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent chooserIntent = Intent.createChooser(sendIntent, "选择分享途径");
            if (chooserIntent != null) {
                context.startActivity(chooserIntent);
                hasShared();
            }
        } catch (Exception e) {
            sendIntent.setComponent(null);
            context.startActivity(sendIntent);
        }
    }

}
