/*
 * Shows the user's two-way Sina friends in a paged list and offers invite actions by WeChat, SMS
 * and email. If Sina is already authorised, initData asks for the first page; otherwise a prompt
 * view starts authorisation, and success asks for the page. Each request passes nextCursor to
 * bilateralFriend, and friendListener stores the returned cursor, appends the friends to entities
 * and refreshes the adapter that shares that list. Scrolling to the last row asks for the next
 * page while the cursor is non-zero and no request is pending.
 */
package com.belrerex.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.ui.adapter.Friends_Adapter;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.FriendBean;
import com.belrerex.social.entity.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友
 */
public class Friend_Activity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private ListView listview_friends;

	private Friends_Adapter adapter;
	
	/**
	 * Backing list handed to the adapter in initView; pages are only appended to it with addAll,
	 * so notifyDataSetChanged is enough to show them.
	 */
	private List<FriendBean> entities = new ArrayList<FriendBean>();

	/**
	 * Cursor for the next friend page, 0 before any reply; a reply carrying 0 stops further scroll
	 * loading in onScrollStateChanged.
	 */
	private int nextCursor = 0;

	/**
	 * Index of the last visible row, kept by onScroll for the end-of-list check.
	 */
	private int lastVisibileItem;

	/** Set while a friend page is requested, so the same cursor is not asked for twice. */
	private boolean loading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_layout);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		listview_friends = (ListView) findViewById(R.id.listview_friends);

		adapter = new Friends_Adapter(this, entities, imageLoader);
		listview_friends.setAdapter(adapter);
	}

	private void initListener() {
		findViewById(R.id.invite_weixin).setOnClickListener(this);
		findViewById(R.id.invite_duanxin).setOnClickListener(this);
		findViewById(R.id.invite_email).setOnClickListener(this);
		// The prompt gets a click listener only when Sina is not yet authorised; when hidden it
		// has no listener from this code.
		if(WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.sina)){
			findViewById(R.id.friend_sina_oauth_propmt).setVisibility(View.GONE);
		}else{
			findViewById(R.id.friend_sina_oauth_propmt).setVisibility(View.VISIBLE);
			findViewById(R.id.friend_sina_oauth_propmt).setOnClickListener(this);
		}
		listview_friends.setOnScrollListener(this);
		findViewById(R.id.friends_back).setOnClickListener(this);
	}

	private void initData() {
		WGSocialService socialService = WGSocialService.getSocialService(getApplicationContext());
		if(socialService.isOauthed(ShareMedia.sina)){
			requestFriends();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friends_back:
			finish();
			break;
		case R.id.invite_weixin:
			// 微信好友分享
			WGMediaObject mediaObject = new WGMediaObject();
			mediaObject.setShareMedia(ShareMedia.WXFriend);
			mediaObject.setTitle(getResources().getString(R.string.shareInfo_str));
			mediaObject.setText(getResources().getString(R.string.sms_body));
			mediaObject.setShareUrl(getResources().getString(R.string.sms_downUrlwx));
			mediaObject.setImageUrl("assets://images/icon_share.png");
			WGSocialService.getSocialService(getApplicationContext()).directShare(mediaObject,ShareMedia.WXFriend,this, null);
			
			break;
		case R.id.invite_duanxin:
			// 点击短信
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
					smsToUri);
			intent.putExtra("sms_body", getResources()
					.getString(R.string.sms_body)
					+ getResources().getString(R.string.sms_downUrl));
			startActivity(intent);
			break;
		case R.id.invite_email:
			// 点击邮件
			Intent data = new Intent(Intent.ACTION_SEND);
			data.putExtra(
					Intent.EXTRA_TEXT,
					getResources().getString(R.string.sms_body)
							+ getResources().getString(R.string.sms_downUrl));
			data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			// The message/rfc822 type limits the chooser to apps that handle email.
			data.setType("message/rfc822");
			startActivity(Intent.createChooser(data, "发送"));

			break;
		case R.id.friend_sina_oauth_propmt:
			WGSocialService service = WGSocialService.getSocialService(
					getApplicationContext());
			service.doOauthVerify(this, ShareMedia.sina, new WGSocialService.LoginListener() {

				@Override
				public void loginSuccess(UserBean userInfo) {
					// Authorisation success requests a page at the current nextCursor, which is
					// still its initial 0 when no page was loaded before.
					requestFriends();
				}

				@Override
				public void loginFail(Exception e) {
					Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void loginCancel() {
				}
			});
			
			break;
		}
	}
	
	private void requestFriends(){
		loading = true;
		WGSocialService.getSocialService(getApplicationContext()).bilateralFriend(
				ShareMedia.sina, nextCursor, friendListener);
	}
	private final WGSocialService.FriendListener friendListener = new WGSocialService.FriendListener() {
		
		@Override
		public void onFail(Exception e) {
			loading = false;
			Toast.makeText(getApplicationContext(), "获取好友列表失败", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onComplete(List<FriendBean> friends,int nextCursor) {
			// Cursor and flag are updated even for an empty page, so an empty reply with cursor 0
			// ends paging.
			Friend_Activity.this.nextCursor = nextCursor;
			loading = false;
			if(friends != null && !friends.isEmpty()){
				entities.addAll(friends);
				adapter.notifyDataSetChanged();
				listview_friends.setVisibility(View.VISIBLE);
			}
			
		}
	};


	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page once scrolling stops with the final row showing, unless the last
		// page said there is none (cursor 0) or a page is still pending.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibileItem + 1 == listview_friends.getCount() && nextCursor != 0 && !loading) {
			requestFriends();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first row 10 with 5 visible gives 14; with getCount 15, 14 + 1 equals 15, so
		// the list counts as scrolled to its end.
		lastVisibileItem = firstVisibleItem + visibleItemCount - 1;
		
	}

}
