/*
 * Adds no members of its own; all of its behaviour comes from SocialAvtivity.
 */
package com.belrerex.android.ui;

public class Login_Activity extends SocialAvtivity {

}
