/*
 * Abstract fragment base that adds a bottom popup for reading a list of news or knowledge items
 * aloud through the speech service, and that reports page views on resume and pause. A subclass
 * calls initView and then initListener to build the popup and wire its buttons, and then calls
 * playNews to start. next() and pre() move a shared position over playNewses and skip items whose
 * body text is blank. getContents splits each item into a title sentence and its non-blank lines,
 * which go into contents and are spoken one at a time. Speech callbacks reach the UI through
 * ttsHandler's numbered messages, which either advance to the next item or close the popup.
 */
package com.belrerex.android.core;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.R;
import com.belrerex.android.Settings;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.tts.ResourceDownloader;
import com.belrerex.android.tts.WGStorageUtils;
import com.belrerex.android.tts.WGTTSService;
import com.belrerex.android.tts.WGTTSSpeakListener;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment的基类
 */
public abstract class BaseFragment extends Fragment implements OnClickListener{

	private static final String TAG = BaseFragment.class.getName();
	//图片异步加载实例
	protected ImageLoader imageLoader = ImageLoader.getInstance();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初始化浮动菜单
	 */
	protected PopupWindow popup_read;
	protected View popup_readview;
	/**
	 * Builds the reading popup from reading_layout and caches its controls in the fields below, so
	 * it must run before initListener or playNews. The empty BitmapDrawable background, together
	 * with focusable and outside-touchable, lets a touch outside the popup or Back dismiss it.
	 */
	protected void initView(View view){
		//浮动菜单
		popup_readview = View.inflate(getActivity(), R.layout.reading_layout,null);
		popup_read = new PopupWindow(popup_readview);
		popup_read.setWidth(LayoutParams.MATCH_PARENT);
		popup_read.setHeight(LayoutParams.MATCH_PARENT);
		popup_read.setBackgroundDrawable(new BitmapDrawable());
		popup_read.setFocusable(true);
		popup_read.setOutsideTouchable(true);
		
		close_readpop = (LinearLayout)popup_readview.findViewById(R.id.close_readpop);
		news_title_read = (TextView)popup_readview.findViewById(R.id.news_title_read);
		previous_news = (ImageView)popup_readview.findViewById(R.id.previous_news);
		start_stop = (ImageView)popup_readview.findViewById(R.id.start_stop);
		next_news = (ImageView)popup_readview.findViewById(R.id.next_news);
		down_lx = (LinearLayout)popup_readview.findViewById(R.id.down_lx);
		down_lx_txt = (TextView)popup_readview.findViewById(R.id.down_lx_txt);
		
		popup_read.setContentView(popup_readview);
	}
	
