/*
 * Base screen that fills in a shared title bar and forces portrait orientation. In onCreate it
 * hides the window title, inflates the subclass layout, wires the title bar, and then calls
 * initView, initData and initLinsteners in that order. Subclasses can therefore use the title
 * views in their own setup.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseActivity extends Activity{

    protected RelativeLayout titleLayout;
    protected TextView titleTV;
    protected TextView titleBackTV;
    protected ImageView titleBackIV;
    protected View titleBackLayout;
    protected View titleRightLayout;

    @Override
    protected void onResume() {
        // Portrait is requested only when some other orientation is currently requested.
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }
    /**
     * 必须 初始化 getResourceId()
     */
    public void initBaseView(){
        // The layout returned by getResourceId must contain these ids; if one is missing,
        // findViewById returns null and the calls below throw NullPointerException.
        titleLayout = (RelativeLayout)findViewById(R.id.title_1_layout);

        titleBackLayout = (RelativeLayout)findViewById(R.id.title_1_back_layout_btn);
        titleBackTV = (TextView)findViewById(R.id.title_1_back_tv);
        titleTV = (TextView)findViewById(R.id.title_1_title_name);
        titleBackIV = (ImageView)findViewById(R.id.title_1_back_img);
        titleRightLayout = (View)findViewById(R.id.title_1_right_layout_btn);

        titleLayout.setVisibility(View.VISIBLE);
        // By default the back area closes the screen, and a subclass may replace this listener in
        // initLinsteners.
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBackTV.setText(getResources().getString(R.string.title_1_back_text_exit));
        titleTV.setText(getResources().getString(R.string.title_1_title_name_user_service));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView, which is why it
        // runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getResourceId());

        // The title views must be bound before initView, since subclasses change their text and
        // listeners there.
        initBaseView();

        initView();

        initData(savedInstanceState);

        initLinsteners();
    }

    public abstract int getResourceId();
    public abstract void initView();
    public abstract void initData(Bundle savedInstanceState);
    public abstract void initLinsteners();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
