/*
 * Lists recommended apps, showing an icon, a title, an intro and a download button for each.
 * Tapping a button hands the app's URL to the system DownloadManager, which saves an APK into the
 * public Downloads directory and shows progress in the notification bar. The DownloadManager is
 * fetched once in the constructor, and each button's tag carries its row position for the click
 * handler.
 */
package com.belrerex.android.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrerex.android.R;
import com.belrerex.android.core.WGBaseAdapter;
import com.belrerex.android.entity.AppEntity;
import com.belrerex.social.util.StringUtil;

import java.util.List;

public class Rec_App_Adapter extends WGBaseAdapter implements  View.OnClickListener{
	private Activity act;

	private List<AppEntity> entities;
	
	private ImageLoader imageLoader;

	private DisplayImageOptions options;
	
	/**
	 * Fetched once from the activity and used for every enqueue in onClick.
	 */
	private DownloadManager dm;
	
	public Rec_App_Adapter(Activity act, List<AppEntity> entities, ImageLoader imageLoader) {
		this.act = act;
		this.entities = entities;
		this.imageLoader = imageLoader;
		this.dm=(DownloadManager) act.getSystemService(Activity.DOWNLOAD_SERVICE);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).showStubImage(R.drawable.default_image).cacheInMemory()
				.cacheOnDisc().build();
	}
	@Override
	public int getCount() {
		return this.entities.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = act.getLayoutInflater().inflate(R.layout.recapp_item, null);
			holder = new ViewHolder();
			holder.app_title = (TextView) convertView.findViewById(R.id.app_title);
			holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.app_intro = (TextView) convertView.findViewById(R.id.app_intro);
			holder.app_download = (Button) convertView.findViewById(R.id.app_download);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.app_title.setText(entities.get(position).getTitle());
		holder.app_intro.setText(entities.get(position).getSummary());
		imageLoader.displayImage(entities.get(position).getImgUrl(), holder.app_icon, options);
		// The tag and listener are reset on every bind, because recycled rows would otherwise
		// point at an earlier position.
		holder.app_download.setTag(position);
		holder.app_download.setOnClickListener(this);
		return convertView;
	}
	///////////点击之后通过系统下载管理器下载App////////////////////
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_download:
			
			int position=(Integer) v.getTag();
			String s=null;
			// A null URL is treated as an empty string, so the blank check below also covers null.
			if(entities.get(position).getAppUrl()==null)
				s="";
			else {
				s=entities.get(position).getAppUrl();
			}
			// A blank URL does nothing: nothing is enqueued and no toast is shown.
			if (!StringUtil.isBlank(s)){
			Uri uri=Uri.parse(s);
			DownloadManager.Request request=new DownloadManager.Request(uri);
			// Downloads may run over mobile data or Wi-Fi, including while roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(true);
			request.setDescription("正在下载"+entities.get(position).getTitle());
			request.setMimeType("application/vnd.android.package-archive");
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setTitle(entities.get(position).getTitle());
			// The file is named after the URL's hash code, for example "-12345.apk" when
			// hashCode() returns -12345. The same URL always maps to the same file name.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, s.hashCode()+".apk");
			// The notification visibility call needs API 11, hence the runtime check next to
			// @TargetApi.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			dm.enqueue(request);
			Toast.makeText(act, "开始下载，请在通知栏查看", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		
	}

	class ViewHolder {
	
		TextView app_title;
		ImageView app_icon;
		TextView app_intro;
		Button app_download;
	}


}
