/*
 * Holds one WebView in a static field and runs JavaScript in it by loading "javascript:" URLs.
 * Because the field is static, every instance shares it: the constructor or setWebView replaces it
 * for all callers, and reset clears it for all callers.
 */
package com.android.smart.terminal.ims.util;

import android.text.TextUtils;
import android.webkit.WebView;

public class WebExcutorUtil {
    /**
     * Shared across all instances and reported by isAvailable. It is null after reset.
     */
    private static WebView mWebView;
    public WebExcutorUtil(WebView webView) {
        WebExcutorUtil.mWebView = webView;
    }
    public void setWebView(WebView webView){
        WebExcutorUtil.mWebView =webView;
    }
    public void reset(){
        WebExcutorUtil.mWebView =null;
    }
    public static boolean isAvailable(){
        return mWebView!=null;
    }
    public boolean executeOriginalJavaScript(String javaScript){
        if(mWebView!=null && !TextUtils.isEmpty(javaScript)){
            // The prefix is added only when it is missing, so "jsCamera()" and
            // "javascript:jsCamera()" load the same URL.
            if(javaScript.startsWith("javascript:")){
                mWebView.loadUrl(javaScript);
            }else {
                mWebView.loadUrl("javascript:"+ javaScript);
            }
            return true;
        }
        return false;
    }
    /**
     * <p>执行epg要执行的JavaScript,默认js是没有前缀"javascript:"
     * <p>此方法将自动判断是否有前缀，如果没有，则加上并优先通过menuWindow调用，有则不修改
     * @param javaScript 执行原始JavaScript调用方法
     * @notes   例子,调用原始JavaScript方法 <p>String javaScript="javascript:jsCamera()" etc
     * @notes   例子,调用menuWindow中的方法 <p>String javaScript="jsCamera()" etc
     * @return 带前缀的JavaScript，为空或已有前缀时原样返回
     */
    public static String getEpgJs(String javaScript){
        if(TextUtils.isEmpty(javaScript) || javaScript.startsWith("javascript:"))
            return javaScript;
        // For example, "jsCamera()" becomes "javascript:if(typeof menuWindow ===
        // 'undefined'){jsCamera()}else{menuWindow.jsCamera()}". This calls the page function
        // directly and routes it through menuWindow when that object exists.
        return "javascript:if(typeof menuWindow === 'undefined'){" +javaScript+ "}else{menuWindow."+javaScript+"}";
    }
}
