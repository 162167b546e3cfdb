/*
 * Turns Android remote-control key presses into javascript: URL strings for an EPG web page. The
 * built-in scripts synthesize DOM keydown events with fixed key codes. processJsMethod can replace
 * any of them with page-supplied snippets from a JSON message, and reset restores the built-ins.
 * getJsCodeFromKeyEvent picks the current string for a key, so its output depends on which of
 * these calls ran last; all of this state is static and shared process-wide.
 */
package com.android.smart.terminal.ims.util;

import android.text.TextUtils;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按键事件管理类
 */
public class KeyEventUtil {
    /**
     * epg地址，根据地址加载不同的JS文件，来模拟不同的按键
     */
    public static String LT_EPG_URL;
    /**
     * Cleared by reset; no other method in this class writes it.
     */
    public static String ORDER_RESULT_CONTENT;
    /**
     * 上
     */
    public static String JS_METHOD_UP;
    /**
     * 下
     */
    public static String JS_METHOD_DOWN;
    /**
     * 左
     */
    public static String JS_METHOD_LEFT;
    /**
     * 右
     */
    public static String JS_METHOD_RIGHT;
    /**
     * 确定
     */
    public static String JS_METHOD_OK;
    /**
     * 返回
     */
    public static String JS_METHOD_BACK;
    /**
     * home
     */
    public static String JS_METHOD_HOME;
    /**
     * 菜单
     */
    public static String JS_METHOD_MENU;
    /**
     * 向上翻页
     */
    public static String JS_METHOD_PAGE_UP;
    /**
     * 向下翻页
     */
    public static String JS_METHOD_PAGE_DWON;

    /**
     * Built at class initialization. These static finals must stay above the static block that
     * calls reset, or reset would copy nulls.
     */
    public static final String DEFAULT_JS_METHOD_LEFT = getFireKeyEventJs(37);
    public static final String DEFAULT_JS_METHOD_UP = getFireKeyEventJs(38);
    public static final String DEFAULT_JS_METHOD_RIGHT = getFireKeyEventJs(39);
    public static final String DEFAULT_JS_METHOD_DOWN = getFireKeyEventJs(40);
    public static final String DEFAULT_JS_METHOD_OK = getFireKeyEventJs(13);
    public static final String DEFAULT_JS_METHOD_BACK = getFireKeyEventJs(8);
    public static final String DEFAULT_JS_METHOD_PAGE_UP = getFireKeyEventJs(33);
    public static final String DEFAULT_JS_METHOD_PAGE_DOWN = getFireKeyEventJs(34);
    /**
     * 263, 264 and 265 are the same codes as KEY_PLAY_PAUSE, KEY_FAST_FORWARD and KEY_FAST_REWIND
     * below.
     */
    public static final String DEFAULT_JS_METHOD_PLAY_PAUSE = getFireKeyEventJs(263);
    /**
     * The String overload places the value in the script as a quoted string rather than a number.
     */
    public static final String DEFAULT_JS_METHOD_STOP = getFireKeyEventJs("还不知道键值");
    public static final String DEFAULT_JS_METHOD_FAST_FORWARD = getFireKeyEventJs(264);
    public static final String DEFAULT_JS_METHOD_FAST_REWIND = getFireKeyEventJs(265);
    public static final String DEFAULT_JS_METHOD_MENU = getFireKeyEventJs("EVENT_MENU");
    public static final String DEFAULT_JS_METHOD_HOME = getFireKeyEventJs("EVENT_HOME");

    /**
     * Media key scripts: reset fills them from the defaults, and processJsMethod overrides them
     * through the play_pause, fast_forward, rewind and stop keys.
     */
    public static String JS_METHOD_MEDIA_PLAY_PAUSE;
    public static String JS_METHOD_MEDIA_FAST_FORWARD;
    public static String JS_METHOD_MEDIA_REWIND;
    public static String JS_METHOD_MEDIA_STOP;

    // EPG页面使用的键值
    public static final int KEY_ENTER = 13;
    public static final int KEY_BACK = 8;
    public static final int KEY_LEFT = 37;
    public static final int KEY_UP = 38;
    public static final int KEY_RIGHT = 39;
    public static final int KEY_DOWN = 40;
    public static final int KEY_PAGE_UP = 33;
    public static final int KEY_PAGE_DOWN = 34;
    public static final int KEY_PLAY_PAUSE = 263;
    public static final int KEY_FAST_FORWARD = 264;
    public static final int KEY_FAST_REWIND = 265;

