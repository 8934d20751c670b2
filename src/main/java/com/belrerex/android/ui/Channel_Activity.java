/*
 * Lets the user move channel categories between two grids: the upper DragGrid holds the user's
 * channels and the lower grid holds the other ones, both read from the local channel store in
 * onCreate. Tapping a cell takes its item out of one grid, flies a bitmap snapshot of the cell
 * across an overlay layer added to the window's decor view, and when the animation ends the other
 * grid gets or reveals the item. The lower grid shows one page of at most 17 items, counted by
 * getPageSize and cut by changeNavItems. Back, close, pack-up and complete all go through
 * Submit_Channel, which writes both lists back to the store, hands the user's channels to
 * ChannelLogic as JSON and finishes.
 */
package com.belrerex.android.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.logic.ChannelLogic;
import com.belrerex.android.logic.db.DBChannelLogic;
import com.belrerex.android.ui.adapter.CopyOfDateAdapter;
import com.belrerex.android.ui.adapter.DateAdapter;
import com.belrerex.android.ui.view.DragGrid;
import com.belrerex.android.ui.view.OtherGridView;
import com.belrerex.android.util.Configure;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel_Activity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = Channel_Activity.class.getName();
    private DateAdapter adapter;
    private CopyOfDateAdapter adaptercopy;
    /**
     * The user's channels, shown in the upper grid; Submit_Channel saves them and passes them to
     * ChannelLogic.sendUserCategory.
     */
    private List<NavigateItem> mainNavigateItem = new ArrayList<>();
    /**
     * The channels the user has not chosen; the lower grid's page is cut from this list, and it is
     * saved as the other channels on submit.
     */
    private List<NavigateItem> lajiNavigateItem = new ArrayList<>();
    private DragGrid gridView;
    private OtherGridView lajiView;
    private Button channel_complete;
    private ImageView pack_up_channel;
    private TranslateAnimation left;
    private TranslateAnimation right;
    /**
     * Number of 17-item pages in lajiNavigateItem, set by getPageSize; currentPage is the page
     * changeNavItems cuts next, and it advances after each cut.
     */
    private int totalPage = 0;
    private int currentPage = 0;

    /**
     * Ceiling division of the other-channel count by 17, stored in totalPage as well as returned.
     * For 20 items, 20/17 gives 1 and the remainder 3 adds one more, so the result is 2; 34 items
     * give exactly 2, and an empty list gives 0.
     */
    public int getPageSize() {
        this.totalPage = (lajiNavigateItem.size() / 17);
        int remainder = lajiNavigateItem.size() % 17;
        if (remainder != 0)
            this.totalPage = (1 + this.totalPage);
        return this.totalPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_manage);
        // initData has to run first, because getPageSize and both adapters read the lists it
        // fills.
        initData();
        getPageSize();
        Configure.init(this);
        gridView = (DragGrid) findViewById(R.id.gridview);
        lajiView = (OtherGridView) findViewById(R.id.gridview_laji);
        channel_complete = (Button) findViewById(R.id.channel_complete);
        pack_up_channel = (ImageView) findViewById(R.id.pack_up_channel);

        adapter = new DateAdapter(this, mainNavigateItem);
        gridView.setAdapter(adapter);

        // The lower grid is given only the page cut by changeNavItems, not the whole other-channel
        // list.
        adaptercopy = new CopyOfDateAdapter(this, changeNavItems());
        lajiView.setAdapter(adaptercopy);

        lajiView.setOnItemClickListener(this);
        gridView.setOnItemClickListener(this);

        // Stretches the window to full width and height and pins it to the top of the screen.
        WindowManager.LayoutParams params = getWindow()
                .getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP;

        getWindow().setAttributes(params);

        pack_up_channel.setOnClickListener(this);
        channel_complete.setOnClickListener(this);
        findViewById(R.id.channel_close).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The user's channels are always added. When the store has no other channels the method
        // returns early, so lajiNavigateItem stays empty and the lower grid shows nothing.
        List<NavigateItem> userChannelsTmp = DBChannelLogic.getUserChannels();
        mainNavigateItem.addAll(userChannelsTmp);
        List<NavigateItem> otherChannelsTmp = DBChannelLogic.getOtherChannels();
        if (otherChannelsTmp == null || otherChannelsTmp.isEmpty())
            return;
        lajiNavigateItem.addAll(otherChannelsTmp);
    }

    /**
     * 返回键监听事件
     */
    @Override
    public void onBackPressed() {
        // Back goes through Submit_Channel instead of the default finish, so leaving this way also
        // stores the arrangement before closing.
        Submit_Channel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The grid's id tells the two cases apart: a tap in the upper grid moves an item down, and
        // a tap in the lower grid moves one up.
        if (parent.getId() == R.id.gridview) {
            // Position 0 of the upper grid is never moved, so the first user channel always stays.
            if (position != 0) {
                try {
                    // The snapshot is taken while the tapped cell still shows the item; if no
                    // snapshot can be made, nothing is removed.
                    ImageView moveImageVIew = getView(view);
                    if (moveImageVIew != null) {
                        final NavigateItem cha = (NavigateItem) parent.getAdapter()
                                .getItem(position);
                        // 从A标签移除添加到B标签
                        adapter.getLstDate().remove(position);
                        adapter.notifyDataSetChanged();

                        int[] screenPos = new int[2];
                        // The flight ends at the lower grid's first cell, or at the grid itself
                        // when it has no cells.
                        getMoveLastVisiblePosition(screenPos);
                        int[] startPos = new int[2];
                        view.getLocationInWindow(startPos);
                        NavigeteMove(moveImageVIew, startPos, screenPos, cha,
                                gridView);
                    }
                } catch (Exception e) {
                }
            }

        } else if (parent.getId() == R.id.gridview_laji) {
            // The start point is the tapped cell's text view, read now, before the delayed step
            // and before the cells change.
            TextView test = (TextView) view.findViewById(R.id.txt_otherAge);
            final int[] beginLocation = new int[2];
            test.getLocationInWindow(beginLocation);
            NavigateItem cha = (NavigateItem) parent.getAdapter()
                    .getItem(position);
            // The item joins the upper grid at once but stays hidden, so the grid can lay out its
            // new last cell before the copy flies there.
            adapter.setVisible(false);
            adapter.addItem(cha);
            // The 50 ms delay gives the upper grid a layout pass with the added item, so its last
            // visible child can serve as the flight's end point.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ViewGroup endView = (ViewGroup) gridView.getChildAt(gridView.getLastVisiblePosition());
                        int[] screenPos = new int[2];
                        endView.getLocationInWindow(screenPos);
                        ImageView moveImageVIew = getView(view);
                        if (moveImageVIew != null) {
                            NavigeteMove(moveImageVIew, beginLocation,
                                    screenPos, cha, lajiView);
                            // Once the flight has started, the item leaves the lower grid by the
                            // tapped position; the upper grid reveals it when the animation ends.
                            adaptercopy.remove(position);
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // Without the flying copy the move ends at once: the item is shown in the
                    // main grid and leaves the lower one.
                    adapter.setVisible(true);
                    adapter.notifyDataSetChanged();
                    adaptercopy.getLstDate().remove(cha);
                    adaptercopy.notifyDataSetChanged();
                }
            }, 50L);
        }
    }

    /**
     * 频道管理Item移动方法
     */
    private void NavigeteMove(View moveImageVIew, int[] startPos, int[] endPos, final NavigateItem cha, final GridView parent) {
        // The copy's overlay margins come from its own reported window location; the translation
        // below then moves it relative to that spot.
        int[] temp = new int[2];
        moveImageVIew.getLocationInWindow(temp);

        // A fresh overlay layer is added to the decor view for each move, so the copy can fly over
        // both grids; it is removed when the move ends.
        ViewGroup moveView = getMoveView();
        // 添加到移动层
        final View moveViewp = addToMoveLayer(moveView, moveImageVIew, temp);
        // 动画到指定位置
        TranslateAnimation moveTransAnimation = new TranslateAnimation(
                startPos[0], endPos[0], startPos[1], endPos[1]);
        // TranslateAnimation takes from-X, to-X, from-Y, to-Y, so the copy starts offset by
        // startPos and ends offset by endPos over 100 ms. Fill-after is off, so the copy is not
        // held at the end point.
        moveTransAnimation.setDuration(100L);
        AnimationSet moveAnimation = new AnimationSet(true);
        moveAnimation.setFillAfter(false);
        moveAnimation.addAnimation(moveTransAnimation);
        moveViewp.startAnimation(moveAnimation);

        moveAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the move ends, the copy is removed first and then its layer, and after that
                // the target grid takes the item.
                moveView.removeView(moveViewp);
                // The layer leaves the decor view too, once the draw that ended the animation is
                // over.
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(moveView);
                    }
                });
                // A move out of the upper grid (parent is a DragGrid) adds the item to the lower
                // grid only now. A move out of the lower grid reveals the item the upper grid
                // already holds.
                if (parent instanceof DragGrid) {
                    adaptercopy.addItem(cha);
                } else {
                    adapter.setVisible(true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * 将view加入移动层，并用外边距放到给定坐标
     */
    private View addToMoveLayer(ViewGroup vg, View view,
                                int[] location) {
        // Margins in LinearLayout params place the view, which works because the layer from
        // getMoveView is a LinearLayout. For example, location {40, 300} puts the copy 40 px from
        // the layer's left and 300 px from its top.
        int left = location[0];
        int top = location[1];
        vg.addView(view);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        localLayoutParams.leftMargin = left;
        localLayoutParams.topMargin = top;
        view.setLayoutParams(localLayoutParams);
        return view;
    }

    private ViewGroup getMoveView() {
        // Each call adds a new full-size LinearLayout to the window's decor view and returns it as
        // the layer; NavigeteMove removes it again once the move ends.
        ViewGroup moveView = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        moveView.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * 获取移动的VIEW，放入对象中
     */
    private ImageView getView(View expandGridView) {
        ImageView iv = null;
        try {
            // The old cache is dropped first so the snapshot matches what the cell shows now, and
            // the cache is switched off again after the bitmap is made.
            expandGridView.destroyDrawingCache();
            expandGridView.setDrawingCacheEnabled(true);
            Bitmap cache = Bitmap.createBitmap(expandGridView.getDrawingCache());
            expandGridView.setDrawingCacheEnabled(false);
            // If any step fails, for example when there is no drawing cache, iv stays null; both
            // callers check for null before moving anything.
            iv = new ImageView(this);
            iv.setImageBitmap(cache);
        } catch (Exception e) {
        }
        return iv;
    }

    /**
     * 取得移动的最后的位置
     */
    private void getMoveLastVisiblePosition(int[] screenPos) throws Exception {
        // The lower grid's first child gives the target location. When the grid has no child,
        // getChildAt returns null, the call throws, and the grid's on-screen location is used
        // instead.
        try {
            ((ViewGroup) lajiView.getChildAt(0)).getLocationInWindow(screenPos);
        } catch (Exception e) {
            lajiView.getLocationOnScreen(screenPos);
        }
    }

    /**
     * Wraps currentPage back to 0 when it would pass totalPage, then cuts the slice and advances
     * currentPage. With 20 other channels (totalPage 2) and currentPage 0: start is 0 and end is
     * (0+1)*16+1 = 17, which is below the size of 20, so items 0 to 16 come back and currentPage
     * becomes 1. With no other channels, totalPage is 0, currentPage resets to 0, end is capped to
     * 0 and an empty list is returned.
     */
    private List<NavigateItem> changeNavItems() {
        if ((currentPage + 1) > totalPage) {
            currentPage = 0;
        }

        int start = currentPage * 16;
        int end = (currentPage + 1) * 16 + 1;

        if (lajiNavigateItem.size() < end) {
            end = lajiNavigateItem.size();
        }

        currentPage++;

        // subList returns a view backed by lajiNavigateItem, not a separate list.
        return lajiNavigateItem.subList(start * 17, end);
    }

    /**
     * 用户点击事件监听器
     */
    @Override
    public void onClick(View v) {
        // Complete, pack-up and close all save and leave the same way.
        switch (v.getId()) {
            case R.id.channel_complete:
                Submit_Channel();
                break;
            case R.id.pack_up_channel:
                Submit_Channel();
                break;
            case R.id.channel_close:
                Submit_Channel();
                break;
        }
    }

    /**
     * 存储用户选择的种类到本地
     */
    private void Submit_Channel() {
        DBChannelLogic.clearChannels(); //删除所有改变的种类信息，重新添加。
        DBChannelLogic.saveUserChannels(mainNavigateItem);
        DBChannelLogic.saveOtherChannels(lajiNavigateItem);
        // The user's channels also go to ChannelLogic as the JSON array built by
        // getCatagoryJsonString.
        ChannelLogic.sendUserCategory(getCatagoryJsonString(mainNavigateItem));

        // Result 0 is the value of RESULT_CANCELED. The slide-to-top transition has to be set
        // right after finish so that it applies to this exit.
        setResult(0);
        finish();
        overridePendingTransition(R.anim.slide_in_from_top,
                R.anim.slide_out_to_top);
    }

    /**
     * Builds one JSON object with "id" and "name" per channel, in list order, so two channels give
     * a two-element array and an empty list gives "[]". On a JSONException it logs and returns
     * null, and that null is what sendUserCategory then receives.
     */
    private String getCatagoryJsonString(List<NavigateItem> mainChannel) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (NavigateItem item : mainChannel) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", item.getId());
                jsonObject.put("name", item.getName());
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException jsone) {
            LogUtil.e(TAG, jsone.getMessage(), jsone);
        }
        return null;
    }
}
