/*
 * Shows a swipeable gallery of the picture URLs carried by a NewsEntity or KnowledgeEntity passed
 * as "itemObj", starting at the "pos" extra. The pager adapter builds one ImageView per position,
 * caches it in imageMap and loads the full-size URL, with "_c.jpg" swapped for ".jpg". On each
 * page change setImage points imageFile at that URL's cache file and imageDownloadFile at a copy
 * target, and updates the counter. The download button copies the first file to the second.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.util.FileUtil;
import com.belrerex.social.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Picture_Activity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "com.belrerex.android.activity.Picture_Activity";

	private File imageFile, imageDownloadDir, imageDownloadFile;
	private ViewPager viewpager;
	private ImageView download_image;
	private RelativeLayout relative_back;
	private TextView pic_size;
	private List<String> pictureList;
	private DisplayImageOptions options;
	private int currentPos;
	/**
	 * Views are kept per position for the life of the activity; destroyItem detaches a view but
	 * leaves it here for reuse.
	 */
	private HashMap<Integer, ImageView> imageMap = new HashMap<Integer, ImageView>();
	private ViewGroup.LayoutParams lp = null;
	private HashCodeFileNameGenerator fileNameGenerator;
	private Serializable itemObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		imageLoader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.cacheInMemory()
		.showImageOnFail(R.drawable.default_image)
		.showStubImage(R.drawable.loding)
		.showImageForEmptyUri(R.drawable.default_image)
		.build();
		// initData must run before initListener because the adapter reads pictureList, and
		// setImage must run before any download click so that imageFile is set.
		initView();
		initData();
		initListener();
		viewpager.setCurrentItem(currentPos);	
		setImage(currentPos);
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.mViewPager);
		download_image = (ImageView) findViewById(R.id.download_image);
		relative_back = (RelativeLayout) findViewById(R.id.relative_back);
		pic_size = (TextView) findViewById(R.id.pic_size);
	}

	private void initData() {
		itemObj = getIntent().getSerializableExtra("itemObj");
		if (itemObj instanceof NewsEntity) {
			pictureList = ((NewsEntity) itemObj).getPicurlList();
		} else {
			// Any item that is not a NewsEntity is cast to KnowledgeEntity.
			pictureList = ((KnowledgeEntity) itemObj).getPicurlList();
		}
		lp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		currentPos = getIntent().getIntExtra("pos", 0);
		fileNameGenerator = new HashCodeFileNameGenerator();
		// Copies go to a "download" folder named after the package inside the app's own cache
		// directory.
		imageDownloadDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), getPackageName() + File.separator + "download");
	}

	private void initListener() {
		download_image.setOnClickListener(this);
		relative_back.setOnClickListener(this);
		viewpager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object){
				container.removeView(imageMap.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView;
				// A revisited position reuses its earlier view and reloads the image into it.
				if(imageMap.containsKey(position)){
					imageView = imageMap.get(position);
				}
				else{
					imageView = new ImageView(Picture_Activity.this);
					imageView.setLayoutParams(lp);
					imageView.setOnClickListener(Picture_Activity.this);
					imageMap.put(position, imageView);
				}
				// For example ".../a_c.jpg" loads ".../a.jpg", so the full image is shown rather
				// than the "_c" variant.
				imageLoader.displayImage(pictureList.get(position).replace("_c.jpg", ".jpg"), imageView, options);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public int getCount() {
				return pictureList.size();
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setImage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setImage(int pos){
		if(pictureList != null && pictureList.size() > pos){
			// Both names come from hashing the same transformed URL that instantiateItem loads;
			// imageFile sits in WGApplication's image cache directory, and the copy target gets
			// ".jpg" appended.
			imageFile = new File(WGApplication.getImageCacheDir(), fileNameGenerator.generate(pictureList.get(pos).replace("_c.jpg", ".jpg")));
			imageDownloadFile = new File(imageDownloadDir, fileNameGenerator.generate(pictureList.get(pos).replace("_c.jpg", ".jpg")) + ".jpg");
			// The counter is 1-based: position 0 of 5 pictures passes 1 and 5 to the pic_size
			// format.
			pic_size.setText(getResources().getString(R.string.pic_size, pos + 1, pictureList.size()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_back:
			finish();
			break;
		case R.id.download_image:
			String hint;
			// If the image is not in the cache yet, only a hint is shown and nothing is copied.
			if (imageFile.exists()) {
				try {
					FileUtil.copyFile(imageFile, imageDownloadFile);
					hint = "图片下载成功，已保存至SD卡" + getPackageName() + "目录下";
				} catch (IOException e) {
					LogUtil.e(TAG, e.getMessage(), e);
					hint = "下载失败，couse:" + e.getMessage();
				}
			} else {
				hint = "图片尚未下载完成，暂不能下载";
			}
			Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT).show();
			break;
		// Any other click, including a tap on a picture (each ImageView uses this listener),
		// closes the gallery.
		default:
			finish();
			break;
		}
	}
}
