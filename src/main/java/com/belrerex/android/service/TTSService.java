/*
 * A background service that reads the latest news aloud once a day at a user-set time, inside a
 * floating overlay window. A daemon Timer posts readNewsRunnable to the main-thread handler. That
 * runnable shows the window, wakes the screen for a second and requests news for the saved
 * channel. The response listener hands the list to playNews, which walks it through next and
 * speekNews. Each article is split into the title plus paragraphs and spoken one chunk at a time;
 * speeckListener chains chunks and articles through handler messages 1 to 6. mInstance lets other
 * code reach the running service to change the schedule.
 */
package com.belrerex.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.iflytek.cloud.SpeechError;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.AnalysisLogic;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.tts.WGTTSService;
import com.belrerex.android.tts.WGTTSSpeakListener;
import com.belrerex.android.ui.MainActivity;
import com.belrerex.android.ui.StartPage_Activity;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.android.util.StringUtils;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 朗读服务
 */
public class TTSService extends Service implements View.OnClickListener, Handler.Callback {
	private static final String TAG = "com.belrerex.android.service.TTSService";
	// 播放控制
	private static TTSService mInstance;
	/**
	 * True while the UI shows speech as playing. startAnmi and stopAnim flip it, and a click on
	 * reading_news uses it to choose between pause and resume.
	 */
	private boolean isStart = true;

	private ImageView detail_read_start = null;
	private ImageView detail_read_stop = null;
	private AnimationDrawable anim = null;
	private TextView reading_time;
	private WGTTSService ttsService;
	private Button tts_setting;
	private LinearLayout read_window;
	private Button window_close;
	private TextView tts_prompt;
	private RelativeLayout reading_news;
	private Button look_news;

	private WindowManager mWindowManager; // 控制全局
	private WindowManager.LayoutParams wmParams;

	/**
	 * Tracks whether read_window is attached to the WindowManager, so closeWindow removes it only
	 * once.
	 */
	private boolean ifViewAdd = false;
	// 定时读取新闻
	private Timer timer;
	private TimerTask timerTask;
	// 屏幕唤醒
	private PowerManager pm = null;
	private PowerManager.WakeLock wl = null;
	/**
	 * Created with this service as the callback, so timer and speech callbacks that post here have
	 * their view changes run by handleMessage on the handler's thread.
	 */
	private Handler handler = new Handler(this);
	private Runnable readNewsRunnable = new Runnable() {

		@Override
		public void run() {
			// 如果是其他时间执行，某种情况下关闭了开关，定时不取消，所以需要判断
			if (ShareTools.getReadEnable()) {
				// A window an earlier reading left open is removed first, so it can be added again.
				closeWindow();
				// The flag is set before addView so that a later closeWindow knows to remove the
				// view.
				ifViewAdd = true;
				mWindowManager.addView(read_window, wmParams);
				// 如果屏幕页面黑掉了，则亮屏。
				if (!pm.isScreenOn()) {
					wl.acquire();
					// Message 5 releases the wake lock after 1000 ms. Failed requests also send 5
					// directly.
					handler.sendEmptyMessageDelayed(5, 1000 * 1); // 1秒后解锁
				}
				// 只有网络连接成功才去播放.
				if (WGApplication.getInstance().networkIsAvailable()) {
					tts_prompt.setText("正在读取最新新闻");
					NewsLogic.requestNewsByCategory(
							ShareTools.getReadChannelId(), "1", "0", "0",
							listener);
				} else {
					tts_prompt.setText("没有网络连接");
				}
			}
		}
	};

