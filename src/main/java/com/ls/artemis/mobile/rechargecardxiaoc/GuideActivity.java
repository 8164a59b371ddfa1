/*
 * Shows a three-page swipe guide and leaves it for the start screen. The three pages are inflated
 * from one layout, each given its own background colour and picture, and handed to a
 * GuideViewPagerAdapter. Swiping updates three dot indicators and the label of the enter button. A
 * click on the enter button opens StartActivity, a long press opens StartTestAcitivity, and both
 * finish this activity so that back does not return to the guide.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.artemis.mobile.rechargecardxiaoc.adapter.GuideViewPagerAdapter;

import java.util.ArrayList;

/**
 * 欢迎页面
 */
public class GuideActivity extends Activity implements View.OnClickListener,View.OnLongClickListener,
        ViewPager.OnPageChangeListener {

    private ViewPager guideVP;      // guide 的ViewPager
    private ArrayList<View> views;  // views 缓冲区
    private View guide1V,guide2V,guide3V;
    private ImageView iconIV1,iconIV2,iconIV3;
    private TextView enterTV;   // 进入按钮

    private GuideViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to happen before setContentView, since Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main_i_guide_viewpager);
        // 初始化界面
        initView();
        // 初始化监听
        initLinsteners();
    }

    /**
     * Must run after initView, which finds the guideVP and enterTV that these listeners attach to.
     */
    private void initLinsteners() {
        guideVP.setOnPageChangeListener(this);// 设置滑动监听
        // 设置进入按钮监听
        enterTV.setOnClickListener(this);
        enterTV.setOnLongClickListener(this);
    }


    public void initView() {
        guideVP = (ViewPager) this.findViewById(R.id.main_i_guide);
        views = new ArrayList<>();
        iconIV1 = (ImageView) this.findViewById(R.id.main_i_guide_cir_1);
        // 第1页的指示图标初始为实心
        iconIV1.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir_solid));
        iconIV2 = (ImageView) this.findViewById(R.id.main_i_guide_cir_2);
        iconIV3 = (ImageView) this.findViewById(R.id.main_i_guide_cir_3);
        // 初始化控件
        enterTV = (TextView) this.findViewById(R.id.main_i_guide_enter);
        // 初始化views集合
        initGuideViews();
        // 设置适配器
        initAdaper();
        // The adapter is built from the views list, so initGuideViews has to fill the list before
        // initAdaper creates the adapter.
        guideVP.setAdapter(adapter);
    }

    private void initAdaper() {
        adapter = new GuideViewPagerAdapter(views);
    }

    /**
     *  初始化guideViews和对应的控件
     */
    private void initGuideViews() {
        // Each page is a separate inflation of the same layout with no parent, so the three pages
        // are independent views whose picture and background are set one by one.
        guide1V = LayoutInflater.from(this).inflate(R.layout.main_h_guide,null);
        guide2V = LayoutInflater.from(this).inflate(R.layout.main_h_guide,null);
        guide3V = LayoutInflater.from(this).inflate(R.layout.main_h_guide,null);
        //  动态设置引导页中引导背景
        guide1V.setBackground(this.getResources().getDrawable(R.color.guide_blue));
        guide2V.setBackground(this.getResources().getDrawable(R.color.guide_purple));
        guide3V.setBackground(this.getResources().getDrawable(R.color.guide_orange));
        // 动态设置图片
        ImageView guideIV = (ImageView) guide1V.findViewById(R.id.main_h_guide_guide_img);
        guideIV.setImageDrawable(this.getResources().getDrawable(R.drawable.a1_picture_2x));
        ImageView guideIV1 = (ImageView) guide2V.findViewById(R.id.main_h_guide_guide_img);
        guideIV1.setImageDrawable(this.getResources().getDrawable(R.drawable.a2_picture_2x));
        ImageView guideIV2 = (ImageView) guide3V.findViewById(R.id.main_h_guide_guide_img);
        guideIV2.setImageDrawable(this.getResources().getDrawable(R.drawable.a3_picture_2x));
        // 增加到集合
        views.add(guide1V);
        // The list order is the pager order, so the blue, purple and orange pages are positions 0,
        // 1 and 2 in onPageSelected.
        views.add(guide2V);
        views.add(guide3V);
    }

    @Override
    public void onClick(View v) {
        // 跳转到主导航页面
        Intent intent = new Intent(this, StartActivity.class);
        // Only enterTV has this listener, so every click leaves the guide; finishing keeps the
        // guide off the back stack.
        this.startActivity(intent);
        this.finish();
    }


    /**
     *  长按跳转到测试界面
     */
    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(this, StartTestAcitivity.class);
        this.startActivity(intent);
        this.finish();
        // Returning true consumes the long press, so the click handler does not also fire when the
        // finger lifts.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面切换时更新小点提示和进入按钮文字
     */
    @Override
    public void onPageSelected(int position) {
        // Exactly one dot, the selected page's, is solid. Pages 0 and 1 show the skip label and
        // page 2, the last, shows the enter label; any other position leaves the dots and label
        // unchanged.
        switch (position) {
            case 0:
                iconIV1.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir_solid));
                iconIV2.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir));
                iconIV3.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir));
                enterTV.setText(this.getResources().getString(R.string.main_i_guide_viewpager_tip_skip));
                break;
            case 1:
                iconIV1.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir));
                iconIV2.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir_solid));
                iconIV3.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir));
                enterTV.setText(this.getResources().getString(R.string.main_i_guide_viewpager_tip_skip));
                break;
            case 2:
                iconIV1.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir));
                iconIV2.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir));
                iconIV3.setBackground(this.getResources().getDrawable(R.drawable.shape_9_guide_cir_solid));
                enterTV.setText(this.getResources().getString(R.string.main_i_guide_viewpager_tip_enter));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
