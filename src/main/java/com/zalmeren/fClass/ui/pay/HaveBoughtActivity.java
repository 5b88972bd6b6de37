/*
 * Loads one bought item from the GO_TO_LEARN endpoint and shows its name, description and logo.
 * onCreate binds the three views first, then calls loadItem, whose Volley response writes into
 * them. A network error only shows a toast, and the back button is the sole click handled.
 */
package com.zalmeren.fClass.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.ThemeAndLecture;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

/**
 * 已购：the bought item it is handed (itemId, as a String or a long, and itemType: 1 lecture, 2
 * topic, 3 circle, 4 the item of an activated redeem code), as GO_TO_LEARN gives it.
 */
public class HaveBoughtActivity extends BaseActivity implements View.OnClickListener {
    private TextView mNameTv, mDescTv;
    private ImageView mLogoIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_have_bought);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.have_bought);
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        mNameTv = findViewById(R.id.tv_bought_name);
        mDescTv = findViewById(R.id.tv_bought_desc);
        mLogoIv = findViewById(R.id.iv_bought_logo);
        // Bundle.get returns the extra whatever its type, and String.valueOf gives the same text
        // for a String "42" or a long 42, so both forms reach the server alike.
        Object itemId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("itemId");
        // A missing itemType is sent as 0.
        loadItem(String.valueOf(itemId), getIntent().getIntExtra("itemType", 0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lv_img_btn_left) {
            finish();
        }
    }

    private void loadItem(String itemId, int itemType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("itemId", itemId);
        params.put("itemType", String.valueOf(itemType));
        addDefaultRequest(new StringJsonObjectRequest<>(mConfig.GO_TO_LEARN, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<ThemeAndLecture>() {
            @Override
            public void onResponse(ObjectResult<ThemeAndLecture> result) {
                // The views are filled only when Result.defaultParser accepts the result and it
                // carries data; otherwise they keep their layout text.
                if (Result.defaultParser(mContext, result, true) && result.getData() != null) {
                    ThemeAndLecture item = result.getData();
                    mNameTv.setText(item.getName());
                    mDescTv.setText(item.getDescription());
                    // The item's url is appended to mConfig.downloadUrl to form the image address.
                    ImageLoader.getInstance().displayImage(mConfig.downloadUrl + item.getUrl(), mLogoIv);
                }
            }
        }, ThemeAndLecture.class, params));
    }
}
