/*
 * A test helper that calls ApiService.request directly and blocks until its callback fires. It
 * also builds a logged-in state without the UI: it sets the server balance, has a code sent, logs
 * in with that code, then stores the user in preferences and in Constants.loginUser. login relies
 * on request and on the code that Host.server recorded for the number.
 */
package com.jallenex.audiobranch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.jallenex.audiobranch.adapter.entity.UserInfo;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import stubs.Host;

/** Test helper: calls the app's API the way the app does, and logs in the way LoginFragment keeps a user. */
final class ApiCalls {
    private ApiCalls() {
    }

    /** ApiService.request with a GET (no data) or a POST of data; waits for the answer. */
    static Message request(String url, JSONObject data) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("url", url);
        // A null data means GET with no body; anything else is sent as a POST body.
        p.put("method", data == null ? "get" : "post");
        if (data != null) {
            p.put("data", data);
        }
        Message[] got = {null};
        // A copy is kept because a Message handed to a callback can be recycled once the callback
        // returns.
        ApiService.request(p, m -> got[0] = Message.obtain(m));
        assertTrue(Host.waitFor(() -> got[0] != null, 5000));
        return got[0];
    }

    /** The printed code from the stub server, then login; the user is kept with its session. */
    static UserInfo login(Context app, String mobile, long balance) throws Exception {
        // The balance is set before login, so the returned user already carries it.
        Host.server.setVipMM(mobile, balance);
        request("/api/user/sendAppVerifyCode?mobile=" + mobile, null);
        Message m = request("/api/user/loginByMobile", new JSONObject().put("mobile", mobile).put("verifyCode", Host.server.verifyCode(mobile)));
        // what 1 marks a successful login, and obj holds the user JSON that Gson reads below.
        assertEquals(1, m.what);
        UserInfo user = new Gson().fromJson(m.obj.toString(), UserInfo.class);
        // The login flag is set before storing, so the stored copy and the in-memory user match.
        user.setIsLogin(1);
        SPUtils.put(app, "SP_KEY_USER", user);
        Constants.loginUser = user;
        return user;
    }
}
