/*
 * Builds share messages for WeChat chats and Moments, QQ and QZone, Sina Weibo, and the clipboard,
 * all through one cached instance per Context. Callers either call setShareContent and then
 * show(), which opens a bottom-sheet grid whose adapter receives this instance, or they call
 * shareByPlatform, which stores the content, registers the matching SDK from string resources and
 * calls share() directly. The title, content, targetUrl, imageUrl and flag fields hold the pending
 * share and are read by share() and by the Weibo helpers. A flag of 0 selects a web-page link with
 * a thumbnail, and any other value selects a plain image. QQ and Weibo outcomes are shown as
 * toasts and posted on EventBus as the strings "shareSuccess" or "shareLose".
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.dialog.ShareDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.Utils;
import com.momo.fw.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享框架封装
 */
public class ShareManage {
    private static final String TAG = "shareManage";
    /**
     * The cached instance that getInstance returns; it is replaced whenever a different Context is
     * passed in.
     */
    private static ShareManage mInstance;
    /**
     * Static, so it is shared across instances and outlives a replaced singleton. Only
     * addSinaPlatform sets it, and shareSina dereferences it, so it must be registered before a
     * Weibo share.
     */
    public static IWeiboShareAPI mIWeiboShareAPI;
    private final Context mContext;
    /**
     * Set only by addQQPlatform; shareQQ and shareQZone call it without a null check.
     */
    private Tencent mTencent;
    /**
     * Set only by addWXPlatform and used from the background threads in shareWX and
     * shareWXTimeline, so it must be registered before either runs.
     */
    private IWXAPI mIWXAPI;
    /**
     * The panel most recently built by show(); share() dismisses it before sending.
     */
    BottomSheetDialog bottomSheetDialog;
    private String title;
    private String content;
    private String targetUrl;
    private String imageUrl;
    /**
     * 0 means share a link with a thumbnail; any other value means share the image named by
     * imageUrl.
     */
    private int flag;
    /**
     * Set by addSinaPlatform and read only by the browser-auth branch of shareSina.
     */
    String SINA_APP_KEY;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ShareManage(Context context) {
        mContext = context;
    }

    //获取ShareManage对象
    public static ShareManage getInstance(Context context) {
        // Lazy singleton without synchronization, made anew for another Context (such as the
        // activity recreated after a rotation). Code below casts it to Activity and MainActivity,
        // so it must be one.
        if (mInstance == null || mInstance.mContext != context) {
            mInstance = new ShareManage(context);
        }
        return mInstance;
    }

    //设置分享内容的属性
    public void setShareContent(String title,String content,String thumb,String url,int flag){
        // A null or empty title falls back to the app name. The other values are stored as given,
        // null included. shareByPlatform bypasses this fallback.
        if (TextUtils.isEmpty(title)){
            this.title = mContext.getResources().getString(R.string.app_name);
        }else {
            this.title = title;
        }
        this.content = content;
        this.imageUrl = thumb;
        this.targetUrl = url;
        this.flag = flag;
    }

