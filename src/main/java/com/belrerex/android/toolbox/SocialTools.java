/*
 * Builds share links and share payloads for news and knowledge items. The private getNewsShareUrl
 * picks one of four URL templates from two choices: whether the share comes from the collected
 * list, and whether the target is WXFriend or WXCircle. It then fills in the type and id and, for
 * collected shares, the user id stored by ShareTools. getMediaObjectByNews and
 * getMediaObjectByKnow fill a WGMediaObject with the title, summary, an image and that link.
 */
package com.belrerex.android.toolbox;

import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;

public class SocialTools {

	public final static String SHAREURL = "http://m.newsportal.example/#newsType#/#newsId#.html";
	public final static String SHAREURL_WX = "http://m.newsportal.example/#newsType#/weixin/#newsId#.html";
	public final static String SHAREURL_FAV = "http://m.newsportal.example/#newsType#/1/#userId#/#newsId#.html";
	public final static String SHAREURL_FAV_WX = "http://m.newsportal.example/#newsType#/1/#userId#/weixin/#newsId#.html";

	private final static String TYPE_NEWS = "news";

	private final static String TYPE_KNOWLEDGE = "knowledge";

	/**
	 * 
	 * 获取分享链接
	 * 
	 * @param objId
	 *            对象ＩＤ
	 * @param isCollect
	 *            是否是收藏
	 * @param shareMedia
	 *            分享的媒体
	 * @param type
	 *            链接中的类型
	 * @return 分享链接
	 */
	private static String getNewsShareUrl(String objId, boolean isCollect,
			ShareMedia shareMedia, String type) {
		String shareUrl;
		if (!isCollect) {
			if (ShareMedia.WXFriend == shareMedia
					|| ShareMedia.WXCircle == shareMedia) {
				shareUrl = SHAREURL_WX.replace("#newsType#", type).replace(
						"#newsId#", objId);
			} else {
				shareUrl = SHAREURL.replace("#newsType#", type).replace(
						"#newsId#", objId);
			}
		} else {
			if (ShareMedia.WXFriend == shareMedia
					|| ShareMedia.WXCircle == shareMedia) {
				shareUrl = SHAREURL_FAV_WX.replace("#newsType#", type)
						.replace("#newsId#", objId)
						.replace("#userId#", ShareTools.getUserId());
			} else {
				shareUrl = SHAREURL_FAV.replace("#newsType#", type)
						.replace("#newsId#", objId)
						.replace("#userId#", ShareTools.getUserId());
			}
		}
		return shareUrl;
	}

	public static String getNewsShareUrl(int newsId, boolean isCollect,
			ShareMedia shareMedia) {
		// The int id is turned into text so that news and knowledge share one template routine.
		return getNewsShareUrl(String.valueOf(newsId), isCollect, shareMedia,
				TYPE_NEWS);
	}

	public static String getKnowShareUrl(String knowId, boolean isCollect,
			ShareMedia shareMedia) {
		// Knowledge ids are already strings and are put into the link unchanged.
		return getNewsShareUrl(knowId, isCollect, shareMedia, TYPE_KNOWLEDGE);
	}

	/**
	 * 获取分享对象
	 * 
	 * @param newsItem
	 *            新闻信息对象
	 * @param shareMedia
	 *            分享媒体
	 */
	public static WGMediaObject getMediaObjectByNews(NewsEntity newsItem,
			ShareMedia shareMedia, boolean isComeFromCollected) {
		WGMediaObject media = new WGMediaObject();
		media.setTitle(newsItem.getTitle());
		media.setText(newsItem.getSummary());
		media.setShareMedia(shareMedia);
		// The image is chosen in three steps: the bundled asset by default, a hosted copy for QQ
		// and Qzone, and the item's first picture whenever it has one, which wins over both.
		String imageUrl = "assets://images/icon_share.png";
		if (shareMedia == ShareMedia.QQ || shareMedia == ShareMedia.Qzone) {
			imageUrl = "http://file.newsportal.example/icon_share.png";
		}
		if (null != newsItem.getPicurlList()
				&& !newsItem.getPicurlList().isEmpty()) {
			imageUrl = newsItem.getPicurlList().get(0);
		}
		media.setImageUrl(imageUrl);
		// Passes isComeFromCollected through as isCollect, which chooses the templates that carry
		// the user id.
		media.setShareUrl(getNewsShareUrl(newsItem.getId(),
				isComeFromCollected, shareMedia));
		return media;
	}

	/**
	 * 获取分享对象
	 * 
	 * @param knowItem
	 *            知识信息对象
	 * @param shareMedia
	 *            分享媒体
	 */
	public static WGMediaObject getMediaObjectByKnow(KnowledgeEntity knowItem,
			ShareMedia shareMedia, boolean isComeFromCollected) {
		WGMediaObject media = new WGMediaObject();
		media.setTitle(knowItem.getTitle());
		media.setText(knowItem.getSummary());
		media.setShareMedia(shareMedia);
		// Same image rule as for news: the bundled icon, the hosted icon for QQ and Qzone, and the
		// first item picture above both.
		String imageUrl = "assets://images/icon_share.png";
		if (shareMedia == ShareMedia.QQ || shareMedia == ShareMedia.Qzone) {
			imageUrl = "http://file.newsportal.example/icon_share.png";
		}
		if (null != knowItem.getPicurlList()
				&& !knowItem.getPicurlList().isEmpty()) {
			imageUrl = knowItem.getPicurlList().get(0);
		}
		media.setImageUrl(imageUrl);
		media.setShareUrl(getKnowShareUrl(knowItem.getId(), isComeFromCollected,
				shareMedia));
		return media;
	}

}
