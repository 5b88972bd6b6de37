package com.zalmeren.fClass.ui.share;

import com.zalmeren.fClass.R;

/**
 * A shared cloud file's share, to be looked over and changed: ShareOperateActivity under its own
 * title.
 */
public class ShareSourceReviewActivity extends ShareOperateActivity {
    @Override
    protected int getTitleId() {
        return R.string.cloud_share_review_title;
    }
}
