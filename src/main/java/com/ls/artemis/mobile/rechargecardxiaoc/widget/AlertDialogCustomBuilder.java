/*
 * Wraps AlertDialog.Builder so a dialog can be built from a custom layout and filled in through
 * chained calls. initView must run first: it creates and shows the dialog and inflates the layout
 * into view, which every setter and getter then searches by id. doEndingAndSetLayout sizes the
 * window from dimension resources and blocks cancel; onKey turns the back key into a press-twice
 * dismissal through ToastUtil.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 自定义alertDialog
 */
public class AlertDialogCustomBuilder extends AlertDialog.Builder implements DialogInterface.OnKeyListener {

    /**
     * Null until initView runs, so getAlertDialog may return null and dismissCustom checks for it.
     */
    private AlertDialog alertDialog;
    private Context context;
    private View view;
    /**
     * Pixel sizes set by doEndingAndSetLayout; both read 0 before it is called.
     */
    private int height;
    private int width;

    public AlertDialogCustomBuilder(Context context) {
        super(context);
        this.context = context;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    /**
     * 初始化对话框内容
     * @param layoutId
     * @return
     */
    public AlertDialogCustomBuilder initView(int layoutId) {

        // show() runs before setContentView so the dialog installs its own content first and the
        // inflated view then replaces it; set earlier, it would be overwritten.
        alertDialog = create();
        view = LayoutInflater.from(context).inflate(layoutId, null, false);
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);
        return this;
    }

    /**
     * 设置监听函数
     * @param buttonId
     * @param onClickListener
     * @return
     */
    public AlertDialogCustomBuilder setButtonLinstener(int buttonId, View.OnClickListener onClickListener) {
        view.findViewById(buttonId).setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置展示的文字
     * @param textViewId
     * @param info
     * @return
     */
    public AlertDialogCustomBuilder setTextInfo(int textViewId, String info) {
        TextView textView = (TextView) view.findViewById(textViewId);
        textView.setText(info);
        return this;
    }

    /**
     * 设置图片信息
     * @param imageViewId
     * @param drawable
     * @return
     */
    public AlertDialogCustomBuilder setImageInfo(int imageViewId, int drawable) {
        ImageView imageView = (ImageView) view.findViewById(imageViewId);
        imageView.setImageDrawable(context.getResources().getDrawable(drawable));
        return this;
    }

    /**
     * 获取textView控件
     * @param textViewId
     * @return
     */
    public TextView getTextView(int textViewId) {
        return (TextView) view.findViewById(textViewId);
    }

    /**
     * 获取当前展示区域的高度
     * @return
     */
    public int getHight() {
        return height;
    }

    /**
     * 获取当前展示区域的宽度
     * @return
     */
    public int getWight() {
        return width;
    }

    /**
     * 展示时的参数设置
     * @param heightId
     * @param wightId
     */
    public void doEndingAndSetLayout(int heightId, int wightId) {
        // getDimension gives pixels as a float and the cast drops the fraction, e.g. 240.6 becomes
        // 240.
        height = (int) context.getResources().getDimension(heightId);
        width = (int) context.getResources().getDimension(wightId);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setLayout(width, height);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only key-down is acted on, yet every event returns true and is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The first back press only shows a toast; a second within 3 seconds
                    // dismisses.
                    if (ToastUtil.doubleCancel(context)) {
                        alertDialog.dismiss();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 关闭当前展示的对话框
     */
    public void dismissCustom() {
        // Does nothing before initView or when the dialog is already hidden.
        if (alertDialog!=null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
