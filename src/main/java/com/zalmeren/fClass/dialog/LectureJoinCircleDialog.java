/*
 * Bottom-anchored dialog for applying to join a circle. It shows the selected circle's icon and
 * name, a collapsible list of the other circles, and a reason field capped at MAX_NUM characters.
 * The constructor picks the first circle and keeps the full list; onCreate builds the views and
 * calls setData, which fills the header and rebuilds mOtherCircleList as mAllCircleList minus the
 * selection. Tapping the header swaps the list in for the reason field, and choosing a row makes
 * it the selection. The apply button dismisses and passes the selection and reason to the
 * listener, which must be set via setListener first.
 */
package com.zalmeren.fClass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.JoinCircleAdapter;
import com.zalmeren.fClass.bean.RecordInfoResult;
import com.zalmeren.fClass.util.StringUtils;
import com.zalmeren.fClass.util.ToastUtil;
import com.zalmeren.fClass.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LectureJoinCircleDialog extends Dialog {
    private Activity mActivity;
    private OnClickListener mListener;

    private CircleImageView mSelectCircleCiv;
    private TextView mSelectCircleNameTv;
    private TextView mTipTv;
    private ListView mCirclesLv;
    private ImageView mArrowIv;
    private TextView mApplyTv;
    private EditText mApplyReasonEt;

    private JoinCircleAdapter<RecordInfoResult.CircleListBean> mAdapter;
    private List<RecordInfoResult.CircleListBean> mAllCircleList = new ArrayList<>();
    /**
     * The adapter's backing list; the same instance is cleared and refilled so that
     * notifyDataSetChanged shows the new rows.
     */
    private List<RecordInfoResult.CircleListBean> mOtherCircleList;

    private RecordInfoResult.CircleListBean mSelectCircle;
    /**
     * Maximum length, in characters, of the apply reason.
     */
    private static final int MAX_NUM = 48;

    public LectureJoinCircleDialog(Activity context, List<RecordInfoResult.CircleListBean> circleList) {
        super(context, R.style.ReplyDialog);
        mActivity = context;
        // With one circle only the selection is stored and mAllCircleList stays empty, so the tip
        // and arrow are hidden and the list cannot open. With two or more, the whole list is kept,
        // including the selection.
        if (circleList != null && circleList.size() > 0) {
            if (circleList.size() == 1) {
                mSelectCircle = circleList.get(0);
            } else {
                mSelectCircle = circleList.get(0);
                mAllCircleList.addAll(circleList);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_join_circle_dialog);
        setCanceledOnTouchOutside(true);

        initView();
        setListener();
        // setData waits until here because the views it writes exist only after setContentView and
        // initView.
        if (mSelectCircle != null) {
            setData(mSelectCircle, mAllCircleList);
        }
    }

    private void initView() {
        mSelectCircleCiv = findViewById(R.id.civ_join_circle_icon);
        mSelectCircleNameTv = findViewById(R.id.tv_join_circle_name);
        mCirclesLv = findViewById(R.id.lv_join_circle_list);
        mOtherCircleList = new ArrayList<>();
        mAdapter = new JoinCircleAdapter<RecordInfoResult.CircleListBean>(mActivity, mOtherCircleList);
        mCirclesLv.setAdapter(mAdapter);
        mArrowIv = findViewById(R.id.iv_arrow_down_up);
        mTipTv = findViewById(R.id.tv_please_join_circle);
        mApplyReasonEt = findViewById(R.id.et_apply_reason);
        mApplyTv = findViewById(R.id.tv_apply_to_join);
    }

    private void setListener() {
        findViewById(R.id.ll_join_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCirclesLv.getVisibility() == View.VISIBLE) {
                    showCircles(false);
                } else {
                    showCircles(true);
                }
            }
        });

        mCirclesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mOtherCircleList, the list the adapter shows, not
                // mAllCircleList.
                RecordInfoResult.CircleListBean circleListBean = mOtherCircleList.get(position);
                // Passing the full list again recomputes the others, so the old selection rejoins
                // the list and the new one leaves it. With A selected among A, B, C the list shows
                // B and C; choosing C makes it show A and B.
                setData(circleListBean, mAllCircleList);
                showCircles(false);
            }
        });

        mApplyReasonEt.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;
            private long lastToast = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s;
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                selectionStart = mApplyReasonEt.getSelectionStart();
                selectionEnd = mApplyReasonEt.getSelectionEnd();
                // When the text is over MAX_NUM, the character before the cursor (plus any
                // selected range) is removed. E.g. typing a 49th character at the end deletes
                // range 48 to 49, leaving 48 characters.
                if (text.length() > MAX_NUM) {
                    long now = System.currentTimeMillis();
                    // Throttles the warning toast to at most one per 3000 ms while the user keeps
                    // typing past the limit.
                    if (now - lastToast > 3000) {
                        ToastUtil.showToast(mActivity, "字数不能超过" + MAX_NUM + "!");
                        lastToast = now;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mApplyReasonEt.setText(s);
                    // Puts the cursor back at the position it had before setText replaced the
                    // content.
                    mApplyReasonEt.setSelection(tempSelection);
                }
            }
        });

        mApplyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses first, then reports the current selection and the reason text as
                // typed.
                mListener.onApplyToJoinCircle(mSelectCircle, mApplyReasonEt.getText().toString());
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Applied after super.show so the shown window gets full width, content height and bottom
        // gravity; zero decor padding lets it reach the screen edges.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setData(RecordInfoResult.CircleListBean selectCircle, List<RecordInfoResult.CircleListBean> allCircleList) {
        if (selectCircle != null) {
            mSelectCircle = selectCircle;
        }
        // A null reason field means onCreate has not run yet, so only the data is stored.
        if (mApplyReasonEt == null) {
            // Views not created yet: keep the list until onCreate
            if (allCircleList != null) {
                // An empty field list gets a copy of the caller's items. Otherwise the field is
                // replaced by the caller's list itself, so later changes to that list show
                // through.
                if (mAllCircleList.size() == 0) {
                    mAllCircleList.addAll(allCircleList);
                } else {
                    mAllCircleList = allCircleList;
                }
            }
        } else {
            if (selectCircle != null) {
                String logoUrl = StringUtils.getFullUrl(StringUtils.getImageUrl(1, selectCircle.getIcon(), true));
                ImageLoader.getInstance().displayImage(logoUrl, mSelectCircleCiv, MyApplication.mCircleDefaultLogoOptions);
                mSelectCircleNameTv.setText(selectCircle.getName());
                if (TextUtils.isEmpty(selectCircle.getJoinCirclePrompt())) {
                    mApplyReasonEt.setHint(mActivity.getString(R.string.input_apply_reason));
                } else {
                    mApplyReasonEt.setHint(selectCircle.getJoinCirclePrompt());
                }
            }

            if (allCircleList != null && allCircleList.size() > 0) {
                mTipTv.setVisibility(View.VISIBLE);
                mArrowIv.setVisibility(View.VISIBLE);
                mAllCircleList = allCircleList;
                mOtherCircleList.clear();
                for (int i = 0; i < allCircleList.size(); i++) {
                    // selectCircle is dereferenced here, so after onCreate a non-empty list must
                    // come with a non-null selection.
                    if (allCircleList.get(i).getId() != selectCircle.getId()) {
                        mOtherCircleList.add(allCircleList.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The list is collapsed after each refresh; the user reopens it from the header.
                mCirclesLv.setVisibility(View.GONE);
            } else {
                mTipTv.setVisibility(View.GONE);
                mArrowIv.setVisibility(View.GONE);
                mCirclesLv.setVisibility(View.GONE);
            }
        }
    }

    private void showCircles(boolean show) {
        // Nothing to toggle when no list was kept, as with a single circle.
        if (mAllCircleList == null || mAllCircleList.size() == 0) {
            return;
        }
        if (show) {
            mArrowIv.setImageResource(R.drawable.arrow_up_black);
            // The list and the reason field take turns, so only one of them is visible at a time.
            mApplyReasonEt.setVisibility(View.GONE);
            mCirclesLv.setVisibility(View.VISIBLE);
        } else {
            mArrowIv.setImageResource(R.drawable.arrow_down_black);
            mApplyReasonEt.setVisibility(View.VISIBLE);
            mCirclesLv.setVisibility(View.GONE);
        }
    }

    public interface OnClickListener {
        void onApplyToJoinCircle(RecordInfoResult.CircleListBean circle, String content);
    }
}
