/*
 * Handles an incoming link. If its data string starts with "bsl" followed by the package name, for
 * example "bslx.y" for package x.y, it starts SplashActivity. In every case it then finishes.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvolio.kisxmyb.R;

public class HtmlOpenApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_open_app);

        Intent intent = getIntent();
        String dataString = intent.getDataString();
        String scheme = "bsl" + this.getPackageName();
        if (dataString != null && dataString.startsWith(scheme)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            finish();
        }

    }
}