	private List<NewsEntity> newsToPlay = null;
	private final ResponseAdapter listener = new ResponseAdapter() {
		public void onResponse(String response) {
			LogUtil.i(TAG, response.toString());
			try {
				RemoteEntity remoteEntity = GsonUtil.jsonToObject(response,
						RemoteEntity.class);
				// Only the success code continues. Any other code leaves the window showing the
				// loading prompt.
				if (RemoteEntity.SUCCESS_CODE.equals(remoteEntity.getErrorCode())) {
					// serverJson is serialized back to JSON and parsed as a news list through the
					// type token.
					List<NewsEntity> newsToPlayTmp = GsonUtil
							.jsonToList(GsonUtil.toJson(remoteEntity
									.getServerJson()),
									Constance.TYPE_TOKEN_NEWS_LIST);
					// 判断 newsToPlayTmp temp = null
					if (newsToPlayTmp != null && !newsToPlayTmp.isEmpty()) {
						AnalysisLogic.speekAnalysis(AnalysisLogic.SPEEK_TYPE_TIME_TASK, "0");
						// 播报统计[自动播报]
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("播报类型", "定时语音播报");
						MobclickAgent.onEvent(TTSService.this, Constance.TTS_CLICK_EVENT_ID,
								hashmap);
						playNews(newsToPlayTmp);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
				// A parse failure releases the screen wake lock at once.
				handler.sendEmptyMessage(5);
			}
		};

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			// 不能播放需要关闭屏幕
			handler.sendEmptyMessage(5);
		};
	};

	// 如果有本地语音资源,是否可用
	boolean local_resource_exist = false;
	/**
	 * -1 means no article yet. next increments before reading, so the first article spoken is
	 * index 0.
	 */
	private Integer position = -1;
	/**
	 * Set by speekNews and shown in tts_prompt when message 1 arrives.
	 */
	private String beginPlayToShow = null;

	public static TTSService getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ttsService = WGTTSService.getInstance(this);
		// 初始化定时
		timer = new Timer("tts", true);
		// 获取上一次设置的定时时间
		if (ShareTools.getReadEnable()) {
			long readHour = ShareTools.getReadHour();
			long readMinute = ShareTools.getReadMinute();
			timerTask = getTimerTask();
			// The first run is at the next occurrence of the saved time, and it repeats every
			// 86,400,000 ms (one day).
			timer.schedule(timerTask, getExecuteDate(readHour, readMinute),
					1000 * 60 * 60 * 24);
		}
		// 初始化屏幕唤醒
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, rather than only
		// keeping it on.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "WGTimerTTS");
		createFloatView();
	}

	// 初始化播放界面
	private void createFloatView() {
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		// TYPE_PHONE places the window above other apps, which needs the overlay permission.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
		// 背景变暗并点亮屏幕
		wmParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

		wmParams.dimAmount = 0.5f;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;

		wmParams.gravity = Gravity.CENTER;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		read_window = (LinearLayout) LayoutInflater.from(getApplication())
				.inflate(R.layout.read_window, null);
		window_close = (Button) read_window.findViewById(R.id.window_close);
		reading_news = (RelativeLayout) read_window
				.findViewById(R.id.reading_news);
		detail_read_start = (ImageView) read_window
				.findViewById(R.id.details_read_start);
		detail_read_stop = (ImageView) read_window
				.findViewById(R.id.details_read_stop);
		reading_time = (TextView) read_window.findViewById(R.id.reading_time);
		tts_prompt = (TextView) read_window.findViewById(R.id.tts_prompt);
		look_news = (Button) read_window.findViewById(R.id.look_news);
		tts_setting = (Button) read_window.findViewById(R.id.tts_setting);
		// 设置大小
		read_window.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// 开启动画
		detail_read_start.setBackgroundResource(R.anim.sound_broad);
		// The AnimationDrawable started and stopped by startAnmi and stopAnim.
		anim = (AnimationDrawable) detail_read_start.getBackground();

		// 设置定时时间。
		String timeStr = StringUtils.formatTime(ShareTools.getReadHour(),
				ShareTools.getReadMinute());

		reading_time.setText("定时播报时间：" + timeStr);
		window_close.setOnClickListener(this);
		reading_news.setOnClickListener(this);
		look_news.setOnClickListener(this);
		tts_setting.setOnClickListener(this);
		// 点击事件由悬浮窗处理。
	}

	/**
	 * Returns the next time the clock reads readHour:readMinute. For example, at 20:00 with a read
	 * time of 07:30, today's 07:30 is already past, so the date moves to tomorrow and tomorrow
	 * 07:30:00 is returned. At 06:00 the same input returns today 07:30:00.
	 */
	private Date getExecuteDate(long readHour, long readMinute) {
		Date tmpDate = new Date();
		tmpDate.setHours((int) readHour);
		tmpDate.setMinutes((int) readMinute);
		// 到第二天的时候，还能同步。
		Calendar c = Calendar.getInstance();
		if (tmpDate.getTime() < System.currentTimeMillis()) {
			c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
		}
		c.set(Calendar.HOUR_OF_DAY, (int) readHour);
		c.set(Calendar.MINUTE, (int) readMinute);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}


