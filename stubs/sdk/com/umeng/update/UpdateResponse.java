// Stand-in for the Umeng update SDK: the update description, only passed through by the app, so it is empty.
package com.umeng.update;

public class UpdateResponse {
}
