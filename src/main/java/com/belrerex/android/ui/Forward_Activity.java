/*
 * Composes a comment of at most 140 characters on a news or knowledge item and can share it to
 * chosen social platforms. The caller passes the item in the "commemtObj" extra and optional
 * starting text in "strPrefix". Each platform icon toggles a check flag and starts authorisation
 * first if the platform is not yet authorised. On send, shareToPlatform posts to every checked
 * platform, and the comment request is then sent. The result code set on finishing tells the
 * caller whether the comment was accepted.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.AnalysisLogic;
import com.belrerex.android.logic.KnowledgeLogic;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.toolbox.SocialTools;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转发界面
 */
public class Forward_Activity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = Forward_Activity.class.getName();

	private Button forward_send;
	private EditText et_content;
	/**
	 * This is the character limit that both the TextWatcher and the prefix trimming in initData
	 * enforce.
	 */
	private final int num = 140;
	private ImageView aconut_sina;
	private ImageView aconut_renren;
	private ImageView aconut_tencent;
	/**
	 * These three flags record which platforms the user has chosen. shareToPlatform reads them and
	 * only onClick and setPlatformChecked change them.
	 */
	private boolean sina_check = false;
	private boolean renren_check = false;
	private boolean tencent_check = false;
	private String strPrefix = null;
	private Serializable seriaObj = null;
	private boolean isComeFromCollected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra becomes "", so initData can always call length on strPrefix.
		strPrefix = getIntent().hasExtra("strPrefix") ? getIntent().getStringExtra("strPrefix") : "";
		// Only NewsEntity is told apart later. Any other object in this extra is cast to
		// KnowledgeEntity.
		seriaObj = getIntent().getSerializableExtra("commemtObj");
		isComeFromCollected = getIntent().getBooleanExtra("isComeFromCollected", false);
		setContentView(R.layout.forward_layout);
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		et_content = (EditText) findViewById(R.id.et_content);
		forward_send = (Button) findViewById(R.id.forward_send);
		aconut_sina = (ImageView) findViewById(R.id.aconut_sina);
		aconut_renren = (ImageView) findViewById(R.id.aconut_renren);
		aconut_tencent = (ImageView) findViewById(R.id.aconut_tencent);
	}

	/**
	 * 初始化Listener
	 */
	private void initListener() {
		et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The latest full text is kept here so afterTextChanged can check its length
				// against num.
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				selectionStart = et_content.getSelectionStart();
				selectionEnd = et_content.getSelectionEnd();

				// Once the text is longer than num, the span from one character before the
				// selection start to the selection end is deleted. The text is then set again and
				// the cursor moved back.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}
			}
		});
		forward_send.setOnClickListener(this);
		findViewById(R.id.close_forward).setOnClickListener(this);
		findViewById(R.id.aconut_sina).setOnClickListener(this);
		findViewById(R.id.aconut_tencent).setOnClickListener(this);
		findViewById(R.id.aconut_renren).setOnClickListener(this);
	}

	/**
	 * 初始化转发信息
	 */
	private void initData() {

		// The icons only reflect whether each platform is authorised. All three check flags start
		// false, so no platform is selected until the user taps one.
		if( WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.sina) ){
			aconut_sina.setImageResource(R.drawable.sina_yes);
		}else{
			aconut_sina.setImageResource(R.drawable.acount_sina_select);
		}
		
		if( WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.renren) ){
			aconut_renren.setImageResource(R.drawable.renren_yes);
		}else{
			aconut_renren.setImageResource(R.drawable.acount_renren_select);
		}
		
		if( WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.tencent) ){
			aconut_tencent.setImageResource(R.drawable.tengxun_yes);
		}else{
			aconut_tencent.setImageResource(R.drawable.acount_tencent_select);
		}

		// A prefix over 140 characters is cut to its first 90 and given "...". For example, 200
		// characters become 93, which stays under the limit when setText triggers the TextWatcher.
		if (strPrefix.length() > num) {
			strPrefix = strPrefix.substring(0, 90);
			et_content.setText(strPrefix + "...");
		} else {
			et_content.setText(strPrefix);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aconut_sina:
				if (!sina_check) {
					// An unauthorised platform is not checked here. It becomes checked only if
					// loginListener later reports success for that platform.
					if (!WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.sina)) {
						WGSocialService.getSocialService(getApplicationContext()).doOauthVerify(this, ShareMedia.sina, loginListener);
					} else {
						aconut_sina.setImageResource(R.drawable.sina_sel);
						sina_check = true;
					}
				} else {
					// Unchecking goes back to the authorised icon, since a platform can only be
					// checked after it is authorised.
					aconut_sina.setImageResource(R.drawable.sina_yes);
					sina_check = false;
				}
				break;
			case R.id.aconut_renren:
				if (!renren_check) {
					if (!WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.renren)) {
						WGSocialService.getSocialService(getApplicationContext()).doOauthVerify(this, ShareMedia.renren,loginListener);
					} else {
						aconut_renren.setImageResource(R.drawable.renren_sel);
						renren_check = true;
					}
				} else {
					aconut_renren.setImageResource(R.drawable.renren_yes);
					renren_check = false;
				}
				break;
			case R.id.aconut_tencent:
				if (!tencent_check) {
					if (!WGSocialService.getSocialService(getApplicationContext()).isOauthed(ShareMedia.tencent)) {
						WGSocialService.getSocialService(getApplicationContext()).doOauthVerify(this, ShareMedia.tencent, loginListener);
					} else {
						aconut_tencent.setImageResource(R.drawable.tencent_sel);
						tencent_check = true;
					}
				} else {
					aconut_tencent.setImageResource(R.drawable.tengxun_yes);
					tencent_check = false;
				}
				break;
			case R.id.forward_send:
				String content = et_content.getText().toString();
				if(StringUtil.isBlank(content)){
					Toast.makeText(this, "亲，您不想说点什么吗?", Toast.LENGTH_SHORT).show();
				}else{
					// The button stays disabled until requestListener re-enables it on either
					// outcome, which blocks repeated sends.
					forward_send.setEnabled(false);
					// Sharing starts before the comment request and does not wait for its result.
					shareToPlatform();//分享到平台
					if(seriaObj instanceof NewsEntity){
						NewsEntity newsItem = (NewsEntity) seriaObj;
						NewsLogic.requestAddComment(newsItem.getId(), newsItem.getTitle(), content, requestListener);
					}else {
						KnowledgeEntity knowItem = (KnowledgeEntity) seriaObj;
						KnowledgeLogic.requestAddComment(knowItem.getId(), knowItem.getTitle(), content,requestListener);
					}
				}
				break;
			case R.id.close_forward:
				// Closing or pressing back returns RESULT_CODE_UNEXECUTE_PRE_LOGIC. Only a successful
				// comment returns RESULT_CODE_EXECUTE_PRE_LOGIC.
				finishSelf(Constance.RESULT_CODE_UNEXECUTE_PRE_LOGIC);
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finishSelf(Constance.RESULT_CODE_UNEXECUTE_PRE_LOGIC);
	}
	
	private void finishSelf(int result){
		// The result is set before finish so that it reaches the activity that started this one.
		setResult(result);
		finish();
	}
	
	private WGSocialService.LoginListener loginListener = new WGSocialService.LoginListener(){
		@Override
		public void loginSuccess(UserBean userInfo) {
			// The platform that was just authorised is marked as checked, using the media type
			// carried by the returned user info.
			setPlatformChecked(userInfo.getShareMedia());
		}

		@Override
		public void loginFail(Exception e) {
			Toast.makeText(Forward_Activity.this, "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void loginCancel() {
		}		
	};

	private void setPlatformChecked(ShareMedia shareMedia){
		if(ShareMedia.sina==shareMedia){
			sina_check = true;
			aconut_sina.setImageResource(R.drawable.sina_sel);
		}else if (ShareMedia.tencent==shareMedia) {
			tencent_check = true;
			aconut_tencent.setImageResource(R.drawable.tencent_sel);
		}else if (ShareMedia.renren==shareMedia) {
			renren_check = true;
			aconut_renren.setImageResource(R.drawable.renren_sel);
		}
	}
	
	private final ResponseAdapter requestListener = new ResponseAdapter(){
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					Toast.makeText(Forward_Activity.this, "评论成功", Toast.LENGTH_SHORT).show();
					// RESULT_CODE_EXECUTE_PRE_LOGIC tells the caller the comment was posted.
					finishSelf(Constance.RESULT_CODE_EXECUTE_PRE_LOGIC);
				} else {
					Toast.makeText(Forward_Activity.this, "评论失败:" + remote.getMsg(),Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
			// This runs after success, failure or a parse exception, including after finishSelf
			// has already been called.
			forward_send.setEnabled(true);
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(Forward_Activity.this, "评论失败:" + error.getMessage(), Toast.LENGTH_SHORT).show();
			forward_send.setEnabled(true);
		}
	};

	/**
	 * 评论分享到第三方平台上
	 */
	private void shareToPlatform() {
		// Platforms are shared in the fixed order sina, tencent, renren, each only if its flag is
		// set.
		List<ShareMedia> willSharePlatform = new ArrayList<ShareMedia>();
		if(sina_check){
			willSharePlatform.add(ShareMedia.sina);
		}
		if(tencent_check){
			willSharePlatform.add(ShareMedia.tencent);
		}
		if(renren_check){
			willSharePlatform.add(ShareMedia.renren);
		}
		
		String entityType  ;
		String entityId;
		if(seriaObj instanceof NewsEntity){
			entityType = "0";//0为新闻
			NewsEntity newsItem = (NewsEntity) seriaObj;
			// A news id is converted with String.valueOf, while a knowledge id is used as it is.
			entityId = String.valueOf(newsItem.getId());
		}else{
			entityType = "1";//1为知识
			KnowledgeEntity knowItem = (KnowledgeEntity) seriaObj;
			entityId = knowItem.getId();
		}
		for(ShareMedia shareMedia : willSharePlatform){
			WGMediaObject media;
			if(seriaObj instanceof NewsEntity){
				NewsEntity newsItem = (NewsEntity) seriaObj;
				// The media object is built per platform, and it also receives isComeFromCollected
				// from the intent.
				media = SocialTools.getMediaObjectByNews(newsItem,shareMedia,isComeFromCollected);
			} else {
				KnowledgeEntity knowItem = (KnowledgeEntity) seriaObj;
				media = SocialTools.getMediaObjectByKnow(knowItem,shareMedia,isComeFromCollected);
			}
			WGSocialService.getSocialService(getApplicationContext()).directShare(media,shareMedia,this,null);
			// One analytics event is sent for each platform shared to, tagged with that platform's
			// analysis type.
			AnalysisLogic.shareAnalysis(entityType, entityId, shareMedia.getAnalysisType());
		}
	}
}
