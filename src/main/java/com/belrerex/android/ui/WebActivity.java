/*
 * Base activity for detail pages built on a DetailsWebView. It reads the title and detail text
 * aloud paragraph by paragraph, offers a full-screen "more" popup with collect, not-interested and
 * font-size controls, and shares the item to social platforms. For speech, the reading button
 * builds a queue of paragraphs and speaks the first one. The TTS listener then posts what codes 0
 * to 3 to the handler, which drives the animation and releases the service. Subclasses supply
 * content, ids, the cache URL and collect state through the abstract methods, and must assign
 * webview, loading_lay and details_error before initListener runs.
 */
package com.belrerex.android.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings.TextSize;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.SpeechError;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.AnalysisLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.tts.WGTTSService;
import com.belrerex.android.tts.WGTTSSpeakListener;
import com.belrerex.android.ui.view.DetailsWebView;
import com.belrerex.android.ui.view.DetailsWebView.LoadListener;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 详情页面共用父类
 */
public abstract class WebActivity extends BaseActivity implements OnClickListener, Handler.Callback,
                GestureDetector.OnGestureListener , OnTouchListener {

  private static final String TAG = "com.belrerex.android.ui.WebActivity";
  /**
   * Values compared against collectStatus: "1" means the item is collected and "0" means it is
   * not.
   */
  protected static String COLLECT_STATUS_COLLECTED = "1";
  protected static String COLLECT_STATUS_UNCOLLECTED = "0";
  protected DetailsWebView webview;
  protected Handler handler;
  protected LinearLayout detali_padding;
  // 正在播放
  private Boolean isReading = false;
  // 待播报的文本段落
  private List<String> newsContents = null;
  private WGTTSService ttsService;
  //暂停图标
  private ImageView reading_stop_detali;
  //播放图标
  private ImageView reading_start_detali;
  //播报动画
  private AnimationDrawable anim;
  //是否正在播放
  private boolean isPlaying = false;
  protected LinearLayout new_detail_noin;
  protected ImageView new_detail_nointerested_icon;
  protected PopupWindow popup_more;
  protected View popup_moreview;
  //收藏相关
  protected RelativeLayout  new_details_collect;
  //加载进度
  protected LinearLayout        loading_lay;
  protected LinearLayout    details_error;
  /**
   * Set when the button is tapped while reading but before audio has begun; the next onSpeakBegin
   * then releases the service and resets the icons instead of starting the animation.
   */
  private boolean           fouceClose = false;
  protected ImageView       new_details_collect_icon;
  protected TextView        details_collect_text;
  protected Button          font_small;
  protected Button          font_mid;
  protected Button          font_big;
  protected Animation       mRotateAnimation;
  protected View            view_line;
  
  // 从收藏页面的详情，跳转到父页面的详情，将收藏状态返回
  protected boolean isComeFromCollected;

  protected LinearLayout  close_newsmore;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler is created on the activity thread with this class as its callback, so TTS
    // callbacks reach the UI only through handleMessage.
    handler = new Handler(this);
  }

  /**
   * Must run before startAnmi or stopAnmi, because both dereference anim, which is taken from the
   * start icon's background.
   */
  protected void initView() {
    reading_start_detali = (ImageView) findViewById(R.id.reading_start_detali);
    reading_start_detali.setBackgroundResource(R.anim.sound_broad);
    anim = (AnimationDrawable) reading_start_detali.getBackground();
    reading_stop_detali = (ImageView) findViewById(R.id.reading_stop_detali);
  }
  
  protected void initListener() {
    findViewById(R.id.reading_detali).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A blank detail stops here; otherwise three paths pick the engine from the network code.
        // Code -1 can use only the local engine, and returns with a toast if it is absent. A
        // non-Wi-Fi connection prefers local and falls back to cloud with a warning. Wi-Fi always
        // uses cloud.
        if (StringUtil.isBlank(getDetail())) {
          Toast.makeText(WebActivity.this, "sorry，没有获取到语音播报内容。", 500).show();
        } else if (!isReading) {
          newsContents = getContents(getMTitle(), getDetail());
          ttsService = WGTTSService.getInstance(WebActivity.this);
          int currentStatus = WGApplication.getInstance().getNetworkInfo();
          if (currentStatus == -1) {
            if (WGTTSService.checkIflytekLocalEngineAvailable(WebActivity.this)) {
              ttsService.setIflytekEngineType("local");
              ttsService.speak(newsContents.get(0), ttsListener);
              newsContents.remove(0);
            } else {
              Toast.makeText(WebActivity.this, "网络连接异常", 500).show();
              return;
             }
          } else if (currentStatus != ConnectivityManager.TYPE_WIFI) {
            if (WGTTSService.checkIflytekLocalEngineAvailable(WebActivity.this)) {
              ttsService.setIflytekEngineType("local");
            } else {
              ttsService.setIflytekEngineType("cloud");
              Toast.makeText(WebActivity.this, "当前在非无线网络环境下进行语音播报", 500).show();
            }
            ttsService.speak(newsContents.get(0), ttsListener);
            newsContents.remove(0);
          } else {
            ttsService.setIflytekEngineType("cloud");
            ttsService.speak(newsContents.get(0), ttsListener);
            newsContents.remove(0);
          }
          // Reached on every path except offline without a local engine, which returns earlier.
          Toast.makeText(WebActivity.this, "语音合成中，请稍后", 500).show();
          // 定义事件名称
          HashMap<String, String> map = new HashMap<String, String>();
          map.put("播报类型", "详情页语音播报");
          MobclickAgent.onEvent(WebActivity.this, Constance.TTS_CLICK_EVENT_ID, map);
          AnalysisLogic.speekAnalysis(AnalysisLogic.SPEEK_TYPE_DETAILS, getId());
        } else {
          // While reading, audio that has begun is stopped at once; if synthesis is still pending,
          // the stop is deferred through fouceClose.
          if(isPlaying){
            WGTTSService.getInstance(WebActivity.this).stop();
            stopAnmi();
          }else{
            fouceClose = true;
          }
        }
      }
    });
    
    popup_moreview = View.inflate(this, R.layout.news_more_layout, null);
    new_detail_noin = (LinearLayout) popup_moreview.findViewById(R.id.new_detail_nointer);
    close_newsmore = (LinearLayout) popup_moreview.findViewById(R.id.close_newsmore);
    new_detail_nointerested_icon =(ImageView) popup_moreview.findViewById(R.id.new_detail_nointerested_icon);
    new_details_collect = (RelativeLayout) popup_moreview.findViewById(R.id.new_details_collect);
    new_details_collect_icon = (ImageView) popup_moreview.findViewById(R.id.new_details_collect_icon);
    details_collect_text = (TextView) popup_moreview.findViewById(R.id.details_collect_text);
    font_small = (Button) popup_moreview.findViewById(R.id.font_small);
    font_mid = (Button) popup_moreview.findViewById(R.id.font_mid);
    font_big = (Button) popup_moreview.findViewById(R.id.font_big);
    view_line = popup_moreview.findViewById(R.id.view_line);
    // Full-screen, focusable and outside-touchable, with a background drawable set, so a touch
    // outside the content can dismiss it.
    popup_more = new PopupWindow(popup_moreview);
    popup_more.setWidth(LayoutParams.FILL_PARENT);
    popup_more.setHeight(LayoutParams.FILL_PARENT);
    popup_more.setBackgroundDrawable(new BitmapDrawable());
    popup_more.setFocusable(true);
    popup_more.setOutsideTouchable(true);

    // Completion reveals the page and hides both the loader and the error view; loadCacheRunnable
    // relies on this to make the webview visible again.
    webview.setListener(new LoadListener() {
      @Override
      public void onLoadingComplete() {
        webview.setVisibility(View.VISIBLE);
        loading_lay.setVisibility(View.GONE);
        details_error.setVisibility(View.GONE);
      }
    });
  }

  /**
   * 读取文章主要内容
   */
  private List<String> getContents(String title, String detailString) {
    // The title always comes first, even when the detail is blank. Line endings are unified before
    // splitting, and blank lines are dropped but kept lines are not trimmed. Example: "A\r\n\r\n
    // B" gives [title, "A", " B"].
    List<String> result = new ArrayList<String>();
    result.add(title);
    detailString = detailString.replace("\r\n", "\n").replace("\r", "\n");
    if (!StringUtil.isBlank(detailString)) {
      String[] contents = detailString.split("\\n");
      for (String content : contents) {
        if (!StringUtil.isBlank(content.trim())) {
          result.add(content);
        }
      }
    }
    return result;
  }

  /**
   * 播放音效
   */
  protected void startAnmi(){
    synchronized (isReading) {
      isReading = true;
      // The running check keeps a repeated begin callback from restarting the frame animation.
      if(!anim.isRunning()){
        anim.run();
      }
      reading_stop_detali.setVisibility(View.GONE);
      reading_start_detali.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 停止播放音效
   */
  protected void stopAnmi() {
    synchronized (isReading) {
      isReading = false;
      if(anim.isRunning()){
        anim.stop();
      }
      reading_stop_detali.setVisibility(View.VISIBLE);
      reading_start_detali.setVisibility(View.GONE);
    }
  }

  /**
   * 语音播报播放状态
   */
  private final WGTTSSpeakListener ttsListener = new WGTTSSpeakListener() {
    @Override
    public void onSpeakBegin() {
      // A deferred stop consumes the flag so the next reading starts normally.
      if(fouceClose){
        ttsService.release();
        fouceClose = false;
        stopAnmi();
      }else{
        handler.sendEmptyMessage(0);
      }
    }

    @Override
    public void onCompleted(SpeechError error) {
      // Message 3 is sent first on every completion. An error then ends the reading with message
      // 1. Otherwise the next queued paragraph is spoken, whose begin sends 0 again, or message 2
      // finishes when the queue is empty.
      handler.sendEmptyMessage(3);
      if (error != null) {
        handler.sendEmptyMessage(1);
      } else {
        if (!newsContents.isEmpty()) {
          ttsService.speak(newsContents.get(0), ttsListener);
          newsContents.remove(0);
        } else {
          handler.sendEmptyMessage(2);
        }
      }
    }
  };
  /**
   * 页面加载失败回调
   */
  protected final Runnable loadErrorRunnable = new Runnable() {
    @Override
    public void run() {
      // Shows the error view only if the page has not reached 100 percent progress by the time
      // this runs; a finished page is left as it is.
      if(webview.getProgress() < 100){
        webview.setVisibility(View.GONE);
        loading_lay.setVisibility(View.GONE);
        details_error.setVisibility(View.VISIBLE);
      }
    }
  };
  /**
   * 页面加载缓存文件回调
   */
  protected final Runnable loadCacheRunnable = new Runnable() {
    @Override
    public void run() {
      // Replaces a page still below 100 percent progress with the subclass's cache location, which
      // must be a URL that loadUrl accepts; the webview is shown later by onLoadingComplete.
      if(webview.getProgress() < 100){
        loading_lay.setVisibility(View.GONE);
        details_error.setVisibility(View.GONE);
        webview.loadUrl(getCacheFileString());
      }
    }
  };

  /**
   * 语音播报消息回调
   */
  @Override
  public boolean handleMessage(Message msg) {
    // Codes: 0 means audio began, 1 means an error ended speech, 2 means the queue is exhausted,
    // and 3 means one paragraph completed. Only 1 and 2 release the service.
    if (msg.what == 0) {
      startAnmi();
      isPlaying = true;
    } else if (msg.what == 1) {
      Toast.makeText(getApplicationContext(), "亲，您的网络质量不太好哦！", 500).show();
      ttsService.release();
      stopAnmi();
    } else if (msg.what == 2) {
      ttsService.release();
      stopAnmi();

    } else if (msg.what == 3) {
      isPlaying = false; 
    }
    return false;
  }

  public void showMore(boolean isnotshow) {
    // True hides the not-interested entry and its divider and left-aligns the collect row with
    // 12dip padding. False only restores visibility, so gravity and padding from an earlier true
    // call remain.
    if (isnotshow) {
      new_detail_noin.setVisibility(View.INVISIBLE);
      view_line.setVisibility(View.INVISIBLE);
      new_details_collect.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
      new_details_collect.setPadding((int) this.getResources().getDimension(R.dimen.dimen_12_dip), 0, 0, 0);
    } else {
      new_detail_noin.setVisibility(View.VISIBLE);
      view_line.setVisibility(View.VISIBLE);
    }
    // 显示窗口
    popup_more.showAtLocation(popup_moreview, Gravity.BOTTOM, 0, 0);
    popup_more.update();
  
  }

  /**
   * 设置字体
   */
  public void setWebviewTextSize() {

    // A stored size of "14" maps to SMALLER and "18" to NORMAL; any other value maps to LARGER.
    // The matching button gets the _sel background and white text, and the other two get _nor and
    // the default text colour.
    if (ShareTools.getNewsFontsize().equals("14")) {
      webview.setWebSize(TextSize.SMALLER);
      font_small.setBackgroundResource(R.drawable.desails_more_font_small_sel);
      font_mid.setBackgroundResource(R.drawable.desails_more_font_mid_nor);
      font_big.setBackgroundResource(R.drawable.desails_more_font_big_nor);
      font_small.setTextColor(getResources().getColor(R.color.white));
      font_mid.setTextColor(getResources().getColor(R.color.detail_fontsize_textcolor));
      font_big.setTextColor(getResources().getColor(R.color.detail_fontsize_textcolor));
    } else if (ShareTools.getNewsFontsize().equals("18")) {
      webview.setWebSize(TextSize.NORMAL);
      font_small.setBackgroundResource(R.drawable.desails_more_font_small_nor);
      font_mid.setBackgroundResource(R.drawable.desails_more_font_mid_sel);
      font_big.setBackgroundResource(R.drawable.desails_more_font_big_nor);
      font_small.setTextColor(getResources().getColor(R.color.detail_fontsize_textcolor));
      font_mid.setTextColor(getResources().getColor(R.color.white));
      font_big.setTextColor(getResources().getColor(R.color.detail_fontsize_textcolor));
    } else {
      webview.setWebSize(TextSize.LARGER);
      font_small.setBackgroundResource(R.drawable.desails_more_font_small_nor);
      font_mid.setBackgroundResource(R.drawable.desails_more_font_mid_nor);
      font_big.setBackgroundResource(R.drawable.desails_more_font_big_sel);
      font_small.setTextColor(getResources().getColor(R.color.detail_fontsize_textcolor));
      font_mid.setTextColor(getResources().getColor(R.color.detail_fontsize_textcolor));
      font_big.setTextColor(getResources().getColor(R.color.white));
    }
  
  }

  @Override
  public void onBackPressed() {
    // Speech is stopped and the icons reset before any result is set, so no reading continues
    // after leaving.
    WGTTSService.getInstance(this).stop();
    stopAnmi();
    // The result code goes back only when opened from the collection page:
    // RESULT_CODE_UNEXECUTE_PRE_LOGIC means still collected and RESULT_CODE_EXECUTE_PRE_LOGIC not.
    if(isComeFromCollected) {
      if(COLLECT_STATUS_COLLECTED.equals(collectStatus)) {
        setResult(Constance.RESULT_CODE_UNEXECUTE_PRE_LOGIC, getIntent());
      } else {
        setResult(Constance.RESULT_CODE_EXECUTE_PRE_LOGIC, getIntent());
      }
    }
  }

  // 显示资讯概要图片加载动画
  protected void gifview(ImageView gifview) {
    // Two full turns about the view's centre every 2000 ms, which is 360 degrees per second at a
    // constant rate, repeating without end.
    mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f);
    mRotateAnimation.setInterpolator(new LinearInterpolator());
    mRotateAnimation.setDuration(2000);
    mRotateAnimation.setRepeatCount(Animation.INFINITE);
    mRotateAnimation.setRepeatMode(Animation.RESTART);
    gifview.setAnimation(mRotateAnimation);
  }
  
  protected void share(ShareMedia shareMedia, WGMediaObject mediaObject) {
    // Analytics are recorded before the outcome is known. A platform that needs authorization and
    // lacks it is authorized first and shared only on login success; failure and cancel do
    // nothing.
    AnalysisLogic.shareAnalysis(getEntityType(), getEntityId(), shareMedia.getAnalysisType());
    if (!shareMedia.isNeedOauth() || WGSocialService.getSocialService(getApplicationContext()).isOauthed(shareMedia)) {
      WGSocialService.getSocialService(getApplicationContext()).directShare(mediaObject, shareMedia, this, shareListener);
    } else {
      WGSocialService.getSocialService(getApplicationContext()).doOauthVerify(this, shareMedia,
              new WGSocialService.LoginListener() {
              
                @Override
                public void loginSuccess(UserBean userInfo) {
                  WGSocialService.getSocialService(getApplicationContext()).directShare(mediaObject, shareMedia,
                          WebActivity.this, shareListener);
                }
              
                @Override
                public void loginFail(Exception exception) {
                }
              
                @Override
                public void loginCancel() {
                }
              });
    }
  }
  
  /**
   * Used by share; shareToAllOauthedPlatform passes null instead, so automatic shares give no
   * feedback.
   */
  private WGSocialService.ShareListener shareListener = new WGSocialService.ShareListener() {
    @Override
    public void shareSuccess() {
      Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void shareFail(Exception exception) {
      LogUtil.e(TAG, exception.getMessage(), exception);
      Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
    }
  };
  
  /**
   * Hook run after a successful collect toggle, once collectStatus and setCollectStatus are
   * updated; it does nothing by default.
   */
  protected void onCollectSuccess() {
  }
  
  protected void shareAtCollect() {
    // Runs the automatic share only when the stored setting for sharing on collect is on.
    if (ShareTools.getShareAtCollect()) {
      shareToAllOauthedPlatform();
    }
  }
  
  protected void shareAtStep() {
    if (ShareTools.getShareAtStep()) {
      shareToAllOauthedPlatform();
    }
  }
  
  private void shareToAllOauthedPlatform() {
    // Shares to every platform not shared through an app that either needs no authorization or is
    // already authorized; each one gets its own analytics record and a media object from
    // getMediaObject.
    for (ShareMedia shareMedia : ShareMedia.values()) {
      if (!shareMedia.isShareWithApp()) {
        if (!shareMedia.isNeedOauth()
                || WGSocialService.getSocialService(getApplicationContext()).isOauthed(shareMedia)) {
          AnalysisLogic.shareAnalysis(getEntityType(), getEntityId(), shareMedia.getAnalysisType());
          WGSocialService.getSocialService(getApplicationContext()).directShare(getMediaObject(shareMedia), shareMedia, 
                  this, null);
        }
      }
    }
  }

  /**
   * A blank value disables reading; the value is split into spoken paragraphs by line breaks.
   */
  protected abstract String getDetail();

  protected abstract String getMTitle();
  
  protected abstract String getId();

  protected abstract boolean cacheFileExist();
  
  protected abstract String getCacheFileString();

  protected abstract String getEntityType();
  
  protected abstract String getEntityId();
  
  /**
   * Starts as "0"; only collectListener changes it, and onBackPressed reads it to pick the result
   * code.
   */
  protected String collectStatus = "0";
  
  protected abstract void setCollectStatus(String collectStatus);
  
  protected abstract WGMediaObject getMediaObject(ShareMedia shareMedia);
  
  /**
   * The response does not say which action ran, so the current collectStatus decides. Example:
   * status "1" with the success code becomes "0", setCollectStatus("0") is called and "取消收藏成功" is
   * shown. On failure the status stays and the server message is appended. A parse exception is
   * only logged, with no toast.
   */
  protected final ResponseAdapter collectListener = new ResponseAdapter() {
    @Override
    public void onResponse(String response) {
      super.onResponse(response);
      try {
        RemoteEntity re = GsonUtil.jsonToObject(response, RemoteEntity.class);
        String toastString;
        if (RemoteEntity.SUCCESS_CODE.equals(re.getErrorCode())) {
          if(COLLECT_STATUS_COLLECTED.equals(collectStatus)){
            collectStatus = COLLECT_STATUS_UNCOLLECTED;
            setCollectStatus(COLLECT_STATUS_UNCOLLECTED);
            toastString = "取消收藏成功";
          } else {
            collectStatus = COLLECT_STATUS_COLLECTED;
            setCollectStatus(COLLECT_STATUS_COLLECTED);
            toastString = "收藏成功";
          }
          onCollectSuccess();
        } else {
          if(COLLECT_STATUS_COLLECTED.equals(collectStatus)){
            toastString = "取消收藏失败:" + re.getMsg();
          } else {
            toastString = "收藏失败:" + re.getMsg();
          }
        }
        Toast.makeText(WebActivity.this, toastString, Toast.LENGTH_SHORT).show();
      } catch (Exception e) {
        LogUtil.e(TAG, e.getMessage(), e);
      }
    }
  };
}
