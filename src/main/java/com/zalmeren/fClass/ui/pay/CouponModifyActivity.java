/*
 * Edits an existing coupon template: the issue limit, the claimed count, the start and end times
 * and the valid-day length come in through the launching Intent, are shown in a form, checked in
 * submit(), and posted to the update endpoint. The screen runs in one of two modes, fixed by
 * mValidLen in onCreate. A positive length means coupons last that many days after claiming and
 * the day field is edited. Otherwise a fixed end time is picked through a TimePickerView, which
 * writes it into mEndTime. On server success the activity returns RESULT_OK and closes.
 */
package com.zalmeren.fClass.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.util.SystemUtil;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.volley.ObjectResult;
import com.zalmeren.fClass.volley.Result;
import com.zalmeren.fClass.volley.StringJsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CouponModifyActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvModifyFinish;
    private EditText mModifyIssueNumEt;
    private RelativeLayout mModifyEndtimeRl;
    private TextView mModifyCouponEndtimeTv;
    private RelativeLayout mModifyDayRl;
    private EditText mModifyDayEt;
    /**
     * Sent unchanged as the templetId parameter; it is 0 if the extra is missing.
     */
    private int mTempletId;
    private int mMaxNum;
    /**
     * Count already claimed, the lower bound the new issue limit must reach.
     */
    private int mNowNum;
    /**
     * Epoch milliseconds; mEndTime starts from the Intent and is replaced by each picker
     * selection.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * Chooses the mode for both initView and submit, and is never reassigned, so the mode cannot
     * change while the screen is open.
     */
    private int mValidLen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_modify);

        // Missing extras default to 0, so a launch without validLen opens in end-time mode.
        mTempletId = getIntent().getIntExtra("templetId", 0);
        mMaxNum = getIntent().getIntExtra("maxNum", 0);
        mNowNum = getIntent().getIntExtra("nowNum", 0);
        mStartTime = getIntent().getLongExtra("startTime", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mValidLen = getIntent().getIntExtra("validLen", 0);

        initView();
    }

    private void initView() {
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText(R.string.modify);

        mModifyIssueNumEt = findViewById(R.id.modify_issue_num_et);
        mModifyCouponEndtimeTv = findViewById(R.id.modify_coupon_endtime_tv);

        mModifyEndtimeRl = findViewById(R.id.modify_endtime_rl);
        mModifyEndtimeRl.setOnClickListener(this);
        mModifyDayRl = findViewById(R.id.modify_validity_day_rl);
        mModifyDayEt = findViewById(R.id.validity_day_num_et);

        mTvModifyFinish = findViewById(R.id.tv_modify_finish);
        mTvModifyFinish.setOnClickListener(this);

        mModifyIssueNumEt.setText(String.valueOf(mMaxNum));
        // Puts the cursor after the prefilled number, e.g. maxNum 120 gives text "120" and
        // selection index 3.
        mModifyIssueNumEt.setSelection(String.valueOf(mMaxNum).length());

        // Only one of the two rows is made visible here, matching the mode submit() later
        // validates.
        if (mValidLen > 0) {
            mModifyDayRl.setVisibility(View.VISIBLE);
            mModifyDayEt.setText(String.valueOf(mValidLen));
        } else {
            mModifyEndtimeRl.setVisibility(View.VISIBLE);
            mModifyCouponEndtimeTv.setText(getTime(new Date(mEndTime)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_finish:
                submit();
                break;
            case R.id.modify_endtime_rl:
                showTimePickerView();
                break;
            case R.id.lv_img_btn_left:
                finish();
                break;
        }
    }

    private void showTimePickerView() {
        // The keyboard from the number fields is hidden before the picker opens.
        SystemUtil.hideSoftKeyborad(CouponModifyActivity.this);
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so the selectable range runs from 1 January 2000 to 31
        // December 2049.
        startDate.set(2000, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2049, 11, 31);

        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The selection updates both the label and mEndTime, which submit() compares with
                // mStartTime.
                mModifyCouponEndtimeTv.setText(getTime(date));
                mEndTime = date.getTime();
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setSubmitColor(getResources().getColor(R.color.green_color_2b))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.green_color_2b))//取消按钮文字颜色
                .setDividerColor(getResources().getColor(R.color.green_color_2b))//分割线的颜色
                .setSubCalSize(14)
                .setContentSize(16)
                .setRangDate(startDate, endDate)
                .build();
        // The picker opens on the current time, not on the stored end time.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    private String getTime(Date date) {
        // Formats to minute precision in the device's default time zone, e.g. "2030-05-01 09:30".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    private void submit() {
        // Checks run in order (empty, zero, below claimed, then the mode's own check), and the
        // first failure shows a toast and returns before any request is built.
        String maxnum = mModifyIssueNumEt.getText().toString().trim();

        int modifyDays = 0;
        if (TextUtils.isEmpty(maxnum)) {
            ToastUtil.showToast(mContext, "请输入发行数量！");
            return;
        } else if (Integer.parseInt(maxnum) == 0) {
            ToastUtil.showToast(mContext, "发行数量不能等于0，请重新输入！");
            return;
        } else if (Integer.parseInt(maxnum) < mNowNum) {
            ToastUtil.showToast(mContext, "发行数量不能小于已领取数量，请重新输入！");
            return;
        } else if (mValidLen > 0) {
            if (TextUtils.isEmpty(mModifyDayEt.getText().toString().trim())) {
                ToastUtil.showToast(mContext, "请输入有效天数！");
                return;
            } else if (Integer.parseInt(mModifyDayEt.getText().toString().trim()) == 0) {
                ToastUtil.showToast(mContext, "有效天数不能等于0，请重新输入！");
                return;
            } else {
                modifyDays = Integer.parseInt(mModifyDayEt.getText().toString().trim());
            }

        } else {
            // Equal times are rejected too, so the end must be strictly after the start.
            if (mEndTime <= mStartTime) {
                ToastUtil.showToast(mContext, "用券截止时间必须大于开始时间，请重新选择！");
                return;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", mAccessToken);
        params.put("templetId", String.valueOf(mTempletId));
        // Parsing and re-formatting normalises the text, e.g. "007" is sent as "7".
        params.put("maxNum", String.valueOf(Integer.parseInt(maxnum)));
        // Exactly one of validLen or invalidTime is sent, matching the mode chosen in onCreate.
        if (mValidLen > 0) {
            params.put("validLen", String.valueOf(modifyDays));
        } else {
            params.put("invalidTime", String.valueOf(mEndTime));
        }

        StringJsonObjectRequest<Integer> request = new StringJsonObjectRequest<Integer>(MyApplication.getInstance().getConfig().UPDATE_COUPON_TEMPLET, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A request error only shows a toast; the screen stays open with its input, so the
                // user can submit again.
                ToastUtil.showErrorData(mContext);
            }
        }, new StringJsonObjectRequest.Listener<Integer>() {
            @Override
            public void onResponse(ObjectResult<Integer> result) {
                // RESULT_OK carries an empty Intent, so the caller learns only that the update
                // succeeded.
                boolean success = Result.defaultParser(mContext, result, true);
                if (success) {
                    ToastUtil.showToast(mContext, "修改成功");
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }
        }, Integer.class, params);
        addDefaultRequest(request);
    }
}
