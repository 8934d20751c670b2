/*
 * Parses HTML with Jsoup and returns either the whole document with every img pointed at one local
 * placeholder image of fixed size, or only the serialized body content.
 */
package com.belrerex.android.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/***
 * 用jsoup解析网页
 */
public class JsoupUtil {
	
	/**
	 * 替换文本中的图片
	 * @param htmlText
	 * @return
	 */
	public static String replaceImageToDefault(String htmlText)
	{
		Document doc = Jsoup.parse(htmlText);
		
		Elements pics = doc.select("img");
		for(Element pic:pics)
		{
			pic.attr("src", "../default_image.png");
			pic.attr("width", "135px");
			pic.attr("height","102px");
		}
		return doc.html();
	}
	
	/**
	 * 获取body的内容
	 * @param htmlText
	 * @return
	 */
	public static String getBodyString(String htmlText){
		
		Document doc = Jsoup.parse(htmlText);
		
		// Jsoup adds a body element when the input lacks one.
		return doc.body().html();
	}
	
}
