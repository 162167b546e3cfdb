package com.android.smart.terminal.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends BridgeTestBase {

    @Test
    public void mainScreenLoadsEpgAndRegistersBridges() {
        startActivity();
        assertEquals("http://127.0.0.1:8080/epg/index.html", loaded().get(0));
        for (String name : new String[] {"CallApi", "LoginApi", "IMApi", "AccountApi", "LogApi", "android"}) {
            assertNotNull(name, bridge(name));
        }
    }
}
