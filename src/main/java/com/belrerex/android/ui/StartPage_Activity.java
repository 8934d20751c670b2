/*
 * Shows a splash screen and, about one second after each resume, opens MainActivity and finishes.
 * On create it starts a background looper thread that deletes expired news and read-status rows,
 * copies a bundled placeholder image into the cache directory if absent, and requests current read
 * counts for stored knowledge items, writing them back to the database. When channelIPO is false
 * and today's date differs from the saved update day, it requests a splash image URL, downloads it
 * through the image loader, and saves it on the same background thread as homeImage.png. After
 * that save it records today's date, so later launches that day skip the request.
 */
package com.belrerex.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.KnowledgeLogic;
import com.belrerex.android.logic.UserLogic;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.util.DateUtil;
import com.belrerex.android.util.FileUtil;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * <p>启动界面</p> <p/> <li>启动时下载一张新的启动页面的图片.</li> <li>启动时候加载默认web界面图片，避免第一次启动web页面加载时，加载占位默认图片失败</li>
 */
public class StartPage_Activity extends SocialAvtivity implements ImageLoadingListener {
    private static final String TAG = "com.belrerex.android.ui.StartPage_Activity";
    private ImageView mImage;
    // 启动页图片
    private Bitmap mBitmap = null;
    private HandlerThread ht;
    private Handler asycHandler;
    /**
     * deliverOperat only requests a new splash image when this is false; with its initial value
     * true, that request is skipped.
     */
    private boolean channelIPO = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        File imagePath = new File(StorageUtils.getCacheDirectory(getApplicationContext()), "homeImage.png");
        mImage = (ImageView) findViewById(R.id.splash_img);
        // 初始化子线程
        ht = new HandlerThread("startpage");
        ht.start();
        // asycRunnable and the image-save task both post to this looper, so they run one at a time
        // and in the order they were posted. The thread is quit in onDestroy.
        asycHandler = new Handler(ht.getLooper());
        // Database cleanup and file copying run on the background looper, so they do not block
        // drawing the splash layout.
        asycHandler.post(asycRunnable);
        deliverOperat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This Handler is created on the main thread, so the launch runs on the UI thread 1000 ms
        // after the activity resumes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ShareTools.saveFirst(false);
                Intent it = new Intent(StartPage_Activity.this, MainActivity.class);
                // With a blank stored user id, the user info is sent with loginServerListener, and
                // MainActivity starts without waiting for the reply.
                if (StringUtil.isBlank(ShareTools.getUserInfo().getUserId())) {
                    UserLogic.sendUserInfo(ShareTools.getUserInfo(), loginServerListener);
                }
                startActivity(it);
                finish();
            }
        }, 1000);
    }

    // 子线程
    private final Runnable asycRunnable = new Runnable() {
        @Override
        public void run() {
            // 删除过期的新闻内容
            DBNewsLogic.deleteExpiredNews();
            // 删除已读新闻过期数据
            DbReadStatusLogic.deleteExpiredData();
            // 初始化web界面默认图片
            initWebDefaultImg();
            // 更新知识阅读数
            updateKnowReadNum();
        }
    };

    /**
     * Gets the stored knowledge ids as one string from queryKnowIdsByOffsetNum with 200 and
     * requests their read counts in a single call. A blank string sends nothing. The reply goes to
     * the updateKnowReadNum adapter, which writes each count back.
     */
    private void updateKnowReadNum() {
        String knowIds = DBKnowLogic.queryKnowIdsByOffsetNum(200L);
        if (!StringUtil.isBlank(knowIds)) {
            KnowledgeLogic.requestUpdateKnowReadNum(knowIds, updateKnowReadNum);
        }
    }

    /**
     * 初始化web界面默认图片
     */
    private void initWebDefaultImg() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        FileUtil.obtainDir(cacheDir);
        File nedImg = new File(cacheDir, "default_image.png");
        InputStream io = null, insImg = null;
        try {
            // The asset is copied only when the cached file is missing, so later launches reuse
            // the existing copy.
            if (!nedImg.exists()) {
                io = this.getAssets().open("default_image.png");
                nedImg.createNewFile();
                FileUtil.writeToFile(nedImg, io);
            }
        } catch (IOException e) {
            // A failed copy is only logged; the remaining background steps and the launch still
            // run.
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            try {
                if (io != null) {
                    io.close();
                }
                if (insImg != null) {
                    insImg.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 初始化请求操作信息
     */
    private void deliverOperat() {
        /*
         * 非渠道包且今天尚未更新过启动图片时，调用接口查询启动图片
		 */
        if (!channelIPO && !DateUtil.getCurrentDateFormatWithyyyyMMdd().equals(ShareTools.getWelPicUpdateDay())) {
            RemoteLogic.requestForword(RemoteApi.Command.BOOT_SCREEN, listener);
        }
    }

    /**
     * 接收响应数据
     */
    private final ResponseAdapter listener = new ResponseAdapter() {
        @Override
        public void onResponse(String paramJson) {
            super.onResponse(paramJson);
            try {
                // A malformed reply or a missing pictureUrl (toString on null throws
                // NullPointerException) lands in the catch below and is only logged.
                RemoteEntity remote = GsonUtil.jsonToObject(paramJson, RemoteEntity.class);
                if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) remote.getServerJson();
                    String imageUrl = map.get("pictureUrl").toString();
                    // 根据异步下载下来更新图片
                    StartPage_Activity.this.imageLoader.loadImage(imageUrl, StartPage_Activity.this);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

    };

    /**
     * 接收知识阅读数并更新本地数据
     */
    private final ResponseAdapter updateKnowReadNum = new ResponseAdapter() {
        @Override
        public void onResponse(String paramJson) {
            super.onResponse(paramJson);
            try {
                RemoteEntity remote = GsonUtil.jsonToObject(paramJson, RemoteEntity.class);
                if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
                    List<KnowledgeEntity> list = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),
                            Constance.TYPE_TOKEN_KNOW_LIST);
                    if (list != null && !list.isEmpty()) {
                        for (KnowledgeEntity know : list) {
                            // Each id has every ".0" removed before the update, so an id arriving
                            // as "42.0" matches the stored "42".
                            DBKnowLogic.updateKnowReadNum(know.getId().replace(".0", ""), know.getReadNum());
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    };

	/*
     * ********************** 图片加载事件 ********************** start
	 */

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        // The file write runs on the background looper, so it is queued behind asycRunnable and
        // does not block the UI thread.
        asycHandler.post(new Runnable() {
            public void run() {
                FileOutputStream fout = null;
                try {
                    File file = new File(StorageUtils.getCacheDirectory(getApplicationContext()), "homeImage.png");
                    fout = new FileOutputStream(file);
                    // The update day is saved after this call. If opening the file throws
                    // FileNotFoundException, the day stays unchanged and the request repeats on
                    // the next launch.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                    // 待下载的图片有了
                    ShareTools.saveWelPicUpdateDay(DateUtil.getCurrentDateFormatWithyyyyMMdd());
                } catch (FileNotFoundException e) {
                    LogUtil.w(TAG, e.getMessage(), e);
                } finally {
                    try {
                        if (fout != null) {
                            fout.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        });

    }

    /*
	 ********************** 图片加载事件 ********************** end
	 */

    @Override
    protected void onDestroy() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Quitting drops messages still queued, so an image save posted but not yet run when the
        // activity is destroyed is discarded.
        ht.quit();
        super.onDestroy();
    }

}
