/*
 * A full-screen, dimmed popup that shares a web-page card to WeChat, either to a chat or to the
 * timeline, or opens a QR-code screen for a circle. Callers first fill one kind of share through a
 * setter, which builds a title, description, logo URL and link into fields, and may also set a
 * share type. onClick then takes the first non-empty link in a fixed order and passes it to
 * shareWebpageToWx. For share types 1 to 4 the logo is downloaded on a new thread and handed back
 * through handler; other types use a bundled picture at once. shareWx builds and sends the
 * request, and every button click dismisses the window.
 */
package com.zalmeren.fClass.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.hjhrq1991.library.tbs.TbsBridgeWebView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.zalmeren.fClass.MyApplication;
import com.zalmeren.fClass.R;
import com.zalmeren.fClass.util.BitmapUtil;
import com.zalmeren.fClass.util.ToastUtil;

public class WxShareWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * Scene codes passed through shareWebpageToWx and the handler. shareWx maps SCENE_SESSION to a
	 * chat and any other value to the timeline. Their values 1 and 2 are also compared with
	 * mShareType in shareWebpageToWx.
	 */
	private static final int SCENE_TIMELINE = 1;
	private static final int SCENE_SESSION = 2;
	private View mShareView;
	private Button mCancel, mShareCodeBtn;
	private Button mShareToChatBtn;
	private Button mShareToCircleBtn;

	/**
	 * Each group below holds one kind of share: a title, a logo URL, a description and a link.
	 * onClick picks the group by testing whether its link field is non-empty.
	 */
	private String mLectureTitle;
	private String mLectureLogo;
	private String mLectureDesc;
	private String mLectureShareUrl;

	private String mCircleTitle;
	private String mCircleLogo;
	private String mCircleDesc;
	private String mCircleShareUrl;

	private String mThemeTitle;
	private String mThemeLogo;
	private String mThemeDesc;
	private String mThemeShareUrl;

	/**
	 * setShareCoupon and setShareNewCoupon both write these fields, so the later call wins. The
	 * coupon card is given an empty logo URL, so it ends up with a bundled picture or the default
	 * logo, never a downloaded one.
	 */
	private String mSendTitle;
	private String mSendDesc;
	private String mSendShareUrl;

	private String mExamPoolName;
	private String mExamPoolDesc;
	private String mExamPoolShareUrl;

	private String mCircleInviteTitle;
	private String mCircleInviteLogo;
	private String mCircleInviteDesc;
	private String mCircleInviteShareUrl;
	private String mForumTitle;
	private String mForumLogo;
	private String mForumDesc;
	private String mForumShareUrl;
	/**
	 * Set only by setShareCircleInvite and sent, together with the invite logo, to the QR-code
	 * screen.
	 */
	private String mCircleId, mCircleName;
	/**
	 * Read at share time. Values 1 to 4 make shareWebpageToWx download the logo, and 1 and 2 also
	 * round its corners. Left at 0, it takes the bundled-picture path.
	 */
	private int mShareType;

	private Context mContext;

	/**
	 * Inflates the share layout and wires all four buttons to this window's onClick. It then makes
	 * the popup fill the screen over a partly transparent background.
	 */
	public WxShareWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mShareView = inflater.inflate(R.layout.wx_share_window, null);
		mCancel = mShareView.findViewById(R.id.btn_cancle);

		mShareToChatBtn = mShareView.findViewById(R.id.share_to_wx_chat);
		mShareToCircleBtn = mShareView.findViewById(R.id.share_to_wx_circle);
		mShareCodeBtn = mShareView.findViewById(R.id.share_to_code);

		// 设置按钮监听
		mShareToChatBtn.setOnClickListener(this);
		mShareToCircleBtn.setOnClickListener(this);
		mShareCodeBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mShareView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x99000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// On ACTION_UP, a lift above the top or below the bottom of wx_share_layout closes the
		// window, so taps on the dimmed area dismiss it. Returning true consumes every touch on
		// the root view, including those that land inside the panel.
		mShareView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = mShareView.findViewById(R.id.wx_share_layout).getTop();
				int bottom = mShareView.findViewById(R.id.wx_share_layout).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
					else if (y > bottom){
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
	/**
	 * The QR-code button is made visible only here; nothing in this class hides it again.
	 */
	public void showCodeBtn(){
		mShareCodeBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * A comment of "-1" drops the rating line. For example, userName A, joinNum 12 and comment 4.5
	 * give 主讲人：A, 参与人数：12 and 评分：4.5分 on three lines.
	 */
	public void setShareData(String title, String userName, int joinNum, String comment, String logoUrl, String lectureId) {
		mLectureTitle = title;
		mLectureLogo = logoUrl;
		if (comment.equals("-1")) {
			mLectureDesc = "主讲人：" + userName + "\n参与人数：" + joinNum;
		}else{
			mLectureDesc = "主讲人：" + userName + "\n参与人数：" + joinNum + "\n评分：" + comment + "分";
		}
		mLectureShareUrl = MyApplication.getInstance().getConfig().LECTURE_SHARE_URL_PREFIX + lectureId + "&appId=2";
	}

	/**
	 * The circle link uses the same SHARE_CIRCLE prefix as the invite link. Because onClick tests
	 * this field first, a window with both set shares the plain circle card.
	 */
	public void setShareCircle(String title, int circleLecturenum, int circleMemberNum, final String logoUrl, String circleId) {
		mCircleTitle = title;
		mCircleLogo = logoUrl;
		mCircleDesc = "讲座数：" + circleLecturenum + "\n成员数：" + circleMemberNum;
		mCircleShareUrl = MyApplication.getInstance().getConfig().SHARE_CIRCLE + circleId + "&appId=2";
	}

	public void setShareTheme(String title, int lectureNum, String belongCircle, final String logoUrl, String topicId) {
		mThemeTitle = title;
		mThemeLogo = logoUrl;
		mThemeDesc = "讲座数：" + lectureNum + "\n所属学习圈：" + belongCircle;
		mThemeShareUrl = MyApplication.getInstance().getConfig().SHARE_THEME + topicId + "&appId=2";
	}

	/**
	 * The activate_coupon string is added as a second line of the description.
	 */
	public void setShareCoupon(String title, String description, String couponId) {
		mSendTitle = title;
		mSendDesc = description + "\n" + mContext.getResources().getString(R.string.activate_coupon);
		mSendShareUrl = MyApplication.getInstance().getConfig().SHARE_SEND + couponId + "&appId=2";
	}

	/**
	 * 
	 * @param title
	 *            学习圈名字
	 * @param circleLecturenum
	 *            学习圈讲座数
	 * @param circleMemberNum
	 *            学习圈用户人数
	 * @param logoUrl
	 *            学习圈logo
	 * @param circleId
	 *            学习圈id
	 * @param deadline
	 *            超时时间的时间戳
	 */
	public void setShareCircleInvite(String title, int circleLecturenum, int circleMemberNum, final String logoUrl, String circleId,
			long deadline) {
		// The raw title is kept for the QR-code screen, while the card title wraps it in quotes.
		mCircleName = title;
		mCircleInviteTitle = "“" + title + "”加圈邀请";
		mCircleInviteDesc = "学习圈管理员邀请您加入该学习圈，您只要接受邀请即可自动加入该学习圈。";
		mCircleInviteLogo = logoUrl;
		mCircleId = circleId;
		// The deadline is appended as the raw long; for example, 1000 ends the link with
		// &appId=2&deadline=1000.
		mCircleInviteShareUrl = MyApplication.getInstance().getConfig().SHARE_CIRCLE + circleId + "&appId=2" + "&deadline="
				+ deadline;
	}

	/**
	 * The invite of a circle's admin: the link names the inviter.
	 */
	public void setShareCircleInvite(String title, String userId, String userName, final String logoUrl, String circleId,
			long deadline, String token) {
		// Fills the fields through the other overload, then replaces its fixed admin text with the
		// inviter's name and appends userId. The order matters, because the call resets both the
		// description and the link.
		setShareCircleInvite(title, 0, 0, logoUrl, circleId, deadline);
		mCircleInviteDesc = userName + "邀请您加入该学习圈，您只要接受邀请即可自动加入该学习圈。";
		// the token stays out of a link that others see
		mCircleInviteShareUrl += "&userId=" + userId;
	}

	/** A circle's coupon (share type 5), by its template. */
	public void setShareNewCoupon(String circleName, String logoUrl, int templetId) {
		// Writes the same fields as setShareCoupon, with templetId taking the place of the coupon
		// id after the SHARE_SEND prefix.
		mSendTitle = "“" + circleName + "”送您一张优惠券";
		mSendDesc = mContext.getResources().getString(R.string.activate_coupon);
		mSendShareUrl = MyApplication.getInstance().getConfig().SHARE_SEND + templetId + "&appId=2";
	}

	/** A forum post (share type 6): its poster, block, time and text. */
	public void setShareForum(TbsBridgeWebView forumView, String content, String blockName, String posterName, String time, String imgUrl,
			String bbsId, String shareId) {
		// The forum link is built from the forumUrl config with its own query and no appId. It
		// comes last in onClick's order.
		mForumTitle = posterName + "在“" + blockName + "”发布的话题";
		mForumDesc = content + "\n" + time;
		mForumLogo = imgUrl;
		mForumShareUrl = MyApplication.getInstance().getConfig().forumUrl + "forum/share?bbsId=" + bbsId + "&shareId=" + shareId;
	}

	/**
	 * 
	 * @param submitNum
	 *            提交人数
	 * @param goodFlag
	 *            觉得准的人数
	 * @param endTime
	 *            截止时间
	 */
	public void setShareExamPaper(long paperId, String examPoolName, int submitNum, int goodFlag, String endTime) {
		mExamPoolName = examPoolName;
		// a window shown again starts a new description
		mExamPoolDesc = null;
		// The participant count is shown only above 10 participants.
		if (submitNum > 10) {
			mExamPoolDesc = submitNum + "人已参与";
		}
		// The approval rate is an integer percent, truncated. For example, 15 of 20 gives 75,
		// which is shown; 10 of 20 gives exactly 50, which is left out. The submitNum > 0 test
		// runs first, so the division never sees zero.
		if (submitNum > 0 && goodFlag * 100 / submitNum > 50) {
			if (TextUtils.isEmpty(mExamPoolDesc)) {
				mExamPoolDesc = goodFlag * 100 / submitNum + "%觉得准";
			}
			else{
				mExamPoolDesc += "\n" + goodFlag * 100 / submitNum + "%觉得准";
			}
		}
		
		
		// The deadline line is always added, either alone or after the others. For example, 20
		// submissions with 15 approvals give 20人已参与, 75%觉得准 and then 截止时间为 plus endTime.
		if (TextUtils.isEmpty(mExamPoolDesc)) {
			mExamPoolDesc = "截止时间为" + endTime;
		}
		else{
			mExamPoolDesc += "\n截止时间为" + endTime;
		}
		mExamPoolShareUrl = MyApplication.getInstance().getConfig().EXAM_POOL_SHARE + "?paperId=" + paperId;
	}
	
	/**
	 * Must be called before a share button is pressed, because shareWebpageToWx and getBitmap read
	 * it at that time.
	 */
	public void setShareType(int shareType){
		mShareType = shareType;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel has no work of its own; the dismiss after the switch closes the window, as it
		// does for every button.
		case R.id.btn_cancle:
			break;
		case R.id.share_to_wx_chat:
			// The first non-empty share URL wins, in this order: lecture, circle, theme, coupon,
			// exam pool, circle invite, forum post. The setters only assign these fields, so a URL set earlier
			// keeps its priority.
			if (!TextUtils.isEmpty(mLectureShareUrl)) {
				shareWebpageToWx(mLectureTitle, mLectureDesc, mLectureShareUrl, mLectureLogo, SCENE_SESSION);
			}
			else if (!TextUtils.isEmpty(mCircleShareUrl)) {
				shareWebpageToWx(mCircleTitle, mCircleDesc, mCircleShareUrl, mCircleLogo, SCENE_SESSION);
			}

			else if (!TextUtils.isEmpty(mThemeShareUrl)) {
				shareWebpageToWx(mThemeTitle, mThemeDesc, mThemeShareUrl, mThemeLogo, SCENE_SESSION);
			}
			else if (!TextUtils.isEmpty(mSendShareUrl)) {
				shareWebpageToWx(mSendTitle, mSendDesc, mSendShareUrl, "", SCENE_SESSION);
			}
			else if (!TextUtils.isEmpty(mExamPoolShareUrl)) {
				shareWebpageToWx(mExamPoolName, mExamPoolDesc, mExamPoolShareUrl, "", SCENE_SESSION);
			}
			else if (!TextUtils.isEmpty(mCircleInviteShareUrl)) {
				shareWebpageToWx(mCircleInviteTitle, mCircleInviteDesc, mCircleInviteShareUrl, mCircleInviteLogo, SCENE_SESSION);
			}
			else if (!TextUtils.isEmpty(mForumShareUrl)) {
				shareWebpageToWx(mForumTitle, mForumDesc, mForumShareUrl, mForumLogo, SCENE_SESSION);
			}

			break;
		// Same order as the chat case, but sent to the timeline.
		case R.id.share_to_wx_circle:
			if (!TextUtils.isEmpty(mLectureShareUrl)) {
				shareWebpageToWx(mLectureTitle, mLectureDesc, mLectureShareUrl, mLectureLogo, SCENE_TIMELINE);
			}
			else if (!TextUtils.isEmpty(mCircleShareUrl)) {
				shareWebpageToWx(mCircleTitle, mCircleDesc, mCircleShareUrl, mCircleLogo, SCENE_TIMELINE);
			}

			else if (!TextUtils.isEmpty(mThemeShareUrl)) {
				shareWebpageToWx(mThemeTitle, mThemeDesc, mThemeShareUrl, mThemeLogo, SCENE_TIMELINE);
			}
			else if (!TextUtils.isEmpty(mSendShareUrl)) {
				shareWebpageToWx(mSendTitle, mSendDesc, mSendShareUrl, "", SCENE_TIMELINE);
			}
			else if (!TextUtils.isEmpty(mExamPoolShareUrl)) {
				shareWebpageToWx(mExamPoolName, mExamPoolDesc, mExamPoolShareUrl, "", SCENE_TIMELINE);
			}
			else if (!TextUtils.isEmpty(mCircleInviteShareUrl)) {
				shareWebpageToWx(mCircleInviteTitle, mCircleInviteDesc, mCircleInviteShareUrl, mCircleInviteLogo, SCENE_TIMELINE);
			}
			else if (!TextUtils.isEmpty(mForumShareUrl)) {
				shareWebpageToWx(mForumTitle, mForumDesc, mForumShareUrl, mForumLogo, SCENE_TIMELINE);
			}

			break;
		case R.id.share_to_code:
			// The extras come from setShareCircleInvite and are null if it was never called.
			mContext.startActivity(new Intent(mContext, CircleShareQRCodeActivity.class).putExtra("circleId", mCircleId).putExtra(
					"circleName", mCircleName).putExtra("circleLogo", mCircleInviteLogo));
			break;
		default:
			break;
		}
		dismiss();

	}

	/**
	 * For share types 1 to 4, the logo is fetched on a new thread and the share finishes later
	 * through handler, so this method returns at once. Other types choose a picture by field: the
	 * exam picture if an exam link is set, else the coupon picture if a coupon link is set, else
	 * null, which shareWx replaces with the default logo.
	 */
	private void shareWebpageToWx(final String shareTitle, final String shareContent, final String webUrl, final String logoUrl, final int scene) {
		Bitmap bitmap = null;
		if (mShareType == 3 || mShareType == 4 || mShareType == SCENE_SESSION || mShareType == SCENE_TIMELINE) {
			new Thread(new Runnable(){

				@Override
				public void run() {
					getBitmap(logoUrl,shareTitle,shareContent,webUrl,scene);
				}
			}).start();
;
		}else{
			if (!TextUtils.isEmpty(mExamPoolShareUrl)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.exam_pool_share_picture);
			}
			else if (!TextUtils.isEmpty(mSendShareUrl)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_give_logo);
			}
			shareWx(null,bitmap,shareTitle,shareContent,webUrl,scene);
		}
	}
	
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that constructed the
	 * window. It finishes the shares started by getBitmap. Its bundle keys, including the spelling
	 * sence, must match those getBitmap writes.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String shareTitle = data.getString("shareTitle");
			String shareContent = data.getString("shareContent");
			String webUrl = data.getString("webUrl");
			int scene = data.getInt("sence");
			byte[] sharelogo = data.getByteArray("logo");
			shareWx(sharelogo,null, shareTitle, shareContent, webUrl, scene);
		}
	};

	/**
	 * Runs on the worker thread. The file type is the text after the last dot, lower-cased, so
	 * logo.JPG gives jpg, and an empty URL gives an empty type. Only jpg, jpeg and png are
	 * downloaded, scaled, rounded for types 1 and 2, laid on white and compressed. Any other
	 * ending leaves the bytes null, which shareWx turns into the default logo.
	 */
	private void getBitmap(String logoUrl,String shareTitle, String shareContent, String webUrl, int scene) {
		Bitmap bitmap = null;
		byte[] sharelogo = null;
		String fileTypeName=logoUrl.substring(logoUrl.lastIndexOf(".") + 1, logoUrl.length()).toLowerCase();
		if(fileTypeName.equals("jpg")||fileTypeName.equals("jpeg")){
			bitmap = BitmapUtil.compressScale(BitmapUtil.returnBitmap(logoUrl),Bitmap.CompressFormat.JPEG);
			if(mShareType == 2||mShareType == 1){
				bitmap = BitmapUtil.makeRoundCorner(bitmap);
			}
			bitmap = BitmapUtil.drawBg4Bitmap(MyApplication.getInstance().getResources().getColor(R.color.white),bitmap);
			sharelogo = BitmapUtil.getByteCompressImage(bitmap,Bitmap.CompressFormat.JPEG);
		}else if(fileTypeName.equals("png")){
			bitmap = BitmapUtil.compressScale(BitmapUtil.returnBitmap(logoUrl),Bitmap.CompressFormat.PNG);
			if(mShareType == 2||mShareType == 1){
				bitmap = BitmapUtil.makeRoundCorner(bitmap);
			}
			bitmap = BitmapUtil.drawBg4Bitmap(MyApplication.getInstance().getResources().getColor(R.color.white),bitmap);
			sharelogo = BitmapUtil.getByteCompressImage(bitmap,Bitmap.CompressFormat.PNG);
		}
		
		// The message is sent even when no logo was made, so the share still goes out with the
		// default thumbnail.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("logo", sharelogo);
		data.putString("shareTitle", shareTitle);
		data.putString("shareContent", shareContent);
		data.putString("webUrl", webUrl);
		data.putInt("sence", scene);
		msg.setData(data);
		handler.sendMessage(msg);
		
		// The bytes are already taken, so the bitmap can be freed once the message is queued.
		if(bitmap!=null){
			bitmap.recycle();
		}
	}

	/**
	 * The thumbnail comes from logoData when it is non-null, else from bitmap, else from the
	 * bundled share_logo.
	 */
	private void shareWx(byte[] logoData,Bitmap bitmap, String shareTitle, String shareContent, String webUrl, int scene) {
		WXWebpageObject webpageObj = new WXWebpageObject();
		webpageObj.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpageObj;

		if (logoData == null) {
			if (bitmap == null) {
				msg.thumbData = BitmapUtil.bitampToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_logo));
			}
			else {
				msg.thumbData = BitmapUtil.bitampToByteArray(bitmap);
			}
		}
		else {// 不为空的时候需要判断长度
			// A downloaded thumbnail over 32768 bytes is replaced with the default logo instead of
			// being sent.
			if (logoData.length > 32768) {
				msg.thumbData = BitmapUtil.bitampToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_logo));
			}
			else {
				msg.thumbData = logoData;
			}
		}

		msg.title = shareTitle;
		msg.description = shareContent;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (scene == SCENE_SESSION) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// A false return from sendReq is reported to the user as WeChat not being installed.
		if (!MyApplication.getInstance().getWxApi().sendReq(req)) {
			ToastUtil.showToast(mContext, R.string.please_install_weixin);
		}
		// Freed after sending, because thumbData already holds its bytes.
		if(bitmap!=null){
			bitmap.recycle();
		}
	}
	
}
