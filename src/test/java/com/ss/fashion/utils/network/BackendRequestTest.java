/*
 * Sends two requests through the app's RequestManager to the rule's backend and checks the parsed
 * answers. The first is the system config, fetched with a GsonRequest. The second is a POST login
 * that carries only a sex and must create a new user with a token. Both urls come from
 * NetworkConfig.getPrefixedString with route numbers, and both waits go through
 * StandInBackend.Reply. A plain Application runs instead of the app's own, so only the rule sets
 * up prefs and the queue.
 */
package com.ss.fashion.utils.network;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ss.fashion.model.SystemConfigModel;
import com.ss.fashion.model.User;
import com.ss.fashion.model.login.LoginRequest;
import com.ss.fashion.model.login.LoginResponse;
import com.ss.fashion.testing.StandInBackend;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests sent as LoadingActivity and IntroFragment send them, through numbered routes, the
 * native-fb stand-in and the request queue, to the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendRequestTest {

    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void systemConfigComesFromSeedData() throws Exception {
        StandInBackend.Reply<SystemConfigModel> reply = new StandInBackend.Reply<>();
        // Reply serves as both listeners and receives the SystemConfigModel that GsonRequest
        // parsed.
        RequestManager.getInstance().add(new GsonRequest<>(NetworkConfig.getPrefixedString(260), SystemConfigModel.class, reply, reply));

        // Blocks for up to 10 s while draining the main looper. A Volley error fails the test
        // here.
        SystemConfigModel config = reply.await();
        assertEquals(200, config.getCode());
        // These values must match the seed data the rule's backend loaded.
        assertEquals("hotro@cuahang.example", config.getContents().getEmailFaby());
        assertEquals(5, config.getContents().getNoOfDataBetweenAds());
    }

    @Test
    public void loginWithOnlySexMakesTempUser() throws Exception {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setSex("Nữ");
        StandInBackend.Reply<JSONObject> reply = new StandInBackend.Reply<>();
        // The body is the LoginRequest written by Gson and reparsed into a JSONObject, so only
        // fields Gson writes are sent; sex is the only one set.
        RequestManager.getInstance().add(new JsonObjectRequest(Request.Method.POST, NetworkConfig.getPrefixedString(242),
                new JSONObject(new Gson().toJson(loginRequest, LoginRequest.class)), reply, reply));

        // The JSONObject answer is turned back into text and parsed as a LoginResponse.
        LoginResponse response = new Gson().fromJson(reply.await().toString(), LoginResponse.class);
        User user = response.getContents();
        assertEquals(200, response.getCode());
        // An id above 2 means a newly made user, not seed user 1 or 2.
        assertTrue(user.getId() > 2);
        assertFalse(user.getToken().isEmpty());
        assertEquals("Nữ", user.getSex());
        // The token must also be stored in the backend's users collection, not only returned.
        assertNotNull(backend.get().find("users", "token", user.getToken()));
    }
}
