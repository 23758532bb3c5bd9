/*
 * Builds a two-tab pager screen whose adapter receives the web URL, notice, banner image and click
 * URL taken from the launching intent's extras. onCreate must call initView first, because
 * initData attaches the adapter to the pager and tabs it binds.
 */
package com.almevo.tools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class SecondActivity extends AppCompatActivity {

    private String webURL;
    private String imageURL;
    private String clickURL;
    private String notice;

    private TabLayout tab;
    private ViewPager pager;
    private MainFragmentAdapter fragmentAdapter;
    private List<String> list;

    private RxPermissions rxPermissions;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_activity);
        initView();
        initData();
    }

    private void initData() {
        // When MainActivity opens this screen because control_open is "0", no extras are set, so
        // all four values are null.
        Intent it = getIntent();
        webURL = it.getStringExtra("WebURL");
        notice = it.getStringExtra("Notice");
        imageURL = it.getStringExtra("imageURL");
        clickURL = it.getStringExtra("clickURL");

        rxPermissions = new RxPermissions(this);
        pd = new ProgressDialog(this);
        list = new ArrayList<>();
        list.add("软件功能区");
        list.add("更多软件合集");
        fragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(), list);
        fragmentAdapter.setClickURL(clickURL);
        fragmentAdapter.setNotice(notice);
        fragmentAdapter.setImageURL(imageURL);
        fragmentAdapter.setWebURL(webURL);
        pager.setAdapter(fragmentAdapter);
        // setupWithViewPager must follow setAdapter so the tabs are built from the attached
        // adapter.
        tab.setupWithViewPager(pager);
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        pager = findViewById(R.id.pager);
    }
}
