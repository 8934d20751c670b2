/*
 * Lists friends with avatar and nickname, and lets the user share an invitation to one friend on
 * sina through WGSocialService. sendMap records which friends have already been shared to while
 * this adapter exists. getView reads it to show either the share button or the sent state, and
 * onClick adds to it and then refreshes the list.
 */
package com.belrerex.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.WGBaseAdapter;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.FriendBean;

import java.util.HashMap;
import java.util.List;

public class Friends_Adapter extends WGBaseAdapter implements View.OnClickListener {
	private BaseActivity act;
	private List<FriendBean> entities;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Only key presence is read and the value is always 1; keys are matched by FriendBean's equals
	 * and hashCode.
	 */
	private HashMap<FriendBean, Integer> sendMap = new HashMap<FriendBean, Integer>();

	public Friends_Adapter(BaseActivity act, List<FriendBean> entities,
			ImageLoader imageLoader) {
		super();
		this.entities = entities;
		this.act = act;
		this.imageLoader = imageLoader;
		// The avatar placeholder covers loading, an empty URL and failure, and avatars are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.new_details_portrait_nor)
				.showImageOnFail(R.drawable.new_details_portrait_nor)
				.showStubImage(R.drawable.new_details_portrait_nor)
				.cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return this.entities.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.entities.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = act.getLayoutInflater().inflate(R.layout.friend_item, null);
			holder = new ViewHolder();
			holder.friend_icon = (ImageView) v.findViewById(R.id.friend_icon);
			holder.friend_name = (TextView) v.findViewById(R.id.friend_name);
			holder.tell_tofriend = (Button) v.findViewById(R.id.tell_tofriend);
			holder.tell_toend = (Button) v.findViewById(R.id.tell_toend);
			holder.text_to = (TextView) v.findViewById(R.id.text_to);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		imageLoader.displayImage(entities.get(pos).getHeadImg(),
				holder.friend_icon, options);
		holder.friend_name.setText(entities.get(pos).getNickName());
		// Sent friends show tell_toend and text_to in place of the share button. The button's tag
		// and listener are set only in the unsent branch, on every bind, so a recycled row points
		// at the current position.
		if (sendMap.containsKey(entities.get(pos))) {
			holder.tell_tofriend.setVisibility(View.GONE);
			holder.tell_toend.setVisibility(View.VISIBLE);
			holder.text_to.setVisibility(View.VISIBLE);
		} else {
			holder.tell_tofriend.setVisibility(View.VISIBLE);
			holder.tell_toend.setVisibility(View.GONE);
			holder.text_to.setVisibility(View.GONE);
			holder.tell_tofriend.setTag(pos);
			holder.tell_tofriend.setOnClickListener(this);
		}
		return v;
	}

	private class ViewHolder {
		ImageView friend_icon;
		TextView friend_name;
		Button tell_tofriend;
		Button tell_toend;
		TextView text_to;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		FriendBean friend = entities.get(pos);
		ShareMedia shareM;
		WGMediaObject socialOBJ;

		// Only tell_tofriend is handled; any other id does nothing.
		switch (v.getId()) {

		case R.id.tell_tofriend:
			socialOBJ = new WGMediaObject();

			socialOBJ.setImageUrl("assets://images/icon_share.png");
			shareM = ShareMedia.sina;
			socialOBJ.setShareMedia(shareM);
			// Text and title are identical: "@", the nickname, "// " and the sms_body string; the
			// share link comes from sms_downUrl.
			socialOBJ.setText("@" + friend.getNickName() + "// " + act.getResources().getString(R.string.sms_body));
			socialOBJ.setTitle("@" + friend.getNickName() + "// " + act.getResources().getString(R.string.sms_body));
			socialOBJ.setShareUrl(act.getResources().getString(R.string.sms_downUrl));

			WGSocialService.getSocialService(act.getApplicationContext())
					.directShare(socialOBJ, shareM, act, null);
			// The friend is marked as sent as soon as directShare returns, and nothing here checks
			// whether the share went through; notifyDataSetChanged then redraws the row in its
			// sent state.
			sendMap.put(friend, 1);
			this.notifyDataSetChanged();
			break;
		}
	}
}
