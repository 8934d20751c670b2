/*
 * Shows the "me" tab, which holds either login buttons for four social platforms or the signed-in
 * user's name, avatar, gender and platform icon, plus an editable grid of keywords the user wants
 * to see. Each onResume reloads the saved user from ShareTools and asks the server for the keyword
 * list, whose reply fills see_name, the list behind the grid adapter. A login click stores the
 * platform in shareMedia and starts OAuth; on success the user is saved locally, a share is posted
 * for platforms other than QQ, and the user is sent to the server, whose reply stores the user id
 * and refreshes view and keywords. On pause the keyword list is serialized to JSON and sent back
 * unless it is empty and the server never delivered any keywords.
 */
package com.belrerex.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseFragment;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.KeywordEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.entity.UserEntity;
import com.belrerex.android.logic.UserLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.ui.Collect_Activity;
import com.belrerex.android.ui.Friend_Activity;
import com.belrerex.android.ui.Rec_App_Activity;
import com.belrerex.android.ui.Search_Activity;
import com.belrerex.android.ui.Setting_Activity;
import com.belrerex.android.ui.adapter.IseeAdapter;
import com.belrerex.android.ui.view.OtherGridView;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab_MeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Used only as the tag when logging caught exceptions.
	 */
	private static final String TAG = "com.belrerex.android.ui.fragment.Tab_MeFragment";
	
	private LinearLayout lin_login;
	private LinearLayout lin_user_info;
	@SuppressWarnings("unused")
	private ScrollView me_scrollView;
	@SuppressWarnings("unused")
	private TextView me_user_name;
	@SuppressWarnings("unused")
	private ImageView user_icon;
	private LinearLayout nologin_linear;
	private Animation nologin_anim;
	private RelativeLayout unfold_icon;
	private RelativeLayout have_see;
	private TextView login_help;
	private int endPos;
	private OtherGridView i_seegridview;
	private int row;
	private IseeAdapter iseeadapter;
	private ImageView me_gender, me_login;
	private EditText i_cansee_edit;
	private Button i_see_go_bt;
	private String key;
	private UserEntity mUserInfo;
	int[] location = new int[2];

	private DisplayImageOptions options;

	/**
	 * The one list shared by the grid adapter, the server response, the add button, item removal
	 * and getSendString; every change is made in place and must be followed by
	 * notifyDataSetChanged for the grid to show it.
	 */
	private List<KeywordEntity> see_name = new ArrayList<KeywordEntity>();
	private LinearLayout no_see;
	private LinearLayout i_can_linear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.me_fragment_layout, null);
		// The same placeholder drawable is shown for an empty URL, a failed load and while
		// loading, and avatars are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.new_details_portrait_nor)
				.showImageOnFail(R.drawable.new_details_portrait_nor)
				.showStubImage(R.drawable.new_details_portrait_nor)
				.cacheInMemory().cacheOnDisc().build();
		// initView must run first, because initListener uses i_see_go_bt and i_seegridview, which
		// only initView assigns.
		initView(view);
		initListener(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		login_help = (TextView)view.findViewById(R.id.login_help);
		i_seegridview = (OtherGridView) view.findViewById(R.id.i_seegridview);
		unfold_icon = (RelativeLayout) view.findViewById(R.id.unfold_icon);
		me_scrollView = (ScrollView) view.findViewById(R.id.me_scrollView);
		i_cansee_edit = (EditText) view.findViewById(R.id.i_cansee_edit);
		i_see_go_bt = (Button) view.findViewById(R.id.i_see_go_bt);

		// The adapter is given see_name itself, so later changes to that list reach the grid once
		// notified.
		iseeadapter = new IseeAdapter(getActivity(), see_name);
		i_seegridview.setAdapter(iseeadapter);

		lin_login = (LinearLayout) view.findViewById(R.id.lin_login);
		lin_user_info = (LinearLayout) view.findViewById(R.id.lin_user_info);
		me_user_name = (TextView) view.findViewById(R.id.me_user_name);
		user_icon = (ImageView) view.findViewById(R.id.user_icon);
		me_gender = (ImageView) view.findViewById(R.id.me_gender);
		me_login = (ImageView) view.findViewById(R.id.me_login);

		no_see = (LinearLayout) view.findViewById(R.id.no_see);
		have_see = (RelativeLayout) view.findViewById(R.id.have_see);
		i_can_linear = (LinearLayout) view.findViewById(R.id.i_can_linear);
	}

	private void initListener(View view) {
		i_see_go_bt.setOnClickListener(this);
		view.findViewById(R.id.me_login_qq).setOnClickListener(this);
		view.findViewById(R.id.me_login_sina).setOnClickListener(this);
		view.findViewById(R.id.me_login_tx).setOnClickListener(this);
		view.findViewById(R.id.me_login_rr).setOnClickListener(this);
		view.findViewById(R.id.search_linear).setOnClickListener(this);
		view.findViewById(R.id.me_setting).setOnClickListener(this);
		view.findViewById(R.id.setting_collect).setOnClickListener(this);
		view.findViewById(R.id.setting_friend).setOnClickListener(this);
		view.findViewById(R.id.me_rec_app).setOnClickListener(this);
		// Tapping a grid cell deletes that keyword; when the last one goes, the empty-state layout
		// replaces the grid.
		i_seegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				see_name.remove(position);
				iseeadapter.notifyDataSetChanged();
				if (see_name.size() == 0) {
					no_see.setVisibility(View.VISIBLE);
					have_see.setVisibility(View.GONE);
				}
			}
		});
	}
	private void initData() {
		UserLogic.requestMeKeywords(meKeyworksListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// User info is refreshed before the keyword request so the login layout matches the stored
		// account each time the tab resumes.
		initUserInfo();
		initData();
	}
	private void initUserInfo(){
		mUserInfo = ShareTools.getUserInfo();
		setUserInfoView();
	}

	/**
	 * Requires mUserInfo to be set by initUserInfo or loginSuccess. Gender is compared
	 * case-insensitively, so "M" gives the man icon and any value other than m or f hides the
	 * icon; a platform outside the four known ones hides me_login.
	 */
	private void setUserInfoView(){
		
		if(mUserInfo.isOauthed()){
			lin_user_info.setVisibility(View.VISIBLE);
			lin_login.setVisibility(View.GONE);
			login_help.setVisibility(View.GONE);
			me_user_name.setText(mUserInfo.getNickName());
			this.imageLoader.displayImage(mUserInfo.getPicUrl(), user_icon,
					options);
			if (mUserInfo.getGender().toLowerCase().equals("m")) {
				me_gender.setVisibility(View.VISIBLE);
				me_gender.setImageResource(R.drawable.me_man_icon);
			} else if (mUserInfo.getGender().toLowerCase().equals("f")) {
				me_gender.setVisibility(View.VISIBLE);
				me_gender.setImageResource(R.drawable.me_woman_icon);
			}else{
				me_gender.setVisibility(View.GONE);
			}
			if (mUserInfo.getShareMedia() == ShareMedia.QQ) {
				me_login.setImageDrawable(getResources().getDrawable(
						R.drawable.me_qq_icon));
			} else if (mUserInfo.getShareMedia() == ShareMedia.sina) {
				me_login.setImageDrawable(getResources().getDrawable(
						R.drawable.me_sina_icon));
			} else if (mUserInfo.getShareMedia() == ShareMedia.renren) {
				me_login.setImageDrawable(getResources().getDrawable(
						R.drawable.me_rr_icon));
			} else if (mUserInfo.getShareMedia() == ShareMedia.tencent) {
				me_login.setImageDrawable(getResources().getDrawable(
						R.drawable.me_tx_icon));
			}else{
				me_login.setVisibility(View.GONE);
			}
			
			
		} else {
			lin_user_info.setVisibility(View.GONE);
			lin_login.setVisibility(View.VISIBLE);
			login_help.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Parses the reply into a RemoteEntity and acts only on SUCCESS_CODE; the server JSON is
	 * re-serialized and parsed again as a keyword list. Any exception is logged and leaves the
	 * grid unchanged.
	 */
	private ResponseAdapter meKeyworksListener = new ResponseAdapter(){
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response,RemoteEntity.class);
				if(RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())){
					//成功
					List<KeywordEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()), Constance.TYPE_TOKEN_KEYWORD_LIST);
		
					if(tmp != null && !tmp.isEmpty()){
						no_see.setVisibility(View.GONE);
						have_see.setVisibility(View.VISIBLE);
						see_name.clear();
						see_name.addAll(tmp);
						iseeadapter.notifyDataSetChanged();
						// Once the server has returned keywords, a later empty list must still be
						// sent on pause so that deletions reach the server.
						sendEmptyKeywordsFlag = true;
					}else{
						// A null or empty result clears the local list and switches to the
						// empty-state layout.
						see_name.clear();
						no_see.setVisibility(View.VISIBLE);
						have_see.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(),e);
			}
		}
	};
	
	/**
	 * shareMedia was set in onClick just before doOauthVerify, so it identifies which platform
	 * this login came from.
	 */
	private WGSocialService.LoginListener loginListener = new WGSocialService.LoginListener(){

		@Override
		public void loginSuccess(UserBean userInfo) {
				mUserInfo = new UserEntity(userInfo);
			ShareTools.saveUserInfo(mUserInfo);	
			
			// For every platform except QQ, a share with the app icon, the sms_body text as title
			// and text, and the download link is posted right after login.
			if(shareMedia != ShareMedia.QQ){
			WGMediaObject media = new WGMediaObject();
			media.setImageUrl("assets://images/icon_share.png");
			media.setShareMedia(shareMedia);
			media.setText(getActivity().getResources().getString(
					R.string.sms_body));
			media.setTitle(getActivity().getResources().getString(
					R.string.sms_body));
			media.setShareUrl(getActivity().getResources().getString(
					R.string.sms_downUrl));
			WGSocialService
					.getSocialService(
							getActivity().getApplicationContext())
					.directShare(media, shareMedia,getActivity(), null);
			}
			// Sent after the local save; the reply is handled by loginServerListener.
			UserLogic.sendUserInfo(mUserInfo, loginServerListener);
		}
		@Override
		public void loginFail(Exception e) {
			// getActivity returns null once the fragment is detached, so the toast is shown only
			// while attached.
			if(getActivity() != null){
				Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void loginCancel() {
			if(getActivity() != null){
				Toast.makeText(getActivity(), "登录取消", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	/**
	 * On success, reads userId from the server JSON as a map and saves it. setUserInfoView and
	 * initData run for any error code, but an exception, such as a missing userId making toString
	 * throw, is logged and skips that refresh.
	 */
	private final ResponseAdapter loginServerListener = new ResponseAdapter(){
		
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response,RemoteEntity.class);
				if(RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())){
					//注册成功
					String userId = ((Map<String,Object>)remote.getServerJson()).get("userId").toString();
					ShareTools.saveUserId(userId);
				}
				setUserInfoView();
				initData();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(),e);
			}
			
		}
		// Only delegates to the base adapter; no user-visible handling.
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
		
	};
	
	/**
	 * Written by each login click and read in loginSuccess.
	 */
	private ShareMedia shareMedia;
	
	
	
	@Override
	public void onPause() {
		// Keywords are sent before the base pause runs, each time the fragment pauses.
		commitLikeKeywords();
		super.onPause();
	}
	
	/**
	 * If serialization throws, keywordString stays empty and that empty string is still sent.
	 */
	public void commitLikeKeywords(){
		
		if(!see_name.isEmpty() || sendEmptyKeywordsFlag){
			String keywordString = "";
			try {
				keywordString = getSendString();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(),e);
			}
			UserLogic.sendMeKeyworks(keywordString);
		}
		
	}
	
	/**
	 * Starts false and is set true only when a server reply delivers a non-empty list.
	 */
	private boolean sendEmptyKeywordsFlag = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The four login cases differ only in the platform stored and passed to doOauthVerify.
		case R.id.me_login_qq:
			shareMedia = ShareMedia.QQ;
			WGSocialService.getSocialService(
					getActivity().getApplicationContext()).doOauthVerify(
					getActivity(), ShareMedia.QQ, loginListener);
			break;
		case R.id.me_login_sina:
			shareMedia = ShareMedia.sina;
			WGSocialService.getSocialService(
					getActivity().getApplicationContext()).doOauthVerify(
					getActivity(), ShareMedia.sina, loginListener);
			break;
		case R.id.me_login_tx:
			shareMedia = ShareMedia.tencent;
			WGSocialService.getSocialService(
					getActivity().getApplicationContext()).doOauthVerify(
					getActivity(), ShareMedia.tencent, loginListener);
			break;
		case R.id.me_login_rr:
			shareMedia = ShareMedia.renren;
			WGSocialService.getSocialService(
					getActivity().getApplicationContext()).doOauthVerify(
					getActivity(), ShareMedia.renren, loginListener);
			break;
		case R.id.setting_collect:
			getActivity().startActivity(new Intent(getActivity(), Collect_Activity.class));
			break;
		case R.id.search_linear:
			getActivity().startActivity(new Intent(getActivity(), Search_Activity.class));
			break;
		case R.id.setting_friend:
			getActivity().startActivity(new Intent(getActivity(), Friend_Activity.class));
			break;
		case R.id.me_rec_app:
			getActivity().startActivity(new Intent(getActivity(), Rec_App_Activity.class));
			break;
		case R.id.me_setting:
			// Started through the activity, so result code 1501 comes back to the activity's
			// onActivityResult.
			getActivity().startActivityForResult(new Intent(getActivity(), Setting_Activity.class),1501);
			break;
		case R.id.i_see_go_bt:
			key = i_cansee_edit.getText().toString();
			// hasSpecialChar() is true when a special character is present, so the input is accepted
			// only when it is non-empty and contains none.
			if(!TextUtils.isEmpty(key) && !hasSpecialChar(key)){
				// The 32-entry cap is checked before splitting, and again for each word, so 31
				// entries plus "a b c" adds only "a".
				if(see_name.size()>=32){
					Toast.makeText(getActivity(), "自定义我想看关键字已达上限", Toast.LENGTH_LONG).show();
					break;
				}
			// Splits on single spaces, so "a  b" yields "a", "", "b"; the empty piece is skipped
			// below.
			String[] arrayKey=key.split(" ");
			
			for (int i = 0; i < arrayKey.length; i++) {
				if(!arrayKey[i].equals("") && see_name.size()<32){
				// Each word is inserted at the front, so "a b" puts "b" before "a", ahead of older
				// keywords.
				see_name.add(0, new KeywordEntity(arrayKey[i]));
				}
			}
			
			iseeadapter.notifyDataSetChanged();
			i_cansee_edit.setText("");
			no_see.setVisibility(View.GONE);
			have_see.setVisibility(View.VISIBLE);

			if (see_name.size() % 4 != 0) {
				row = see_name.size() / 4;
			} else {
				row = see_name.size() / 4 - 1;
			}
			// The keyboard is hidden only after a successful add; rejected input leaves it open.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(i_cansee_edit.getWindowToken(), 0);

			}else{
				// Empty input and input with special characters get different messages.
				if(TextUtils.isEmpty(key)){
					Toast.makeText(getActivity(), "请输入您想要看的关键字", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getActivity(), "请删除特殊字符", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Returns true if any single character from the class occurs anywhere in key; letters, digits
	 * and spaces pass, so "a b" is false and "a!" is true. The pattern is compiled on every call.
	 */
	public boolean hasSpecialChar(String key) {
		// 检查是否含有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);

		Matcher m = p.matcher(key);
		return m.find();
	}
	
	/**
	 * Builds one object with name and type per keyword, in list order; an empty list gives "[]".
	 */
	private String getSendString() throws JSONException{
		JSONArray jArray = new JSONArray();
		for(KeywordEntity keyword : see_name){
    		JSONObject jObject = new JSONObject();
    		jObject.put("name", keyword.getName());
    		jObject.put("type", keyword.getType());
    		jArray.put(jObject);
    	}
		return jArray.toString();
	}
}
