/*
 * Lets a coupon manager browse, create, edit, schedule, stop and delete coupon templates in a
 * paged pull-to-refresh list. getCoupons is the one list loader: it requests page mStartPageNo
 * with 12 rows, appends the result and advances the page. mIsDownUpdate marks a reload that
 * restarts at page 1 and replaces the list when its response succeeds. Pull-down and load-more
 * reach getCoupons after a one-second delay through a Handler. Each successful delete, start or
 * stop, and each create, edit or modify screen returning RESULT_OK, ends in the same reload. The
 * adapter calls back with list positions for the per-item actions.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.CouponsManageAdapter;
import com.zalmeren.fClass.bean.Coupon;
import com.zalmeren.fClass.dialog.CouponTypeDialog;
import com.zalmeren.fClass.dialog.PointDialog;
import com.zalmeren.fClass.sp.SPUtils;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.xListView.XListView;
import com.zalmeren.fClass.volley.ArrayResult;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonArrayRequest;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 管理者管理优惠券界面
 */

public class AdministratorCouponsActivity extends BaseActivity implements View.OnClickListener
        , XListView.IXListViewListener, CouponsManageAdapter.CouponsManageAdapterListener {

    /**
     * Request code shared by the create, edit and modify screens; any of them returning RESULT_OK
     * reloads the list from page 1.
     */
    private static final int RESULT_CREATE_COUPON = 1;
    private List<Coupon> mCoupons;//优惠券列表
    private XListView mCouponLv;
    private CouponsManageAdapter mManageAdapter;
    /**
     * Next page index, sent as index. 1 is the first page, and the index advances only when a
     * response brings at least one coupon.
     */
    private int mStartPageNo = 1;
    /**
     * Set while a list request is in flight. Both callbacks clear it. Calls made meanwhile are
     * dropped, not queued, except a reload, which cancels the pending request and is sent instead.
     */
    private boolean mIsLoadingData = false;
    /**
     * Kept so that a reload can cancel the list request still in flight.
     */
    private StringJsonArrayRequest<Coupon> mLoadRequest;
    /**
     * True while a reload is pending: the next successful list response clears the list first and
     * resets this flag. A failed or unsuccessful response leaves it set, so the following
     * successful load still replaces the list.
     */
    private boolean mIsDownUpdate = false;
    /**
     * Posts the one-second delayed refresh and load-more runnables; onDestroy empties its queue.
     */
    private Handler mLoadHandler;
    private SimpleDateFormat mDateFormat;
    private CouponTypeDialog mTypeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrator_coupons);

        mLoadHandler = new Handler();
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initView();
        getCoupons();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.my_create_coupon);

        mCouponLv = findViewById(R.id.lv_manage_coupons);
        mCouponLv.setPullLoadEnable(true);
        mCouponLv.setXListViewListener(this);
        mCoupons = new ArrayList<>();
        mManageAdapter = new CouponsManageAdapter<>(this, mCoupons);
        mManageAdapter.setCouponsManageAdapterListener(this);
        mCouponLv.setAdapter(mManageAdapter);

        findViewById(R.id.tv_create_coupon).setOnClickListener(this);
        // The dialog reports whether the new coupon is public, and that choice is passed to
        // CreateCouponActivity as isPublic.
        mTypeDialog = new CouponTypeDialog(this);
        mTypeDialog.setListener(new CouponTypeDialog.OnClickListener() {
            @Override
            public void onPublicType(boolean type) {
                startActivityForResult(new Intent(AdministratorCouponsActivity.this, CreateCouponActivity.class)
                        .putExtra("isPublic", type), RESULT_CREATE_COUPON);
            }
        });

        // Shows the last refresh time kept from an earlier visit; with none stored, the label is
        // left as it is.
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(updateTime);
        }


        mCouponLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the coupon index, e.g. tapping position 3
                // opens mCoupons.get(2).
                if (position >= 1) {// 位置0为列表头部
                    startActivity(new Intent(AdministratorCouponsActivity.this, CouponDetailsActivity.class)
                            .putExtra("templetId", mCoupons.get(position - 1).getTempletId())
                            .putExtra("circleName", mCoupons.get(position - 1).getCircleName())
                            .putExtra("circleLogo", mCoupons.get(position - 1).getCircleIcon()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_coupon://创建优惠券
                mTypeDialog.show();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    /**
     * 获取优惠券列表
     */
    private void getCoupons() {
        // A reload overrides a load in flight: the old request is cancelled and the flag cleared,
        // so the new request is sent below. Volley does not deliver a response for a cancelled
        // request, so the old page cannot be appended. A load-more that arrives meanwhile fails
        // the second check and does nothing.
        if (mIsLoadingData && mIsDownUpdate) {
            mLoadRequest.cancel();
            mIsLoadingData = false;
        }
        if (!mIsLoadingData) {
            mIsLoadingData = true;
            HashMap<String, String> map = new HashMap<>();
            map.put("access_token", mAccessToken);
            map.put("index", String.valueOf(mStartPageNo));
            // Page size is 12; the response handler compares against the same number to decide
            // whether more pages may exist.
            map.put("rows", String.valueOf(12));

            StringJsonArrayRequest<Coupon> request = new StringJsonArrayRequest<>(
                    MyApplication.getInstance().getConfig().LIST_USER_MANAGE_COUPON, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorData(mContext);
                    // Only the loading flag is cleared. The page number and reload flag stay as
                    // they were, so the next call asks for the same page.
                    mIsLoadingData = false;
                }
            }, new StringJsonArrayRequest.Listener<Coupon>() {
                @Override
                public void onResponse(ArrayResult<Coupon> result) {
                    boolean success = Result.defaultParser(mContext, result, true);
                    if (success) {
                        if (mIsDownUpdate) {
                            mCoupons.clear();
                            mIsDownUpdate = false;
                        }
                        if (result.getData() != null && result.getData().size() > 0) {
                            mCoupons.addAll(result.getData());
                            // A full page of 12 may be followed by more, so the footer invites
                            // loading; fewer means this was the last page. E.g. when index 1
                            // returns 12 coupons, the next call asks for index 2. If that returns
                            // 5, the page becomes 3 and the footer says there is no more data.
                            if (result.getData().size() < 12) {
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                            } else {
                                mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_normal));
                            }
                            mStartPageNo += 1;
                        } else {
                            mCouponLv.resetFooterContent(getString(R.string.xlistview_footer_hint_no_more_data));
                        }
                        mManageAdapter.notifyDataSetChanged();
                    }
                    // Cleared whether or not the parse succeeded, so the next call can send a
                    // request.
                    mIsLoadingData = false;
                }
            }, Coupon.class, map);
            mLoadRequest = request;
            addDefaultRequest(request);
        }
    }

    @Override
    public void onRefresh() {
        // After one second the reload restarts from page 1 and, through mIsDownUpdate, cancels any
        // list request still pending.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mStartPageNo = 1;
                mIsDownUpdate = true;
                getCoupons();
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // There is no page reset here: getCoupons asks for the next page, and it is skipped if a
        // request is still in flight.
        mLoadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getCoupons();
                onLoad();
            }
        }, 1000);
    }

    /**
     * 数据更新
     */
    private void onLoad() {
        // Called right after getCoupons queues its request, so the indicators stop before the
        // response arrives.
        mCouponLv.stopRefresh();
        mCouponLv.stopLoadMore();
        // The label shows the time saved by the previous refresh or load and falls back to now
        // when nothing is stored. Then the current time is saved for the next one.
        String updateTime = SPUtils.get("my_coupon_update_time", "");
        if (updateTime != null && !updateTime.isEmpty()) {
            mCouponLv.setRefreshTime(updateTime);
        } else {
            mCouponLv.setRefreshTime(mDateFormat.format(new Date()));
        }
        SPUtils.put("my_coupon_update_time", mDateFormat.format(new Date()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed loads so getCoupons cannot run after the activity is destroyed.
        mLoadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onModify(int position) {
        // The coupon's validity window, limits and current count go to CouponModifyActivity, and a
        // RESULT_OK reply reloads the list.
        startActivityForResult(new Intent(this, CouponModifyActivity.class)
                        .putExtra("templetId", mCoupons.get(position).getTempletId())
                        .putExtra("startTime", mCoupons.get(position).getValidTime())
                        .putExtra("endTime", mCoupons.get(position).getInvalidTime())
                        .putExtra("maxNum", mCoupons.get(position).getMaxNum())
                        .putExtra("validLen", mCoupons.get(position).getValidLen())
                        .putExtra("nowNum", mCoupons.get(position).getNowNum())
                , RESULT_CREATE_COUPON);
    }

    @Override
    public void onDelete(final int position) {
        // Deletion is allowed only while getNowNum is zero or less, that is, while no one has
        // received the coupon.
        if (mCoupons.get(position).getNowNum() > 0) {
            ToastUtil.showToast(mContext, "该优惠券已有人领取，不可删除！");
        } else {
            final Coupon coupon = mCoupons.get(position);
            PointDialog pointDialog = new PointDialog(this);
            pointDialog.setContent("确定删除该优惠券？");
            pointDialog.setListener(new PointDialog.OnClickListener() {
                @Override
                public void onOkClick() {
                    // The coupon is taken when the dialog opens, so a reload meanwhile doesn't
                    // change which one is deleted.
                    deleteCoupon(coupon);
                }

                @Override
                public void onCancelClick() {

                }
            });
            pointDialog.showDialog();

        }

    }

    @Override
    public void onEdit(int position) {
        // The same rule as onDelete applies: a coupon that has been received cannot be edited.
        // Otherwise the whole Coupon goes to CreateCouponActivity as a Serializable extra.
        if (mCoupons.get(position).getNowNum() > 0) {
            ToastUtil.showToast(mContext, "该优惠券已有人领取，不可编辑！");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("coupon", mCoupons.get(position));
            startActivityForResult(new Intent(this, CreateCouponActivity.class).putExtras(bundle), RESULT_CREATE_COUPON);
        }
    }

    @Override
    public void onStartUse(int position) {
        showTimePickerView(position);
    }

    @Override
    public void onStopUse(int position) {
        // State 0 stops the coupon. The receive time of 0 is never sent, because only state 1
        // includes it.
        updateCoupon(0, mCoupons.get(position), 0);
    }

    /**
     * 选择优惠券启用的时间
     */
    private void showTimePickerView(final int position) {
        // 时间选择器
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based: the range runs from 1 January 2000 to 31 December 2049.
        startDate.set(2000, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2049, 11, 31);
        // The coupon is read when the picker opens, so a reload while the picker is shown does not
        // change which coupon gets scheduled.
        final Coupon coupon = mCoupons.get(position);

        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {// 选中事件回调
                // The chosen moment is sent as epoch milliseconds together with state 1.
                updateCoupon(1, coupon, date.getTime());
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setSubmitColor(getResources().getColor(R.color.green_color_2b))// 确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.green_color_2b))// 取消按钮文字颜色
                .setDividerColor(getResources().getColor(R.color.green_color_2b))
                .setTitleText(getString(R.string.start_get_coupon_time))
                .setTitleColor(getResources().getColor(R.color.gray_text_color_43))
                .setTitleSize(13)
                .setSubCalSize(14)
                .setContentSize(16)
                .setRangDate(startDate, endDate)
                .build();
        // The picker starts at the current time.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 删除指定优惠券
     */
    private void deleteCoupon(Coupon coupon) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        // Only the template id identifies the coupon to delete.
        map.put("templetId", String.valueOf(coupon.getTempletId()));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().DELETE_COUPON_TEMPLET, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorNet(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                boolean success = Result.defaultParser(mContext, result, true);
                // On success the list reloads from page 1; otherwise the list is left unchanged.
                if (success) {
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    getCoupons();
                }
            }
        }, Integer.class, map);
        addDefaultRequest(request);
    }

    /**
     * 更新优惠券状态
     */
    private void updateCoupon(final int state, Coupon coupon, long receiveTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", mAccessToken);
        map.put("templetId", String.valueOf(coupon.getTempletId()));
        // receiveTime is sent only with state 1; other states send just the token, id and state.
        if (state == 1) {
            map.put("receiveTime", String.valueOf(receiveTime));
        }
        map.put("state", String.valueOf(state));

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<>(
                MyApplication.getInstance().getConfig().UPDATE_COUPON_TEMPLET, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {

                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    // The toast text follows the requested state. Any other state succeeds without
                    // a toast but still reloads.
                    if (state == 0) {
                        ToastUtil.showToast(mContext, "停用成功");
                    } else if (state == 1) {
                        ToastUtil.showToast(mContext, "预约启用成功");
                    }
                    mStartPageNo = 1;
                    mIsDownUpdate = true;
                    getCoupons();
                }
            }
        }, Integer.class, map);
        addDefaultRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started from here uses the same request code, so create, edit and modify
        // results all reload from page 1. A screen that returns without RESULT_OK changes nothing.
        if (resultCode == RESULT_OK && requestCode == RESULT_CREATE_COUPON) {
            mStartPageNo = 1;
            mIsDownUpdate = true;
            getCoupons();
        }
    }
}
