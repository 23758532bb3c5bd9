package com.almevo.tools;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * WeChat balance page: the title and an amount the user types in.
 */
public class WXActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
    }
}
