/*
 * Stand-in for the app's backend HTTP API: a small working server that keeps its state in memory
 * (accounts, bindings, fences, location reports, keys, memos, album folders and files, insurance
 * records, uploaded bytes), seeded from seed.json beside this class. Written from what the app
 * sends and reads (HttpUtils, YFAjaxCallBack and the screens). The app reaches it through the JVM
 * proxy settings (http.proxyHost and https.proxyHost=127.0.0.1, http.proxyPort and
 * https.proxyPort=port), so requests come with absolute URIs and many host names; only the path is
 * routed. An https request comes as a CONNECT tunnel, which reaches the same handler over TLS with
 * the certificate in keyStore() (made with the JDK's keytool on first use), which clients trust as
 * their trust store. Every reply is {"Code":0,"Msg":..,"Data":..}; a refusal has a non-zero Code and
 * a Msg that says why.
 */
package com.dalberix.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer implements HttpHandler {

    private static final Gson GSON = new Gson();
    /** Location reports per page of MasterElectronicfenceLocationList. */
    private static final int REPORT_PAGE = 10;
    /** Files per page of GetGalleryFileList (the app asks for page 0 only). */
    private static final int FILE_PAGE = 60;
    private static final long CODE_MILLIS = 10 * 60 * 1000L;

    /** A master (Slaves != null) or an elderly phone (Imei != null). */
    static class User {
        String Uid, Account, Pwd, NickName = "", Photo = "";
        /** Master: bound phones by their Uid, with the name and photo this master gave them. */
        Map<String, Bind> Slaves;
        List<Memo> Memos;
        List<Folder> Folders;
        /** Elderly phone. Son, Daughter: a user id; SOS: user ids, comma list. */
        String Imei, Online = "0", Son = "", Daughter = "", SOS = "";
        List<Report> Reports = new ArrayList<Report>();
        Fence Fence;
    }

    static class Bind {
        String NickName, Photo;

        Bind(String nickName, String photo) {
            NickName = nickName;
            Photo = photo;
        }
    }

    static class Report {
        String AddTime, Address;
        double Lat, Lng;
    }

    static class Fence {
        String Enable = "1", Lines = "", Lat = "", Lng = "", Address = "";
        int Radius;
    }

    static class Memo {
        String MemoId, ReminderUserId, ReminderTime, Content, StartDate, EndDate;
    }

    static class Folder {
        String CategoryId, Name;
        List<GalleryFile> Files = new ArrayList<GalleryFile>();
    }

    static class GalleryFile {
        int FileId;
        String Path, AddTime;
    }

    /** Thrown to refuse a request; its message becomes the reply's Msg. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String msg) {
            super(msg);
        }
    }

    /** The TLS certificate's store and its password; the hosts the app reaches over https. */
    public static final String KEY_PASSWORD = "stand-in";
    private static final String TLS_HOSTS = "dns:api.service.example,dns:api.sample-service.example";

    private final ServerSocket front;
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Set<String> sessions = new LinkedHashSet<String>();
    /** The paths that came over TLS. */
    private final Set<String> tlsPaths = new LinkedHashSet<String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeTimes = new HashMap<String, Long>();
    private final List<Map<String, String>> insurance = new ArrayList<Map<String, String>>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final Random random = new Random();
    private int seq = 1000;

    private ApiServer(int port) throws IOException {
        seed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", this);
        tlsServer.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(new Runnable() {
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        daemon(new Runnable() {
                            public void run() {
                                route(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    /** The certificate's key store, made with keytool under target/ when there is none yet. */
    public static synchronized File keyStore() throws IOException {
        File file = new File("target", "api-stand-in.p12");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                        "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", KEY_PASSWORD,
                        "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=api.service.example", "-ext", "SAN=" + TLS_HOSTS).inheritIO().start().waitFor();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "api-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * One proxy connection: a CONNECT opens a tunnel to the TLS server, anything else goes to the
     * plain one with the head already read.
     */
    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            Socket to;
            if (head.toString("ISO-8859-1").startsWith("CONNECT ")) {
                to = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            } else {
                to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                to.getOutputStream().write(head.toByteArray());
            }
            pipe(to, client);
            pipe(client, to);
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Copies what from sends to to, and closes both when from ends. */
    private static void pipe(final Socket from, final Socket to) {
        daemon(new Runnable() {
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException e) {
                    // closed from the other side
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), seeded from seed.json. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        tlsServer.stop(0);
    }

    /** The last SMS code made for phone (null if none). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The whole state as JSON: Users, Sessions, Insurance, Uploads (path: byte count), Tls (paths). */
    public synchronized String stateJson() {
        JsonObject o = new JsonObject();
        o.add("Users", GSON.toJsonTree(users.values()));
        o.add("Sessions", GSON.toJsonTree(sessions));
        o.add("Insurance", GSON.toJsonTree(insurance));
        JsonObject up = new JsonObject();
        for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
            up.addProperty(e.getKey(), e.getValue().length);
        }
        o.add("Uploads", up);
        o.add("Tls", GSON.toJsonTree(tlsPaths));
        return o.toString();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in listening on 127.0.0.1:" + s.port());
    }

    private void seed() throws IOException {
        InputStreamReader in = new InputStreamReader(ApiServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
        in.close();
        for (JsonElement e : seed.getAsJsonArray("Phones")) {
            User u = GSON.fromJson(e, User.class);
            u.Uid = String.valueOf(++seq);
            users.put(u.Uid, u);
        }
        for (JsonElement e : seed.getAsJsonArray("Masters")) {
            User m = newMaster(GSON.fromJson(e, User.class));
            for (JsonElement account : e.getAsJsonObject().getAsJsonArray("Bound")) {
                User phone = byAccount(account.getAsString());
                m.Slaves.put(phone.Uid, new Bind(phone.NickName, phone.Photo));
            }
        }
    }

    private User newMaster(User m) {
        m.Uid = String.valueOf(++seq);
        m.Slaves = new LinkedHashMap<String, Bind>();
        m.Memos = new ArrayList<Memo>();
        m.Folders = new ArrayList<Folder>();
        m.Online = m.Son = m.Daughter = m.SOS = null;
        m.Reports = null;
        users.put(m.Uid, m);
        return m;
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex instanceof HttpsExchange) {
            tlsPaths.add(path);
        }
        byte[] body = readAll(ex);
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, form, files, fileNames);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }
        List<String> tokens = ex.getRequestHeaders().get("X-YF-Token");
        String token = tokens == null ? null : tokens.get(tokens.size() - 1);

        if ("GET".equals(ex.getRequestMethod()) && !"/v1/Vcode/Sms".equals(path)) {
            byte[] bytes = uploads.get(path);
            Matcher thumb = Pattern.compile("(.*)_s(\\.[^./]*)$").matcher(path);
            if (bytes == null && thumb.matches()) {
                bytes = uploads.get(thumb.group(1) + thumb.group(2));
            }
            System.out.println("API GET " + path + " -> " + (bytes == null ? 404 : 200));
            if (bytes == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                String mime = URLConnection.guessContentTypeFromName(path);
                ex.getResponseHeaders().set("Content-Type", mime == null ? "image/jpeg" : mime);
                send(ex, bytes);
            }
            ex.close();
            return;
        }

        JsonObject reply = new JsonObject();
        try {
            JsonElement data = route(path, form, files, fileNames, token);
            if (data == null) {
                System.out.println("API " + ex.getRequestMethod() + " " + path + " -> 404");
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            reply.addProperty("Code", 0);
            reply.addProperty("Msg", "成功");
            reply.add("Data", data);
        } catch (RuntimeException e) {
            if (!(e instanceof Refused)) {
                e.printStackTrace();
            }
            reply.addProperty("Code", 1);
            reply.addProperty("Msg", e instanceof Refused ? e.getMessage() : "请求有误: " + e);
            reply.addProperty("Data", "");
        }
        System.out.println("API " + path + (form.containsKey("FUNC") ? " " + form.get("FUNC") : "")
                + " -> " + reply.get("Code") + " " + reply.get("Msg").getAsString());
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, reply.toString().getBytes(StandardCharsets.UTF_8));
        ex.close();
    }

    /** The reply's Data for path, or null for an unknown path. */
    private JsonElement route(String path, Map<String, String> form, Map<String, byte[]> files,
            Map<String, String> fileNames, String token) {
        if ("/v1/Vcode/Sms".equals(path)) {
            return sms(form.get("Phone"));
        } else if ("/v1/Register/Master".equals(path)) {
            return register(form);
        } else if ("/v1/YxLogin/Master".equals(path)) {
            return login(form.get("UserName"), form.get("Passwd"));
        } else if ("/v1/common/ComServerG".equals(path)) {
            return comServerG(form.get("FUNC"), paras(form));
        } else if ("/v1/common/ComServer".equals(path)) {
            User master = token == null || !sessions.contains(token) ? null : users.get(token);
            if (master == null) {
                throw new Refused("未登录或登录已失效");
            }
            return comServer(master, form.get("FUNC"), paras(form));
        } else if ("/Controllers/uploadFile.ashx".equals(path)) {
            return upload(files.get("fileName"), fileNames.get("fileName"));
        } else if ("/BaoXiao/GetState".equals(path)) {
            JsonArray list = new JsonArray();
            for (Map<String, String> r : insurance) {
                if (r.get("Imei").equals(text(form.get("ImeiNum")))) {
                    list.add(GSON.toJsonTree(r));
                }
            }
            JsonObject o = new JsonObject();
            o.add("Data", list);
            return o;
        } else if ("/BaoXiao/AddBaoXiaoInfo".equals(path)) {
            Map<String, String> r = new LinkedHashMap<String, String>();
            for (String k : new String[] {"Name", "CarId", "Phone", "Imei", "State"}) {
                r.put(k, text(form.get(k)));
            }
            if (r.get("Imei").isEmpty()) {
                throw new Refused("IMEI不能为空");
            }
            insurance.add(r);
            return GSON.toJsonTree(r);
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    private JsonElement sms(String phone) {
        if (text(phone).isEmpty()) {
            throw new Refused("手机号不能为空");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        // No text message is sent here: the code only goes to standard output and stays readable
        // through lastCode, whereas the real service has to deliver it to the phone so the user
        // can type it back into the app.
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return new JsonPrimitive("");
    }

    private void checkCode(String phone, String code, boolean use) {
        if (!codes.containsKey(phone) || !codes.get(phone).equals(text(code))) {
            throw new Refused("验证码错误");
        }
        if (System.currentTimeMillis() - codeTimes.get(phone) > CODE_MILLIS) {
            throw new Refused("验证码已过期");
        }
        if (use) {
            codes.remove(phone);
        }
    }

    private JsonElement register(Map<String, String> form) {
        String phone = text(form.get("Phone"));
        if (byAccount(phone) != null) {
            throw new Refused("该手机号已注册");
        }
        if (text(form.get("Pwd")).isEmpty()) {
            throw new Refused("密码不能为空");
        }
        checkCode(phone, form.get("Vcode"), true);
        User m = new User();
        m.Account = phone;
        m.Pwd = text(form.get("Pwd"));
        m.NickName = text(form.get("Nickname"));
        return userInfo(newMaster(m));
    }

    private JsonElement login(String account, String pwd) {
        User m = byAccount(text(account));
        if (m == null || m.Slaves == null) {
            throw new Refused("该手机号未注册");
        }
        if (!m.Pwd.equals(pwd)) {
            throw new Refused("密码错误");
        }
        sessions.add(m.Uid);
        return userInfo(m);
    }

    private JsonArray userInfo(User m) {
        return array(obj("Uid", m.Uid, "Account", m.Account, "NickName", m.NickName, "Photo", m.Photo));
    }

    private JsonElement comServerG(String func, JsonObject p) {
        String phone = s(p, "i_phone");
        if ("CheckVcode".equals(func)) {
            checkCode(phone, s(p, "i_vcode"), false);
        } else if ("ResetPassword".equals(func)) {
            User m = byAccount(phone);
            if (m == null || m.Slaves == null) {
                throw new Refused("该手机号未注册");
            }
            if (s(p, "i_pass").isEmpty()) {
                throw new Refused("密码不能为空");
            }
            checkCode(phone, s(p, "i_vcode"), true);
            m.Pwd = s(p, "i_pass");
        } else {
            throw new Refused("未知的FUNC: " + func);
        }
        return new JsonPrimitive("");
    }

    // ------------------------------------------------------------------ common server

    private JsonElement comServer(User m, String func, JsonObject p) {
        String f = text(func);
        if (f.equals("UserLogout")) {
            sessions.remove(m.Uid);
        } else if (f.equals("MasterUserInfo")) {
            m.Photo = s(p, "i_Photo");
            m.NickName = s(p, "i_NickName");
            return userInfo(m);
        } else if (f.equals("GetSlaveList")) {
            JsonArray list = new JsonArray();
            for (String id : m.Slaves.keySet()) {
                list.add(contact(m, users.get(id)));
            }
            return list;
        } else if (f.equals("BindSlave")) {
            User phone = byAccount(s(p, "i_Slave"));
            if (phone == null || phone.Imei == null) {
                throw new Refused("该号码不是已登记的老年机");
            }
            if (m.Slaves.containsKey(phone.Uid)) {
                throw new Refused("该老年机已绑定");
            }
            String name = s(p, "i_SlaveNickName");
            String photo = s(p, "i_SlavePhoto");
            m.Slaves.put(phone.Uid, new Bind(name.isEmpty() ? phone.NickName : name,
                    photo.isEmpty() ? phone.Photo : photo));
        } else if (f.equals("UnBindSlave")) {
            m.Slaves.remove(slave(m, p).Uid);
        } else if (f.equals("MasterEditSlaveUserInfo")) {
            Bind b = m.Slaves.get(slave(m, p).Uid);
            b.Photo = s(p, "i_Photo");
            b.NickName = s(p, "i_NickName");
        } else if (f.equals("GetSlaveBindList")) {
            User phone = slave(m, p);
            JsonArray list = new JsonArray();
            for (User u : users.values()) {
                if (u.Slaves != null && u.Slaves.containsKey(phone.Uid)) {
                    list.add(obj("UserId", u.Uid, "Account", u.Account, "NickName", u.NickName,
                            "Photo", u.Photo));
                }
            }
            return list;
        } else if (f.equals("SetKeySonAndDaughter")) {
            User phone = slave(m, p);
            phone.Son = userIds(s(p, "i_Son"));
            phone.Daughter = userIds(s(p, "i_Daughter"));
        } else if (f.equals("SetKeySOS")) {
            slave(m, p).SOS = userIds(s(p, "i_Value"));
        } else if (f.equals("MasterGetSlaveKey")) {
            User phone = slave(m, p);
            if (phone.Son.isEmpty() && phone.Daughter.isEmpty() && phone.SOS.isEmpty()) {
                return new JsonArray(); // no keys saved: no record
            }
            return array(obj("Son", accounts(phone.Son), "Daughter", accounts(phone.Daughter),
                    "SOS", accounts(phone.SOS), "Video", ""));
        } else if (f.equals("GetSlaveLocation")) {
            Report r = newest(slave(m, p));
            if (r == null) {
                return new JsonArray(); // no position yet: no record
            }
            return array(obj("Lat", String.valueOf(r.Lat), "Lng", String.valueOf(r.Lng), "Address", r.Address));
        } else if (f.equals("MasterGetElectronicFenceLines")) {
            Fence fence = slave(m, p).Fence;
            if (fence == null) {
                return new JsonArray();
            }
            JsonObject o = obj("Enable", fence.Enable, "Lines", fence.Lines, "Lat", fence.Lat,
                    "Lng", fence.Lng, "Address", fence.Address);
            o.addProperty("Radius", fence.Radius);
            return array(o);
        } else if (f.equals("MasterEditElectronicFenceLines")) {
            fence(slave(m, p)).Lines = s(p, "i_Lines");
        } else if (f.equals("MasterEditElectronicFence")) {
            Fence fence = fence(slave(m, p));
            try {
                fence.Lat = String.valueOf(Double.parseDouble(s(p, "i_Lat")));
                fence.Lng = String.valueOf(Double.parseDouble(s(p, "i_Lng")));
                fence.Radius = (int) Double.parseDouble(s(p, "i_Radius"));
            } catch (NumberFormatException e) {
                throw new Refused("围栏的坐标或半径无效");
            }
            fence.Address = s(p, "i_Address");
        } else if (f.equals("MasterEnableElectronicFence")) {
            fence(slave(m, p)).Enable = "1".equals(s(p, "i_Enable")) ? "1" : "0";
        } else if (f.equals("MasterElectronicfenceLocationList")) {
            User phone = slave(m, p);
            List<Report> reports = newestFirst(phone);
            int from = number(s(p, "i_PageNum")) * REPORT_PAGE;
            JsonArray list = new JsonArray();
            for (int i = from; i >= 0 && i < reports.size() && i < from + REPORT_PAGE; i++) {
                list.add(obj("AddTime", reports.get(i).AddTime,
                        "IsArea", inside(phone, reports.get(i)) ? "1" : "0"));
            }
            return list;
        } else if (f.equals("AddMemo") || f.equals("EditMemo")) {
            Memo memo = new Memo();
            if (f.equals("EditMemo")) {
                memo = memo(m, s(p, "i_Id"));
            }
            String reminder = s(p, "i_ReminderUserId");
            if (!m.Slaves.containsKey(reminder)) {
                throw new Refused("提醒对象不是已绑定的老年机");
            }
            String start = date(s(p, "i_StartDate"));
            String end = date(s(p, "i_EndDate"));
            String time = time(s(p, "i_ReminderTime"));
            if (s(p, "i_Content").isEmpty()) {
                throw new Refused("内容不能为空");
            }
            memo.ReminderUserId = reminder;
            memo.StartDate = start;
            memo.EndDate = end;
            memo.ReminderTime = time;
            memo.Content = s(p, "i_Content");
            if (memo.MemoId == null) {
                memo.MemoId = String.valueOf(++seq);
                m.Memos.add(memo);
            }
        } else if (f.equals("DelMemo")) {
            m.Memos.remove(memo(m, s(p, "i_Id")));
        } else if (f.equals("GetMemoList")) {
            JsonArray list = new JsonArray();
            for (Memo memo : m.Memos) {
                JsonObject o = GSON.toJsonTree(memo).getAsJsonObject();
                Bind b = m.Slaves.get(memo.ReminderUserId);
                o.addProperty("ReminderNickName", b != null ? b.NickName : users.get(memo.ReminderUserId).NickName);
                list.add(o);
            }
            return list;
        } else if (f.equals("AddGalleryCategory")) {
            if (s(p, "i_Name").isEmpty()) {
                throw new Refused("相册名不能为空");
            }
            Folder folder = new Folder();
            folder.CategoryId = String.valueOf(++seq);
            folder.Name = s(p, "i_Name");
            m.Folders.add(folder);
            return array(folderInfo(folder));
        } else if (f.equals("EditGalleryCategory")) {
            if (s(p, "i_Name").isEmpty()) {
                throw new Refused("相册名不能为空");
            }
            folder(m, s(p, "i_id")).Name = s(p, "i_Name");
        } else if (f.equals("DelGalleryCategory")) {
            m.Folders.remove(folder(m, s(p, "i_id")));
        } else if (f.equals("GetGalleryCategoryList")) {
            JsonArray list = new JsonArray();
            for (Folder folder : m.Folders) {
                list.add(folderInfo(folder));
            }
            return list;
        } else if (f.equals("AddGalleryFile")) {
            Folder folder = folder(m, s(p, "i_CategoryId"));
            if (s(p, "i_Path").isEmpty()) {
                throw new Refused("文件路径不能为空");
            }
            GalleryFile file = new GalleryFile();
            file.FileId = ++seq;
            file.Path = s(p, "i_Path");
            file.AddTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            folder.Files.add(file);
            return array(GSON.toJsonTree(file));
        } else if (f.equals("GetGalleryFileList")) {
            List<GalleryFile> all = newestFirst(folder(m, s(p, "i_CategoryId")));
            int from = number(s(p, "i_PageNum")) * FILE_PAGE;
            JsonArray list = new JsonArray();
            for (int i = from; i >= 0 && i < all.size() && i < from + FILE_PAGE; i++) {
                list.add(GSON.toJsonTree(all.get(i)));
            }
            return list;
        } else if (f.equals("DelGalleryFile")) {
            GalleryFile file = file(m, s(p, "i_Id"));
            for (Folder folder : m.Folders) {
                folder.Files.remove(file);
            }
        } else if (f.equals("MoveGalleryFile")) {
            Folder to = folder(m, s(p, "i_CategoryId"));
            List<GalleryFile> moving = new ArrayList<GalleryFile>();
            for (String id : s(p, "i_FileId").split(",")) {
                moving.add(file(m, id.trim()));
            }
            for (GalleryFile file : moving) {
                for (Folder folder : m.Folders) {
                    folder.Files.remove(file);
                }
                to.Files.add(file);
            }
        } else {
            throw new Refused("未知的FUNC: " + f);
        }
        return new JsonPrimitive("");
    }

    /** An elderly phone as ContactsInfo, as master m sees it. */
    private JsonObject contact(User m, User phone) {
        Bind b = m.Slaves.get(phone.Uid);
        Report r = newest(phone);
        int outside = 0;
        for (Report x : phone.Reports) {
            if (!inside(phone, x)) {
                outside++;
            }
        }
        int calls = (phone.Son.isEmpty() ? 0 : 1) + (phone.Daughter.isEmpty() ? 0 : 1);
        int sos = phone.SOS.isEmpty() ? 0 : phone.SOS.split(",").length;
        int gallery = 0;
        for (Folder folder : m.Folders) {
            gallery += folder.Files.size();
        }
        return obj("UserId", phone.Uid, "Account", phone.Account, "NickName", b.NickName, "Photo", b.Photo,
                "Imei", phone.Imei, "Address", r == null ? "" : r.Address,
                "Lat", r == null ? "" : String.valueOf(r.Lat), "Lng", r == null ? "" : String.valueOf(r.Lng),
                "Online", phone.Online, "IsArea", r == null || inside(phone, r) ? "1" : "0",
                "FenceNum", String.valueOf(outside), "CallNum", String.valueOf(calls),
                "SosNum", String.valueOf(sos), "GalleryNum", String.valueOf(gallery));
    }

    private JsonObject folderInfo(Folder folder) {
        List<GalleryFile> files = newestFirst(folder);
        return obj("CategoryId", folder.CategoryId, "Name", folder.Name,
                "FileTotal", String.valueOf(files.size()), "FirstFile", files.isEmpty() ? "" : files.get(0).Path);
    }

    /** True when report r lies inside the phone's enabled fence circle, or no such fence is set. */
    private static boolean inside(User phone, Report r) {
        Fence f = phone.Fence;
        if (f == null || !"1".equals(f.Enable) || f.Radius <= 0 || f.Lat.isEmpty() || f.Lng.isEmpty()) {
            return true;
        }
        double lat1 = Math.toRadians(Double.parseDouble(f.Lat));
        double lat2 = Math.toRadians(r.Lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(r.Lng - Double.parseDouble(f.Lng));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))) <= f.Radius;
    }

    private static List<Report> newestFirst(User phone) {
        List<Report> list = new ArrayList<Report>(phone.Reports);
        Collections.sort(list, (a, b) -> b.AddTime.compareTo(a.AddTime));
        return list;
    }

    private static Report newest(User phone) {
        List<Report> list = newestFirst(phone);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<GalleryFile> newestFirst(Folder folder) {
        List<GalleryFile> list = new ArrayList<GalleryFile>(folder.Files);
        Collections.sort(list, (a, b) -> b.FileId - a.FileId);
        return list;
    }

    // ------------------------------------------------------------------ look-ups (refuse when not found)

    private User byAccount(String account) {
        for (User u : users.values()) {
            if (u.Account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    /** The phone named by i_SlaveUserid, which must be bound to master m. */
    private User slave(User m, JsonObject p) {
        String id = s(p, "i_SlaveUserid");
        if (!m.Slaves.containsKey(id)) {
            throw new Refused("该老年机未绑定: " + id);
        }
        return users.get(id);
    }

    private static Fence fence(User phone) {
        if (phone.Fence == null) {
            phone.Fence = new Fence();
        }
        return phone.Fence;
    }

    /** Checks a comma list of user ids and gives it back without blanks. */
    private String userIds(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            if (!users.containsKey(id.trim())) {
                throw new Refused("未知的用户: " + id.trim());
            }
            sb.append(sb.length() > 0 ? "," : "").append(id.trim());
        }
        return sb.toString();
    }

    /** The Accounts of a comma list of user ids, in the same order. */
    private String accounts(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            if (users.containsKey(id)) {
                sb.append(sb.length() > 0 ? "," : "").append(users.get(id).Account);
            }
        }
        return sb.toString();
    }

    private static Memo memo(User m, String id) {
        for (Memo memo : m.Memos) {
            if (memo.MemoId.equals(id)) {
                return memo;
            }
        }
        throw new Refused("提醒不存在: " + id);
    }

    private static Folder folder(User m, String id) {
        for (Folder folder : m.Folders) {
            if (folder.CategoryId.equals(id)) {
                return folder;
            }
        }
        throw new Refused("相册不存在: " + id);
    }

    private static GalleryFile file(User m, String id) {
        for (Folder folder : m.Folders) {
            for (GalleryFile file : folder.Files) {
                if (String.valueOf(file.FileId).equals(id)) {
                    return file;
                }
            }
        }
        throw new Refused("文件不存在: " + id);
    }

    // ------------------------------------------------------------------ files

    private JsonElement upload(byte[] bytes, String name) {
        if (bytes == null) {
            throw new Refused("没有收到文件 fileName");
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "jpg" : name.substring(dot + 1).toLowerCase();
        String path = "/upload/" + (++seq) + "." + ext;
        uploads.put(path, bytes);
        return new JsonPrimitive(path);
    }

    // ------------------------------------------------------------------ parsing and replies

    /** y-M-d (unpadded or padded) to yyyy-MM-dd 00:00:00. */
    private static String date(String text) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("y-M-d");
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(in.parse(text));
        } catch (ParseException e) {
            throw new Refused("日期无效: " + text);
        }
    }

    /** H:m (unpadded or padded) to HH:mm:ss. */
    private static String time(String text) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("H:m");
            in.setLenient(false);
            return new SimpleDateFormat("HH:mm:ss").format(in.parse(text));
        } catch (ParseException e) {
            throw new Refused("时间无效: " + text);
        }
    }

    private static int number(String text) {
        try {
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Refused("页码无效: " + text);
        }
    }

    private static JsonObject paras(Map<String, String> form) {
        String text = text(form.get("PARAS"));
        try {
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refused("PARAS 不是 JSON 对象");
        }
    }

    /** A PARAS value as trimmed text ("" when missing). */
    private static String s(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.addProperty(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Adds the pairs of an application/x-www-form-urlencoded UTF-8 text to form. */
    private static void parseForm(String text, Map<String, String> form) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: text parts into form, file parts into files and fileNames. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> form,
            Map<String, byte[]> files, Map<String, String> fileNames) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = all.split(Pattern.quote("--" + b.group(1)));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                files.put(name.group(1), bytes);
                fileNames.put(name.group(1), fileName.group(1));
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