	/**
	 * 更改时间（设置界面->时间功能，开关代表定时播动）
	 * 
	 * @param hour
	 * @param minute
	 */
	public synchronized void setReadTime(int hour, int minute) {
		reading_time.setText("定时播报时间：" + StringUtils.formatTime(hour, minute));
		// getTimerTask cancels the previous task first, so changing the time replaces the schedule
		// instead of adding a second one. While disabled, only the label changes.
		if (ShareTools.getReadEnable()) {// 如果开启了定时播报，那应该重新设置时间
			timerTask = getTimerTask();
			timer.schedule(timerTask, getExecuteDate(hour, minute),
					1000 * 60 * 60 * 24);
		}
	}

	/**
	 * 开启时间（设置界面->时间功能，开关代表定时播动）
	 * 
	 * @param enable
	 */
	public synchronized void setTimerReadEnable(boolean enable) {
		// false schedules nothing here. A task that is still pending does nothing when it fires,
		// because readNewsRunnable checks getReadEnable at run time.
		if (enable) {
			long readHour = ShareTools.getReadHour();
			long readMinute = ShareTools.getReadMinute();
			timerTask = getTimerTask();
			timer.schedule(timerTask, getExecuteDate(readHour, readMinute),
					1000 * 60 * 60 * 24);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tts_setting:
			// fouceClose comes first. It stops speech already playing, or flags speech that has
			// not begun yet so it is released as soon as it starts.
			fouceClose();
			closeWindow();
			Intent intsetting = new Intent();
			intsetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intsetting.setComponent(new ComponentName(getPackageName(),
					MainActivity.class.getName()));
			// jump 2 selects a MainActivity destination different from the 0 and 1 that
			// PushRecever sends.
			intsetting.putExtra("jump", 2);

			startActivity(intsetting);
			break;

		case R.id.reading_news:
			// Toggles playback: pause and stopAnim set isStart to false, and resume and startAnmi
			// set it back to true.
			if (isStart) {
				ttsService.pause();
				stopAnim();
			} else {
				ttsService.resume();
				startAnmi();
			}
			break;
		case R.id.look_news:
			fouceClose();
			closeWindow();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(getPackageName(),
					StartPage_Activity.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);// 重置任务栈启动首页
			startActivity(intent);
			break;

		case R.id.window_close:
			fouceClose();
			closeWindow();
			break;

		default:
			break;
		}
	}
	
	private void startAnmi() {
        isStart =true;
		detail_read_stop.setVisibility(View.GONE);
		detail_read_start.setVisibility(View.VISIBLE);
		anim.start();
	}

	private void stopAnim() {
        isStart= false;
		anim.stop();
		detail_read_stop.setVisibility(View.VISIBLE);
		detail_read_start.setVisibility(View.GONE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void closeWindow() {
		if (ifViewAdd) {
			mWindowManager.removeView(read_window);
			ifViewAdd = false;
		}
	}

	private boolean fouceClose = false;
	private boolean playing = false;

	/**
	 * playing is true between message 1 (speech began) and message 6 (a chunk finished).
	 */
	private void fouceClose() {
		if (playing) {
			ttsService.stop();
		} else {
			fouceClose = true;
		}
	}

	// 主线程回调处理
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Enables both play and stop icons and shows the prompt chosen by speekNews.
		case 1:// 播放开始回调
			playing = true;
			detail_read_stop.setEnabled(true);
			detail_read_start.setEnabled(true);
			tts_prompt.setText(beginPlayToShow);
			startAnmi();
			break;
		case 2:// 新闻播放完毕
			// Sent after the last chunk of the last article: the engine is released and the window
			// removed.
			ttsService.release();
			closeWindow();
			break;
		case 3:// 播放下一条新闻
			next();
			break;
		// Sent when speech completes with an error.
		case 4:
			tts_prompt.setText("亲，网络不给力哦！");
			ttsService.release();
			break;
		case 5: // 释放点亮的屏幕
			if (wl.isHeld()) {
				wl.release();
			}
			break;
		// Sent at the end of every chunk, so the buttons stay disabled until the next chunk's
		// begin message re-enables them.
		case 6:
			playing = false;
			detail_read_stop.setEnabled(false);
			detail_read_start.setEnabled(false);
			stopAnim();
			break;
		default:
			break;
		}
		// Returning false lets Handler's own handleMessage run as well.
		return false;
	}

	private void cancelTask() {
		if (timerTask != null) {
			timerTask.cancel();
			// purge drops cancelled tasks from the timer queue while keeping the Timer for reuse.
			timer.purge();
		}
	}

	/**
	 * A TimerTask cannot be scheduled twice, so each reschedule builds a new one after cancelling
	 * the old. This keeps at most one task pending.
	 */
	private TimerTask getTimerTask() {
		cancelTask();
		return new TimerTask() {
			@Override
			public void run() {
				handler.post(readNewsRunnable);
			}

		};
	}

