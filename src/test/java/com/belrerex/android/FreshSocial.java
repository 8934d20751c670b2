package com.belrerex.android;

import com.belrerex.social.WGSocialService;
import com.belrerex.social.hander.QQHander;
import com.belrerex.social.hander.RennHander;
import com.belrerex.social.hander.SinaHander;
import com.belrerex.social.hander.TencentHander;
import com.belrerex.social.hander.WXHander;
import com.renn.rennsdk.RennClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support: the social singletons keep the first test's application and sign-ins for the whole
 * JVM; dropping them gives each test the signed-out start of a fresh process.
 */
public final class FreshSocial {

	private FreshSocial() {
	}

	public static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { WGSocialService.class, QQHander.class, SinaHander.class,
				RennHander.class, TencentHander.class, WXHander.class, RennClient.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