    static {
        // Runs after the DEFAULT fields above are assigned, so every JS_METHOD field starts out
        // with its built-in script.
        reset();
    }

    /**
     * Restores every key script to its default and clears the stored URL and order content,
     * undoing all earlier processJsMethod overrides.
     */
    public static void reset() {
        JS_METHOD_UP = DEFAULT_JS_METHOD_UP;
        JS_METHOD_DOWN = DEFAULT_JS_METHOD_DOWN;
        JS_METHOD_LEFT = DEFAULT_JS_METHOD_LEFT;
        JS_METHOD_RIGHT = DEFAULT_JS_METHOD_RIGHT;
        JS_METHOD_OK = DEFAULT_JS_METHOD_OK;

        JS_METHOD_BACK = DEFAULT_JS_METHOD_BACK;
        JS_METHOD_HOME = DEFAULT_JS_METHOD_HOME;
        JS_METHOD_MENU = DEFAULT_JS_METHOD_MENU;

        JS_METHOD_PAGE_UP = DEFAULT_JS_METHOD_PAGE_UP;
        JS_METHOD_PAGE_DWON = DEFAULT_JS_METHOD_PAGE_DOWN;

        JS_METHOD_MEDIA_PLAY_PAUSE = DEFAULT_JS_METHOD_PLAY_PAUSE;
        JS_METHOD_MEDIA_STOP = DEFAULT_JS_METHOD_STOP;
        JS_METHOD_MEDIA_REWIND = DEFAULT_JS_METHOD_FAST_REWIND;
        JS_METHOD_MEDIA_FAST_FORWARD = DEFAULT_JS_METHOD_FAST_FORWARD;

        LT_EPG_URL = null;
        ORDER_RESULT_CONTENT = null;
    }


