/*
 * Registers handlers under "METHOD path" keys and keeps its state in in-memory maps that the
 * handlers share. Sign-up runs in order: GET captcha stores a four-character code under the mobile
 * parameter, sms_code/request uses that captcha up and records a six-digit code under
 * phone|service for ten minutes, and register uses that code up and opens a session whose random
 * token is set as the login_sess cookie, which sessionUser maps back to its user. A Taobao task
 * moves from login through captcha and sms to finish_fetch_data, and binding a Taobao account
 * requires a finished task for the same user and account.
 */
package com.oblanor.stubserver;

// Part of the stand-in for the loan company's backend server (see StubServer): accounts and
// sessions, image captchas, SMS codes (the SMS gateway is a device: each code "sent" is printed
// on stdout), passwords, the money-saving items (invite code, credit cards, SNS, the Taobao
// "termite" crawler with its RSA key), push registrations, tracking, logs and upgrade checks.

import com.oblanor.stubserver.StubServer.Call;
import com.oblanor.stubserver.StubServer.Fail;
import com.oblanor.stubserver.StubServer.Raw;
import com.oblanor.stubserver.StubServer.Route;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

final class Accounts {
    private static final long SMS_VALID_MILLIS = 10 * 60 * 1000;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final List<String> SMS_SERVICES = Arrays.asList("register", "login", "forget_password", "apply_loan");

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsaKeys;
    private long nextId = 1;

    final Map<String, User> usersByPhone = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    /** reset_sess token → phone; the value ends in "|ok" once the identity was checked. */
    private final Map<String, String> resets = new HashMap<String, String>();
    final Map<String, String> captchas = new HashMap<String, String>();
    /** phone|service → code|expiry */
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<String[]> smsLog = new ArrayList<String[]>();
    private final Map<String, String[]> termiteTasks = new HashMap<String, String[]>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final List<Object> trackingEvents = new ArrayList<Object>();
    final List<Object> logs = new ArrayList<Object>();
    final Map<String, Object> baiduDevices = new HashMap<String, Object>();

    int latestVersionCode = 140;
    String latestVersionName = "1.4.0";
    boolean forceUpdate;

