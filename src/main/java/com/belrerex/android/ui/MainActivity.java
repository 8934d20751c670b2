/*
 * Hosts four tab fragments in one container and switches between them by hiding and showing, not
 * replacing. onCreate builds the fragment list, or on recreation reuses fragments the
 * FragmentManager restored under tags "0" to "3". It also forwards deep links or "jump" extras to
 * detail screens through setJump and starts the Umeng update and online-config checks.
 * checkFragment moves currentCheckedIndex, restyles the tab bar through changePointer and logs tab
 * events, while onSaveInstanceState and onResumeFragments carry the index across recreation. Back
 * presses go through exit, which needs a second press within two seconds to quit.
 */
package com.belrerex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseFramentActivity;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.ui.fragment.Tab_KnowFragment;
import com.belrerex.android.ui.fragment.Tab_MeFragment;
import com.belrerex.android.ui.fragment.Tab_NewsFragment;
import com.belrerex.android.ui.fragment.Tab_RecommendFragment;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseFramentActivity implements View.OnClickListener {
	
	private static final String TAG = "com.belrerex.android.ui.MainActivity";

	/**
	 * The list index doubles as the tab index and as the FragmentManager tag, so the order must
	 * stay News, Recommend, Know, Me to match onClick, changePointer and the restore lookup.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private LinearLayout tab_rb_a, tab_rb_b, tab_rb_c, tab_rb_d;
	private ImageView tab_rb_a_image, tab_rb_b_image, tab_rb_c_image, tab_rb_d_image;
	private TextView tab_rb_a_text, tab_rb_b_text, tab_rb_c_text, tab_rb_d_text;
	/**
	 * True only during the two-second window after a first back press; the delayed Runnable in
	 * exit resets it.
	 */
	private boolean isExit;
	private int currentCheckedIndex = 0;
	/**
	 * Set only when restoring from saved state, so onResumeFragments reselects the saved tab; on a
	 * fresh start the tab is selected directly in onCreate.
	 */
	private boolean isResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// 获取跳转意图，并设置跳转
		try {
			// A failing link, such as one with too few segments or a non-numeric id, is only
			// logged, so the main screen is still built.
			setJump();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		// 友盟自动升级
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// setUpdateOnlyWifi(false) lets the update check run on any network, not just Wi-Fi.
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		tab_rb_a = (LinearLayout) findViewById(R.id.tab_rb_a);
		tab_rb_b = (LinearLayout) findViewById(R.id.tab_rb_b);
		tab_rb_c = (LinearLayout) findViewById(R.id.tab_rb_c);
		tab_rb_d = (LinearLayout) findViewById(R.id.tab_rb_d);

		tab_rb_a_image = (ImageView) findViewById(R.id.tab_rb_a_image);
		tab_rb_b_image = (ImageView) findViewById(R.id.tab_rb_b_image);
		tab_rb_c_image = (ImageView) findViewById(R.id.tab_rb_c_image);
		tab_rb_d_image = (ImageView) findViewById(R.id.tab_rb_d_image);

		tab_rb_a_text = (TextView) findViewById(R.id.tab_rb_a_text);
		tab_rb_b_text = (TextView) findViewById(R.id.tab_rb_b_text);
		tab_rb_c_text = (TextView) findViewById(R.id.tab_rb_c_text);
		tab_rb_d_text = (TextView) findViewById(R.id.tab_rb_d_text);

		tab_rb_a.setOnClickListener(this);
		tab_rb_b.setOnClickListener(this);
		tab_rb_c.setOnClickListener(this);
		tab_rb_d.setOnClickListener(this);
		if (savedInstanceState == null) {
			fragments.add(new Tab_NewsFragment());
			fragments.add(new Tab_RecommendFragment());
			fragments.add(new Tab_KnowFragment());
			fragments.add(new Tab_MeFragment());
			checkFragment(currentCheckedIndex);
		} else {
			fragments.clear();

			// Fragments that were added before recreation come back under the tags checkFragment
			// gave them; reusing them avoids a second copy in the container, and tabs never opened
			// get a fresh instance.
			fragments.add(getSupportFragmentManager().findFragmentByTag("0") == null ? new Tab_NewsFragment() : getSupportFragmentManager().findFragmentByTag("0"));
			fragments.add(getSupportFragmentManager().findFragmentByTag("1") == null ? new Tab_RecommendFragment() : getSupportFragmentManager().findFragmentByTag("1"));
			fragments.add(getSupportFragmentManager().findFragmentByTag("2") == null ? new Tab_KnowFragment() : getSupportFragmentManager().findFragmentByTag("2"));
			fragments.add(getSupportFragmentManager().findFragmentByTag("3") == null ? new Tab_MeFragment() : getSupportFragmentManager().findFragmentByTag("3"));
			// checkFragment is not called here; isResume defers the reselection of the saved tab
			// to onResumeFragments.
			currentCheckedIndex = savedInstanceState.getInt("currentCheckedIndex", 0);
			isResume = true;
		}
	}
	
	/**
	 * 设置跳转
	 * @throws UnsupportedEncodingException 
	 */
	private void setJump() throws UnsupportedEncodingException{
		String[] values;
		Intent i = null;
		if(!StringUtil.isBlank(getIntent().getDataString())){
			String address = getIntent().getDataString();
			// Uses contains, not a prefix match, so any URI with "wgnews" anywhere is treated as
			// news, and it is tested before "wgknowledge".
			if(address.contains("wgnews")){
				values = address.replace("wgnews://", "").replace(".html", "").split("/");
				i = new Intent(this,NewsDetailActivity.class);
				i.putExtra("newsSource", URLDecoder.decode(values[0], "UTF-8"));
				i.putExtra("newsTitle", URLDecoder.decode(values[1], "UTF-8"));
				// Fewer than three segments or a non-numeric id throws here; onCreate catches it
				// and no detail screen opens.
				i.putExtra("newsId", Integer.parseInt(values[2]));
			}
			else if(address.contains("wgknowledge")){
				values = address.replace("wgknowledge://", "").replace(".html", "").split("/");
				i = new Intent(this,KnlDetailActivity.class);
				// The category is an int, the title is URL-decoded, and the id stays a string,
				// unlike the integer newsId above.
				i.putExtra("knowCategory", Integer.parseInt(values[0]));
				i.putExtra("knowTitle", URLDecoder.decode(values[1], "UTF-8"));
				i.putExtra("knowId", values[2]);
			}
		}
		else if(getIntent().getIntExtra("jump", -1) == 0){
			i = new Intent(this,NewsDetailActivity.class);
			i.putExtras(getIntent());
		}
		else if(getIntent().getIntExtra("jump", -1) == 1){
			i = new Intent(this,KnlDetailActivity.class);
			i.putExtras(getIntent());
		}
		else if(getIntent().getIntExtra("jump", -1) == 2){
			i = new Intent(this,ReadSetting_Activity.class);
			i.putExtras(getIntent());
		}
		// i stays null when no branch matched, for example a URI containing neither scheme name.
		if(i != null){
			startActivity(i);
		}
	}

	@Override
	protected void onResumeFragments () {
		super.onResumeFragments();
		// Reselects the saved tab each time fragments resume after a restore; because isResume is
		// never cleared, this repeats on later resumes.
		if(isResume){
			checkFragment(currentCheckedIndex);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to exit instead of super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public  void exit() {
		 // First press: arm the flag, show the hint and disarm after 2000 ms; a second press
		 // inside that window takes the else branch.
		 if (!isExit) {
			 isExit = true;
			 Toast.makeText(getApplicationContext(), "再按一次，退出微观", Toast.LENGTH_SHORT).show();
			 // 利用handler延迟发送更改状态信息
			 new Handler().postDelayed(new Runnable(){
				 @Override
				 public void run() {
					 isExit = false;
				 }
				 
			 }, 2000);
		 } 
		 else {		 
			// Releases the database helper, the request queue and the image loader before
			// System.exit ends the process.
			if (WGApplication.getInstance().getDbHelper() != null) {
				WGApplication.getInstance().getDbHelper().close();
			}
			WGApplication.getInstance().getRequestQueue().stop();
			ImageLoader.getInstance().destroy();
		    System.exit(0);
		    finish();
		 }
	}

	@Override
	public void onClick(View v) {
		// Maps each tab layout to its index in fragments; clicks on other views do nothing.
		switch (v.getId()) {
		case R.id.tab_rb_a:
			checkFragment(0);
			break;
		case R.id.tab_rb_b:
			checkFragment(1);
			break;
		case R.id.tab_rb_c:
			checkFragment(2);
			break;
		case R.id.tab_rb_d:
			checkFragment(3);
			break;
		}
	}

	private synchronized void checkFragment(int idx) {
		try {
			// Leaving the Me tab, or reselecting it, first lets Tab_MeFragment commit its liked
			// keywords.
			if (currentCheckedIndex == 3) {
				((Tab_MeFragment) fragments.get(3)).commitLikeKeywords();
			}
			currentCheckedIndex = idx;
			changePointer(idx);
			// i counts the list position so that each fragment can be compared with idx.
			int i = 0;
			for (Fragment fragment : fragments) {
				if (idx == i) {
					if (!fragment.isAdded()) {
						// The tag String.valueOf(idx) is what onCreate looks up to recover this
						// fragment after recreation.
						getSupportFragmentManager().beginTransaction().add(R.id.tab_content, fragment, String.valueOf(idx)).commit();
					} else if (fragment.isHidden()) {
						// An already visible fragment gets no transaction.
						getSupportFragmentManager().beginTransaction().show(fragment).commit();
					}

					// 标签选择事件添加
					if (fragment instanceof Tab_RecommendFragment) {
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("频道名称", "推荐");
						MobclickAgent.onEvent(this, Constance.LIST_SELECT_EVENT_ID, hashmap);
					}
					if (fragment instanceof Tab_KnowFragment) {
						HashMap<String, String> hashmap = new HashMap<String, String>();
						hashmap.put("频道名称", "知识");
						MobclickAgent.onEvent(this, Constance.LIST_SELECT_EVENT_ID, hashmap);
					}
				} else if (fragment.isAdded() && !fragment.isHidden()) {
					getSupportFragmentManager().beginTransaction().hide(fragment).commit();
				}
				i++;
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed; changePointer has already run, so the tab bar
			// may show the new tab even if a transaction failed.
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * The selected tab gets its _sel icon and nav_text_color, the other three get _nor icons and
	 * nav_text_nor; an idx outside 0 to 3 changes nothing.
	 */
	private void changePointer(int idx) {
		switch (idx) {
		case 0:
			tab_rb_a_image.setImageResource(R.drawable.new_sel);
			tab_rb_b_image.setImageResource(R.drawable.recommend_nor);
			tab_rb_c_image.setImageResource(R.drawable.knowledge_nor);
			tab_rb_d_image.setImageResource(R.drawable.user_nor);
			tab_rb_a_text.setTextColor(getResources().getColor(R.color.nav_text_color));
			tab_rb_b_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_c_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_d_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			break;
		case 1:
			tab_rb_a_image.setImageResource(R.drawable.new_nor);
			tab_rb_b_image.setImageResource(R.drawable.recommend_sel);
			tab_rb_c_image.setImageResource(R.drawable.knowledge_nor);
			tab_rb_d_image.setImageResource(R.drawable.user_nor);
			tab_rb_a_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_b_text.setTextColor(getResources().getColor(R.color.nav_text_color));
			tab_rb_c_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_d_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			break;
		case 2:
			tab_rb_a_image.setImageResource(R.drawable.new_nor);
			tab_rb_b_image.setImageResource(R.drawable.recommend_nor);
			tab_rb_c_image.setImageResource(R.drawable.knowledge_sel);
			tab_rb_d_image.setImageResource(R.drawable.user_nor);
			tab_rb_a_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_b_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_c_text.setTextColor(getResources().getColor(R.color.nav_text_color));
			tab_rb_d_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			break;
		case 3:
			tab_rb_a_image.setImageResource(R.drawable.new_nor);
			tab_rb_b_image.setImageResource(R.drawable.recommend_nor);
			tab_rb_c_image.setImageResource(R.drawable.knowledge_nor);
			tab_rb_d_image.setImageResource(R.drawable.user_sel);
			tab_rb_a_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_b_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_c_text.setTextColor(getResources().getColor(R.color.nav_text_nor));
			tab_rb_d_text.setTextColor(getResources().getColor(R.color.nav_text_color));
			break;
        default:
            break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back with a default of 0.
		outState.putInt("currentCheckedIndex", currentCheckedIndex);
	}
}