    // 分享面板项目设置and弹出
    public void show(SHARE_MEDIA... share_medias) {
        // Adds one grid cell per non-null medium, in argument order. A repeated medium gives
        // repeated cells, and a value outside the six cases adds nothing.
        List<PlatformBean> datas = new ArrayList<>();
        for (SHARE_MEDIA share_media : share_medias) {
            if (share_media != null) {
                switch (share_media) {
                    case WEIXIN:
                        datas.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", com.telvolio.kisxmyb.R.drawable.share_wechat));
                        break;
                    case WEIXIN_TIMELINE:
                        datas.add(new PlatformBean(SHARE_MEDIA.WEIXIN_TIMELINE, "微信朋友圈", com.telvolio.kisxmyb.R.drawable.share_circle));
                        break;
                    case SINA:
                        datas.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", com.telvolio.kisxmyb.R.drawable.share_sina));
                        break;
                    case QQ:
                        datas.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", com.telvolio.kisxmyb.R.drawable.share_qq));
                        break;
                    case QZONE:
                        datas.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", com.telvolio.kisxmyb.R.drawable.share_qzone));
                        break;
                    case COPY:
                        datas.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", com.telvolio.kisxmyb.R.drawable.share_copy));
                        break;
                }
            }
        }
        // A new dialog is built on every call and replaces the field, so later dismissals reach
        // only the newest panel.
        bottomSheetDialog = new ShareDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(com.telvolio.kisxmyb.R.layout.bottom_sheet_dialog, null);
        bottomSheetDialog.setContentView(view);
        view.findViewById(com.telvolio.kisxmyb.R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        RecyclerView mRlv = (RecyclerView) view.findViewById(com.telvolio.kisxmyb.R.id.mRlv);
        // Four columns, so six platforms fill one full row and half of a second.
        mRlv.setLayoutManager(new GridLayoutManager(mContext, 4));
        ShareRecyclerAdapter adapter = new ShareRecyclerAdapter(mContext, datas,this);
        mRlv.setAdapter(adapter);
        // Once shown, the sheet is forced to its expanded state so every row is visible rather
        // than only the collapsed peek height.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.telvolio.kisxmyb.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // The dialog was created just above and is not showing yet, so in practice the else branch
        // runs.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    //添加QQ好友平台的id与key
    public ShareManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {
        // Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
        // 其中APP_ID是分配给第三方应用的appid，类型为String
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        // Returns the cached singleton rather than this, so chained calls keep working on whatever
        // getInstance last stored.
        return mInstance;
    }

    //添加QQ空间平台的id与key(只需在QQ好友平台配置修改,这里就不设了)
    public ShareManage addQQQZonePlatform(String QQ_APP_ID, String QQ_AppSecret) {
        // Registers nothing; QZone shares reuse the Tencent instance that addQQPlatform creates.
        return mInstance;
    }

    //添加微信平台的id与key
    public ShareManage addWXPlatform(String WX_APP_ID, String WX_AppSecret) {
        // The client is created with the Activity context and then registered under the same app
        // id. That registration has to happen before sendReq.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    //添加新浪微博平台的id与key
    public ShareManage addSinaPlatform(String sinaAppKey) {
        // The key is kept for the browser-auth branch of shareSina. The API object is created and
        // registered before any send.
        SINA_APP_KEY = sinaAppKey;
        mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, sinaAppKey);
        mIWeiboShareAPI.registerApp();
        return mInstance;
    }

    //实现分享至对应平台(根据对应的平台类型调用对应的分享至平台的方法)
    public void share(SHARE_MEDIA share_media) {
        // The panel is closed before any platform screen opens. Passing a null share_media makes
        // the enum switch below throw a NullPointerException.
        if (bottomSheetDialog != null){
            bottomSheetDialog.dismiss();
        }
        switch (share_media) {
            case WEIXIN:
                shareWX(mContext, title, content, targetUrl, imageUrl,flag);
                break;
            case WEIXIN_TIMELINE:
                shareWXTimeline(mContext, title, content, targetUrl, imageUrl,flag);
                break;
            case QQ:
                shareQQ(mContext, title, content, targetUrl, imageUrl,flag);
                break;
            case QZONE:
                shareQZone(mContext, title, content, targetUrl, imageUrl,flag);
                break;
            case SINA:
                shareSina(mContext, title, content, targetUrl, imageUrl,flag);
                break;
            case COPY:
                // Assumes mContext is a MainActivity. When the current fragment is not a
                // WebFragment, an empty string is put on the clipboard.
                Fragment child = ((MainActivity) mContext).getCurrentFragment();
                String mUrl = "" ;
                if (child instanceof WebFragment) {
                    mUrl = ((WebFragment) child).getUrl();
                }
                Utils.clipboardManager(mContext,mUrl);
                break;
        }
    }

    /**
     * @param share_media 分享平台名称
     * @param title 标题
     * @param content 内容
     * @param targetUrl 分享链接
     * @param imageUrl 分享图片链接
     * @param flag 分享类型
     * @param qqShareCB qq或者qq空间是否分享成功
     */
    public void shareByPlatform(SHARE_MEDIA share_media,String title,String content,String targetUrl,String imageUrl,int flag,String qqShareCB){
        // Overwrites the pending content directly, so a blank title stays blank here, unlike in
        // setShareContent.
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.flag = flag;
        OverrideUrlUtils.qqShareCB = qqShareCB;
        // Platform registration goes to the instance that getInstance returns for mContext, while
        // share() below runs on this object. The two are the same when this is the cached
        // instance.
        ShareManage mShareManage = ShareManage.getInstance(mContext);
        // Each branch reads the app id or key from string resources and registers that SDK just
        // before sharing. A medium whose string matches none of the five names returns without
        // sharing.
        if("WEIXIN".equalsIgnoreCase(share_media.toString())){//微信好友分享
            String wx_appid = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.WX_APP_ID);
            String wx_secret = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.WX_AppSecret);
            mShareManage.addWXPlatform(wx_appid,wx_secret);
        }else if("WEIXIN_TIMELINE".equalsIgnoreCase(share_media.toString())){//微信朋友圈分享
            String wx_appid = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.WX_APP_ID);
            String wx_secret = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.WX_AppSecret);
            mShareManage.addWXPlatform(wx_appid,wx_secret);
        }else if ("QQ".equalsIgnoreCase(share_media.toString())){//qq好友分享
            String qq_appid = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.QQ_APP_ID);
            String qq_secret = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.QQ_AppSecret);
            mShareManage.addQQPlatform(qq_appid,qq_secret);
        }else if ("qzone".equalsIgnoreCase(share_media.toString())){//qq空间分享
            String qq_appid = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.QQ_APP_ID);
            String qq_secret = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.QQ_AppSecret);
            mShareManage.addQQPlatform(qq_appid,qq_secret);
        }else if ("sina".equalsIgnoreCase(share_media.toString())){//新浪微博分享
            String SINA_APP_KEY = mContext.getResources().getString(com.telvolio.kisxmyb.R.string.SINA_APP_KEY);
            mShareManage.addSinaPlatform(SINA_APP_KEY);
        }else{
            return;
        }
        share(share_media);
    }

    //微信分享
    public void shareWX(final Context mContext, final String mTitle, final String mSummary, final String mTargetUrl, final String img, final int flag) {
        // Stops with a toast unless the app contains the WeChat callback activity; see isWXEntry.
        if (!isWXEntry(mContext)) {
            Toast.makeText(mContext, "微信文件丢失!", Toast.LENGTH_SHORT).show();
            return;
        }else{
            Utils.showToast(mContext,"微信分享");
        }
        // The work runs off the main thread because GetLocalOrNetBitmap may open a network stream,
        // which Android forbids on the UI thread.
        new Thread() {
            @Override
            public void run() {
                WXMediaMessage msg;
                Bitmap bmp;
                if (flag == 0) {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = mTargetUrl;
                    msg = new WXMediaMessage(webpage);
                    msg.title = mTitle;
                    msg.description = mSummary;
                    bmp = GetLocalOrNetBitmap(img);
                }else {
                    //初始化 WXImageObject 和 WXMediaMessage 对象
                    bmp = Utils.convertToBitmap(img);
                    WXImageObject imageObject = new WXImageObject(bmp);
                    msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                }
                if(bmp !=null){
                    int height = bmp.getHeight();
                    int width = bmp.getWidth();
                    //设置缩略图
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width / 5, height / 5, true);
                    msg.thumbData = bmpToByteArray(thumbBmp);
                }
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction tag.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;//WXSceneTimeline (发送到朋友圈)、WXSceneSession（发送到好友）、WXSceneFavorite（分享到微信收藏）
                mIWXAPI.sendReq(req);
            }
        }.start();
    }

    //微信朋友圈分享html5
    public void shareWXTimeline(final Context mContext, final String mTitle, final String mSummary, final String mTargetUrl, final String img,final int flag) {
        if (!isWXEntry(mContext)) {
            Toast.makeText(mContext, "微信文件丢失!", Toast.LENGTH_SHORT).show();
            return;
        }else{
            Utils.showToast(mContext,"朋友圈分享");
        }
        // Same flow as shareWX; only the scene differs, sending to Moments instead of a chat.
        new Thread() {
            @Override
            public void run() {
                WXMediaMessage msg;
                Bitmap bmp;

                if (flag == 0){
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = mTargetUrl;
                    msg = new WXMediaMessage(webpage);
                    msg.title = mTitle;
                    msg.description = mSummary;
                    bmp = GetLocalOrNetBitmap(img);
                }else{
                    bmp = Utils.convertToBitmap(img);
                    //初始化 WXImageObject 和 WXMediaMessage 对象
                    WXImageObject imageObject = new WXImageObject(bmp);
                    msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                }
                if(bmp !=null){
                    int height = bmp.getHeight();
                    int width = bmp.getWidth();
                    //设置缩略图
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,width/5, height/5, true);
                    msg.thumbData = bmpToByteArray(thumbBmp);
                }
                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;//WXSceneTimeline (发送到朋友圈)、WXSceneSession（发送到好友）、WXSceneFavorite（分享到微信收藏）
                mIWXAPI.sendReq(req);
            }

        }.start();

    }

    /**
     * An inner class, so the callbacks reach the enclosing instance's mContext for their toasts.
     */
    public class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            try {
                // Success is reported only when the response parses as JSON with "ret" equal to 0.
                // A non-zero ret posts nothing. A missing or unparsable ret is caught and printed,
                // and no event is posted.
                JSONObject jsonObject = new JSONObject(o.toString());
                int ret = jsonObject.getInt("ret");
                if (ret == 0){
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareSuccess");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            // Both an error and a cancel post the same "shareLose" event, so subscribers cannot
            // tell them apart.
            EventBus.getDefault().post("shareLose");
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }

    }

    /**
     * QQ分享
     *
     * @param mContext
     * @param mTitle    标题
     * @param mSummary  摘要
     * @param mTargetUrl    分享链接
     * @param mImgUrl  缩略图url
     */
    public void shareQQ(final Context mContext, String mTitle, String mSummary, String mTargetUrl, String mImgUrl, int flag) {
        // mContext must be an Activity and addQQPlatform must have run, since mTencent is used
        // without a check.
        Utils.showToast(mContext,"QQ分享");
        final Bundle params = new Bundle();
        // A non-zero flag sends type 5 with mImgUrl as a local image path. Otherwise type 1 is
        // sent with the image URL, and the link is added only when it is non-empty.
        if (flag !=0) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", mImgUrl);
        }else {
            params.putInt("req_type", 1);
            if (!TextUtils.isEmpty(mTargetUrl)) {
                params.putString("targetUrl", mTargetUrl);
            }
            params.putString("imageUrl", mImgUrl);
        }
        params.putString("title", mTitle);
        params.putString("summary", mSummary);
        mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
    }

    public void shareQZone(final Context mContext, String mTitle, String mSummary, String mTargetUrl, String mImgUrl, int flag) {
        Utils.showToast(mContext,"QQ空间分享");
        Bundle params = new Bundle();
        // A non-zero flag publishes to QZone with type 3, the summary and a one-element image
        // list. A zero flag goes through shareToQQ with type 1 plus the cflag value 1.
        if (flag != 0) {
            params.putInt("req_type", 3);
            params.putString("summary", mSummary);
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(mImgUrl);
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.publishToQzone((Activity)mContext, params, new BaseUiListener());
        }else{
            params.putInt("req_type", 1);
            params.putString("title", mTitle);
            params.putString("summary", mSummary);
            //这条分享消息被好友点击后的跳转URL。
            if (!TextUtils.isEmpty(mTargetUrl)) {
                params.putString("targetUrl", mTargetUrl);
            }
            params.putString("imageUrl", mImgUrl);
            params.putInt("cflag", 1);
            mTencent.shareToQQ((Activity)mContext, params, new BaseUiListener());
        }
    }

    /***
     * @param context context
     * @param description 微信朋友圈内容
     * @param imagePathList 需要分享的图片本地路径集合
     */
    public static void sharePicsToWXFriendCircle(Context context, String description, List<String> imagePathList) {
        // Static and independent of the SDK clients. It opens WeChat's Moments screen directly
        // with ACTION_SEND_MULTIPLE and file Uris.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ArrayList<Uri> imageList = new ArrayList<>();
        // Paths that do not exist on disk are skipped silently. For example, two paths with one
        // missing send a single image.
        for (String imagePath : imagePathList) {
            File f = new File(imagePath);
            if (!f.exists()) {
                continue;
            }
            imageList.add(Uri.fromFile(f));
        }

        // When no path survives, the user gets a toast and no intent is sent.
        if (imageList.size() == 0) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageList);
        //分享的内容
        intent.putExtra("Kdescription", description);
        // Starting an explicit component throws ActivityNotFoundException when no app provides it.
        context.startActivity(intent);
    }

    //微博分享
    public void shareSina(final Context mContext, String mTitle, String mContent, String mTargetUrl, String mImgUrl, int flag) {
        // The arguments are copied into fields because getTextObj, getImageObj and getWebpageObj
        // read the fields, not parameters.
        this.title = mTitle;
        this.content= mContent;
        this.targetUrl = mTargetUrl;
        this.imageUrl = mImgUrl;
        this.flag = flag;
        Utils.showToast(mContext,"微博分享");
        /**
         * 微博分享的文本内容(对于含图片、音乐、影音、链接标题和链接缩略图的分享内容请求，
         * 目前要求必须  对应填写title、description、thumb_data、 webpageUrl字段，
         * 否则会以报错的方式返回
         */
        if (!mIWeiboShareAPI.isWeiboAppInstalled()) {
            WeiboMultiMessage mMultimessage = new WeiboMultiMessage();
            // 用"web发送"的方式发送时需要加上
            mMultimessage.mediaObject = getWebpageObj(false);
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = mMultimessage;
            String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
            String SCOPE = "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
            AuthInfo mAuthInfo = new AuthInfo(mContext,SINA_APP_KEY,REDIRECT_URL,SCOPE);
            // A previously saved token is reused when AccessTokenKeeper returns one; otherwise an
            // empty token is passed.
            Oauth2AccessToken mAccessToken = AccessTokenKeeper
                    .readAccessToken(mContext);
            String token = "";
            if (mAccessToken != null) {
                token = mAccessToken.getToken();
            }
            mIWeiboShareAPI.sendRequest((Activity)mContext, request,
                    mAuthInfo, token, new WeiboAuthListener() {
                        @Override
                        public void onWeiboException (
                                WeiboException e) {
                            Toast.makeText(mContext,"分享失败" ,
                                    Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("shareLose");
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // A successful auth stores the new token for later shares and posts
                            // success without a toast.
                            Oauth2AccessToken newToken = Oauth2AccessToken
                                    .parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(mContext,
                                    newToken);
                            EventBus.getDefault().post("shareSuccess");
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(mContext,"取消分享", Toast.LENGTH_SHORT)
                                    .show();
                            EventBus.getDefault().post("shareLose");
                        }
                    });
        }else{
            // With the app installed, the send runs on a background thread because the image
            // helpers may download.
            new Thread() {
                @Override
                public void run() {
                    WeiboMultiMessage mMultimessage = new WeiboMultiMessage();
                    // Text and a linked web page with a thumbnail are added only for flag 0. The
                    // image object is attached in both cases, even when it ends up with no bitmap.
                    if (flag == 0) {
                        mMultimessage.textObject = getTextObj();
                        mMultimessage.mediaObject = getWebpageObj(true);
                    }
                    mMultimessage.imageObject = getImageObj();
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = mMultimessage;
                    mIWeiboShareAPI.sendRequest((Activity) mContext, request);
                }
            }.start();
        }
    }

    //文字
    private TextObject getTextObj() {
        // Every call gets a fresh GUID. The content string fills both text and description.
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.text = content;
        textObject.title = title;
        textObject.description = content;
        return textObject;
    }

    //图片
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.identify = Utility.generateGUID();
        imageObject.title = title;
        imageObject.description = content;
        imageObject.actionUrl = targetUrl;
        Bitmap bitmap = null;
        // Mirrors the WeChat helpers: flag 0 downloads the image with an icon fallback, and other
        // flags convert imageUrl directly.
        if (flag == 0){
            bitmap = GetLocalOrNetBitmap(imageUrl);
        }else{
            bitmap = Utils.convertToBitmap(imageUrl);
        }
        // Only the flag == 0 path guarantees a non-null fallback; a null bitmap attaches no image.
        if (bitmap != null) {
            // Forced to 120×120 whatever the source proportions, so a 600×300 image is stretched
            // to a square.
            bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            imageObject.setImageObject(bitmap);
        }
        return imageObject;
    }

    //网页(用"client发送"的方式发送时只需要填写以下字段)
    private WebpageObject getWebpageObj(boolean isClient) {
        // Every call gets a fresh GUID, so repeated shares of the same link carry different
        // identifiers.
        WebpageObject mediaObject = new WebpageObject();
        //用于唯一标示一个多媒体内容。一般由package_name:md5(content_url)组成，
        //在请求方第三方应用内部必须唯一。请求方可自行生成(content_url为URL地址)
        mediaObject.identify = Utility.generateGUID();
        //标题
        mediaObject.title = title;
        //描述
        mediaObject.description = content;
        // 客户端发送时设置缩略图
        if (isClient) {
            Bitmap bitmap = null;
            if (flag == 0){
                bitmap = GetLocalOrNetBitmap(imageUrl);
            }else{
                bitmap = Utils.convertToBitmap(imageUrl);
            }
            if (bitmap != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                mediaObject.setThumbImage(thumbBmp);
                mediaObject.thumbData = bmpToByteArray(thumbBmp);
            }
        }
        //用户点击网页分享内容时跳转到目标地址
        //设置分享的内容跳转
        if (isClient) {
            mediaObject.actionUrl = targetUrl;
        } else {
            //部分客户端不显示标题
            mediaObject.actionUrl = content + "\n" + targetUrl;
        }
        mediaObject.defaultText = content;
        return mediaObject;
    }

    /**
     * Always returns a bitmap, falling back to the launcher icon, which is decoded at the start of
     * every call.
     */
    public Bitmap GetLocalOrNetBitmap(String strUrl) {
        Bitmap bitmap = null;
        // 获取默认logo
        Bitmap iconmap = BitmapFactory.decodeResource(mContext.getResources(),com.telvolio.kisxmyb.R.mipmap.ic_launcher);
        // The emptiness test reads the imageUrl field while the download uses strUrl. Every caller
        // in this class passes a value taken from that field.
        if (imageUrl == null || imageUrl.equals("") || imageUrl.isEmpty()){//如果传过来的图片链接为null时,替换为默认图片
            return iconmap;
        }else{
            try {
                // URL.openStream accepts only strings with a scheme, such as http or file. A bare
                // path throws MalformedURLException, which the catch turns into the icon.
                InputStream in = new BufferedInputStream(new URL(strUrl).openStream(), 1024);
                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                BufferedOutputStream out = new BufferedOutputStream(dataStream, 1024);
                try {
                    copy(in, out);
                } finally {
                    // The input is closed even when copy throws; the exception then reaches the
                    // outer catch.
                    in.close();
                }
                // BufferedOutputStream can hold up to 1024 unwritten bytes, so this flush is
                // needed before dataStream holds the whole download.
                out.flush();
                byte[] data = dataStream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);// 返回的Bitmap
                // Bytes that do not decode as an image, such as an HTML error page, give null and
                // fall back to the icon.
                if (bitmap == null) {
                    bitmap = iconmap;
                }
            } catch (Exception e) {
                // Any failure, including I/O errors and bad URLs, returns the icon instead of
                // propagating.
                bitmap = iconmap;
            }
        }

        return bitmap;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller owns
     * them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    // 将Bitmap压缩为字节数组
    private byte[] bmpToByteArray(Bitmap bitmap) {
        // Starts with a lossless PNG at full size. The loop below replaces it with JPEG only if
        // that exceeds 32 KB.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        // Loops while the output exceeds 32 KB and stops once options reaches 10. The first
        // pass re-encodes as JPEG at 100, then 90 and so on. Nine JPEG passes run at most (100
        // down to 20), so a large thumbnail can still come back above 32 KB.
        while (output.toByteArray().length > 32 * 1024 && options != 10) {
            // The buffer is cleared so it holds only the latest JPEG attempt, not the PNG or
            // earlier passes.
            output.reset(); //清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        return output.toByteArray();
    }

    /**
     * Reflectively loads the class named by the app's package plus ".wxapi.WXEntryActivity". It
     * returns true only when this app ships that callback activity, and does not check whether
     * WeChat itself is installed.
     */
    public static boolean isWXEntry(Context context) {
        try {
            String clazz = context.getPackageName() + ".wxapi.WXEntryActivity";
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