    public static int processJsMethod(String jsonMsg) {
        int result;
        try {
            // A malformed message throws here before any field is touched, so a failed call
            // changes nothing and returns -1; otherwise the method returns 0.
            JSONObject jsonObj = new JSONObject(jsonMsg);
            // optString returns an empty string for a missing key, so absent keys keep their
            // current value. The URL is stored as given, without getEpgJs wrapping.
            if (!TextUtils.isEmpty(jsonObj.optString("url"))) {
                //epg地址，根据地址加载不同的JS文件，来模拟不同的按键
                LT_EPG_URL = jsonObj.optString("url");
            }

            // Only non-empty entries replace the current script, so a message can override a
            // single key. Example: {"up":"onUp()"} changes JS_METHOD_UP alone.
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("up")))) {
                //上
                JS_METHOD_UP = getEpgJs(jsonObj.optString("up"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("down")))) {
                //下
                JS_METHOD_DOWN = getEpgJs(jsonObj.optString("down"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("left")))) {
                //左
                JS_METHOD_LEFT = getEpgJs(jsonObj.optString("left"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("right")))) {
                //右
                JS_METHOD_RIGHT = getEpgJs(jsonObj.optString("right"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("ok")))) {
                //确定
                JS_METHOD_OK = getEpgJs(jsonObj.optString("ok"));
            }

            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("back")))) {
                //返回
                JS_METHOD_BACK = getEpgJs(jsonObj.optString("back"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("home")))) {
                JS_METHOD_HOME = getEpgJs(jsonObj.optString("home"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("menu")))) {
                JS_METHOD_MENU = getEpgJs(jsonObj.optString("menu"));
            }


            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("page_up")))) {
                //向上翻页
                JS_METHOD_PAGE_UP = getEpgJs(jsonObj.optString("page_up"));
            }

            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("page_down")))) {
                //向下翻页
                JS_METHOD_PAGE_DWON = getEpgJs(jsonObj.optString("page_down"));
            }

            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("play_pause")))) {
                //播放/暂停
                JS_METHOD_MEDIA_PLAY_PAUSE = getEpgJs(jsonObj.optString("play_pause"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("stop")))) {
                //停止
                JS_METHOD_MEDIA_STOP = getEpgJs(jsonObj.optString("stop"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("rewind")))) {
                //快退
                JS_METHOD_MEDIA_REWIND = getEpgJs(jsonObj.optString("rewind"));
            }
            if (!TextUtils.isEmpty(getEpgJs(jsonObj.optString("fast_forward")))) {
                //快进
                JS_METHOD_MEDIA_FAST_FORWARD = getEpgJs(jsonObj.optString("fast_forward"));
            }
            result = 0;
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;
    }


    /**
     * Strings that already start with "javascript:", and empty or null strings, pass through
     * unchanged. Example: "goBack()" becomes "javascript:if(typeof menuWindow ===
     * 'undefined'){goBack()}else{menuWindow.goBack()}", which calls the function on menuWindow
     * when that object exists.
     */
    public static String getEpgJs(String js) {
        if (!TextUtils.isEmpty(js) && !js.startsWith("javascript:"))
            js = "javascript:if(typeof menuWindow === 'undefined'){" + js + "}else{menuWindow." + js + "}";
        return js;
    }

    /**
     * Produces a javascript: URL that calls Epg.fireKeyEvent on the document, with the given code
     * as its last argument.
     */
    public static String getFireVirtualKeyEventJs(int keyCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append("Epg.fireKeyEvent(document, 'keydown', 'EVENT_OTT_KEY', ")
                .append(keyCode).append(");");
        return sb.toString();
    }

    private static String getFireKeyEventJs(String value, String type) {
        StringBuilder sb = new StringBuilder();

        // Any type other than "int" wraps the value in single quotes. Example: 38 stays 38, while
        // EVENT_MENU becomes 'EVENT_MENU'.
        if (!"int".equals(type)) {
            value = "'" + value + "'";
        }

        // The script targets menuWindow's document when present. If that document has an onkeydown
        // handler, it is called directly with a minimal event object. Otherwise a synthesized
        // keydown event is dispatched, with its keyCode redefined to the given value.
        sb.append("javascript:").append("(function(){var _document = window.menuWindow ? menuWindow.document : document;")
                .append("if(_document.onkeydown){   _document.onkeydown({keyCode: ").append(value).append(", preventDefault: function(){}});}")
                .append("else if(_document.createEvent){   var event = _document.createEvent('UIEvents');   event.initUIEvent('keydown', true, true, window, 1);   delete event.keyCode;")
                .append("   Object.defineProperty(event, 'keyCode', {value: ").append(value).append("});   _document.dispatchEvent(event);}})();");
        return sb.toString();
    }

    public static String getFireKeyEventJs(String value) {
        return getFireKeyEventJs(value, "string");
    }

    public static String getFireKeyEventJs(int keyCode) {
        return getFireKeyEventJs(String.valueOf(keyCode), "int");
    }

    public static String getJsCodeFromKeyEvent(int keyCode, KeyEvent event, boolean isHandleAllByEpg) {
        String result = null;
        // Only key-down events produce a script; key-up events, a null event and unmatched keys
        // all give null.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按键事件全部交给epg处理时不做模拟
            if (isHandleAllByEpg) {
                return result;
            }

            // Back, the D-pad directions, center and Enter, Home and Menu map to the current
            // scripts for those keys.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                result = KeyEventUtil.JS_METHOD_BACK;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                result = KeyEventUtil.JS_METHOD_LEFT;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                result = KeyEventUtil.JS_METHOD_UP;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                result = KeyEventUtil.JS_METHOD_RIGHT;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                result = KeyEventUtil.JS_METHOD_DOWN;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                result = KeyEventUtil.JS_METHOD_OK;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                result = KeyEventUtil.JS_METHOD_HOME;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                result = KeyEventUtil.JS_METHOD_MENU;
            }

            //将TV上的可以用keycode触发的键都纳入EPG的JS中
            if (KeyEvent.KEYCODE_PAGE_UP == keyCode) {
                //向上翻页
                result = KeyEventUtil.JS_METHOD_PAGE_UP;
            } else if (KeyEvent.KEYCODE_PAGE_DOWN == keyCode) {
                //向下翻页
                result = KeyEventUtil.JS_METHOD_PAGE_DWON;
            } else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
                result = JS_METHOD_MEDIA_PLAY_PAUSE;
            } else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode) {
                //快进
                result = JS_METHOD_MEDIA_FAST_FORWARD;
            } else if (KeyEvent.KEYCODE_MEDIA_REWIND == keyCode) {
                //快退
                result = JS_METHOD_MEDIA_REWIND;
            } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
                result = JS_METHOD_MEDIA_STOP;
            }

        }
        // Each key code matches at most one branch across the two chains, since the page and media
        // keys of the second chain do not appear in the first, so a result set earlier is never
        // overwritten.
        return result;
    }
}
