package com.belrerex.android;

import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support: the knowledge and read-status DAOs are kept in static fields bound to the first
 * test's database for the whole JVM; dropping them gives a test the empty tables of a fresh
 * install.
 */
public final class FreshDb {

	private FreshDb() {
	}

	public static void reset() throws Exception {
		for (Class<?> c : new Class<?>[] { DBKnowLogic.class, DbReadStatusLogic.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
