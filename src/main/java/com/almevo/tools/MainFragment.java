/*
 * Builds a tool page: an image banner and notice shown from values set before the view exists, a
 * list of bundled voice clips, a QQ chat opener, a phone-number lookup against a remote service,
 * and a button that opens WXActivity. imageURL, clickURL and notice must be set through the
 * setters before onViewCreated, because showConfigViews reads them only there; later changes need
 * another call to showConfigViews. Clips play through one static MediaPlayer shared across
 * instances. Lookup results come back asynchronously and appear as a dialog or a toast.
 */
package com.almevo.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almevo.tools.Bean.MobileBean;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.socks.okhttp.plus.OkHttpProxy;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MainFragment extends Fragment {
    private String imageURL;
    private String clickURL;
    private String notice;
    // 按钮
    private Button btWeixin;
    private Button btZfb;
    private Button btQQ;
    private Button btMobile;

    private TextView noticeTV;
    private ImageView adImageView;
    private static MediaPlayer mediaPlayer;

    /**
     * Puts the given text into the fragment arguments under "text"; the banner and notice values
     * are not passed this way and need the setters.
     */
    public static MainFragment newInstance(String text){
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noticeTV = view.findViewById(R.id.tv_boardcast);
        adImageView= view.findViewById(R.id.im_ad);

        // Both views used by showConfigViews are bound just above, so this call must stay after
        // the findViewById lines.
        showConfigViews();

        initButtons(view);
    }

    public void showConfigViews() {
        // A null or empty imageURL hides the banner with GONE so it takes no space. The click
        // listener is attached only when clickURL is also non-empty, so OnAdClickedListener never
        // parses a null or empty URL.
        if (imageURL != null && imageURL.length() > 0) {
            adImageView.setVisibility(View.VISIBLE);
            // Rounded corners of 5dp on a rectangle; oval(false) keeps the image from being
            // clipped to an ellipse.
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(5)
                    .oval(false)
                    .build();
            // Picasso loads the image asynchronously and sets it on the view when ready.
            Picasso.with(this.getContext()).load(imageURL).transform(transformation).into(adImageView);
            if (clickURL != null && clickURL.length() > 0) {
                adImageView.setOnClickListener(new OnAdClickedListener());
            }
        }else {
            adImageView.setVisibility(View.GONE);
        }
        // The notice bar is hidden with GONE when there is no text.
        if (notice != null && notice.length() > 0) {
            noticeTV.setVisibility(View.VISIBLE);
            noticeTV.setText(notice);
        }else {
            noticeTV.setVisibility(View.GONE);
        }
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    // 初始化按钮
    private void initButtons(View view) {
        btMobile = view.findViewById(R.id.bt_mobile_area);
        btQQ = view.findViewById(R.id.bt_qq_chart);
        btWeixin = view.findViewById(R.id.bt_weixin_yue);
        btZfb = view.findViewById(R.id.bt_zfb);

        btZfb.setOnClickListener(new OnZFBClickListener());
        btQQ.setOnClickListener(new OnQQClickListener());
        btMobile.setOnClickListener(new OnMobileClickListener());
        btWeixin.setOnClickListener(new OnWeixinClickListener());
    }

    // 显示支付宝播放列表
    private void showPlayList() {
        // The position of each item is the index playSound receives, so this order must match its
        // switch: 0 is y1314, 1 is w1, 2 is w10, 3 is w100 and 4 is w500.
        final String[] items = new String[]{"1314元", "1w元", "10w元", "100w元", "500w元"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("支付宝到账语音列表");
        // Tapping an item closes the list and plays that clip; the 确定 button only closes it.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                playSound(which);
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // 播放语音
    private void playSound(int index) {

        int soundID;
        // Any index outside 0 to 4 falls back to the first clip.
        switch (index) {
            case 0:
                soundID = R.raw.y1314;
                break;
            case 1:
                soundID = R.raw.w1;
                break;
            case 2:
                soundID = R.raw.w10;
                break;
            case 3:
                soundID = R.raw.w100;
                break;
            case 4:
                soundID = R.raw.w500;
                break;
            default:
                soundID = R.raw.y1314;
                break;
        }

        // The player is static and shared by all instances, so a new clip stops and releases the
        // one still playing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        try {
            // MediaPlayer.create returns null if the resource cannot be prepared; start() then
            // throws a NullPointerException, which the catch only logs.
            mediaPlayer = MediaPlayer.create(this.getContext(), soundID);
            mediaPlayer.start();
            // The empty completion listener leaves a finished player allocated until the next
            // playSound releases it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查询手机归属信息
    private void getMobileInfo(String mobile) {
        // Null or empty input returns silently, with no request and no message.
        if (mobile == null || mobile.length() == 0) {
            return;
        }
        // Uri.encode escapes the number so characters such as + or spaces stay inside the p
        // parameter; the number travels in the query string of this POST.
        String url = "https://api.example/app/connet.php?action=toolphone&p=" + Uri.encode(mobile);
        OkHttpProxy.post()
                .url(url)
                .tag(this)
                .enqueue(new OkCallback<MobileBean>(
                        new OkJsonParser<MobileBean>() {})
                {
                    @Override
                    public void onSuccess(int code, MobileBean mobileBean) {
                        // A false status gives the same toast as a network failure. The fields of
                        // getText() are joined with CRLF, and province and city share one line,
                        // separated by a space.
                        if (mobileBean.isStatus()) {
                            String message = "手机号码段：" + mobileBean.getText().getMobile() + "\r\n";
                            message += "区号：" + mobileBean.getText().getAreacode() + "\r\n";
                            message += "卡号归宿地：" + mobileBean.getText().getProvince() + " " + mobileBean.getText().getCity() + "\r\n";
                            message += "邮编：" + mobileBean.getText().getPostcode() + "\r\n";
                            message += "服务商：" + mobileBean.getText().getCorp();

                            new AlertDialog.Builder(getContext())
                                    .setTitle("查询结果")
                                    .setMessage(message)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }else {
                            Toast.makeText(getContext(), "查询失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Toast.makeText(getContext(), "查询失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    ///
    /// -------- 按钮监听 ---------
    ///
    class OnZFBClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 显示语音列表
            showPlayList();

        }
    }
    class OnQQClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // A new EditText is built on each click, so the dialog always opens empty.
            final EditText et = new EditText(getContext());
            new AlertDialog.Builder(getContext())
                    .setTitle("请输入QQ号")
                    .setIcon(android.R.drawable.sym_def_app_icon)
                    .setView(et)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // trim() never returns null, so only the length test filters; blank
                            // input closes the dialog without doing anything.
                            if (et.getText().toString().trim() == null || et.getText().toString().trim().length() == 0) {
                                return;
                            }
                            // Same chat link format as startQQ type 1 in MainActivity.
                            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + et.getText().toString().trim();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    class OnMobileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final EditText et = new EditText(getContext());
            new AlertDialog.Builder(getContext())
                    .setTitle("请输入手机号")
                    .setIcon(android.R.drawable.sym_def_app_icon)
                    .setView(et)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // getMobileInfo ignores blank input. The toast then echoes the raw,
                            // untrimmed text and appears before the lookup result arrives.
                            getMobileInfo(et.getText().toString().trim());
                            Toast.makeText(getContext(), et.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    class OnWeixinClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent it = new Intent(getActivity(), WXActivity.class);
            startActivity(it);
        }
    }

    class OnAdClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // clickURL is non-empty here because showConfigViews attaches this listener only in
            // that case.
            Uri uri = Uri.parse(clickURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
