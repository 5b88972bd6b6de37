/*
 * Hosts two ForumTopicFragment pages in a tabbed pager: position 0 gets itemType 1 (topics the
 * user created) and position 1 gets itemType 2 (topics joined). The activity registers on the
 * default EventBus in onCreate and unregisters in onDestroy; while registered, each
 * ForumTopicEvent a page posts opens a WxShareWindow at the bottom of the screen. The title bar's
 * left button first closes an open comment panel in either page and finishes the activity only
 * when neither page is commenting.
 */
package com.zalmeren.fClass.ui.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.slidingtablayout.PagerItem;
import com.zalmeren.fClass.slidingtablayout.view.OrderSlidingTabLayout;
import com.zalmeren.fClass.ui.base.BaseActivity;
import com.zalmeren.fClass.ui.evbus.ForumTopicEvent;
import com.zalmeren.fClass.ui.home.WxShareWindow;
import com.zalmeren.fClass.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyForumActivity extends BaseActivity {
    private LinearLayout mWholeLl;
    private TextView mTitleTv;
    private MyViewPager mViewPager;
    /**
     * Tab order is fixed here: index 0 is the created-topics page and index 1 the joined one, and
     * instantiateItem relies on that order.
     */
    private List<PagerItem>     mTab = new ArrayList<>();
    private OrderSlidingTabLayout mTabLayout;
    private ForumTopicFragment mCreatedForumFragment;
    private ForumTopicFragment mJoinForumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_forum);
        initView();
        EventBus.getDefault().register(this);
    }

    private void initView(){
        mWholeLl = findViewById(R.id.ll_whole);
        mTitleTv = findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(R.string.forum);
        mViewPager = findViewById(R.id.vp_forum);
        mViewPager.setScanScroll(false);
        mTabLayout = findViewById(R.id.stb_forum_tabbar);
        mCreatedForumFragment = new ForumTopicFragment();
        mTab.add(new PagerItem("我发起的话题", mCreatedForumFragment));
        Bundle createBundle = new Bundle();
        createBundle.putInt("itemType", 1);
        mCreatedForumFragment.setArguments(createBundle);
        mJoinForumFragment = new ForumTopicFragment();
        mTab.add(new PagerItem("我参与的话题", mJoinForumFragment));
        Bundle joinBundle = new Bundle();
        joinBundle.putInt("itemType", 2);
        mJoinForumFragment.setArguments(joinBundle);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);

        findViewById(R.id.lv_img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The created page is checked first, so if both pages have a panel open, one click
                // closes only the created page's panel.
                if(mCreatedForumFragment.isCommenting()){
                    mCreatedForumFragment.closeComment();
                }else if(mJoinForumFragment.isCommenting()){
                    mJoinForumFragment.closeComment();
                }else {
                    finish();
                }

            }
        });
    }

    /**
     * Receives share events from either page. The image passed is the topic's first image, or the
     * poster's head image when the page sent an empty firstImg; the window's click listener does
     * nothing.
     */
    @Subscribe
    public void onRefreshEvent(ForumTopicEvent event) {
        WxShareWindow shareWindow = new WxShareWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        shareWindow.setShareForum((TbsBridgeWebView) event.getView(),event.getContent(),event.getBlockName(),event.getPosterName(),event.getTime(),
                event.getFirstImg().equals("")?event.getHeadUrl():event.getFirstImg(),event.getBbsId(),event.getShareId());

        shareWindow.setShareType(6);
        shareWindow.showAtLocation(mWholeLl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops holding and delivering to
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    private class ViewPagerAdapter extends FragmentPagerAdapter implements OrderSlidingTabLayout.TabItemName {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragments built in initView, in mTab order.
         */
        @Override
        public Fragment getItem(int position) {
            return mTab.get(position).getFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the pager shows the fragments the manager kept, not those of mTab,
            // so the fields that back reads follow the fragments shown.
            ForumTopicFragment fragment = (ForumTopicFragment) super.instantiateItem(container, position);
            if (position == 0) {
                mCreatedForumFragment = fragment;
            } else {
                mJoinForumFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTab.size();
        }


        /**
         * Tab titles come from the same PagerItem entries as the pages, so each title matches its
         * page.
         */
        @Override
        public String getTabName(int position) {
            return mTab.get(position).getTitle();
        }
    }
}
