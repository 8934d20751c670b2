/*
 * Checks how the app identifies its user: logging in the device user, or a user marked as signed
 * in through a social account, via UserLogic.sendUserInfo must give a server userId that stays the
 * same for the same identity. It also checks that user info saved through ShareTools reads back
 * intact until clearUserInfo drops it. The login helper parses the JSON reply into a RemoteEntity
 * and takes userId from its serverJson map.
 */
package com.belrerex.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.belrerex.android.TestBackend;
import com.belrerex.android.TestRequests;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.entity.UserEntity;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.util.ShareMediaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

	@Before
	public void setUp() {
		TestBackend.start();
	}

	/**
	 * Builds a user marked as signed in whose identity is the pair of media and openId; the first
	 * test shows that this pair, not the nickname, decides which userId the server returns.
	 */
	private static UserEntity snsUser(ShareMedia media, String openId) {
		UserEntity user = new UserEntity();
		user.setOauthed(true);
		user.setShareMedia(media);
		user.setOpenId(openId);
		user.setNickName("nick");
		return user;
	}

	/** The userId the server gives for this user at login. */
	private static String login(UserEntity user) throws Exception {
		RemoteEntity remote = GsonUtil.jsonToObject(TestRequests.reply(l -> UserLogic.sendUserInfo(user, l)), RemoteEntity.class);
		assertEquals("0", remote.getErrorCode());
		// serverJson comes back from Gson as a generic map, so userId is read by key and turned
		// into text whatever form it arrived in.
		return ((Map<?, ?>) remote.getServerJson()).get("userId").toString();
	}

	@Test
	public void deviceAndSnsUsersAreNamedApartAndStable() throws Exception {
		String device = login(ShareTools.getUserInfo());
		assertEquals(device, login(ShareTools.getUserInfo()));
		// The same media and openId must give the same id, while changing either one (QQ to sina,
		// or open-1 to open-2) must give a different id, and none may equal the device user's id.
		String qq = login(snsUser(ShareMedia.QQ, "open-1"));
		assertNotEquals(device, qq);
		assertEquals(qq, login(snsUser(ShareMedia.QQ, "open-1")));
		assertNotEquals(qq, login(snsUser(ShareMedia.sina, "open-1")));
		assertNotEquals(qq, login(snsUser(ShareMedia.QQ, "open-2")));
	}

	@Test
	public void signedInUserRoundTripsThroughPrefsAndLogoutForgetsIt() {
		for (ShareMedia media : ShareMedia.values()) {
			UserEntity user = snsUser(media, "open-" + media.getName());
			user.setGender("f");
			ShareTools.saveUserInfo(user);
			ShareTools.saveUserId("42");
			UserEntity back = ShareTools.getUserInfo();
			assertEquals(media, back.getShareMedia());
			assertEquals("open-" + media.getName(), back.getOpenId());
			assertEquals("f", back.getGender());
			assertEquals("42", back.getUserId());
		}
		assertNull(ShareMediaUtil.getShareMediaByName("weibo"));
		// After clearing, getUserInfo falls back to a device user with no media, and the stored
		// userId reads as an empty string instead of "42".
		ShareTools.clearUserInfo();
		UserEntity device = ShareTools.getUserInfo();
		assertFalse(device.isOauthed());
		assertNull(device.getShareMedia());
		assertEquals("", ShareTools.getUserId());
	}
}
