/*
 * Shows two paged lists of recommended entries, apps and games, under a two-tab radio group, each
 * in its own pull-to-refresh view. requestApps fetches the next page for the checked tab, using
 * the order id of that tab's last item as the cursor (0 for the first page). appsListener appends
 * each reply to the list the request was made for. The requestApps flag allows one request at a
 * time, and both reply paths clear it. Switching tabs slides an indicator under the chosen tab and
 * fetches that tab's first page if its list is still empty.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.AppEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.AppLogic;
import com.belrerex.android.ui.adapter.Rec_App_Adapter;
import com.belrerex.android.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class Rec_App_Activity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private RadioGroup appradio;
    private RadioButton rec_app_radio,rec_game_radio;
    private ImageView rec_nav_app;
    private ListView show_list,show_gamelist;
    private Rec_App_Adapter app_adapter,game_adapter;
    /**
     * Backing lists for the two adapters. They are only ever appended to, and each list's last
     * element supplies the next paging cursor.
     */
    private List<AppEntity> appEntities = new ArrayList<AppEntity>();
    private List<AppEntity> gameEntities = new ArrayList<AppEntity>();
    private PullToRefreshListView show_recapp_pull,show_recgame_pull;
    private RelativeLayout show_recapp,show_recgame;
    /**
     * Screen width in pixels, measured once in initView. Half of it is one tab's width.
     */
    private int mScreenWidth;
    private LinearLayout rec_app_loading,app_content_error;
    private int item_width;
    private Animation view_anim;
    /**
     * Start and end x offsets for the indicator slide: 0 under the app tab and item_width under
     * the games tab.
     */
    private int beginPosition,endPosition;
    private Animation mRotateAnimation;
    private ImageView recapp_gif;

    /**
     * Fires on every pull event; only a pull past the refresh threshold (RELEASE_TO_REFRESH) loads
     * the next page. The requestApps flag stops repeated pulls from starting overlapping requests.
     */
    private PullToRefreshBase.OnPullEventListener<ListView> pullListener
            = new PullToRefreshBase.OnPullEventListener<ListView>() {

        // RELEASE_TO_REFRESH is reported once the pull is far enough, so the fetch starts at that
        // moment rather than on release, and it always targets the tab checked then.
        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
            if(state == PullToRefreshBase.State.RELEASE_TO_REFRESH){
                requestApps();
            }
        }
    };
    /**
     * Set in requestApps when a request is sent and cleared at the end of both callbacks. While it
     * is true, further pulls and tab switches send nothing.
     */
    private Boolean requestApps = false;
    /**
     * True when the request in flight is for the games tab, so its reply fills that tab's list.
     */
    private boolean requestGames = false;
    /**
     * Handles the reply to every page request for both tabs. Whatever the outcome, both pull views
     * are told the refresh is done and the first-page loading view is hidden.
     */
    private ResponseAdapter appsListener = new ResponseAdapter(){
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            show_recapp_pull.onRefreshComplete();
            show_recgame_pull.onRefreshComplete();
            rec_app_loading.setVisibility(View.GONE);
            // A reply is used only when it parses and its error code equals SUCCESS_CODE. The
            // server part is turned back into JSON and parsed again as a list of AppEntity.
            RemoteEntity remoteEntity = GsonUtil.jsonToObject(response,RemoteEntity.class);
            if(remoteEntity != null && RemoteEntity.SUCCESS_CODE.equals(remoteEntity.getErrorCode())){
                List<AppEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remoteEntity.getServerJson()), Constance.TYPE_TOKEN_APP_LIST);
                // The list to fill is picked by the tab the request was sent for, so switching tabs
                // mid-request does not put the results in the other list.
                if(!requestGames){
                    appEntities.addAll(tmp);
                    app_adapter.notifyDataSetChanged();
                }else{
                    gameEntities.addAll(tmp);
                    game_adapter.notifyDataSetChanged();
                }
            }else{
                // A reply that fails to parse or carries another code shows the error panel only
                // if the tab checked now is empty. Already loaded items are kept as they are.
                if(rec_app_radio.isChecked() && appEntities.isEmpty()){
                    app_content_error.setVisibility(View.VISIBLE);
                }else if(!rec_app_radio.isChecked() && gameEntities.isEmpty()){
                    app_content_error.setVisibility(View.VISIBLE);
                }
            }
            // Cleared only after the reply has been applied, so the next request sees the updated
            // lists and cursor.
            requestApps = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            show_recapp_pull.onRefreshComplete();
            show_recgame_pull.onRefreshComplete();
            rec_app_loading.setVisibility(View.GONE);
            // A network error shows the full error panel when the visible tab has nothing loaded,
            // and only a short toast when there are items to keep showing.
            if(rec_app_radio.isChecked()){
                if(appEntities.isEmpty()){
                    app_content_error.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(Rec_App_Activity.this, "网络连接异常", 500).show();
                }
            }else{
                if(gameEntities.isEmpty()){
                    app_content_error.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(Rec_App_Activity.this, "网络连接异常", 500).show();
                }
            }
            requestApps = false;
        }
    };

    /**
     * initView must run first, because the listeners, the animation and the first request all use
     * the views it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recapp_layout);
        initView();
        initListener();
        animation();
        initData();
    }

    private void initView(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;

        app_adapter = new Rec_App_Adapter(this,appEntities,imageLoader);
        game_adapter = new Rec_App_Adapter(this,gameEntities,imageLoader);
        show_recapp_pull = (PullToRefreshListView) findViewById(R.id.show_recapp_list);
        // Both lists load only when pulled up at the bottom, which fits append-only paging.
        show_recapp_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        show_recgame_pull = (PullToRefreshListView) findViewById(R.id.show_recgame_list);
        show_recgame_pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        show_gamelist = show_recgame_pull.getRefreshableView();
        show_list = show_recapp_pull.getRefreshableView();
        appradio = (RadioGroup) findViewById(R.id.appradio);
        rec_app_radio = (RadioButton) findViewById(R.id.rec_app_radio);
        rec_game_radio = (RadioButton) findViewById(R.id.rec_game_radio);
        rec_nav_app = (ImageView) findViewById(R.id.rec_nav_app);
        rec_app_loading = (LinearLayout) findViewById(R.id.rec_app_loading);
        show_recapp = (RelativeLayout) findViewById(R.id.show_recapp);
        show_recgame = (RelativeLayout) findViewById(R.id.show_recgame);
        app_content_error = (LinearLayout) findViewById(R.id.app_content_error);
        recapp_gif = (ImageView) findViewById(R.id.recapp_gif);

        // On a 1080-pixel-wide screen, for example, each tab and the indicator under it is 540
        // pixels wide.
        item_width = mScreenWidth/2;
        rec_nav_app.getLayoutParams().width = item_width;
        appradio.setOnCheckedChangeListener(this);
        show_list.setAdapter(app_adapter);
        show_gamelist.setAdapter(game_adapter);
    }

    private void initListener(){
        findViewById(R.id.recapp_back).setOnClickListener(this);
        show_recapp_pull.setOnPullEventListener(pullListener);
        show_recgame_pull.setOnPullEventListener(pullListener);
    }

    private void initData(){
        requestApps();
    }

    /**
     * 获取推荐列表 - App / 游戏
     *
     */
    private void requestApps(){
        // Example: if the app tab's last item has order id 57, the request is sent with orderId 57
        // and type "1". An empty games tab sends orderId 0 and type "2".
        long orderId = 0l;
        String type = null;
        synchronized (requestApps){
            if(!requestApps){
                requestApps = true;
                // Records which tab this request serves, since the user may switch tabs before the
                // reply arrives.
                requestGames = !rec_app_radio.isChecked();
                // Hides any earlier error panel while the new request runs.
                app_content_error.setVisibility(View.GONE);
                if(rec_app_radio.isChecked()){
                    if(appEntities.isEmpty()){
                        orderId = 0;
                    }else{
                        orderId = appEntities.get(appEntities.size()-1).getOrderId();
                    }
                    type = "1";
                }else{
                    if(gameEntities.isEmpty()){
                        orderId = 0;
                    }else{
                        orderId = gameEntities.get(gameEntities.size()-1).getOrderId();
                    }
                    type = "2";
                }
                // A cursor of 0 means a first page, so the full loading view is shown. Later pages
                // rely on the pull view's own indicator.
                if(orderId == 0){
                    rec_app_loading.setVisibility(View.VISIBLE);
                }
                AppLogic.requestAppsOrGames(orderId,type,appsListener);
            }
        }
    }

    private void animation(){
        mRotateAnimation =
                new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(2000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);

        // Two turns per 2000 ms around the icon's centre, repeating until onDestroy clears it.
        recapp_gif.setAnimation(mRotateAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recapp_gif.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.recapp_back :
                this.finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Moving to the app tab slides the indicator from item_width back to 0, and moving to
        // games slides it from 0 to item_width. A first page is fetched only for an empty tab, and
        // if the other tab's request is still running, the guard makes that call do nothing.
        if(checkedId == R.id.rec_app_radio){
            beginPosition = item_width;
            endPosition = 0;
            show_recgame.setVisibility(View.GONE);
            show_recapp.setVisibility(View.VISIBLE);
            if(appEntities.isEmpty()){
                requestApps();
            }
        }else {
            beginPosition = 0;
            endPosition = item_width;
            show_recgame.setVisibility(View.VISIBLE);
            show_recapp.setVisibility(View.GONE);
            if(gameEntities.isEmpty()){
                requestApps();
            }
        }
        view_anim = new TranslateAnimation(beginPosition,endPosition,0,0);
        // Keeps the indicator at the end offset after the 300 ms slide instead of letting it snap
        // back to where it started.
        view_anim.setFillAfter(true);
        view_anim.setDuration(300);
        rec_nav_app.startAnimation(view_anim);
    }
}
