/*
 * Checks that a request given a full URL on another host still reaches the backend set in
 * AppConfig, and that its callback gets the body and code on the main looper. A backend on a
 * system-chosen port is started before the test, and the server setting is cleared after it.
 */
package app.network2;

import app.util.AppConfig;
import backend.Backend;
import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiRequest2Test {
    private BackendServer backend;
    private String reply;
    private int replyCode;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the backend take any free port, and its base URL is then handed to AppConfig
        // so requests go there.
        backend = Backend.start(0);
        AppConfig.setServer(backend.baseUrl());
    }

    @After
    public void stopBackend() {
        // The server setting is cleared before the backend stops, so it does not carry over into
        // later tests.
        AppConfig.setServer(null);
        backend.stop();
    }

    @Test
    public void requestGoesToTheServerSettingKeepingItsPathAndComesBackOnTheMainThread() throws Exception {
        JSONObject body = new JSONObject().put("phone", "911223344").put("country_phone_code", "+251");
        // 401 is the code the callback later reports. Nothing else is called on the request:
        // building it is all it takes to send it.
        new ApiRequest2(RuntimeEnvironment.getApplication(), "https://api.taxi.example/verification", body, 401,
                (response, code) -> {
                    reply = response;
                    replyCode = code;
                }, "POST");
        // Polls for up to 100 rounds of 50 ms, about five seconds. Each round drains the main
        // looper so a callback posted there can run; reply stays null until it does.
        for (int i = 0; i < 100 && reply == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no reply from the stand-in", reply);
        assertEquals(401, replyCode);
        assertTrue(reply, new JSONObject(reply).getBoolean("success"));
    }
}
