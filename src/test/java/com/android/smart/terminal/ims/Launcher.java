/*
 * Starts the main activity under Robolectric, prints the EPG URL it loaded and the JavaScript
 * interfaces it registered, then can invoke one bridge method named by the call system property.
 * The method is found by reflection and given the optional arg property, converted to its
 * parameter type. After a one-second idle, its return value, the SDK log entries it added and the
 * URLs it loaded are printed.
 */
package com.android.smart.terminal.ims;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;

/**
 * Starts the app as the host would and prints what the EPG page would see; asserts nothing and is
 * left out of the normal test run. Run it with
 * mvn -q test -Dtest=Launcher [-Dcall=Bridge.method [-Darg=value]]
 */
public class Launcher extends BridgeTestBase {

    @Test
    public void start() throws Exception {
        startActivity();
        RecordingWebView shadow = (RecordingWebView) shadowOf(webView);
        System.out.println("EPG URL loaded: " + loaded());
        System.out.println("JavaScript interfaces: " + shadow.interfaces);
        String call = System.getProperty("call");
        if (call == null || call.isEmpty()) {
            return;
        }
        String arg = System.getProperty("arg");
        // The call value must hold a dot: the part before it names the bridge, the part after it
        // the method.
        int dot = call.indexOf('.');
        Object bridge = bridge(call.substring(0, dot));
        for (Method method : bridge.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Matches by name and arity only: zero parameters without arg, one with it. The first
            // such method in getMethods order is used.
            if (method.getName().equals(call.substring(dot + 1)) && types.length == (arg == null ? 0 : 1)) {
                int logStart = sdkLog().size();
                Object result = arg == null ? method.invoke(bridge) : method.invoke(bridge, convert(arg, types[0]));
                idle(Duration.ofSeconds(1));
                System.out.println(call + " returned: " + (method.getReturnType() == void.class ? "(void)" : result));
                for (String line : sdkSince(logStart)) {
                    System.out.println("SDK asked: " + line);
                }
                for (String url : loaded()) {
                    System.out.println("loaded: " + url);
                }
                return;
            }
        }
        System.out.println("no method " + call + " taking " + (arg == null ? "no argument" : "one argument"));
    }

    /**
     * Only int and boolean parameters are converted, so "42" becomes 42 and "TRUE" becomes true.
     * Every other type gets the raw String.
     */
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }
}