	// =======================以下为播放逻辑相关
	private synchronized void playNews(List<NewsEntity> newses) {
		// The local engine is checked again for every batch, since the offline choice in speekNews
		// depends on it.
		local_resource_exist = WGTTSService
				.checkIflytekLocalEngineAvailable(this);
		this.newsToPlay = newses;
		this.position = -1;
		// Clears any close request left from earlier, so the new batch plays.
		fouceClose = false;
		next();
	}

	private void next() {
		synchronized (position) {
			// Past the last article this does nothing. Articles with blank detail are skipped by
			// recursion. For example, with three articles where the second is blank, index 0 is
			// spoken, then the next call passes 1 and speaks 2.
			if (position + 1 < newsToPlay.size()) {
				position++;
				if (StringUtil.isBlank(newsToPlay.get(position)
						.getNewsDetail())) {
					next(); // 没有内容略过
				} else {
					speekNews(newsToPlay.get(position));
				}
			}
		}
	}

	private List<String> newsContents = null;

	private void speekNews(NewsEntity news) {
		// The chunk list is consumed from the front. The first chunk is spoken and removed here,
		// and onCompleted speaks the rest.
		newsContents = getNewsContents(news);
		int networkInfo = WGApplication.getInstance().getNetworkInfo();
		// WiFi uses the cloud engine. No connection (-1) uses the local engine if present,
		// otherwise playback stops. Any other network prefers local, then cloud. The offline local
		// branch leaves beginPlayToShow unchanged.
		if (networkInfo == ConnectivityManager.TYPE_WIFI) {
			ttsService.setIflytekEngineType("cloud");
			ttsService.speak(newsContents.get(0), speeckListener);
			newsContents.remove(0);
			beginPlayToShow = "正在wifi下播报最新新闻";
		} else if (networkInfo == -1) {// 网络未连接
			if (local_resource_exist) {
				ttsService.setIflytekEngineType("local");
				ttsService.speak(newsContents.get(0), speeckListener);
				newsContents.remove(0);
			} else {
				handler.sendEmptyMessage(6);
				tts_prompt.setText("亲，您的网络好像有点问题哦！");
			}
		} else {
			// 非Wifi网络
			if (local_resource_exist) {
				ttsService.setIflytekEngineType("local");
				beginPlayToShow = "正在离线播报最新新闻";
			} else {
				ttsService.setIflytekEngineType("cloud");
				beginPlayToShow = "正在非Wifi下播报最新新闻";
			}
			ttsService.speak(newsContents.get(0), speeckListener);
			newsContents.remove(0);
		}
	}

	/**
	 * Always holds at least the title, so speekNews can read index 0. For example, title "T" with
	 * detail "a\r\n\r\nb" becomes "a\n\nb", splits to ["a","","b"] and yields ["T。","a","b"].
	 * Paragraphs are kept untrimmed.
	 */
	private List<String> getNewsContents(NewsEntity news) {
		List<String> result = new ArrayList<String>();
		// 先添加新闻的题目
		result.add(news.getTitle() + "。");

		String newsDetail = news.getNewsDetail();// 用于朗读的新闻正文
		// 正文格式化，转换连续的回车等属性为一个回车。
		newsDetail = newsDetail.replace("\r\n", "\n").replace("\r", "\n");
		if (!StringUtil.isBlank(newsDetail)) {
			String[] contents = newsDetail.split("\\n");
			for (String content : contents) {
				if (!StringUtil.isBlank(content.trim())) {
					result.add(content);
				}
			}
			return result;
		}
		return result;
	}

	private WGTTSSpeakListener speeckListener = new WGTTSSpeakListener() {
		public void onSpeakBegin() {
			handler.sendEmptyMessage(1);
			// Speech that starts after a close request is released immediately.
			if (fouceClose) {
				ttsService.release(); // 释放资源（包括音频管理）。
				fouceClose = false;
			}
		}

		public void onCompleted(SpeechError error) {
			handler.sendEmptyMessage(6);
			if (error == null) {
				if (newsContents.isEmpty()) {
					// When no chunks are left: after the last article, message 2 ends the session;
					// otherwise message 3 starts the next article after one second.
					if (position == newsToPlay.size() - 1) {
						handler.sendEmptyMessage(2);
					} else {
						// 延迟1S播放
						handler.sendEmptyMessageDelayed(3, 1000 * 1);
					}
				} else {
					ttsService.speak(newsContents.get(0), speeckListener);
					newsContents.remove(0);
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	};
}
