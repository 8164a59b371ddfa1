/*
 * Splash screen that stores this activity in NetworkAddress.CONTEXT, constructs NetworkAddress
 * with 0, and after 2000 ms opens LoginByAlipayActivity.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;

public class StartActivity extends BaseActivity {

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        NetworkAddress.CONTEXT = this;
        new NetworkAddress(0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartActivity.this,LoginByAlipayActivity.class);
                startActivity(intent);
                // finish removes the splash so that back from the login screen does not return
                // here.
                finish();
            }
        },2000);
    }

    @Override
    public void initLinsteners() {

    }

    @Override
    public int getResourceId() {
        return R.layout.main_j_start;
    }
}