	/**
	 * All five controls share ttsCtrlListener. Dismissing the popup stops the engine if speech is
	 * playing; otherwise it sets fouceClose, so the next onSpeakBegin releases the engine and a
	 * pending message 3 does not advance.
	 */
	protected void initListener(){
		close_readpop.setOnClickListener(ttsCtrlListener);
		previous_news.setOnClickListener(ttsCtrlListener);
		start_stop.setOnClickListener(ttsCtrlListener);
		next_news.setOnClickListener(ttsCtrlListener);
		down_lx.setOnClickListener(ttsCtrlListener);
		popup_read.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (playing) {
					ttsService.stop();
				}else {
					fouceClose = true;
				}
			}
		});
		
		// A tap on the root view itself closes the popup, which passes through the dismiss
		// listener above.
		popup_readview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup_read.dismiss();
			}
		});
	}
	
	/**
	 * Starts reading at the first item.
	 */
	protected synchronized  void playNews(List newses) {
		playNews(newses, 0);
	}
	
	/**
	 * Requires initView to have run, since it shows popup_read at once. It then fetches the speech
	 * service and checks for the offline engine. position is set to pos - 1 so that next() lands
	 * on pos: pos 0 gives -1, and next() moves to 0, or further on if item 0 is blank. Clearing
	 * fouceClose lets finished items advance again.
	 */
	protected synchronized void playNews(List newses, int pos) {
		popup_read.showAtLocation(popup_readview, Gravity.BOTTOM, 0, 0);
		popup_read.update();
		ttsService = WGTTSService.getInstance(getActivity());
		local_resource_exist = WGTTSService.checkIflytekLocalEngineAvailable(getActivity());
		if( ! local_resource_exist){
			down_lx_txt.setText("点击下载讯飞离线语音包");
		}

		playNewses = newses;
		position = pos - 1;
		fouceClose = false;
		next();
	}
	
	/**
	 * Walks back from position - 1 past blank items. If a speakable item is found, it becomes
	 * current and is spoken; otherwise nothing changes. For example, position 3 with item 2 blank
	 * and item 1 filled gives position 1.
	 */
	private void pre() {
		synchronized (position) {
			// Entries without body text are skipped, as next() skips them.
			int pos = position - 1;
			// Any item that is not a NewsEntity is cast to KnowledgeEntity, so the list may hold
			// only these two types.
			while (pos >= 0 && StringUtil.isBlank(playNewses.get(pos) instanceof NewsEntity
					? ((NewsEntity) playNewses.get(pos)).getNewsDetail() : ((KnowledgeEntity) playNewses.get(pos)).getKnowledgeDetail())) {
				pos--;
			}
			if (pos >= 0) {
				position = pos;
				setButtonStatus();
				speekNewsOrKnowledge(playNewses.get(position));
			}
		}
	}
	
	/**
	 * Steps forward by one and recurses while the item it lands on has a blank detail, so it stops
	 * on the next speakable item. At the last index it does nothing. For example, with size 3,
	 * position 0 and item 1 blank, position goes to 1 and then 2, and item 2 is spoken. If every
	 * later item is blank, position ends at the last index and nothing is spoken.
	 */
	private void next() {
		synchronized (position) {
			if (position + 1 < playNewses.size()) {
				position++;
				Object object = playNewses.get(position);
				if(object instanceof NewsEntity){
					if(StringUtil.isBlank(((NewsEntity)object).getNewsDetail())){
						next();
					}else{
						setButtonStatus();
						speekNewsOrKnowledge(playNewses.get(position));
					}
				}else if(StringUtil.isBlank(((KnowledgeEntity)object).getKnowledgeDetail())){
					next();
				}else{
					setButtonStatus();
					speekNewsOrKnowledge(playNewses.get(position));
				}
			}
		}
		
	}
	
	/**
	 * Splits the item into chunks through getContents and posts message 0 so ttsHandler shows its
	 * title. It then picks an engine by network type, speaks the first chunk and removes it from
	 * contents; the listener speaks the remaining chunks in order.
	 */
	private void speekNewsOrKnowledge(Object object){
		contents = getContents(object);
		/** 设置资讯标题*/
		ttsHandler.sendEmptyMessage(0);
		int networkType = WGApplication.getInstance().getNetworkInfo();
		// -1：无网络，TYPE_WIFI：WIFI
		if (networkType == -1) {
			down_lx.setVisibility(View.GONE);
			if(local_resource_exist){
				ttsService.setIflytekEngineType("local");
				ttsService.speak(contents.get(0), listener);
				contents.remove(0);
			}else{
				Toast.makeText(getActivity(), "没有网络链接", 500).show();
			}
		} else if (networkType != ConnectivityManager.TYPE_WIFI) {
			if(local_resource_exist){
				down_lx.setVisibility(View.GONE);
				ttsService.setIflytekEngineType("local");
			}else{
				down_lx.setVisibility(View.VISIBLE);
				ttsService.setIflytekEngineType("cloud");
				Toast.makeText(getActivity(), "当前在非无线网络环境下进行语音播报", 500).show();
			}
			ttsService.speak(contents.get(0), listener);
			contents.remove(0);
		} else {
			if (!local_resource_exist) {
				down_lx.setVisibility(View.VISIBLE);
			} else {
				down_lx.setVisibility(View.GONE);
			}
			ttsService.setIflytekEngineType("cloud");
			ttsService.speak(contents.get(0), listener);
			contents.remove(0);
		}
		
	}
	
	/**
	 * Enables previous only when position > 0, and next only when position + 1 < size, swapping
	 * each icon to match. It looks only at index bounds; blank neighbours are skipped later by
	 * pre() and next().
	 */
	private void setButtonStatus() {
		if (position == 0) {
			previous_news.setImageResource(R.drawable.new_no);
			previous_news.setEnabled(false);
		}
		if (position > 0) {
			previous_news.setImageResource(R.drawable.new_s);
			previous_news.setEnabled(true);
		}
		if (position + 1 == playNewses.size()) {
			next_news.setImageResource(R.drawable.next_no);
			next_news.setEnabled(false);
		}
		if (position + 1 < playNewses.size()) {
			next_news.setImageResource(R.drawable.next);
			next_news.setEnabled(true);
		}
	}
	
	/**
	 * Returns the title plus "。" as the first chunk, then each non-blank body line after \r\n and
	 * \r are normalised to \n. For example, the body "A\r\n\r\nB" yields ["Title。", "A", "B"].
	 * Lines are added untrimmed; trim() is used only for the blank test.
	 */
	private List<String> getContents(Object object){
		List<String> result = new ArrayList<String>();
		String content;
		if (object instanceof NewsEntity) {
			NewsEntity newsEntity = (NewsEntity) object;
		    result.add(newsEntity.getTitle()+"。");
		    content = newsEntity.getNewsDetail();
		}else{
			KnowledgeEntity knowledgeEntity = (KnowledgeEntity) object;
			result.add(knowledgeEntity.getTitle()+"。");
			content = knowledgeEntity.getKnowledgeDetail();
		}
		content = content.replace("\r\n", "\n").replace("\r", "\n");
		if(!StringUtil.isBlank(content)){
			String[] contents = content.split("\\n");
			for (String string : contents) {
				if(!StringUtil.isBlank(string.trim())){
					result.add(string);
				}
			}
		}
		return result;
	}
	
	/**
	 * Downloads only when external storage is available; otherwise it shows a toast. Progress text
	 * goes into down_lx_txt. On success the download button is hidden and local_resource_exist is
	 * set, so later items can use the local engine. On failure a toast appears only if the
	 * fragment is still attached.
	 */
	public void downloadAndUnzip() {
		if (WGStorageUtils.checkExternalStorageAvailable()) {
			new ResourceDownloader(new ResourceDownloader.StatusListener() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onProgressUpdate(String... values) {
					down_lx_txt.setText("当前操作进度：" + values[0]);
				}

				@Override
				public void onPostExecute(Boolean result) {
					if (!result) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "离线语音资源包下载失败",
									500).show();
						}
					}else{
						down_lx.setVisibility(View.GONE);
						local_resource_exist = true;
					}
				}
			}).execute(Settings.IflytekSettings.LOCAL_RESOURCE_URL);
		}else {
			Toast.makeText(getActivity(), "检测到您没有安装SD卡，请先确保您已正确安装SD卡！", 500).show();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name is the runtime subclass's simple name, so each subclass is counted
		// separately; onPageStart here must stay paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	/**
	 * Items being read, each a NewsEntity or KnowledgeEntity; playNews sets the list and position
	 * indexes into it.
	 */
	private List<Object> playNewses = null;
	
	/**
	 * Index of the current item; it is -1 inside playNews until next() runs, and stays -1 if the
	 * list is empty.
	 */
	private Integer position = 0;
	
	/**
	 * True from message 4 (speech began) until message 5 (speech finished); it decides whether
	 * dismissing the popup stops the engine.
	 */
	private boolean playing = false;
	
	/**
	 * Flipped by the start/stop button and reset to false when message 4 arrives.
	 */
	private Boolean isPause = false;
	
	/**
	 * Set in playNews and again after a successful download; speekNewsOrKnowledge reads it to
	 * choose the engine.
	 */
	private boolean local_resource_exist = false;
		
	private WGTTSService ttsService = null;

	protected LinearLayout close_readpop = null;
	protected TextView news_title_read = null;
	protected ImageView previous_news = null;
	protected ImageView start_stop = null;
	protected ImageView next_news = null;
	protected LinearLayout down_lx = null;
	protected TextView down_lx_txt;
	/**
	 * Message codes: 0 shows the current title; 1 shows a speech error toast and releases the
	 * engine; 2 means the last item finished, so it closes the popup and releases the engine; 3
	 * advances unless the popup was closed; 4 marks speech started; 5 marks speech completed.
	 */
	protected Handler ttsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (playNewses.get(position) instanceof NewsEntity) {
					news_title_read.setText(((NewsEntity)playNewses.get(position)).getTitle());
				}else {
					news_title_read.setText(((KnowledgeEntity)playNewses.get(position)).getTitle());
				}
			}else if (msg.what == 1) {
				Toast.makeText(getActivity(), "亲，您的网络质量不太好哦！", 500).show();
				ttsService.release();
			}else if (msg.what == 2) {
				popup_read.dismiss();
				ttsService.release();
			}else if (msg.what == 3) {
				if(!fouceClose){
					next();
				}
			}else if (msg.what == 4) {
				playing = true;
				isPause = false;
				start_stop.setImageResource(R.drawable.pause);
				start_stop.setEnabled(true);
			}else if (msg.what == 5) {
				playing = false;
				start_stop.setImageResource(R.drawable.play);
				start_stop.setEnabled(false);
			}
		}
	};
	
	private OnClickListener ttsCtrlListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close_readpop:
				popup_read.dismiss();
				break;
			case R.id.previous_news:
				pre();
				break;
			// Pauses or resumes depending on isPause, swaps the icon to match, then flips the
			// flag.
			case R.id.start_stop:
				synchronized (isPause) {
					if (isPause) {
						ttsService.resume();
						start_stop.setImageResource(R.drawable.pause);
					}else {	
						ttsService.pause();
						start_stop.setImageResource(R.drawable.play);
					}
					isPause = ! isPause;					
				}					
				break;
			case R.id.next_news:
				next();
				break;
			case R.id.down_lx:
				downloadAndUnzip();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Remaining chunks of the current item; the head is removed each time it is passed to speak.
	 */
	private List<String> contents = null;
	
	/**
	 * Set when the popup is dismissed while nothing is playing. It blocks the delayed advance in
	 * message 3 and makes the next onSpeakBegin release the engine; playNews clears it.
	 */
	private boolean fouceClose = false;

	
	private WGTTSSpeakListener listener = new WGTTSSpeakListener() {
		
		// Posts message 4 to mark speech as playing. If the popup was closed in the meantime, it
		// releases the engine at once and clears the flag.
		@Override
		public void onSpeakBegin() {
			ttsHandler.sendEmptyMessage(4);
			if(fouceClose){
				ttsService.release();
				fouceClose = false;
			}
		}

		// Posts 5 first. With no error, it speaks the next chunk straight from this callback. Once
		// the item has no chunks left, it posts 2 on the last index or a delayed 3 after 1000 ms
		// otherwise. For example, size 3, position 2 and empty contents give message 2. Any error
		// posts 1.
		@Override
		public void onCompleted(SpeechError error) {
			/** 播放完成*/
			ttsHandler.sendEmptyMessage(5);
			if (error == null) {
				if (contents.isEmpty()) {
					if (position == (playNewses.size() - 1)) {
						ttsHandler.sendEmptyMessage(2);
					}else {
						ttsHandler.sendEmptyMessageDelayed(3, 1000);
					}
				}else {
					ttsService.speak(contents.get(0),this);
					contents.remove(0);
				}
			}else {
				ttsHandler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Inflates a fresh view on each call and routes its controls, including the title and
	 * popup_layout, to this fragment's onClick. It reuses an existing popup_read but swaps in the
	 * new content and shows it at once. The controls are held in locals, so the fields that the
	 * reading logic uses keep their earlier views.
	 */
	protected void showPopMenu_Bottom(){
		popup_readview = View.inflate(getActivity(), R.layout.reading_layout,null);
		LinearLayout close_readpop = (LinearLayout)popup_readview.findViewById(R.id.close_readpop);
		TextView news_title_read = (TextView)popup_readview.findViewById(R.id.news_title_read);
		ImageView previous_news = (ImageView)popup_readview.findViewById(R.id.previous_news);
		ImageView start_stop = (ImageView)popup_readview.findViewById(R.id.start_stop);
		ImageView next_news = (ImageView)popup_readview.findViewById(R.id.next_news);
		LinearLayout down_lx = (LinearLayout)popup_readview.findViewById(R.id.down_lx);
		LinearLayout lin=(LinearLayout)popup_readview.findViewById(R.id.popup_layout);
		
		close_readpop.setOnClickListener(this);
		news_title_read.setOnClickListener(this);
		previous_news.setOnClickListener(this);
		start_stop.setOnClickListener(this);
		next_news.setOnClickListener(this);
		down_lx.setOnClickListener(this);
		lin.setOnClickListener(this);
		
		popup_readview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_read.dismiss();
			}
		});
		if(popup_read==null){
			popup_read= new PopupWindow(popup_readview);
			popup_read.setWidth(LayoutParams.MATCH_PARENT);
			popup_read.setHeight(LayoutParams.MATCH_PARENT);
			popup_read.setBackgroundDrawable(new BitmapDrawable());
			popup_read.setFocusable(true);
			popup_read.setOutsideTouchable(true);
		}		
		popup_read.setContentView(popup_readview);
		popup_read.showAtLocation(popup_readview, Gravity.BOTTOM, 0, 0);
		popup_read.update();
	}

	/**
	 * Empty here; a subclass can override it to handle the clicks that showPopMenu_Bottom routes
	 * to the fragment.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	
}