    Accounts(StubServer server) {
        this.server = server;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            rsaKeys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void routes(Map<String, Route> r) {
        r.put("GET rsa_key", c -> Json.obj("public_key", publicKey()));
        r.put("GET captcha", this::captcha);
        r.put("GET sms_code/request", this::requestSms);
        r.put("POST m/register", this::register);
        r.put("POST login", this::login);
        r.put("GET m/logout", this::logout);
        r.put("POST account/password/forget", this::forgetPassword);
        r.put("POST account/password/forget/confirm", this::resetPassword);
        r.put("POST account/password/update", this::updatePassword);
        r.put("GET m/user/info", this::userInfo);
        r.put("POST termite/submit", this::termite);
        r.put("GET termite/submit", this::termitePhone);
        r.put("POST m/user/ecAccount", this::bindEcAccount);
        r.put("GET account/invite_code", c -> Json.obj("inviteCode", c.user().invitedBy == null ? "" : c.user().invitedBy));
        r.put("POST account/invite_code", this::bindInviteCode);
        r.put("GET account/sns/", this::snsToken);
        r.put("GET account/creditcards", this::creditCards);
        r.put("POST account/creditcards/add", this::addCreditCard);
        r.put("POST jpush/register", c -> {
            c.user().pushChannels.add(c.need("push_channel_id", "推送ID"));
            return null;
        });
        r.put("POST jpush/unregister", c -> {
            // the app sends it beside its logout, which may end the session first: the id names the device
            String id = c.need("push_channel_id", "推送ID");
            for (User user : usersByPhone.values()) user.pushChannels.remove(id);
            return null;
        });
        r.put("POST push/register", this::baiduPush);
        r.put("POST tracking/form", this::trackingForm);
        r.put("POST log/upload", this::logUpload);
        r.put("GET app/check_update", this::checkUpdate);
        r.put("GET appconfig/version", this::appconfigVersion);
        r.put("GET register/h5", c -> new Raw(200, "text/html; charset=utf-8", H5Page.HTML.getBytes(StandardCharsets.UTF_8)));
        r.put("GET files/", c -> {
            byte[] data = files.get(c.path.substring("files/".length()));
            return data == null ? StubServer.json(404, Json.obj("status", "fail", "msg", "not found"))
                    : new Raw(200, "image/jpeg", data);
        });
    }

    User sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    // ---- captcha and SMS ----

    private Object captcha(Call c) throws Fail {
        String key = c.need("mobile", "手机号");
        char[] text = new char[4];
        for (int i = 0; i < text.length; i++) text[i] = CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length()));
        captchas.put(key, new String(text));
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length; i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            double angle = (random.nextDouble() - 0.5) * 0.5;
            g.rotate(angle, 16 + i * 27, 22);
            g.drawString(String.valueOf(text[i]), 6 + i * 27, 33);
            g.rotate(-angle, 16 + i * 27, 22);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw(200, "image/png", png.toByteArray());
    }

    /** Checks the image captcha issued for key (case-insensitive); it is used up on success. */
    void checkCaptcha(String key, String given, String field) throws Fail {
        String expected = captchas.get(key);
        if (expected == null || !expected.equalsIgnoreCase(given)) throw new Fail("图形验证码错误", "wrong_captcha", field);
        captchas.remove(key);
    }

    /** "Sends" a 6-digit code: the log line stands in for the SMS gateway. */
    void sendSms(String phone, String service) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + service, code + "|" + (server.now() + SMS_VALID_MILLIS));
        smsLog.add(new String[]{phone, code});
        System.out.println("SMS to " + phone + ": code " + code + " (" + service + ")");
    }

    /** Checks a code sent to phone for service; consume uses it up. */
    void checkSms(String phone, String service, String given, String field, boolean consume) throws Fail {
        String sent = smsCodes.get(phone + "|" + service);
        if (sent == null || !sent.startsWith(given + "|") || given.isEmpty()
                || Long.parseLong(sent.substring(sent.indexOf('|') + 1)) < server.now()) {
            throw new Fail("短信验证码错误或已过期", "wrong_sms_code", field);
        }
        if (consume) smsCodes.remove(phone + "|" + service);
    }

    String lastSmsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i)[0].equals(phone)) return smsLog.get(i)[1];
        }
        return null;
    }

    private Object requestSms(Call c) throws Fail {
        String phone = checkPhone(c, "mobile");
        String service = c.need("service", "业务类型");
        if (!SMS_SERVICES.contains(service)) throw new Fail("业务类型不正确", "invalid", "service");
        if (service.equals("apply_loan") && !c.user().phone.equals(phone)) {
            throw new Fail("请使用注册手机号", "invalid", "mobile");
        }
        if (service.equals("register") && usersByPhone.containsKey(phone)) {
            throw new Fail("该手机号已注册", "phone_registered", "mobile");
        }
        if (!service.equals("register") && !usersByPhone.containsKey(phone)) {
            throw new Fail("该手机号未注册", "phone_not_registered", "mobile");
        }
        checkCaptcha(phone, c.param("capcha"), "capcha");
        sendSms(phone, service);
        return null;
    }

    static String checkPhone(Call c, String name) throws Fail {
        String phone = c.need(name, "手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确", "invalid", name);
        return phone;
    }

    // ---- register, login, passwords ----

    private Object register(Call c) throws Fail {
        String phone = checkPhone(c, "phone");
        if (usersByPhone.containsKey(phone)) throw new Fail("该手机号已注册", "phone_registered", "phone");
        String password = checkPassword(c, "password");
        checkSms(phone, "register", c.param("verifyCode"), "verifyCode", true);
        User user = new User(nextId++, phone, server.now());
        setPassword(user, password);
        try {
            user.latitude = Double.parseDouble(c.param("latitude"));
            user.longitude = Double.parseDouble(c.param("longitude"));
        } catch (NumberFormatException ignored) {
            // the location is optional
        }
        usersByPhone.put(phone, user);
        startSession(c, user);
        return null;
    }

    private Object login(Call c) throws Fail {
        User user = usersByPhone.get(c.need("phone", "手机号"));
        if (user == null || !user.passwordHash.equals(hash(user.salt, c.param("password")))) {
            throw new Fail("手机号或密码错误", "wrong_password", "password");
        }
        startSession(c, user);
        return null;
    }

    private Object logout(Call c) throws Fail {
        c.user();
        sessions.remove(c.cookies.get("login_sess"));
        c.setCookies.add("login_sess=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        return null;
    }

    private void startSession(Call c, User user) {
        String token = token();
        sessions.put(token, user);
        c.setCookies.add("login_sess=" + token + "; Path=/");
    }

    /** Step 1 (no identity) checks the SMS code; step 2 also checks the ID number on file. */
    private Object forgetPassword(Call c) throws Fail {
        String phone = checkPhone(c, "phone");
        User user = usersByPhone.get(phone);
        if (user == null) throw new Fail("该手机号未注册", "phone_not_registered", "phone");
        String identity = c.param("identity");
        checkSms(phone, "forget_password", c.param("verify_code"), "verify_code", false);
        String token = token();
        if (identity.isEmpty()) {
            resets.put(token, phone);
        } else {
            String onFile = user.personal == null ? null : user.personal.get("identityId");
            // a user who never gave an ID number is identified by the SMS code alone
            if (onFile != null && !onFile.equalsIgnoreCase(identity)) {
                throw new Fail("身份证号与账户信息不符", "wrong_identity", "identity");
            }
            smsCodes.remove(phone + "|forget_password");
            resets.put(token, phone + "|ok");
        }
        c.setCookies.add("reset_sess=" + token + "; Path=/");
        return null;
    }

    private Object resetPassword(Call c) throws Fail {
        String reset = resets.get(c.cookies.get("reset_sess"));
        if (reset == null || !reset.endsWith("|ok")) throw new Fail("请先完成身份验证", "not_verified", "");
        String password = checkPassword(c, "password");
        if (!password.equals(c.param("confirm"))) throw new Fail("两次输入的密码不一致", "mismatch", "confirm");
        setPassword(usersByPhone.get(reset.substring(0, reset.indexOf('|'))), password);
        resets.remove(c.cookies.get("reset_sess"));
        return null;
    }

    private Object updatePassword(Call c) throws Fail {
        User user = c.user();
        if (!user.passwordHash.equals(hash(user.salt, c.param("old_password")))) {
            throw new Fail("原密码错误", "wrong_password", "old_password");
        }
        setPassword(user, checkPassword(c, "new_password"));
        return null;
    }

    private static String checkPassword(Call c, String name) throws Fail {
        String password = c.need(name, "密码");
        if (password.length() < 6 || password.length() > 20) throw new Fail("密码长度应为6-20位", "invalid", name);
        return password;
    }

    private void setPassword(User user, String password) {
        user.salt = token();
        user.passwordHash = hash(user.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private Object userInfo(Call c) throws Fail {
        User user = c.user();
        int items = server.lending.doneItems(user);
        return Json.obj("mobile", user.phone, "registerDate", user.registerDate,
                "trueName", user.personal == null ? "" : user.personal.get("name"),
                "idCard", user.personal == null ? "" : user.personal.get("identityId"),
                "idPhotoUrl", user.idPhotoUrl == null ? "" : user.idPhotoUrl, "avatarName", "",
                "totalScores", items, "isAuth", server.lending.hasLoan(user),
                "taobaoStatus", user.taobaoAccount == null ? 0 : 1, "jdStatus", 0,
                "cmccStatus", user.ispAuthorised ? 1 : 0,
                "identityStatus", user.personal != null && user.idPhotoUrl != null ? 1 : 0,
                "personal", savedStep(user.personal), "finance", savedStep(user.finance), "contact", user.contacts,
                "lendCard", user.lendCard, "repayCard", user.repayCard);
    }

    /** A saved step as sent back to the app: its fields, with the region ids and the detail under "address". */
    private static Object savedStep(Map<String, String> step) {
        if (step == null) return null;
        Map<String, Object> json = new HashMap<String, Object>(step);
        if (!step.get("provinceId").matches("0?")) {
            json.put("address", Json.obj("provinceId", step.get("provinceId"), "cityId", step.get("cityId"),
                    "countyId", step.get("countyId"), "address", step.get("address")));
        }
        return json;
    }

    // ---- money-saving items ----

    String publicKey() {
        return Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded());
    }

    /** The Taobao crawler: login (RSA-encrypted password), image code, SMS code, done. */
    private Object termite(Call c) throws Fail {
        User user = c.user();
        if (!"hc_taobao".equals(c.param("tmpl"))) throw new Fail("不支持的模板", "invalid", "tmpl");
        String id = c.param("id");
        String[] task = termiteTasks.get(id);
        if (task == null || !task[0].equals(String.valueOf(user.id))) {
            id = "T" + nextId++;
            // user id, state, account
            termiteTasks.put(id, new String[]{String.valueOf(user.id), "login", ""});
            return termiteReply("init", id, publicKey());
        }
        String captchaKey = "task:" + id;
        switch (task[1]) {
            case "login":
                String password = decrypt(c.param("password"));
                if (c.param("username").isEmpty() || password == null || password.length() < 6) {
                    task[1] = "fail";
                    return termiteReply("fail", id, "");
                }
                task[1] = "captcha";
                task[2] = c.param("username");
                captchas.remove(captchaKey);
                return termiteReply("output_verifycode", id, c.base() + "captcha?mobile=task%3A" + id);
            case "captcha":
                String expected = captchas.get(captchaKey);
                if (expected == null || !expected.equalsIgnoreCase(c.param("randcode"))) {
                    return termiteReply("wrong_verifycode", id, c.base() + "captcha?mobile=task%3A" + id);
                }
                captchas.remove(captchaKey);
                task[1] = "sms";
                sendSms(user.phone, "taobao");
                return termiteReply("need_param", id, "");
            case "sms":
                String sent = smsCodes.get(user.phone + "|taobao");
                if (sent == null || !sent.startsWith(c.param("password2") + "|") || c.param("password2").isEmpty()) {
                    return termiteReply("wrong_second_password", id, "");
                }
                smsCodes.remove(user.phone + "|taobao");
                task[1] = "finish_fetch_data";
                return termiteReply("finish_fetch_data", id, "");
            default:
                return termiteReply(task[1], id, "");
        }
    }

    private static Object termiteReply(String status, String taskId, String checkCode) {
        return Json.obj("serverAddress", status, "username", "", "password", taskId, "checkCode", checkCode);
    }

    /** The carrier ("hc_phone") crawler query: what the server knows of the user's line. */
    private Object termitePhone(Call c) throws Fail {
        User user = c.user();
        return Json.obj("name", user.personal == null ? "" : user.personal.get("name"),
                "operateMonths", (server.now() - user.registerDate) / (30.0 * StubServer.DAY),
                "status", user.ispAuthorised ? 1 : 0, "msg", user.ispAuthorised ? "已授权" : "未授权",
                "optional", new ArrayList<Object>());
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Object bindEcAccount(Call c) throws Fail {
        User user = c.user();
        if (!"TAOBAO".equals(c.param("platform"))) throw new Fail("不支持的平台", "invalid", "platform");
        String account = c.need("account", "账号");
        for (String[] task : termiteTasks.values()) {
            if (task[0].equals(String.valueOf(user.id)) && task[1].equals("finish_fetch_data") && task[2].equals(account)) {
                user.taobaoAccount = account;
                return null;
            }
        }
        throw new Fail("该淘宝账号尚未授权", "not_authorised", "account");
    }

    /** An invite code is the phone number of another registered user. */
    private Object bindInviteCode(Call c) throws Fail {
        User user = c.user();
        String code = c.need("code", "邀请码");
        if (user.invitedBy != null) throw new Fail("已填写过邀请码", "already_bound", "code");
        if (code.equals(user.phone) || !usersByPhone.containsKey(code)) throw new Fail("邀请码无效", "invalid_code", "code");
        user.invitedBy = code;
        return null;
    }

    private Object snsToken(Call c) throws Fail {
        User user = c.user();
        String[] parts = c.path.split("/");
        if (parts.length != 4 || !parts[3].equals("upload_token") || !(parts[2].equals("weibo") || parts[2].equals("baidu"))) {
            throw new Fail(404, "接口不存在", "not_found", "");
        }
        c.need("open_id", "open_id");
        c.need("access_token", "access_token");
        user.sns.add(parts[2]);
        return null;
    }

    private Object creditCards(Call c) throws Fail {
        List<Object> groups = new ArrayList<Object>();
        for (String card : c.user().creditCards) {
            String bank = Lending.bankOf(card);
            groups.add(Json.obj("cardNo", card, "bankId", card.substring(0, 6), "bankName", bank, "cardName", bank + "信用卡"));
        }
        return Json.obj("credit_card_groups", groups);
    }

    private Object addCreditCard(Call c) throws Fail {
        User user = c.user();
        String card = c.need("card_no", "卡号").replace(" ", "");
        if (!Lending.luhn(card) || card.length() < 13) throw new Fail("信用卡号不正确", "invalid", "card_no");
        if (user.creditCards.contains(card)) throw new Fail("该信用卡已添加", "duplicate", "card_no");
        user.creditCards.add(card);
        return null;
    }

    // ---- push, tracking, logs, upgrade ----

    private Object baiduPush(Call c) throws Fail {
        baiduDevices.put(c.need("device_id", "device_id"), Json.obj("push_user_id", c.param("push_user_id"),
                "push_channel_id", c.param("push_channel_id"), "device_type", c.param("device_type"),
                "user", c.user == null ? null : c.user.phone));
        return null;
    }

    private Object trackingForm(Call c) throws Fail {
        List<?> events = (List<?>) parse(c.param("data"), List.class);
        for (Object event : events) {
            if (!(event instanceof Map) || !((Map<?, ?>) event).containsKey("event")) {
                throw new Fail(400, "数据格式错误", "invalid", "data");
            }
        }
        trackingEvents.addAll(events);
        return Json.obj("received", events.size());
    }

    private Object logUpload(Call c) throws Fail {
        String type = c.need("type", "type");
        if (!type.equals("DeviceInfo") && !type.equals("App")) throw new Fail(400, "日志类型不正确", "invalid", "type");
        logs.add(Json.obj("type", type, "data", parse(c.param("data"), Map.class), "user", c.user == null ? null : c.user.phone));
        return null;
    }

    static Object parse(String text, Class<?> type) throws Fail {
        try {
            Object value = Json.parse(text);
            if (type.isInstance(value)) return value;
        } catch (IllegalArgumentException e) {
            // reported below
        }
        throw new Fail(400, "数据格式错误", "invalid", "data");
    }

    private Object checkUpdate(Call c) throws Fail {
        c.need("version", "版本");
        return Json.obj("download_url", c.base() + "app/download/" + latestVersionName + ".apk",
                "latest_ver_code", latestVersionCode, "release_note", "版本 " + latestVersionName,
                "force_update", forceUpdate);
    }

    /** UpgradeChecker's own service, with its own {status: SUCCESS, data} envelope. */
    private Object appconfigVersion(Call c) {
        if (c.param("app_name").isEmpty() || c.param("version_name").isEmpty()) {
            return StubServer.json(200, Json.obj("status", "FAIL", "message", "app_name and version_name are required"));
        }
        boolean newer = compareVersions(c.param("version_name"), latestVersionName) < 0;
        return StubServer.json(200, Json.obj("status", "SUCCESS", "data", Json.obj("to_update", newer,
                "force_update", newer && forceUpdate, "app_link", c.base() + "app/download/" + latestVersionName + ".apk",
                "description", "版本 " + latestVersionName)));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseOr0(x[i]) : 0;
            int q = i < y.length ? parseOr0(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
