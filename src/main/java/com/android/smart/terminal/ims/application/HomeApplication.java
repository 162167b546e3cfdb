/*
 * Application entry point that, when the process starts, sets up logging, loads the asset
 * configuration into BaseConfig, then configures the RCS media, call, call-log, login and
 * messaging APIs before starting the app's own incoming service. All setup runs once in onCreate
 * in a fixed order. Logging is initialised first, before configuration and SDK setup, and the
 * previous log is copied last.
 */
package com.android.smart.terminal.ims.application;

import android.content.Intent;

import com.android.smart.terminal.ims.config.BaseConfig;
import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.caasomp.CaasOmp;
import com.huawei.rcs.caasomp.CaasOmpCfg;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallLogApi;
import com.huawei.rcs.hme.HmeAudio;
import com.huawei.rcs.hme.HmeVideo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.message.MessagingApi;
import com.huawei.rcs.stg.NatStgHelper;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.tls.DefaultTlsHelper;

public class HomeApplication extends RCSApplication
{

    @Override
    public void onCreate() {
        // Runs the base RCS application startup before any of this class's own setup.
        super.onCreate();
        LogApi.init(this);
        BaseConfig.initConfigInfo(this);
        initMobileConfig();
        LogApi.copyLastLog();
    }
    
    /**
     * Media engines and call APIs are set up before the TLS and STG helpers are loaded.
     * CaasOmp.init and initSetBack run before any CaasOmpCfg value is written or any plugin is
     * added.
     */
    private void initMobileConfig() {
        HmeAudio.setup(this);
        HmeVideo.setup(this);
        CallApi.init(this);
        CallApi.setConfig(5, 0xFFFF, "2");
        CallLogApi.init(this);
        SysApi.loadTls(new DefaultTlsHelper());
        SysApi.loadStg(new NatStgHelper());
        // Turns off encryption of the SDK's log output.
        SysApi.setLogEncrypt(false);
        
        
        CaasOmp.init();
        CaasOmp.initSetBack(getApplicationContext());
        CaasOmpCfg.setString(0, "203.0.113.233");
        CaasOmpCfg.setUint(1, 10443);

        CaasOmpCfg.setString(9, "203.0.113.234");
        CaasOmpCfg.setString(11, "203.0.113.235");
        CaasOmpCfg.setString(13, "203.0.113.236");
        CaasOmpCfg.setUint(10, 10443);
        CaasOmpCfg.setUint(12, 10443);
        CaasOmpCfg.setUint(14, 10443);
        
        // 加载通信插件
        CaasOmp.addPlugin(0x6e);
        // 设置licence
        CaasOmpCfg.setString(2, "CaaS_VideoCall_APP_KEY");
        
        
        // 设置IMSIp
        LoginApi.setConfig(1,Integer.MAX_VALUE, "203.0.113.227");
        // Both login settings pass Integer.MAX_VALUE in the same position, and the port is given
        // as a string.
        LoginApi.setConfig(2,Integer.MAX_VALUE, "443");
        MessagingApi.init(getApplicationContext());
        MessagingApi.openTolistUncompletedMessage();
        // The service is started only after MessagingApi is initialised. It is looked up by its
        // action within this app's own package, since a service intent must be explicit.
        Intent incomingServiceIntent = new Intent(
                "com.android.smart.terminal.ims.service");
        incomingServiceIntent.setPackage(getPackageName());
        this.startService(incomingServiceIntent);
         // This messaging setting is applied only after the incoming service has already been
         // asked to start.
         MessagingApi.setConfig(200, Integer.MAX_VALUE, "0");  
    }
}
