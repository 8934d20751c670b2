/*
 * Settings screen that starts the offline download and polls its progress, measures and clears the
 * image cache, toggles the share-on-collect, share-on-step and push flags kept by ShareTools,
 * checks for app updates through Umeng, opens the about, reading and feedback screens, and logs
 * the user out. Each toggle flips its stored flag and then redraws its button from the stored
 * value through the matching set...Status method. The progressBar runnable reposts itself on
 * handler every second while the download is preparing or running. The cache size is measured off
 * the main thread by fileSizeTask and shown when it finishes.
 */
package com.belrerex.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.logic.UserLogic;
import com.belrerex.android.task.OfflineTask;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.FileUtil;
import com.belrerex.social.WGSocialService;

public class Setting_Activity extends SocialAvtivity implements View.OnClickListener
{
	private Button set_download_btn,cache_size,set_collect,set_ding,set_push,set_update_text;
	/**
	 * Created on the thread that builds the activity, which is the main thread, so progressBar
	 * runs there and can update views.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		initView();
		initListener();
		initData();
	}
	
	private void initView()
	{
		set_download_btn=(Button)findViewById(R.id.set_download_btn);
		cache_size = (Button)findViewById(R.id.cache_size);
		set_collect = (Button)findViewById(R.id.set_collect);
		set_ding = (Button)findViewById(R.id.set_ding);
		set_push = (Button)findViewById(R.id.set_push);
		set_update_text = (Button)findViewById(R.id.set_update_text);
	}
	
	private void initListener() 
	{
		findViewById(R.id.set_download).setOnClickListener(this);
		findViewById(R.id.set_about).setOnClickListener(this);
		findViewById(R.id.set_clean).setOnClickListener(this);
		findViewById(R.id.set_read).setOnClickListener(this);
		findViewById(R.id.set_update).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.setting_back).setOnClickListener(this);
		findViewById(R.id.set_collect_lay).setOnClickListener(this);
		findViewById(R.id.set_ding_lay).setOnClickListener(this);
		findViewById(R.id.set_push_lay).setOnClickListener(this);
		findViewById(R.id.set_feed).setOnClickListener(this);
		findViewById(R.id.set_update_text).setOnClickListener(this);
		set_download_btn.setOnClickListener(this);
		cache_size.setOnClickListener(this);
		set_push.setOnClickListener(this);
		set_collect.setOnClickListener(this);
		set_ding.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		// A download starts only when the task reports -1 (not running) and the network is
		// available; taps during a run do nothing.
		if (R.id.set_download == v.getId()||R.id.set_download_btn == v.getId() ) 
		{
			if(OfflineTask.getInstance().getProgress()==-1){
				if(!WGApplication.getInstance().networkIsAvailable()){
					Toast.makeText(app, "网络不可用", Toast.LENGTH_SHORT).show();
					return ;
				}
				OfflineTask.getInstance().startOffLine();
				// Posting right away starts the one-second polling loop in progressBar.
				handler.post(progressBar);
			}
		}else if (R.id.set_about == v.getId()) {
			startActivity(new Intent(getApplicationContext(), AboutWG_Activity.class));
		}else if (R.id.set_clean == v.getId() || R.id.cache_size == v.getId()) {
			FileUtil.deleteDirUninculeSelf(WGApplication.getImageCacheDir());
			// The label is set straight to 0B instead of measuring the folder again after the
			// delete.
			setCacheSize("0B");
			Toast.makeText(getApplicationContext(), "清除缓存成功！", Toast.LENGTH_SHORT).show();
		}else if (R.id.set_read == v.getId()) {
			startActivity(new Intent(this, ReadSetting_Activity.class));
		}else if (R.id.set_feed == v.getId()) {
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
		}else if (R.id.set_update == v.getId() || R.id.set_update_text == v.getId()) {
			Toast.makeText(getApplicationContext(), "正在更新...", Toast.LENGTH_SHORT).show();
			 UmengUpdateAgent.forceUpdate(getApplicationContext()); 
			 // With auto popup turned off, the update dialog appears only through the listener
			 // below, when status 0 reports an update.
			 UmengUpdateAgent.setUpdateAutoPopup(false);
			 UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						set_update_text.setText("更新");
						set_update_text.setTextColor(getResources().getColor(R.color.red));
						UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
						break;
					case 1: // has no update
						set_update_text.setText("最新");
						Toast.makeText(getApplicationContext(), "没有更新", Toast.LENGTH_SHORT).show();
						break;
						
					case 2: // none wifi
						Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(getApplicationContext(), "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			 UmengUpdateAgent.update(this);
			
		}else if (R.id.logout == v.getId()) {
			ShareTools.clearUserInfo();
			WGSocialService.getSocialService(getApplicationContext()).removeAllOauth();
			findViewById(R.id.logout).setVisibility(View.GONE);
			// The user info is read after clearing, so the server receives the cleared record, and
			// loginServerListener handles the reply the same way it handles a login.
			UserLogic.sendUserInfo(ShareTools.getUserInfo(),loginServerListener);
			Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
			finish();
		}else if (R.id.set_collect_lay == v.getId() || R.id.set_collect == v.getId()) {
			// Each toggle flips the stored flag, then redraws its button from the newly stored
			// value.
			ShareTools.saveShareAtCollect(!ShareTools.getShareAtCollect());
			setShareAtCollectStatus();
		}else if (R.id.set_ding_lay == v.getId() || R.id.set_ding == v.getId()) {
			ShareTools.saveShareAtStep(!ShareTools.getShareAtStep());
			setShareAtStepStatus();
		}else if (R.id.set_push_lay == v.getId() || R.id.set_push == v.getId()) {
			ShareTools.savePushAble(!ShareTools.getPushAble());
			setPushStatus();
		}else if (R.id.setting_back == v.getId()) {
			finish();
		}
	}
	
	private void initData()
	{
		// The logout entry is shown only for an authorised user.
		boolean isOauthed = ShareTools.getUserInfo().isOauthed(); 
		if (isOauthed) 
		{
			findViewById(R.id.logout).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.logout).setVisibility(View.GONE);
		}
		String cacheSize = FileUtil.formatFileSize(FileUtil.dirSize(WGApplication.getImageCacheDir()));
		setCacheSize("计算中");
		// An AsyncTask can execute only once, so fileSizeTask, created with the activity, must be
		// run only from this call; the placeholder label stays until onPostExecute replaces it.
		fileSizeTask.execute(0);
		setShareAtCollectStatus();
		setShareAtStepStatus();
		setPushStatus();
		setOfflineStatus();
	}
	
	private void setCacheSize(String sizeText)
	{
		cache_size.setText(sizeText);
	}
	
	private void setShareAtCollectStatus()
	{
		if(ShareTools.getShareAtCollect())
		{
			set_collect.setBackgroundResource(R.drawable.set_choose_sel);
		}else{
			set_collect.setBackgroundResource(R.drawable.set_choose_nor);
		}
	}
	
	private void setShareAtStepStatus()
	{
		if(ShareTools.getShareAtStep())
		{
			set_ding.setBackgroundResource(R.drawable.set_choose_sel);
		}else{
			set_ding.setBackgroundResource(R.drawable.set_choose_nor);
		}
	}
	
	/**
	 * Besides setting the icon, this resumes or stops JPush to match the stored flag, so calling
	 * it from initData also applies the flag at start-up.
	 */
	private void setPushStatus()
	{
		if(ShareTools.getPushAble())
		{
			JPushInterface.resumePush(getApplicationContext());
			set_push.setBackgroundResource(R.drawable.set_choose_sel);
		}else{
			JPushInterface.stopPush(getApplicationContext());
			set_push.setBackgroundResource(R.drawable.set_choose_nor);
		}
	}
	
