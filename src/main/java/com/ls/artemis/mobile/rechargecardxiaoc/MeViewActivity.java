/*
 * "Me" screen listing three entries (personal info, write-card records and settings) that open
 * their own screens when tapped. Each entry is an include of the same item layout, so initViews
 * looks up the icon and label inside each include and fills them. The records this screen received
 * from MainViewActivity are passed on unchanged to the record list, or replaced by an empty
 * ArrayList when the extra is missing. The phone number text is hidden.
 */
package com.ls.artemis.mobile.rechargecardxiaoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MeViewActivity extends BaseActivity implements View.OnClickListener{

    private View myInfoV;
    private View ordersListV;
    private View settingsV;
    private ImageView avatarIV;
    private TextView nameTV,telTV;

    @Override
    public int getResourceId() {
        return R.layout.main_5_mine;
    }

    @Override
    public void initView() {
        titleTV.setText("我");
        // The back label text comes from a string resource, while the title is set directly.
        titleBackTV.setText(this.getResources().getString(R.string.title_1_back_text_return));

        myInfoV = findViewById(R.id.main_5_mine_myinfo_include);
        ordersListV = findViewById(R.id.main_5_mine_orders_info_include);
        settingsV = findViewById(R.id.main_5_mine_settings_include);

        avatarIV = (ImageView) findViewById(R.id.main_5_mine_avatar_img);
        nameTV = (TextView)findViewById(R.id.main_5_mine_name_text);
        telTV = (TextView)findViewById(R.id.main_5_mine_tel_text);

        initViews();
    }
    private void initViews(){
        // All three includes share the same item ids, so each lookup is scoped to its include view
        // rather than the whole activity, and the itemIV and itemTV locals are reused for each
        // row.
        ImageView itemIV= (ImageView)myInfoV.findViewById(R.id.list_1_mine_item_img);
        itemIV.setImageDrawable(this.getResources().getDrawable(R.drawable.user_2x));

        TextView itemTV = (TextView)myInfoV.findViewById(R.id.list_1_mine_item_text);
        itemTV.setText(this.getResources().getString(R.string.main_5_mine_user_tv));

        itemIV= (ImageView)ordersListV.findViewById(R.id.list_1_mine_item_img);
        itemIV.setImageDrawable(this.getResources().getDrawable(R.drawable.listicon_2x));

        itemTV = (TextView)ordersListV.findViewById(R.id.list_1_mine_item_text);
        itemTV.setText(this.getResources().getString(R.string.main_5_mine_orderlist_tv));

        itemIV= (ImageView)settingsV.findViewById(R.id.list_1_mine_item_img);
        itemIV.setImageDrawable(this.getResources().getDrawable(R.drawable.shezhi_2x));

        itemTV = (TextView)settingsV.findViewById(R.id.list_1_mine_item_text);
        itemTV.setText(this.getResources().getString(R.string.main_5_mine_settings_tv));

        // INVISIBLE hides the phone number but keeps its space in the layout.
        telTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initLinsteners() {
        // Listeners go on the include roots, whose ids are the cases in onClick.
        settingsV.setOnClickListener(this);
        myInfoV.setOnClickListener(this);
        ordersListV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.main_5_mine_myinfo_include:{
                intent = new Intent(this,UserInfoViewActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_5_mine_orders_info_include:{
                intent = new Intent(this,UserWriteCardViewActivity.class);
                //将先前获得的写卡记录传递给下一个界面
                deliverUserRecordData(intent);
                startActivity(intent);
                break;
            }
            case R.id.main_5_mine_settings_include:{
                intent = new Intent(this,SettingViewActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    private void deliverUserRecordData(Intent intent){
        // A missing extra is replaced by an empty ArrayList. Otherwise the same Serializable this
        // screen received is forwarded, so the record list sees exactly what MainViewActivity
        // sent.
        if (getIntent().getSerializableExtra("INTENT_EXTRA_NAME_RECORD")==null){
            intent.putExtra("INTENT_EXTRA_NAME_RECORD",new ArrayList());
        }else {
            intent.putExtra("INTENT_EXTRA_NAME_RECORD",getIntent().getSerializableExtra("INTENT_EXTRA_NAME_RECORD"));
        }
    }
}
