/*
 * Shows one learning circle's details and the actions allowed on it. onCreate reads the circle id
 * and level from the launching Intent, sizes the header views, then requests the circle from the
 * server. The successful response is cached in learningCircle and isPublish, and
 * showLearningCircle fills the views and decides which actions are visible. The edit and
 * create-sub-circle buttons reuse that cached circle when they open CreateCircleActivity, so they
 * depend on the load having finished. When either of those screens returns with a refresh flag,
 * this screen passes the flag on to its own caller and closes.
 */
package com.zalmeren.fClass.ui.createcircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.LearningCircle;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.learningcircle.LearningCircleDetailActivity;
import com.zalmeren.fClass.util.DisplayUtil;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.CircleImageView;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.util.HashMap;

public class MyCircleInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult recognise results coming back from the edit and
     * create screens; any other code is ignored there.
     */
    private static final int REQUEST_CODE_EDIT_CIRCLE = 1001;
    private static final int REQUEST_CODE_CREATE_CIRCLE = 1002;
    private Button mEditBtn;
    private ImageView mCircleCoverIv;
    private CircleImageView mCircleLogoIv;
    private TextView mCircleNameTv;
    private WebView mCircleDescWv;
    private TextView mOfficialTv;
    private int mScreenwidth = 0;
    /**
     * mCircleId and mLevel come from the launching Intent and default to 0 when missing; isPublish
     * is copied from the loaded circle and sent back to the edit screen.
     */
    private int mCircleId, mLevel, isPublish;
    private TextView mIntoCircleTv, mCreateTv;
    /**
     * Null until loadOneCircle succeeds; the click handlers read the name, cover, icon and
     * introduction from it.
     */
    private LearningCircle learningCircle;
    private TextView mCloseCircleTv;
    private TextView mConnectUsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle_info);
        // Reads the extras before initView and loadOneCircle because the request needs mCircleId
        // and showLearningCircle needs mLevel.
        mCircleId = getIntent().getIntExtra("circleId", 0);
        mLevel = getIntent().getIntExtra("level", 0);
        initView();
        loadOneCircle();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.circle_about);
        mEditBtn = findViewById(R.id.btn_actionbar_right);
        mEditBtn.setText(R.string.delete_editor);
        mEditBtn.setTextColor(getResources().getColor(R.color.app_default_green));
        mEditBtn.setOnClickListener(this);

        mCircleCoverIv = findViewById(R.id.iv_circle_cover);
        mCircleNameTv = findViewById(R.id.tv_circle_name);
        mCircleLogoIv = findViewById(R.id.iv_circle_logo);
        mCircleDescWv = findViewById(R.id.wv_learning_circle_desc);
        mOfficialTv = findViewById(R.id.tv_official);
        mCreateTv = findViewById(R.id.tv_create_son_circle);
        mCreateTv.setOnClickListener(this);
        mIntoCircleTv = findViewById(R.id.tv_into_circle);
        mIntoCircleTv.setOnClickListener(this);
        mCloseCircleTv = findViewById(R.id.tv_close_circle);
        mConnectUsTv = findViewById(R.id.tv_circle_connect_us);
        // LinkMovementMethod makes link spans in this text clickable; mOfficialTv gets the same
        // treatment below.
        mConnectUsTv.setMovementMethod(LinkMovementMethod.getInstance());
        //设置圈子封面图片大小
        ViewGroup.LayoutParams paramsIv = mCircleCoverIv.getLayoutParams();
        mScreenwidth = getWindowManager().getDefaultDisplay().getWidth();
        paramsIv.width = mScreenwidth;
        // Keeps the cover at a 375:127 width-to-height ratio of the screen width, for example 1080
        // px wide gives 1080 * 127 / 375 = 365.76, truncated to 365 px.
        paramsIv.height = (int) (1.0f * mScreenwidth * 127 / 375);
        mCircleCoverIv.setLayoutParams(paramsIv);
        //设置圈子Logo位置
        int marginLeft = DisplayUtil.dip2px(mContext, 15);
        // The logo's top margin is the cover height minus the converted 39 offset, so the logo
        // sits over the cover's lower edge; this must run after the cover height is computed.
        int marginTop = paramsIv.height - DisplayUtil.dip2px(mContext, 39);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCircleLogoIv.getLayoutParams();
        lp.setMargins(marginLeft, marginTop, 0, 0);
        mCircleLogoIv.setLayoutParams(lp);
        mOfficialTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadOneCircle() {
        HashMap<String, String> params = new HashMap<>();
        // The access token comes from BaseActivity; the circle id is sent as a string because
        // every request parameter goes in a String map.
        params.put("access_token", mAccessToken);
        params.put("circleId", String.valueOf(mCircleId));
        StringJsonObjectRequest<LearningCircle> request = new StringJsonObjectRequest<>(MyApplication.getInstance().getConfig().LEARNING_CIRCLE_DETAIL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(MyCircleInfoActivity.this);
            }
        }, new StringJsonObjectRequest.Listener<LearningCircle>() {
            @Override
            public void onResponse(ObjectResult<LearningCircle> result) {
                // defaultParser decides success from the result and is passed true, presumably to
                // report failures itself; the view is only updated when it succeeds and data is
                // non-null.
                boolean success = Result.defaultParser(MyCircleInfoActivity.this, result, true);
                if (success && result.getData() != null) {
                    learningCircle = result.getData();
                    isPublish = learningCircle.getIspublish();
                    showLearningCircle(learningCircle);
                }
            }
        }, LearningCircle.class, params);
        // addDefaultRequest queues the request; the listeners above run later, so the views stay
        // unfilled until the response arrives.
        addDefaultRequest(request);
    }

    private void showLearningCircle(LearningCircle learningCircle) {
        // A deleted circle shows the closed notice and the contact link and hides the enter
        // button; only a circle that is not deleted makes the edit button visible.
        if (learningCircle.isdelete()) {
            mCloseCircleTv.setVisibility(View.VISIBLE);
            mIntoCircleTv.setVisibility(View.GONE);
            mConnectUsTv.setVisibility(View.VISIBLE);
        } else {
            mEditBtn.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(StringUtils.getFullUrl(learningCircle.getBackground()),
                mCircleCoverIv, MyApplication.getInstance().mCircleDefaultCoverOptions);
        // The icon path is first passed through getImageUrl with type 1 and then made a full URL,
        // while the background only goes through getFullUrl.
        String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(
                1, learningCircle.getIcon(), true));
        ImageLoader.getInstance().displayImage(logoUrl, mCircleLogoIv,
                MyApplication.getInstance().mCircleDefaultLogoOptions);
        mCircleNameTv.setText(learningCircle.getName());
        // The introduction is HTML, rendered in the WebView with no base URL.
        mCircleDescWv.loadDataWithBaseURL(null, learningCircle.getIntroduce(), "text/html", "utf-8", null);
        // Creating a sub-circle is offered only when the level extra is not 3, ispublish equals 1
        // and the circle is not deleted, all three at once.
        if (mLevel != 3 && learningCircle.getIspublish() == 1 && !learningCircle.isdelete()) {
            mCreateTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_into_circle:
                startActivity(new Intent(MyCircleInfoActivity.this, LearningCircleDetailActivity.class)
                        .putExtra("circleId", mCircleId));
                break;
            case R.id.tv_create_son_circle:
                // Passes the current circle's id and name so the create screen can attach the new
                // circle under it.
                startActivityForResult(new Intent(MyCircleInfoActivity.this, CreateCircleActivity.class)
                        .putExtra("circleId", mCircleId)
                        .putExtra("circleName", learningCircle.getName()), REQUEST_CODE_CREATE_CIRCLE);
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
            case R.id.btn_actionbar_right:
                //编辑兴趣圈
                startActivityForResult(new Intent(MyCircleInfoActivity.this, CreateCircleActivity.class)
                        .putExtra("isEdit", true).putExtra("circleId", mCircleId)
                        .putExtra("circleName", learningCircle.getName())
                        .putExtra("circleCover", learningCircle.getBackground())
                        .putExtra("circleIcon", learningCircle.getIcon())
                        .putExtra("circleDes", learningCircle.getIntroduce())
                        .putExtra("isPublish", isPublish), REQUEST_CODE_EDIT_CIRCLE);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //编辑或者创建子栏目的回调
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_EDIT_CIRCLE
                || requestCode == REQUEST_CODE_CREATE_CIRCLE)) {
            // Only acts when the returning screen set refreshFlag to true; the flag is then
            // forwarded to this screen's caller and this screen finishes, so the caller reloads
            // instead of this page.
            if (data.getBooleanExtra("refreshFlag", false)) {
                Intent intent = new Intent();
                intent.putExtra("refreshFlag", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

}
