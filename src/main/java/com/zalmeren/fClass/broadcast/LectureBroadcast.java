/*
 * Sends and applies lecture-list updates through one broadcast action. Senders use one of two
 * overloads: a live status change (liveChangeType plus isTeacherExist) or a new learning time. A
 * receiver passes the intent to refreshItem. It finds the lecture by position or, when the
 * position is negative, by id. It changes that entity, saves or deletes it through
 * CircleLecturesDao when isSave is 1, then redraws only that row through refreshView, or notifies
 * the adapter after a removal. The result is true only when a lecture whose live session ended is
 * removed from a list whose size was a multiple of ROWS.
 */
package com.zalmeren.fClass.broadcast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.bean.NewChairs;
import com.zalmeren.fClass.db.dao.CircleLecturesDao;

import java.text.DecimalFormat;
import java.util.List;

public class LectureBroadcast {
    public static String UPDATE_UI_LECTURE = "com.zalmeren.fClass.update_ui_lecture";
    //直播状态的类型
    public static final int FORENOTICE_TO_LIVING = 0;
    public static final int LIVING_TEACHER_STATUS = 1;
    /**
     * In refreshItem, any liveChangeType other than 0 or 1 takes the live-end branch, not only
     * this value.
     */
    public static final int LIVING_END = 2;

    /**
     * Sets no learningTime extra, so refreshItem reads it as 0.
     */
    public static void broadcastUpdateUi(Context context, int position, String lectureId, int liveChangeType, boolean isTeacherExist) {
        Intent intent = new Intent(UPDATE_UI_LECTURE);
        intent.putExtra("position", position);
        intent.putExtra("lectureId", lectureId);
        intent.putExtra("liveChangeType", liveChangeType);
        intent.putExtra("isTeacherExist", isTeacherExist);
        context.sendBroadcast(intent);
    }

    /**
     * Sets no liveChangeType extra, so refreshItem reads it as 0, the same value as
     * FORENOTICE_TO_LIVING.
     */
    public static void broadcastUpdateUi(Context context, int position, String lectureId, int learnlingTime) {
        Intent intent = new Intent(UPDATE_UI_LECTURE);
        intent.putExtra("position", position);
        intent.putExtra("lectureId", lectureId);
        intent.putExtra("learningTime", learnlingTime);
        context.sendBroadcast(intent);
    }

    /**
     * @param intent
     * @param listView
     * @param mLectureList
     * @param ROWS
     * @param adapter
     * @param isHasTitleBar   是否有主页切换栏
     * @param isOnlyLiving    课程列表是否是直播或回看的（左切换标题栏的这个）
     * @param isSave          为1时同步修改数据库
     * @return 是否有需要加载的数据
     */
    public static boolean refreshItem(Intent intent, ListView listView, List<NewChairs.LectureListEntity> mLectureList, int ROWS, BaseAdapter adapter, boolean isHasTitleBar, boolean isOnlyLiving, int isSave) {
        // Same as the overload below, with isHasLurkDialog false.
        return refreshItem(intent, listView, mLectureList, ROWS, adapter, isHasTitleBar, isOnlyLiving, false, isSave);
    }

