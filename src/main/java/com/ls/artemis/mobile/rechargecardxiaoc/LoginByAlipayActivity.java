/*
 * Login screen for Alipay authorisation that first checks for a saved session. On start it shows a
 * blocking progress dialog, copies token and openId from the "info" preferences into the static
 * BaseAction fields, and asks IsLoginAction whether that session is still valid. onIsLogin opens
 * MainViewActivity and finishes this screen; onIsNotLogin only closes the dialog and leaves the
 * login button usable. The button creates a LoginAction with this activity as its listener. Its
 * callbacks open progressDialog in onLoginServerProgress, then either save the token and navigate,
 * or close the dialog and show a toast.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ls.artemis.mobile.rechargecardxiaoc.action.BaseAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.IsLoginAction;
import com.ls.artemis.mobile.rechargecardxiaoc.action.LoginAction;
import com.ls.artemis.mobile.rechargecardxiaoc.use.IsLoginInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnLoginAuthFinishedInterface;

import java.util.Calendar;

/**
 * 使用支付宝授权登录的主界面
 * 初始化时会访问Token，若Token有效则直接登录跳转到首页界面
 */
public class LoginByAlipayActivity extends BaseActivity implements View.OnClickListener,
    OnLoginAuthFinishedInterface,IsLoginInterface{

    private View titleView;
    private View loginView;
    private View loginBtn;

    /**
     * Created only in onLoginServerProgress; onLoginAuthSuccess dismisses it without a null check,
     * so a success callback must come after a progress callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Covers the startup token check and is closed by onIsLogin, onIsNotLogin or a double back
     * press.
     */
    private ProgressDialog progressIsLoginDialog;
    //登录动作类
    private LoginAction loginAction;

    //上次按下返回键的时间
    private long time = 0;

    @Override
    public int getResourceId() {
        return R.layout.main_3_login_alipay;
    }

    @Override
    public void initView() {
        titleTV.setText("登录");
        titleBackLayout.setVisibility(View.INVISIBLE);

        titleView = findViewById(R.id.main_3_login_alipay_title);
        titleView.setVisibility(View.GONE);

        loginBtn = findViewById(R.id.main_3_login_alipay_btn);
        loginView = findViewById(R.id.main_3_login_alipay_mainlayout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //尝试登录
        getTokenAndCheckIsOrIsNotLogin();
    }

    private void getTokenAndCheckIsOrIsNotLogin(){
        progressIsLoginDialog = ProgressDialog.show(LoginByAlipayActivity.this,"登录","请求服务器中...");
        // Returning true for every key stops the dialog's default back-key cancel, so back is
        // handled only by the two-press rule below.
        progressIsLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction()==KeyEvent.ACTION_DOWN
                        && keyCode==KeyEvent.KEYCODE_BACK){
                    // Because time starts at 0, the first back press always shows the toast and
                    // records the time; a second press within 3000 ms dismisses the dialog. For
                    // example, presses at 10000 and 11500 ms differ by 1500, so the second closes
                    // it.
                    if (Calendar.getInstance().getTimeInMillis()-time>=3000L){//超时
                        Toast.makeText(LoginByAlipayActivity.this,"再按一次取消操作",Toast.LENGTH_SHORT).show();
                        time = Calendar.getInstance().getTimeInMillis();
                    }else {
                        progressIsLoginDialog.dismiss();
                    }
                }
                return true;
            }
        });

        //从SharePreferences里面获取Token和openId，并注册给BaseAction类
        SharedPreferences preferences = getSharedPreferences("info",MODE_PRIVATE);
        // getString returns the null default when a key is missing, so on a first run both static
        // fields stay null.
        BaseAction.token = preferences.getString("token",null);
        BaseAction.openId = preferences.getString("openId",null);
        IsLoginAction action = new IsLoginAction(this);
        // The answer comes back through onIsLogin or onIsNotLogin, because this activity is passed
        // as the IsLoginInterface.
        action.isLogin();
    }

    @Override
    public void initLinsteners() {
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.main_3_login_alipay_btn:{
                // Each tap replaces loginAction, and onLoginAuthSuccess calls saveToken on
                // whichever instance was created last.
                loginAction = new LoginAction(this);
                loginAction.setOnLoginAuthFinishedInterface(this);
                break;
            }
        }
    }

    @Override
    public void onLoginAuthSuccess() {
        progressDialog.dismiss();

        //保存Token
        loginAction.saveToken();

        Toast.makeText(LoginByAlipayActivity.this,"登录成功",Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this,MainViewActivity.class);
        startActivity(intent);
        // finish removes the login screen from the back stack, so back from the home screen does
        // not return here.
        finish();
    }

    @Override
    public void onLoginAuthFailed() {
        // The failure callbacks guard against progressDialog never having been created or already
        // being closed.
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(this,"授权失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginServerFailed() {
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(this,"登录失败，服务器访问失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginServerProgress() {
        // Each call creates a new dialog and overwrites the reference, so only the latest one can
        // be dismissed later.
        progressDialog = ProgressDialog.show(this,"登录","向服务器请求中，请稍候...");
    }

    @Override
    public void onIsLogin() {
        progressIsLoginDialog.dismiss();
        Intent intent = new Intent(this,MainViewActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onIsNotLogin() {
        progressIsLoginDialog.dismiss();
    }
}
