/*
 * Runs JsoupUtil.replaceImageToDefault on a page with two pictures and parses the result with
 * Jsoup. Every img must point at the placeholder at 135 × 102 px, whatever width it had, while its
 * onclick and the page text stay as they were and no original picture URL remains.
 */
package com.belrerex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsoupUtilTest {

	@Test
	public void cachedPagesShowEveryPictureAsThePlaceholder() {
		String page = "<html><body><h1>标题</h1><p>第一段</p><img src=\"http://h/img/1.jpg\" onclick=\"if(window.picDetail){window.picDetail.imageClick(0);}\">"
				+ "<p>第二段</p><img src=\"http://h/img/2.jpg\" width=\"640\"></body></html>";
		String cached = JsoupUtil.replaceImageToDefault(page);
		Document doc = Jsoup.parse(cached);
		assertEquals(2, doc.select("img").size());
		for (Element img : doc.select("img")) {
			// The second picture's width of 640 is replaced too, so every picture gets the same
			// size.
			assertEquals("../default_image.png", img.attr("src"));
			assertEquals("135px", img.attr("width"));
			assertEquals("102px", img.attr("height"));
		}
		assertTrue(doc.select("img").first().attr("onclick").contains("imageClick(0)"));
		assertEquals("第一段", doc.select("p").first().text());
		assertFalse(cached.contains("http://h/img/"));
	}
}
