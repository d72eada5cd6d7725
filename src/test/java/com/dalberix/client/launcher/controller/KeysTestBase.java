/*
 * Creates masters on the local server over plain HTTP, so that the key tests have several contacts
 * to order. master registers, logs in and binds a new master. com sends one common-server call on
 * that master's behalf, and post carries both. name and names read rows by building each row's
 * view. phone reads 爸爸's saved keys back from the server state.
 */
package com.dalberix.client.launcher.controller;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

/** For the key screens of 爸爸 (phone 1001): more masters bound to it, so that its lists have an order. */
public abstract class KeysTestBase extends AppTestBase {

    /** Registers a master through the stand-in, binds 爸爸 to it and gives its user id. */
    protected String master(String phone, String nick) throws Exception {
        // Asks for an SMS code first, so that api.lastCode can give it to the registration.
        post(null, "/v1/Vcode/Sms", "Phone=" + phone);
        // The nickname is URL-encoded for the form body, and the password is fixed at 1 so the
        // login below can use it.
        post(null, "/v1/Register/Master", "Phone=" + phone + "&Pwd=1&Nickname=" + URLEncoder.encode(nick, "UTF-8")
                + "&Vcode=" + api.lastCode(phone));
        // The uid comes from Data[0].Uid of the login reply and is later sent as the token in com.
        String uid = JsonParser.parseString(post(null, "/v1/YxLogin/Master", "UserName=" + phone + "&Passwd=1"))
                .getAsJsonObject().getAsJsonArray("Data").get(0).getAsJsonObject().get("Uid").getAsString();
        // Binds the phone number that belongs to 爸爸, phone id 1001.
        com(uid, "BindSlave", "\"i_Slave\":\"13900000001\"");
        return uid;
    }

    /** Sends FUNC with PARAS {i_SlaveUserid: 1001, paras} as master uid. */
    protected void com(String uid, String func, String paras) throws Exception {
        // paras must be one or more JSON members without braces; they are appended after
        // i_SlaveUserid and the whole object is URL-encoded as the PARAS field.
        post(uid, "/v1/common/ComServer", "FUNC=" + func + "&PARAS="
                + URLEncoder.encode("{\"i_SlaveUserid\":\"1001\"," + paras + "}", "UTF-8"));
    }

    private String post(String token, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http", "127.0.0.1", api.port(), path)
                .openConnection(Proxy.NO_PROXY);
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        if (token != null) {
            // Only calls made as a master carry its uid as X-YF-Token; registration and login pass
            // null.
            c.setRequestProperty("X-YF-Token", token);
        }
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // getInputStream throws for an error status, so a refused call fails the test here instead
        // of returning a body.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The name that row i of the list shows. */
    protected static CharSequence name(AdapterView<?> view, int i) {
        // Builds row i fresh with no convertView, so rows that are not laid out can be read too;
        // each row needs an R.id.name TextView.
        return ((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.name)).getText();
    }

    /** The names of all rows, in order. */
    protected static String names(AdapterView<?> view) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Joins names with single spaces, so three rows give a string such as "小蓝 小明 小红".
            sb.append(i > 0 ? " " : "").append(name(view, i));
        }
        return sb.toString();
    }

    protected static Intent intent(Class<?> cls, String phoneId) {
        // Opens a key screen for the given phone id and titles it with 爸爸's name.
        return new Intent(app(), cls).putExtra("SlaveUserId", phoneId).putExtra("Name", "爸爸");
    }

    /** The phone 爸爸 as the stand-in keeps it. */
    protected String phone(String key) {
        // Users[0] is 爸爸, and key is one of Son, Daughter or SOS as the server stored it.
        return state().getAsJsonArray("Users").get(0).getAsJsonObject().get(key).getAsString();
    }
}
