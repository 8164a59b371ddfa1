/*
 * Shows the main_f_myinfo layout titled with the user-info label and a return back label; it loads
 * no data and sets no listeners.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.os.Bundle;

public class UserInfoViewActivity extends BaseActivity{

    @Override
    public void initView() {
        titleTV.setText(getResources().getString(R.string.main_5_mine_user_tv));
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_return));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initLinsteners() {

    }

    @Override
    public int getResourceId() {
        return R.layout.main_f_myinfo;
    }
}