	/**
	 * Restarts the progress display when the screen opens during a download; at -1 or 100 the
	 * button text is left as laid out.
	 */
	private void setOfflineStatus()
	{
		/**
		 * -1未运行
		 * -2准备中
		 * 0到99 进度
		 * 100 完成
		 */
		int progress = OfflineTask.getInstance().getProgress() ;
		if(progress >= 0 && progress < 100){
			set_download_btn.setText(progress+"%");
			handler.postDelayed(progressBar, 1000);
		}
		if(progress == -2){
			set_download_btn.setText("准备中");
			handler.postDelayed(progressBar, 1000);
		}
	}
	
	/**
	 * Reads progress again on each run and reposts itself only for -2 or 0 to 99, so the loop ends
	 * at 100 or -1; at 100 it shows completion and calls reset on the task.
	 */
	final Runnable progressBar = new Runnable() {
        @Override  
        public void run() {  
            int progress = OfflineTask.getInstance().getProgress();
    		if(progress >= 0 && progress < 100){
    			set_download_btn.setText(progress+"%");
    			handler.postDelayed(progressBar, 1000);
    		}
    		if(progress == 100){
    			set_download_btn.setText("完成");
    			OfflineTask.getInstance().reset();
    		}
    		if(progress == -2){
    			set_download_btn.setText("准备中");
    			handler.postDelayed(progressBar, 1000);
    		}
        }
    }; 
	
	/**
	 * Measures the cache folder on a worker thread in doInBackground, and onPostExecute sets the
	 * label on the main thread.
	 */
	private final AsyncTask<Integer, Integer, String> fileSizeTask = new AsyncTask<Integer, Integer, String>() 
	{
		@Override
		protected String doInBackground(Integer... params) 
		{
			return FileUtil.formatFileSize(FileUtil.dirSize(WGApplication.getImageCacheDir()));
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			setCacheSize(result);
		}

	};
}