    /**
     * @param intent
     * @param listView
     * @param mLectureList
     * @param ROWS
     * @param adapter
     * @param isHasTitleBar   是否有主页切换栏
     * @param isOnlyLiving    课程列表是否是直播或回看的（左切换标题栏的这个）
     * @param isHasLurkDialog 顶部或者底部是否有悬浮框
     * @param isSave          为1时同步修改数据库
     * @return 是否有需要加载的数据
     */
    public static boolean refreshItem(Intent intent, ListView listView, List<NewChairs.LectureListEntity> mLectureList, int ROWS, BaseAdapter adapter, boolean isHasTitleBar, boolean isOnlyLiving, boolean isHasLurkDialog, int isSave) {
        int position = intent.getIntExtra("position", 0);
        String lectureId = intent.getStringExtra("lectureId");
        int learningTime = intent.getIntExtra("learningTime", 0);
        // Scales the extra by 1000 before comparing it with the stored learning time, so 90
        // becomes 90000. Extras above 2147483 overflow int here.
        learningTime = learningTime * 1000;
        int liveChangeType = intent.getIntExtra("liveChangeType", 0);
        boolean isTeacherExist = intent.getBooleanExtra("isTeacherExist", false);
        // A negative position means "look up by id". If no id matches, position stays negative,
        // nothing changes and the method returns false.
        if (position < 0) {
            for (int i = 0; i < mLectureList.size(); i++) {
                if (String.valueOf(mLectureList.get(i).getId()).equals(lectureId)) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0 && position < mLectureList.size()) {
            // Converts the list index to an adapter index by adding 1 for a title-bar header and
            // then 2 for a floating box. For example, index 3 with both becomes 6.
            int adapterPosition = position;
            if (isHasTitleBar) {
                adapterPosition = position + 1;
            }
            if (isHasLurkDialog) {
                adapterPosition = adapterPosition + 2;
            }
            NewChairs.LectureListEntity lecture = mLectureList.get(position);
            // With a null lectureId, or an id that does not match the lecture at this index,
            // nothing is changed.
            if (lectureId != null) {
                if (String.valueOf(lecture.getId()).equals(lectureId)) {
                    if (lecture.getState() == 1) {
                        if (isOnlyLiving) {// 课程列表是直播或回看的不需要改变状态
                            return false;
                        } else if (lecture.getLearningTime() < learningTime) {
                            lecture.setLearningTime(learningTime);
                            if (isSave == 1) {
                                CircleLecturesDao.getInstance().save(lecture);
                            }
                            mLectureList.set(position, lecture);
                            refreshView(adapterPosition, listView, lecture);
                        }
                    } else {
                        if (liveChangeType == LIVING_TEACHER_STATUS) {// 直播的讲述人在线状态的改变
                            if (lecture.isTeacherExist() != isTeacherExist) {
                                lecture.setTeacherExist(isTeacherExist);
                                if (isSave == 1) {
                                    CircleLecturesDao.getInstance().save(lecture);
                                }
                                mLectureList.set(position, lecture);
                                refreshView(adapterPosition, listView, lecture);
                            }
                        } else if (liveChangeType == FORENOTICE_TO_LIVING) {// 预告状态转直播状态
                            // Sets state 2 whatever the previous non-1 state was.
                            lecture.setState(2);
                            lecture.setTeacherExist(isTeacherExist);
                            if (isSave == 1) {
                                CircleLecturesDao.getInstance().save(lecture);
                            }
                            mLectureList.set(position, lecture);
                            refreshView(adapterPosition, listView, lecture);
                        } else {// 直播结束的状态改变
                            // The size is checked before removal. With ROWS 10 and 20 items, the
                            // lecture is removed and true is returned without notifying the
                            // adapter. With 15 items, it is removed and the adapter is notified.
                            // ROWS must be non-zero, or the modulo throws.
                            if (mLectureList.size() % ROWS == 0) {
                                if (isSave == 1) {
                                    CircleLecturesDao.getInstance().deleteLecture(lecture);
                                }
                                mLectureList.remove(position);
                                return true;
                            } else {
                                if (isSave == 1) {
                                    CircleLecturesDao.getInstance().deleteLecture(lecture);
                                }
                                mLectureList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * position is an adapter index that already includes the header offsets.
     */
    private static void refreshView(int position, ListView listView, NewChairs.LectureListEntity lectureListEntity) {
        View view = null;
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        // A row outside the visible range gets a fresh view built by the adapter. A visible row is
        // taken from the ListView's children, indexed from the first visible position: first
        // visible 4 and position 6 give child 2.
        if (position < firstListItemPosition || position > lastListItemPosition) {
            view = listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            view = listView.getChildAt(childIndex);
        }
        if (lectureListEntity.getState() == 1) {
            view.findViewById(R.id.fl_tag_name).setVisibility(View.GONE);
            TextView seeTv = (TextView) view.findViewById(R.id.tv_must_see);
            seeTv.setVisibility(View.VISIBLE);
            // The percentage is computed only when 0 < learningTime < totalTime, so the division
            // never has a zero divisor. The long division truncates before the double conversion:
            // 45000 * 100 / 120000 gives 37, shown as "37%".
            if (lectureListEntity.getLearningTime() > 0) {
                if (lectureListEntity.getLearningTime() >= lectureListEntity.getTotalTime()) {
                    seeTv.setText(MyApplication.getInstance().getString(R.string.history_watch_end));
                } else {
                    double watchPer = lectureListEntity.getLearningTime() * 100L / lectureListEntity.getTotalTime();
                    DecimalFormat df = new DecimalFormat("0");
                    seeTv.setText(MyApplication.getInstance().getString(R.string.watch_to) + df.format(watchPer) + "%");
                }
            } else {
                seeTv.setText(MyApplication.getInstance().getString(R.string.not_watch));
            }
        } else {
            ImageView chair_living = (ImageView) view.findViewById(R.id.iv_item_live);
            LinearLayout ll_item_home = (LinearLayout) view.findViewById(R.id.ll_item_home);
            ll_item_home.setVisibility(View.GONE);
            // A live row shows living_bj when the teacher is present or liveStyle is 2, and the
            // teacher-absent image otherwise. ll_item_home is hidden in both cases.
            if (lectureListEntity.isTeacherExist() || lectureListEntity.getLiveStyle() == 2) {
                chair_living.setImageResource(R.drawable.living_bj);
            } else {
                chair_living.setImageResource(R.drawable.living_teacher_not_in);
            }
            chair_living.setVisibility(View.VISIBLE);
        }
    }
}
