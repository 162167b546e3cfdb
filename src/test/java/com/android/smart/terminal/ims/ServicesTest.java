/*
 * Drives the login, instant-message, account and log bridges that the page uses, checking both
 * directions. Each bridge call is checked against the SDK calls it records. Each broadcast the SDK
 * would send is checked against the javascript: URL it makes the WebView load. The helpers build
 * those intents and the expected script strings, so a change to a listener name or an escaping
 * rule must be mirrored in them.
 */
package com.android.smart.terminal.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.smart.terminal.ims.account.ImsAccount;
import com.android.smart.terminal.ims.im.ImsIM;
import com.android.smart.terminal.ims.log.ImsLog;
import com.android.smart.terminal.ims.login.ImsLogin;
import com.huawei.rcs.message.Message;
import com.huawei.rcs.message.TextMessage;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ServicesTest extends BridgeTestBase {

    @Before
    public void start() {
        // loaded() is called once here to consume the start-up page load, so later exact or empty
        // checks see only the URLs each test's own events caused.
        startActivity();
        loaded();
    }

    private void loginStatus(int status, int reason) {
        broadcast(new Intent("com.huawei.rcs.login.STATUS_CHANGED").putExtra("new_status", status)
                .putExtra("reason", reason));
    }

    private static String loginJs(int status, int code, String des) {
        return "javascript:LoginStatusListener.onStatusChange('{\"status\":" + status + ",\"code\":" + code
                + ",\"des\":\"" + des + "\"}');";
    }

    @Test
    public void loginLogoutAndStatus() {
        ImsLogin login = bridge("LoginApi");
        int start = sdkLog().size();
        // Login must produce exactly one SDK call, with the username turned into a prefixed
        // number. It must also store the password and the auto-login and verified flags for that
        // user.
        login.login("{\"username\":\"12345\",\"password\":\"secret\",\"isVerified\":true}");
        assertEquals(Arrays.asList("LoginApi.login +8612345 at 203.0.113.227:443"), sdkSince(start));
        assertEquals("secret", login.getLastLoginUserInfo().password);
        assertTrue(login.getLastLoginCfg("12345").isAutoLogin);
        assertTrue(login.getLastLoginCfg("12345").isVerified);
        // Status 1 with reason 0 must reach the page as status 1, code 0, "auth failed".
        loginStatus(1, 0);
        assertEquals(loginJs(1, 0, "auth failed"), lastJs());
        login.logout();
        assertEquals("LoginApi.logout 12345", lastSdk());
        assertFalse(login.getLastLoginCfg("12345").isAutoLogin);
    }

    @Test
    public void loginStatusAndReasonMapping() {
        ImsLogin login = bridge("LoginApi");
        int start = sdkLog().size();
        login.login("");
        login.login("{username");
        assertTrue(sdkSince(start).isEmpty());
        loginStatus(0, 10);
        loginStatus(2, -1);
        loginStatus(7, 0);
        loginStatus(1, 99);
        // Empty and malformed JSON made no SDK call. Traced mapping: status 0 with reason 10
        // becomes status 5, "no network"; status 2 with reason -1 becomes 3, "none"; status 7
        // loads nothing; status 1 with reason 99 keeps code 99 with "unknown".
        assertEquals(Arrays.asList(loginJs(5, 10, "no network"), loginJs(3, -1, "none"), loginJs(1, 99, "unknown")),
                loaded());
    }

    private void messageEvent(String event, Serializable message) {
        broadcast(new Intent("com.huawei.rcs.message.EVENT_MESSAGE_" + event).putExtra("message", message));
    }

    /**
     * The status JSON sits inside a double-quoted script string, so its own quotes appear as
     * backslash-quote.
     */
    private static String imStatus(String number, int status) {
        return "javascript:IMStatusListener.onStatusChange(\"{\\\"number\\\":\\\"" + number + "\\\",\\\"status\\\":"
                + status + "}\");";
    }

    @Test
    public void messagesAreSentAndReceived() {
        ImsIM im = bridge("IMApi");
        int start = sdkLog().size();
        im.sendMessage("{\"number\":\"1001\",\"content\":\"see you at 8\"}");
        // Sending reads the conversation for the number before sending the text.
        assertEquals(Arrays.asList("MessageConversation.read 1001", "MessageConversation.sendText 1001 see you at 8"),
                sdkSince(start));
        messageEvent("INCOMING", new TextMessage("1001", "on my \"way\"", false, 0));
        // Quotes in received text are backslash-escaped so the double-quoted script argument stays
        // intact.
        assertEquals("javascript:IMListener.receiveMessage(\"on my \\\"way\\\"\");", lastJs());
        messageEvent("STATUS_CHANGED", new Message(1, 16, "1001"));
        assertEquals(imStatus("1001", 0), lastJs());
    }

    @Test
    public void messageFiltersAndErrors() {
        ImsIM im = bridge("IMApi");
        messageEvent("INCOMING", new TextMessage("1001", "mine", true, 0));
        messageEvent("INCOMING", new Message(0, 0, "1001"));
        messageEvent("STATUS_CHANGED", new Message(1, 32, "1001"));
        messageEvent("STATUS_CHANGED", new Message(2, 16, "1001"));
        // None of these four events may reach the page: a text flagged true, a non-text message,
        // and two status changes whose values differ from the one mapped above.
        assertTrue(loaded().isEmpty());
        messageEvent("STATUS_CHANGED", new Message(0, 64, "1001"));
        im.sendMessage("{\"content\":\"x\"}");
        im.sendMessage("");
        im.sendMessage("{number");
        // Message(0, 64) reports status 1 for its number. A missing number reports status 1 with
        // an empty number, and empty or unparseable JSON reports status 1 for "00".
        assertEquals(Arrays.asList(imStatus("1001", 1), imStatus("", 1), imStatus("00", 1), imStatus("00", 1)),
                loaded());
    }

    @Test
    public void accountSelfServiceRequestsAndResponse() {
        ImsAccount account = bridge("AccountApi");
        int start = sdkLog().size();
        account.getSmsCode("{\"phone\":\"1001\"}");
        account.registAppUser("{\"user\":\"a\"}");
        account.cancelAppUser("{\"user\":\"a\"}");
        account.resetPassword("");
        account.resetPassword("{\"pwd\":\"n\"}");
        account.modifyPassword("{\"pwd\":\"m\"}");
        String server = " 203.0.113.233:10443/rest/";
        String key = "?version=v1.0&app_key=CaaS_VideoCall_APP_KEY";
        // There are five entries for six calls, because resetPassword with an empty string records
        // nothing. Cancel and modify add an access_token placeholder to the query.
        assertEquals(Arrays.asList(
                "CaasOmp.sendSelfOpenMsg 1 1 POST" + server + "videocall/smsCode" + key + " {\"phone\":\"1001\"}",
                "CaasOmp.sendSelfOpenMsg 2 2 POST" + server + "provision/videocall/appUser" + key + " {\"user\":\"a\"}",
                "CaasOmp.sendSelfOpenMsg 3 3 DELETE" + server + "provision/videocall/appUser" + key
                        + "&access_token=[#tokenid#] {\"user\":\"a\"}",
                "CaasOmp.sendSelfOpenMsg 4 4 PUT" + server + "provision/videocall/resetPwd" + key + " {\"pwd\":\"n\"}",
                "CaasOmp.sendSelfOpenMsg 5 5 PUT" + server + "provision/videocall/changePwd" + key
                        + "&access_token=[#tokenid#] {\"pwd\":\"m\"}"),
                sdkSince(start));
        broadcast(new Intent("com.huawei.rcs.caasomp.CaasOmp.BROADCAST_OMP_SELFOPEN_MSG").putExtra("business_type", 1)
                .putExtra("result_code", 200).putExtra("message_body", "{'code':'it\\'s'}"));
        // The body goes into a single-quoted script string. Its backslash is doubled and every
        // single quote is escaped, so it\'s becomes it\\\'s.
        assertEquals("javascript:AccountResponseListener.onResponse(1,200,'{\\'code\\':\\'it\\\\\\'s\\'}');", lastJs());
    }

    @Test
    public void logUploadAndResult() {
        ImsLog log = bridge("LogApi");
        log.uploadLogFile();
        ((ImsAccount) bridge("AccountApi")).uploadLogFile();
        assertEquals(Arrays.asList("LogApi.uploadLog 512000", "LogApi.uploadLog 512000"),
                sdkSince(sdkLog().size() - 2));
        broadcast(new Intent("com.huawei.rcs.log.UPLOAD_RESULT").putExtra("upload_result", 200));
        broadcast(new Intent("com.huawei.rcs.log.UPLOAD_RESULT"));
        // A result intent without upload_result reports -1.
        assertEquals(Arrays.asList("javascript:LogUploadListener.onResponse(200);",
                "javascript:LogUploadListener.onResponse(-1);"), loaded());
    }
}
