/*
 * Builds javascript: URL strings that run inside the loaded page and report back through
 * window.local_telvolio_obj and window.webToNavite, the names LocalBrowser registers in setBridge
 * and setJsToNavite. The constants are fixed scripts, getDescription and callbackFunction build
 * scripts on demand, and postJsInWebView sends any of them to whichever browser view is in use.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.Utils;

public class JavaScriptUtils {

    /**
     * Reads the first element of each of three classes. Only when all three exist are the title
     * and content innerHTML and the image src passed on; otherwise three empty strings are sent,
     * so onWebShareInfo is called exactly once per run.
     */
    public static final String innerHtmlShare = "javascript:(!function(){var imageUrlClass = document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];var contentClass = document.getElementsByClassName('BSLContent')[0];" +
            "if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined)" +
            "{   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{" +
            "javascript:window.webToNavite.onWebShareInfo('','','')}}())";

    /**
     * The class test is a substring match, so any class attribute containing bslImgClick
     * qualifies, and only images present when the script runs get the handler.
     */
    public static final String imageClick = "javascript:(function () {" +
            "var objs = document.getElementsByTagName('img');" +
            "for (var i = 0; i < objs.length; i++) {" +
            "var className = objs[i].getAttribute('class');" +
            "if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this.src);}} }})()";

    /**
     * 把带 bslImgClick 类的图片地址逐个传给本地
     */
    public static final String showImage = " javascript:(function () {" +
            "            var objs = document.getElementsByTagName('img');" +
            "            for (var i = 0; i < objs.length; i++) {" +
            "                var className = objs[i].getAttribute('class');" +
            "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
            "                }" +
            "            }" +
            "        })()";

    public static final String isJQuery = "javascript:(!function(){" +
            "       if (typeof jQuery != 'undefined') {" +
            "        console.log($.fn.jquery);" +
            "       }" +
            "   }())";

    /**
     * 获取 网页 description
     *
     * @return
     */
    public static String getDescription() {
        // The name match is exact for Description or description only. The first match's content
        // is sent, or an empty string when none matches, so the callback fires exactly once.
        return "javascript:(!function(){var metas=document.getElementsByTagName('meta');for(i=0;i<metas.length;i++){if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){window.local_telvolio_obj.getDescription(metas[i].getAttribute('content'));return;}}window.local_telvolio_obj.getDescription('');}())";
    }

    /**
     * 直接调在 网页的函数
     *
     * @return
     */
    public static String callbackFunction(String functionName, String value) {
        // 值按单引号字符串字面量转义，不能跳出字符串
        String func = functionName + "('" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "')";
        // Example: functionName cb and value it's give cb('it\'s'), and a null value becomes the
        // text 'null'. The name is inserted unescaped and checked through eval. If that throws,
        // the call is repeated on every iframe's window, and if the name resolves to a
        // non-function, nothing runs.
        return "javascript:(!function(){try{if(typeof (eval(" + functionName + ")) == 'function'){window." +
                func +
                "}}catch(e){var iframes = document.getElementsByTagName('iframe');for (var i = 0; i < iframes.length; i++) {iframes[i].contentWindow." +
                func + "}}}())";
    }


    /**
     * Each video pauses as soon as it starts playing and hands its currentSrc to onJSVideoUrl
     * instead.
     */
    public static String videoJS = "javascript:(!function(){var videoTags = document.getElementsByTagName('video');console.log('video lenght::::'+videoTags.length); for( var i = 0; i < videoTags.length; i++ ){videoTags[i].onplay=function(){this.autoplay=false;this.pause();window.local_telvolio_obj.onJSVideoUrl(this.currentSrc);};}}())";

    public static void postJsInWebView(Context context,ViewGroup webview,String js){

        // The view must be the type that Utils.isLocalWebview selects, or the cast throws
        // ClassCastException.
        if(Utils.isLocalWebview(context))
            ((LocalBrowser)webview).postJs(js);
        else
            ((X5Browser)webview).postJs(js);
    }

}
