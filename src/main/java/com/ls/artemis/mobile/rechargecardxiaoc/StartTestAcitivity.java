/*
 * Same splash flow as StartActivity, except that NetworkAddress is constructed with 1 after this
 * activity is stored in NetworkAddress.CONTEXT; after 2000 ms LoginByAlipayActivity opens.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;

public class StartTestAcitivity extends BaseActivity {

    @Override
    public void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        NetworkAddress.CONTEXT = this;
        new NetworkAddress(1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartTestAcitivity.this,LoginByAlipayActivity.class);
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
