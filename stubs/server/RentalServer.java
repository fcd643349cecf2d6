/*
 * Working replacement of the rental server the app talks to (RalvivexURL.BASEURL): a small HTTP server
 * (JDK only, com.sun.net.httpserver) answering the endpoints the app calls under /rental-app/api/ in the
 * JSON shapes of com.ralvivex.model (Result, ResultData, ResultList, UnEndOrderData, ShotScenicInfoList).
 * State lives in memory for the life of the process: accounts, verification codes (printed on stdout as
 * its SMS gateway), sessions, real-name and deposit state, orders with ride points and fees, coupons,
 * messages, uploads and reports. Stations, bikes and seed accounts come from seed.txt beside this file,
 * the activity icon from icon.png there, the update offered from the file its version line names.
 * Payments stay pending: no payment service confirms them.
 *
 * Run: java stubs/server/RentalServer.java PORT     (binds 127.0.0.1:PORT)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * All state is static, and handle runs every request under this class's lock, so the plain
 * HashMaps and the order counter are touched by one request at a time, though four pool threads
 * accept connections.
 */
public class RentalServer {

    /**
     * Every endpoint name is the request path after PREFIX, so "/rental-app/api/couponSum" becomes
     * "couponSum"; OK is the message sent back with most successful lookups.
     */
    static final String PREFIX = "/rental-app/api/", OK = "查询成功";
    /**
     * TF formats every time sent to the app and parses seed order start times; SEQ gives the
     * 14-digit timestamp that opens order and payment ids. Both use the machine's default zone.
     */
    static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()),
            SEQ = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault());
    static final BigDecimal ZERO = BigDecimal.ZERO;
    static final SecureRandom RND = new SecureRandom();
    /**
     * Used only to build and sign payment parameters here; nothing checks the signatures against a
     * payment service.
     */
    static final String WX_APPID = "wxlocalrental0001", WX_PARTNER = "1000000001", PAY_KEY = "local-rental-key";
    /**
     * CODE_LIFE is 600000 ms (10 minutes) and FREE_RIDE is 120000 ms (2 minutes); charge reduces
     * the whole fee of a ride shorter than FREE_RIDE.
     */
    static final long CODE_LIFE = 10 * 60 * 1000L, FREE_RIDE = 2 * 60 * 1000L;

    /**
     * METHOD gives the one HTTP method each endpoint accepts; a name absent from it is never
     * passed to api, only to page.
     */
    static final Map<String, String> METHOD = new HashMap<>();
    static final Set<String> NEED_SESSION = new HashSet<>();

    static {
        // Each row is split on single spaces: the first word is the method, and each later word an
        // endpoint. For example "personalInfoDetail*" maps personalInfoDetail to GET and adds it
        // to NEED_SESSION.
        String[] table = {  // method, then the endpoints; "*" marks those that need a valid sessionKey
            "GET personalInfoGetVCode ralvivexLogin ralvivexLogout personalInfoDetail* personalInfoCheckPassport* sidePageInit "
            + "userMessageInfo* couponInfo* couponSum* weChatPayDeposit* alipayPayDeposit* returnDepositApply* "
            + "returnDepositNewAccountApply* shopDetail screenSite vehicleModelList infrastructureList contactCustomer "
            + "vehicleFaultList authorityCheck* scanUnlockCheck* getBicycleSeq scanUnlockOrder* lockStatus unEndOrderInfo* "
            + "rideMoneyManualInfo zeroPay weChatPay alipayPay ridingRecordInit* ridingRecordDetail* upgrade activityIconInfo manual",
            "POST checkRalvivexPerson ralvivexUserinfo* suggestionInfo* uploadImage shopNetList lockHistoryInfo realRideInfo "
            + "addFaultInfo addUnlockFaultInfo",
            "PUT personalInfoNickName* personalInfoTel* returnBicycle*"};
        for (String row : table) {
            String[] w = row.split(" ");
            for (int i = 1; i < w.length; i++) {
                // The star is stripped before use as a key, so the app sends the plain name.
                String name = w[i].replace("*", "");
                METHOD.put(name, w[0]);
                if (w[i].endsWith("*")) NEED_SESSION.add(name);
            }
        }
    }

    // ---- state

    static class User {
        /**
         * tel is also the key in users, so a change of number must re-key that map as
         * personalInfoTel does. Fields stay null until login, seed or real-name entry sets them.
         */
        String tel, password, nickName, name, authKind, authId, nationality, deposit = "1";  // 1 unpaid, 2 refunding, 3 paid
        /**
         * blocked makes authorize refuse with -3; newAccount makes returnDepositApply refuse with
         * code 1 so the refund goes through returnDepositNewAccountApply.
         */
        boolean blocked, newAccount;
        List<Coupon> coupons = new ArrayList<>();
        /**
         * Messages are kept oldest first; userMessageInfo sends a reversed copy.
         */
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    /**
     * expiry is compared as text with today's ISO date, so it must be written yyyy-MM-dd; used is
     * set only by settle.
     */
    static class Coupon {
        String id, name, expiry, range, activity;
        BigDecimal face;
        boolean used;
    }

    /**
     * type 0 marks a station: screenSite lists type 0 under shopInfoList and the rest under
     * scenicInfoList, and returnBicycle only returns bikes to type 0. models and facilities hold
     * ids from the maps of the same names.
     */
    static class Shop {
        String id, name, shopType;
        int type;
        double lat, lng;
        List<String> models, facilities;
    }

    /**
     * Bikes are keyed by lock number; price is charged per started hour.
     */
    static class Bike {
        String seq, lock, password, token, model;
        BigDecimal price;
        Shop shop;
        Order order;          // the running order, if any
        String lockFlag;      // bluetoothSuccessFlg of the last lockHistoryInfo report since the ride began
    }

    /**
     * status moves from 0 at unlock to 1 at return (charge) to 2 at settle; end stays 0 while
     * riding, which seconds and ridingRecordInit read as "still running".
     */
    static class Order {
        String seq, couponId;
        User user;
        Bike bike;
        Shop rentShop, returnShop;
        long start, end;
        int status;           // 0 riding, 1 unpaid, 2 settled
        double distance, maxSpeed;
        /**
         * Each point is {latitude, longitude}; the first is the rent shop's position, so every
         * order has at least one.
         */
        List<double[]> points = new ArrayList<>();
        /**
         * total and reduction are set by charge; discount and paid keep zero until settle.
         */
        BigDecimal total = ZERO, reduction = ZERO, discount = ZERO, paid = ZERO;
    }

    /**
     * code goes into the reply's "code" field: need uses -1, authorize uses -3 to -7, free uses -5
     * and an invalid session 99.
     */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) { super(message); this.code = code; }
    }

    /**
     * sessions maps a random key to the User object itself, so a session survives a change of
     * phone number.
     */
    static final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
    /**
     * One code per number: a new request overwrites the old one, and the expiry is kept as epoch
     * milliseconds in text.
     */
    static final Map<String, String[]> codes = new HashMap<>();            // tel -> {code, expiry}
    static final Map<String, Shop> shops = new LinkedHashMap<>();
    static final Map<String, Bike> bikes = new LinkedHashMap<>();           // by lock number
    /**
     * Insertion order matters: unfinished returns the first open order it meets.
     */
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<String, String> models = new LinkedHashMap<>(), facilities = new LinkedHashMap<>(), faults = new LinkedHashMap<>();
    static final List<String[]> areas = new ArrayList<>();
    /**
     * Records are only appended, each with a "time" added by record.
     */
    static final Map<String, List<Map<String, Object>>> records = new HashMap<>();  // payments, refunds, reports...
    static final Map<String, byte[][]> images = new HashMap<>();            // id -> {bytes, content type}
    /**
     * Filled from the seed's version line: [0] is compared with verMajor, [2] is forceUpgrade, [4]
     * the remark and [5] the update file's name.
     */
    static String[] version;
    static String contactTel, activityTitle;
    static BigDecimal depositAmount;
    /**
     * Shared by seed and live orders; "%04d" pads to four digits, so the 10000th order gets a
     * five-digit suffix.
     */
    static int orderCounter;
    static byte[] iconPng, updateFile;

    // ---- start

    public static void main(String[] args) throws Exception {
        // The port comes from the first argument; the address printed below shows the port
        // actually bound.
        int port = Integer.parseInt(args[0]);
        Path seed = Paths.get(RentalServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("seed.txt");
        loadSeed(seed);
        iconPng = Files.readAllBytes(seed.resolveSibling("icon.png"));
        // Needs the version line already read from the seed, since version[5] names the update
        // file.
        updateFile = Files.readAllBytes(seed.resolveSibling(version[5]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, RentalServer::handle);
        // Four threads accept requests, but handle still runs one at a time through the class
        // lock.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        out("Rental server on http://127.0.0.1:" + server.getAddress().getPort() + PREFIX + " (seed " + seed + ")");
    }

    /**
     * Line order in the seed matters: shops before the bikes that name them, users before their
     * coupons, messages and orders, and bikes before orders, because each later kind looks the
     * earlier up by id.
     */
    static void loadSeed(Path file) throws IOException {
        for (String line : Files.readAllLines(file, UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            // The extra "|x" field lets a line leave off its last field: it then reads as "x",
            // e.g. a user line without flags gets f[9] = "x", which holds neither flag.
            String[] f = (line + "|x").split("\\|", -1);
            switch (f[0]) {
                // Takes six fields; Arrays.copyOfRange pads with null if the line has fewer.
                case "version": version = Arrays.copyOfRange(f, 1, 7); break;
                case "contact": contactTel = f[1]; break;
                case "deposit": depositAmount = new BigDecimal(f[1]); break;
                case "activity": activityTitle = f[1]; break;
                // Each area is {name, latitude, longitude} as text; sidePageInit sends only the
                // coordinates.
                case "area": areas.add(new String[]{f[1], f[2], f[3]}); break;
                case "model": models.put(f[1], f[2]); break;
                case "facility": facilities.put(f[1], f[2]); break;
                case "fault": faults.put(f[1], f[2]); break;
                case "shop": {
                    Shop s = new Shop();
                    s.id = f[1]; s.name = f[2]; s.type = Integer.parseInt(f[3]); s.shopType = f[4];
                    s.lat = Double.parseDouble(f[5]); s.lng = Double.parseDouble(f[6]);
                    s.models = ids(f[7]); s.facilities = ids(f[8]);
                    shops.put(s.id, s);
                    break;
                }
                case "bike": {
                    Bike b = new Bike();
                    b.seq = f[1]; b.lock = f[2]; b.password = f[3]; b.token = f[4]; b.model = f[5];
                    b.price = new BigDecimal(f[6]); b.shop = shops.get(f[7]);
                    bikes.put(b.lock, b);
                    break;
                }
                case "user": {
                    User u = new User();
                    u.tel = f[1]; u.password = f[2]; u.nickName = f[3]; u.name = f[4]; u.authKind = f[5]; u.authId = f[6];
                    u.nationality = f[7]; u.deposit = f[8];
                    // Flags are matched as substrings, so one field can hold both words.
                    u.blocked = f[9].contains("blocked"); u.newAccount = f[9].contains("newAccount");
                    users.put(u.tel, u);
                    break;
                }
                case "coupon": {
                    Coupon c = new Coupon();
                    c.id = f[2]; c.name = f[3]; c.face = new BigDecimal(f[4]); c.expiry = f[5]; c.range = f[6]; c.activity = f[7];
                    users.get(f[1]).coupons.add(c);
                    break;
                }
                case "message":
                    users.get(f[1]).messages.add(m("createTime", f[2], "messageTitle", f[3], "messageContent", f[4]));
                    break;
                case "order": {
                    Order o = new Order();
                    o.user = users.get(f[1]); o.bike = bikes.get(f[2]);
                    o.rentShop = shops.get(f[3]); o.returnShop = shops.get(f[4]);
                    // The start is read in TF's pattern and zone; f[6] is the ride length in
                    // seconds.
                    o.start = ZonedDateTime.parse(f[5], TF).toInstant().toEpochMilli();
                    o.end = o.start + Long.parseLong(f[6]) * 1000;
                    o.distance = Double.parseDouble(f[7]);
                    o.points.add(new double[]{o.rentShop.lat, o.rentShop.lng});
                    o.points.add(new double[]{o.returnShop.lat, o.returnShop.lng});
                    // Seed orders take their id from their own start time plus the shared counter.
                    o.seq = SEQ.format(Instant.ofEpochMilli(o.start)) + String.format("%04d", ++orderCounter);
                    // charge runs before the status is set, so total and reduction exist before
                    // settle reads them; findCoupon fails on an unknown, used or expired coupon,
                    // which stops loading.
                    charge(o);
                    // A seed order stays unpaid unless its status field is "2".
                    o.status = 1;
                    if ("2".equals(f[8])) settle(o, findCoupon(o, f[9]));
                    orders.put(o.seq, o);
                    break;
                }
                // Any unknown line kind stops loading with an IOException.
                default: throw new IOException("unknown seed line: " + line);
            }
        }
    }

    static List<String> ids(String s) {
        // An empty field gives an empty list; otherwise a fixed-size list backed by the split
        // array.
        return s.isEmpty() ? new ArrayList<>() : Arrays.asList(s.split(","));
    }

    // ---- HTTP

    static void handle(HttpExchange ex) throws IOException {
        // The context matches PREFIX, so substring is in range: "/rental-app/api/img/3-ab12cd34"
        // gives "img/3-ab12cd34".
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), name = path.substring(PREFIX.length());
        String host = ex.getRequestHeaders().getFirst("Host"), ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // URLs returned to the app are built from the Host header, so they point back at the
        // address the client used.
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + PREFIX, logCode;
        // The body is read before taking the lock, so a slow upload does not hold up other
        // requests.
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[][] answer;                                                     // {bytes, content type}
        int status = 200;
        synchronized (RentalServer.class) {
            try {
                Map<String, Object> p = query(ex.getRequestURI().getRawQuery());
                // Only the exact listed method reaches api: a POST to personalInfoDetail gets 405,
                // and a GET for an unlisted name is tried as a page, else 404.
                if (method.equals(METHOD.get(name))) {
                    Map<String, Object> reply = call(name, p, body, ctype, base);
                    logCode = (String) reply.get("code");
                    answer = file(json(reply).getBytes(UTF_8), "application/json;charset=utf-8");
                } else {
                    answer = method.equals("GET") && !METHOD.containsKey(name) ? page(name, p, base) : null;
                    status = answer != null ? 200 : METHOD.containsKey(name) ? 405 : 404;
                    logCode = String.valueOf(status);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = null;
                status = 500;
                logCode = "500";
            }
        }
        // Logged outside the lock; logCode is the JSON code or the HTTP status.
        out(method + " " + path + " " + logCode);
        if (answer == null) answer = file(("HTTP " + status).getBytes(UTF_8), "text/plain");
        // answer[1] holds the content type as UTF-8 bytes.
        ex.getResponseHeaders().set("Content-Type", new String(answer[1], UTF_8));
        // The exact length is sent, so the body is not chunked.
        ex.sendResponseHeaders(status, answer[0].length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer[0]);
        }
    }

    /** Query parameters and JSON body fields in, {code, data, message} out. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> call(String name, Map<String, Object> p, byte[] body, String ctype, String base) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            String text = new String(body, UTF_8).trim();
            // Body fields are added with putIfAbsent, so a query parameter wins over a body field
            // of the same name. Multipart bodies and bodies not starting with "{" are not parsed,
            // and sessionKey may come from either place.
            if (!ctype.startsWith("multipart/") && text.startsWith("{")) ((Map<String, Object>) parse(text)).forEach(p::putIfAbsent);
            User u = sessions.get(str(p, "sessionKey"));
            // Endpoints outside NEED_SESSION get u as null when the key is missing or unknown.
            if (u == null && NEED_SESSION.contains(name)) throw new Fail("99", "登录已失效，请重新登录");
            Object[] r = api(name, p, u, base, body, ctype);
            // Code "0" marks success; failures carry null data and the Fail's message.
            reply.put("code", "0");
            reply.put("data", r[0]);
            reply.put("message", r[1]);
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("data", null);
            reply.put("message", f.getMessage());
        }
        return reply;
    }

    static Map<String, Object> query(String q) {
        Map<String, Object> p = new LinkedHashMap<>();
        // A null query gives an empty map; empty pairs are skipped, a key without "=" maps to "",
        // and a repeated key keeps its last value.
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) p.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
        return p;
    }

    static String dec(String s) {
        // URLDecoder also turns "+" into a space.
        return URLDecoder.decode(s, UTF_8);
    }

    static void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---- endpoints

    /** Answers {data, message} for a call; a Fail carries any other code. */
    static Object[] api(String name, Map<String, Object> p, User u, String base, byte[] body, String ctype) {
        switch (name) {
            // accounts and profile
            case "personalInfoGetVCode": {
                // The bound 1000000 is exclusive, so codes run from 000000 to 999999 with zeros
                // kept.
                String tel = str(p, "tel"), code = String.format("%06d", RND.nextInt(1000000));
                need(isTel(tel), "请输入正确的手机号");
                // Overwrites any earlier code for the number, which stops working.
                codes.put(tel, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
                // type "2" changes only the log line and message; the code is the same kind.
                boolean voice = "2".equals(str(p, "type"));
                out((voice ? "Voice call to " : "SMS to ") + tel + ": code " + code);
                return r(null, voice ? "语音验证码已发送，请注意接听来电" : "验证码已发送");
            }
            case "ralvivexLogin": {
                // registerType "1" reports an existing account, "0" one just created.
                String tel = str(p, "tel"), registerType = "1";
                need(isTel(tel) && checkCode(tel, str(p, "vCode")), "验证码错误或已过期");
                User user = users.get(tel);
                if (user == null) {
                    user = new User();
                    user.tel = tel;
                    // isTel ensured 11 digits, so the nickname ends in the number's last four.
                    user.nickName = "用户" + tel.substring(7);
                    users.put(tel, user);
                    registerType = "0";
                }
                // Accounts made here have no password, so checkRalvivexPerson refuses them.
                return r(m("sessionKey", newSession(user), "registerType", registerType), "登录成功");
            }
            case "checkRalvivexPerson": {
                User user = users.get(str(p, "loginName"));
                need(user != null && user.password != null && user.password.equals(str(p, "password")), "账号或密码错误");
                return r(m("sessionKey", newSession(user)), "登录成功");
            }
            case "ralvivexLogout":
                // Needs no session; an unknown or missing key changes nothing.
                sessions.remove(str(p, "sessionKey"));
                return r(null, "已退出登录");
            case "personalInfoDetail":
                // m drops null values, so a new account's reply has no name or authId fields.
                return r(m("nickName", u.nickName, "mobilePhone", u.tel, "name", u.name, "authId", u.authId,
                        "depositeStatusNumber", u.deposit), OK);
            case "personalInfoNickName": {
                String nick = str(p, "nickName");
                // The trimmed nickname must be 1 to 49 characters.
                need(!empty(nick) && nick.trim().length() < 50, "请输入50字以内的昵称");
                u.nickName = nick.trim();
                return r(null, "昵称修改成功");
            }
            case "personalInfoCheckPassport":
                need(!empty(u.authId), "请先完成实名认证");
                // String.valueOf turns a missing passport into "null"; the match ignores case.
                need(u.authId.equalsIgnoreCase(String.valueOf(str(p, "passport")).trim()), "证件号码不正确");
                return r(null, "验证通过");
            case "personalInfoTel": {
                String oldTel = str(p, "oldTel"), newTel = str(p, "newTel");
                // oldTel may be left out; when given it must be the current number.
                need(empty(oldTel) || oldTel.equals(u.tel), "原手机号不正确");
                need(isTel(newTel), "请输入正确的手机号");
                need(!users.containsKey(newTel), "该手机号已被注册");
                need(checkCode(newTel, str(p, "vCode")), "验证码错误或已过期");
                // The account is re-keyed under the new number; checkCode has already consumed the
                // code.
                users.remove(u.tel);
                u.tel = newTel;
                users.put(newTel, u);
                return r(null, "手机号修改成功");
            }
            case "ralvivexUserinfo": {
                // authKind "1" is a passport with nationality; any other value is taken as a
                // resident ID of 17 digits then a digit or X.
                String realName = str(p, "name"), kind = "1".equals(str(p, "authKind")) ? "1" : "0";
                String id = str(p, "authId"), nationality = str(p, "nationality");
                need(!empty(realName), "请输入真实姓名");
                if (kind.equals("1")) need(!empty(id) && !empty(nationality), "请输入护照号码和国籍");
                else need(id != null && id.trim().matches("\\d{17}[\\dXx]"), "请输入正确的身份证号码");
                // The need above ensures id is not null; nationality may stay null for an ID card.
                u.name = realName.trim(); u.authKind = kind; u.authId = id.trim(); u.nationality = nationality;
                // freeDeposit is "1" only if the deposit was already paid.
                return r(m("freeDeposit", "3".equals(u.deposit) ? "1" : "0"), "实名认证成功");
            }
            case "sidePageInit": {
                List<Object> list = new ArrayList<>();
                for (String[] a : areas) list.add(m("latitude", a[1], "longitude", a[2]));
                return r(list, OK);
            }
            case "userMessageInfo": {
                // Reverses a copy, so the stored list stays oldest first.
                List<Object> list = new ArrayList<>(u.messages);
                Collections.reverse(list);
                return r(list, OK);
            }
            case "couponInfo": {
                List<Object> list = new ArrayList<>();
                for (Coupon c : usable(u)) {
                    list.add(m("couponId", c.id, "couponName", c.name, "faceValue", c.face, "expirationTime", c.expiry,
                            "usableRange", c.range, "activityName", c.activity));
                }
                // A deposit state other than "1" or "2" gets the label for a paid deposit.
                String label = u.deposit.equals("1") ? "缴纳押金" : u.deposit.equals("2") ? "押金退款中" : "申请退押金";
                return r(m("couponInfoList", list, "couponInfoSize", list.size(),
                        "depositeStatus", label, "depositeStatusNumber", u.deposit), OK);
            }
            case "couponSum":
                return r(m("CouponSum", usable(u).size()), OK);
            case "suggestionInfo":
                need(!empty(str(p, "content")), "请输入反馈内容");
                record("suggestions", m("tel", u.tel, "content", str(p, "content"), "photoUrl", str(p, "photoUrl")));
                return r(null, "提交成功，感谢您的反馈");
            case "uploadImage": {
                // id joins the upload count plus one with 8 random hex digits, e.g. "3-1a2b3c4d";
                // page serves it under img/.
                byte[][] file = filePart(body, ctype);
                need(file != null && file[0].length > 0, "未收到图片");
                String id = (images.size() + 1) + "-" + hex(4);
                images.put(id, file);
                return r(base + "img/" + id, "上传成功");
            }
            // deposit
            case "weChatPayDeposit":
                // Only a payment record and signed parameters are produced; the user's deposit
                // state does not change here.
                return r(wxPay(payment("deposit", u.tel, depositFor(u), null)), "请完成押金支付");
            case "alipayPayDeposit":
                return r(aliPay(payment("deposit", u.tel, depositFor(u), null)), "请完成押金支付");
            case "returnDepositApply":
                // refundable refuses when unpaid, already refunding, or an order is open.
                refundable(u);
                if (u.newAccount) throw new Fail("1", "原支付账户无法退款，请填写新的退款账户");
                u.deposit = "2";
                record("refunds", m("tel", u.tel, "amount", depositAmount));
                return r(null, "退押金申请已提交，押金将在7个工作日内原路退回");
            case "returnDepositNewAccountApply": {
                // Both payee fields are checked before the deposit state, so a missing field is
                // reported first.
                String payee = str(p, "payeeName"), account = str(p, "payeeAccount");
                need(!empty(payee) && !empty(account), "请填写收款人姓名和账号");
                refundable(u);
                u.deposit = "2";
                record("refunds", m("tel", u.tel, "amount", depositAmount, "payeeName", payee, "payeeAccount", account));
                return r(null, "退押金申请已提交，押金将在7个工作日内退至账户" + account);
            }
            // stations
            case "shopNetList": {
                // shopNetList treats the map as a circle: its radius is the distance from the
                // centre to the corner point. Example: centre and corner 1500 m apart list
                // stations within 1500 m, nearest first.
                Double lat = dbl(str(p, "latitude")), lng = dbl(str(p, "longitude"));
                Double cLat = dbl(str(p, "corLatitude")), cLng = dbl(str(p, "corLongitude"));
                need(lat != null && lng != null && cLat != null && cLng != null, "缺少地图范围");
                double radius = dist(lat, lng, cLat, cLng);
                // Filters come from JSON arrays; a value that is not a list gives an empty list,
                // which means no filtering.
                List<String> wantModels = list(p.get("vehicleModel")), wantFacilities = list(p.get("infrastructure"));
                List<Object> found = new ArrayList<>();
                for (Shop s : byDistance(lat, lng, null)) {
                    if (dist(lat, lng, s.lat, s.lng) > radius) continue;
                    // A station passes a filter if it shares at least one id with it.
                    if (!wantModels.isEmpty() && Collections.disjoint(s.models, wantModels)) continue;
                    if (!wantFacilities.isEmpty() && Collections.disjoint(s.facilities, wantFacilities)) continue;
                    found.add(shopData(s, lat, lng, false));
                }
                return r(found, OK);
            }
            case "shopDetail": {
                Shop s = shops.get(str(p, "id"));
                need(s != null, "网点不存在");
                return r(shopData(s, null, null, true), OK);
            }
            case "screenSite": {
                // Position is optional: without it the list keeps seed order and entries have no
                // distance.
                Double lat = dbl(str(p, "latitude")), lng = dbl(str(p, "longitude"));
                String q = str(p, "name");
                if (empty(q)) {
                    List<Object> stations = new ArrayList<>(), spots = new ArrayList<>();
                    for (Shop s : byDistance(lat, lng, null)) (s.type == 0 ? stations : spots).add(shopData(s, lat, lng, false));
                    return r(m("shopInfoList", stations, "scenicInfoList", spots), OK);
                }
                List<Object> found = new ArrayList<>();
                // Search matches a case-insensitive part of the name, nearest first.
                for (Shop s : byDistance(lat, lng, q.trim())) found.add(shopData(s, lat, lng, false));
                return r(found, found.isEmpty() ? "未找到相关网点" : OK);
            }
            case "vehicleModelList":
                return r(pairs(models, "bicycleModelId", "bicycleModelName"), OK);
            case "infrastructureList":
                return r(pairs(facilities, "infrastructureId", "infrastructureName"), OK);
            case "vehicleFaultList":
                return r(pairs(faults, "faultTypeId", "faultTypeName"), OK);
            case "contactCustomer":
                return r(contactTel, OK);
            // rides
            case "authorityCheck":
                authorize(u);
                return r(null, "可以用车");
            case "scanUnlockCheck": {
                // The lock is looked up before authorize, so an unknown lock is reported with -1
                // ahead of account errors.
                Bike b = bike(str(p, "lockSeq"));
                authorize(u);
                free(b);
                // The lock's password and token are sent with a Bluetooth name of "ez" plus the
                // lock number.
                return r(m("lockSeq", b.lock, "password", b.password, "bluetoothName", "ez" + b.lock, "lockToken", b.token),
                        "车辆可用，正在开锁");
            }
            case "getBicycleSeq": {
                Bike b = bike(str(p, "bicycleLockSeq"));
                return r(m("bicycleSeq", b.seq), OK);
            }
            case "scanUnlockOrder": {
                // Same checks as scanUnlockCheck, then the order starts; authorize refuses while
                // the user has any order not settled.
                Bike b = bike(str(p, "lockSeq"));
                authorize(u);
                free(b);
                Order o = new Order();
                o.user = u; o.bike = b; o.rentShop = b.shop; o.start = System.currentTimeMillis();
                // Example id: "20240101083000" style timestamp digits followed by "0007".
                o.seq = SEQ.format(Instant.ofEpochMilli(o.start)) + String.format("%04d", ++orderCounter);
                // Needs the bike's shop: the ride's first point is that station.
                o.points.add(new double[]{b.shop.lat, b.shop.lng});
                orders.put(o.seq, o);
                b.order = o;
                // Clears the last report so lockStatus starts as open for this ride.
                b.lockFlag = null;
                return r(m("orderSeq", o.seq), "开锁成功，开始计费");
            }
            case "lockHistoryInfo": {
                // No session needed; a report for an unknown lock is still recorded but changes no
                // bike.
                String lock = str(p, "lockSeq"), flag = str(p, "bluetoothSuccessFlg");
                record("lockHistory", m("orderSeq", str(p, "orderSeq"), "lockSeq", lock, "bluetoothSuccessFlg", flag,
                        "tel", u == null ? null : u.tel));
                if (bikes.containsKey(lock)) bikes.get(lock).lockFlag = flag;
                return r(null, "已记录");
            }
            case "lockStatus": {
                Bike b = bike(str(p, "lockSeq"));
                // 0 (open) during a ride, unless the last report since the unlock was a failed opening.
                return r(m("lockStatus", b.order != null && !"1".equals(b.lockFlag) ? 0 : 1), OK);
            }
            case "unEndOrderInfo": {
                // unfinished returns a riding or unpaid order, the first in orders.
                Order o = unfinished(u);
                return r(o == null ? null : unEndData(o), o == null ? "没有未完成的订单" : OK);
            }
            case "realRideInfo": {
                // Any running order can be updated by its number; no session is read.
                Order o = orders.get(str(p, "orderSeq"));
                need(o != null && o.status == 0, "订单不存在或已结束");
                Double d = dbl(str(p, "rideDistance")), speed = dbl(str(p, "currentSpeed"));
                addPoint(o, p);
                // Distance and top speed only grow: each report keeps the larger of the stored and
                // reported value.
                if (d != null) o.distance = Math.max(o.distance, d);
                if (speed != null) o.maxSpeed = Math.max(o.maxSpeed, speed);
                return r(m("rideTime", String.valueOf(seconds(o)), "calorie", calorie(o)), "已更新");
            }
            case "returnBicycle": {
                Order o = orders.get(str(p, "orderSeq"));
                // Only the owner can return, and only a running order.
                need(o != null && o.user == u && o.status == 0, "没有进行中的订单");
                addPoint(o, p);
                // The last point is the one just reported, or an earlier one when none was added.
                double[] at = o.points.get(o.points.size() - 1);
                // Nearest type 0 shop to that point; the seed must hold at least one station or
                // get() throws, giving a 500.
                o.returnShop = byDistance(at[0], at[1], null).stream().filter(s -> s.type == 0).findFirst().get();
                o.end = System.currentTimeMillis();
                o.status = 1;
                // charge runs after end is set, so the fee covers the whole ride.
                charge(o);
                // The bike is freed and now belongs to the return station.
                o.bike.order = null;
                o.bike.shop = o.returnShop;
                // total equal to reduction means the ride was under 2 minutes, so nothing is owed.
                return r(null, o.total.compareTo(o.reduction) == 0 ? "还车成功，骑行不足2分钟免费"
                        : "还车成功，本次骑行费用" + o.total.toPlainString() + "元");
            }
            case "rideMoneyManualInfo": {
                Order o = order(p);
                need(o.status != 0, "订单尚未结束");
                // A settled order shows its stored amounts; an unpaid one shows a preview with the
                // chosen coupon, changing nothing.
                BigDecimal[] money = o.status == 2 ? new BigDecimal[]{o.total, o.reduction, o.discount, o.paid}
                        : money(o, findCoupon(o, str(p, "couponId")));
                return r(m("orderTotalMoney", money[0], "reductionMoney", money[1], "discountMoney", money[2], "payMoney", money[3]), OK);
            }
            case "zeroPay": {
                Order o = order(p);
                // zeroPay settles only when nothing is left to pay, e.g. a free ride or a coupon
                // at least as large as the rest, and marks that coupon used.
                need(o.status == 1, "订单无需支付");
                Coupon c = findCoupon(o, str(p, "couponId"));
                BigDecimal pay = money(o, c)[3];
                need(pay.signum() == 0, "订单需支付" + pay.toPlainString() + "元");
                settle(o, c);
                return r(null, "支付成功");
            }
            case "weChatPay":
            case "alipayPay": {
                Order o = order(p);
                need(o.status == 1, "订单无需支付");
                Coupon c = findCoupon(o, str(p, "couponId"));
                // compareTo ignores scale, so "5" matches 5.00.
                BigDecimal pay = money(o, c)[3], amount = amount(str(p, "amount"));
                need(pay.signum() > 0, "订单金额为0，请直接结算");
                need(amount != null && amount.compareTo(pay) == 0, "支付金额有误");
                // The order stays unpaid; only a pending payment naming the coupon is recorded.
                Map<String, Object> pending = payment("order", o.seq, pay, c == null ? null : c.id);
                return r(name.equals("weChatPay") ? wxPay(pending) : aliPay(pending), "请完成支付");
            }
            case "ridingRecordInit": {
                List<Order> mine = new ArrayList<>();
                for (Order o : orders.values()) if (o.user == u) mine.add(o);
                // Newest first by start time.
                mine.sort((a, b) -> Long.compare(b.start, a.start));
                // Totals cover all the user's orders before paging.
                long secs = 0, cal = 0;
                double distance = 0;
                for (Order o : mine) {
                    secs += seconds(o);
                    distance += o.distance;
                    cal += Long.parseLong(calorie(o));
                }
                // page is 1-based with 10 orders a page: page 2 gives items 10 to 19, a page past
                // the end gives an empty list, and no page gives all.
                Double page = dbl(str(p, "page"));
                if (page != null) {
                    int n = Math.max(1, page.intValue());
                    mine = mine.subList(Math.min(mine.size(), (n - 1) * 10), Math.min(mine.size(), n * 10));
                }
                List<Object> list = new ArrayList<>();
                for (Order o : mine) {
                    list.add(m("orderSeq", o.seq, "orderStatus", o.status, "bicycleModelName", models.get(o.bike.model),
                            "rentShopName", o.rentShop.name, "returnShopName", o.returnShop == null ? null : o.returnShop.name,
                            "rentTime", time(o.start), "returnTime", o.end == 0 ? null : time(o.end), "rideDistance", km(o.distance),
                            "realPayAmount", o.status == 2 ? o.paid : money(o, null)[3]));
                }
                return r(m("rideTime", String.valueOf(secs), "rideDistance", km(distance), "calorie", String.valueOf(cal),
                        "orderInfoList", list), OK);
            }
            case "ridingRecordDetail": {
                Order o = orders.get(str(p, "orderSeq"));
                need(o != null && o.user == u, "订单不存在");
                return r(detailData(o, base), OK);
            }
            case "addFaultInfo":
            case "addUnlockFaultInfo": {
                String bicycleId = str(p, "bicycleId");
                // bicycleId may be left out; when given it must match a bike's seq, not its lock
                // number.
                need(empty(bicycleId) || bikes.values().stream().anyMatch(b -> b.seq.equals(bicycleId)), "未找到该车辆");
                // The report keeps every parameter except sessionKey.
                Map<String, Object> report = new LinkedHashMap<>(p);
                report.remove("sessionKey");
                report.put("tel", u == null ? null : u.tel);
                record(name, report);
                return r(null, "提交成功，感谢您的反馈");
            }
            // app
            case "upgrade":
                // needUpdate is "1" whenever verMajor differs as text from version[0], older or
                // newer.
                return r(m("needUpdate", version[0].equals(str(p, "verMajor")) ? "0" : "1",
                        "appversion", m("verMajor", version[0], "forceUpgrade", version[2],
                                "appFileUrl", base + "apk/" + version[5], "remark", version[4])),
                        OK);
            case "activityIconInfo":
                return r(m("iconUrl", base + "icon.png", "activityUrl", base + "h5/15", "title", activityTitle), OK);
            case "manual": {
                String h5 = str(p, "h5Type"), extend = str(p, "extend");
                // h5Type must be one of the H5 keys, "13" to "18".
                need(H5.containsKey(h5), "页面不存在");
                // extend is URL-encoded; page reads it to show one section.
                return r(base + "h5/" + h5 + (empty(extend) ? "" : "?extend=" + URLEncoder.encode(extend, UTF_8)), OK);
            }
            default:
                // Code -1 for a name with no case here.
                throw new Fail("-1", "接口不存在");
        }
    }

    // ---- rules

    static Object[] r(Object data, String message) {
        return new Object[]{data, message};
    }

    static void need(boolean ok, String message) {
        // Every check failure uses code -1 with the given message.
        if (!ok) throw new Fail("-1", message);
    }

    static void record(String kind, Map<String, Object> entry) {
        // Adds the time to the map passed in, so callers' maps change.
        entry.put("time", time(System.currentTimeMillis()));
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    static boolean isTel(String tel) {
        // 11 digits, starting with 1 and a second digit from 3 to 9.
        return tel != null && tel.matches("1[3-9]\\d{9}");
    }

    static boolean checkCode(String tel, String code) {
        String[] c = codes.get(tel);
        // A code works once and only before its expiry; a wrong or late code stays stored until
        // replaced.
        if (c == null || code == null || !c[0].equals(code.trim()) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        codes.remove(tel);
        return true;
    }

    static String newSession(User u) {
        // 16 random bytes give a 32-character hex key.
        String key = hex(16);
        sessions.put(key, u);
        return key;
    }

    /** The account's state as authorityCheck reports it; a Fail carries the code the app reads. */
    static void authorize(User u) {
        // Checks run in this order, so a blocked account gets -3 even with an open order, then -4,
        // -6 and -7.
        if (u.blocked) throw new Fail("-3", "您的账户已被停用，请联系客服");
        Order o = unfinished(u);
        if (o != null) throw new Fail("-4", o.status == 0 ? "您有正在进行的骑行，请先还车" : "您有未支付的订单，请先支付");
        if (empty(u.authId)) throw new Fail("-6", "请先完成实名认证");
        if (!"3".equals(u.deposit)) throw new Fail("-7", u.deposit.equals("2") ? "押金退款中，暂不能用车" : "请先缴纳押金");
    }

    static Order unfinished(User u) {
        // Returns the first order in insertion order that is riding (0) or unpaid (1).
        for (Order o : orders.values()) if (o.user == u && o.status != 2) return o;
        return null;
    }

    static Bike bike(String lock) {
        Bike b = bikes.get(lock);
        need(b != null, "未找到该车辆，请核对车辆编号");
        return b;
    }

    static void free(Bike b) {
        // A bike with a running order is refused with -5.
        if (b.order != null) throw new Fail("-5", "该车辆正在使用中，请换一辆车");
    }

    static Order order(Map<String, Object> p) {
        Order o = orders.get(str(p, "orderSeq"));
        need(o != null, "订单不存在");
        return o;
    }

    /** Adds the reported position; Baidu's "no value" (4.9E-324) and missing ones are skipped. */
    static void addPoint(Order o, Map<String, Object> p) {
        Double lat = dbl(str(p, "latitude")), lng = dbl(str(p, "longitude"));
        // The test also skips a latitude of exactly 0.
        if (lat != null && lng != null && Math.abs(lat) > 1e-6) o.points.add(new double[]{lat, lng});
    }

    static long seconds(Order o) {
        // A running order is timed to now; integer division drops partial seconds.
        return ((o.end > 0 ? o.end : System.currentTimeMillis()) - o.start) / 1000;
    }

    /** Fee = hourly price x started hours; a ride under 2 minutes is reduced by the whole fee. */
    static void charge(Order o) {
        // Adding 3599999 rounds up to started hours, and max gives at least one. Example: 61
        // minutes is 3660000 ms, giving 2 hours; at price 3 the total is 6.
        long ms = o.end - o.start, hours = Math.max(1, (ms + 3599999) / 3600000);
        o.total = o.bike.price.multiply(BigDecimal.valueOf(hours));
        // Reduction is the whole total for a ride under 2 minutes, else zero.
        o.reduction = ms < FREE_RIDE ? o.total : ZERO;
    }

    /** {orderTotalMoney, reductionMoney, discountMoney, payMoney}, the coupon capped at what is left. */
    static BigDecimal[] money(Order o, Coupon c) {
        // Example: total 6, reduction 0 and a coupon of 10 give a discount of 6 and 0 to pay;
        // without a coupon the discount is zero.
        BigDecimal rest = o.total.subtract(o.reduction), discount = c == null ? ZERO : c.face.min(rest);
        return new BigDecimal[]{o.total, o.reduction, discount, rest.subtract(discount)};
    }

    static void settle(Order o, Coupon c) {
        BigDecimal[] money = money(o, c);
        o.discount = money[2];
        o.paid = money[3];
        o.status = 2;
        // c cannot be null here, since a null coupon gives zero discount; a coupon on a free ride
        // gives zero discount and stays unused.
        if (o.discount.signum() > 0) {
            c.used = true;
            o.couponId = c.id;
        }
    }

    static Coupon findCoupon(Order o, String id) {
        if (empty(id)) return null;
        // Only the order owner's usable coupons count; an unknown, used or expired id fails rather
        // than being ignored.
        for (Coupon c : usable(o.user)) if (c.id.equals(id)) return c;
        throw new Fail("-1", "优惠券不可用");
    }

    static List<Coupon> usable(User u) {
        List<Coupon> list = new ArrayList<>();
        // ISO dates compare correctly as text; a coupon expiring today is still usable.
        String today = LocalDate.now().toString();
        for (Coupon c : u.coupons) if (!c.used && c.expiry.compareTo(today) >= 0) list.add(c);
        return list;
    }

    static BigDecimal depositFor(User u) {
        // A paid or refunding deposit cannot be paid again.
        need(!u.deposit.equals("3"), "押金已缴纳");
        need(!u.deposit.equals("2"), "押金退款处理中");
        return depositAmount;
    }

    static void refundable(User u) {
        need(!u.deposit.equals("1"), "尚未缴纳押金");
        need(!u.deposit.equals("2"), "押金退款处理中，请耐心等待");
        need(unfinished(u) == null, "您有未完成的订单，暂不能退押金");
    }

    static Map<String, Object> payment(String kind, String ref, BigDecimal amount, String couponId) {
        // Payment ids join the 14-digit time and 8 hex digits; status stays "unpaid".
        Map<String, Object> pay = m("id", SEQ.format(Instant.now()) + hex(4), "kind", kind, "ref", ref, "amount", amount,
                "couponId", couponId, "status", "unpaid");
        record("payments", pay);
        return pay;
    }

    static Map<String, Object> wxPay(Map<String, Object> pay) {
        // prepayid reuses the payment id, and the timestamp is in seconds.
        String prepay = "wx" + pay.get("id"), nonce = hex(16), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The fields are joined in alphabetical key order and the key appended, then MD5 is taken
        // and upper-cased, as in WeChat app payment signing.
        String sign = md5("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + PAY_KEY).toUpperCase();
        return m("appid", WX_APPID, "partnerid", WX_PARTNER, "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "sign", sign);
    }

    static String aliPay(Map<String, Object> pay) {
        String order = "app_id=local-rental&out_trade_no=" + pay.get("id") + "&subject=" + pay.get("kind")
                + "&total_amount=" + ((BigDecimal) pay.get("amount")).setScale(2, RoundingMode.HALF_UP).toPlainString();
        return order + "&sign=" + md5(order + "&key=" + PAY_KEY);
    }

    // ---- data shapes

    static List<Object> pairs(Map<String, String> map, String idKey, String nameKey) {
        List<Object> list = new ArrayList<>();
        // Keeps the map's order, so lists follow the seed.
        map.forEach((id, name) -> list.add(m(idKey, id, nameKey, name)));
        return list;
    }

    static Map<String, Object> shopData(Shop s, Double lat, Double lng, boolean lists) {
        Map<String, Object> d = m("id", s.id, "name", s.name, "type", s.type, "shopType", s.shopType,
                "latitude", String.valueOf(s.lat), "longitude", String.valueOf(s.lng),
                "distance", lat == null || lng == null ? null : String.valueOf(Math.round(dist(lat, lng, s.lat, s.lng))));
        if (lists) {
            Map<String, String> ms = new LinkedHashMap<>(), fs = new LinkedHashMap<>();
            // An id missing from the map gives a null name, which m drops, leaving only the id.
            for (String id : s.models) ms.put(id, models.get(id));
            for (String id : s.facilities) fs.put(id, facilities.get(id));
            d.put("shopVehicleModelList", pairs(ms, "bicycleModelId", "bicycleModelName"));
            d.put("shopInfrastructureList", pairs(fs, "infrastructureId", "infrastructureName"));
        }
        return d;
    }

    /** Stations and spots, nearest first when a position is given; only those whose name holds q when given. */
    static List<Shop> byDistance(Double lat, Double lng, String q) {
        List<Shop> list = new ArrayList<>();
        for (Shop s : shops.values()) if (q == null || s.name.toLowerCase().contains(q.toLowerCase())) list.add(s);
        // Without a position the seed order is kept.
        if (lat != null && lng != null) list.sort(Comparator.comparingDouble(s -> dist(lat, lng, s.lat, s.lng)));
        return list;
    }

    static Map<String, Object> unEndData(Order o) {
        Bike b = o.bike;
        boolean riding = o.status == 0;
        // The lock's password, name and token are sent only while riding; for an unpaid order m
        // drops them.
        return m("orderStatus", o.status, "orderSeq", o.seq, "bicycleLockSeq", b.lock, "bicycleSeq", b.seq,
                "privateKey", riding ? b.password : null, "bluetoothName", riding ? "ez" + b.lock : null,
                "lockToken", riding ? b.token : null, "hoursPrice", b.price.toPlainString(), "rideDistance", km(o.distance));
    }

    static Map<String, Object> detailData(Order o, String base) {
        long secs = seconds(o);
        BigDecimal[] money = o.status == 2 ? new BigDecimal[]{o.total, o.reduction, o.discount, o.paid} : money(o, null);
        // averageSpeed is distance times 3600 over seconds, e.g. 3 km in 900 s gives "12.0";
        // carbon is distance times 200, rounded.
        return m("rideTime", String.valueOf(secs), "rideDistance", km(o.distance), "calorie", calorie(o),
                "averageSpeed", String.format(Locale.US, "%.1f", secs == 0 ? 0 : o.distance * 3600 / secs),
                "maxSpeed", String.format(Locale.US, "%.1f", o.maxSpeed),
                "carbonEmission", String.valueOf(Math.round(o.distance * 200)),
                "couponAmount", money[2], "derateAmount", o.reduction, "payAmount", o.total,
                "realPayAmount", o.status == 2 ? o.paid : ZERO, "trajectory", base + "track/" + o.seq);
    }

    /** Calories in cal (the app divides by 1000): about 30 kcal a kilometre. */
    static String calorie(Order o) {
        // Example: 2.5 km gives "75000".
        return String.valueOf(Math.round(o.distance * 30000));
    }

    static String km(double d) {
        // Locale.US keeps a decimal point in every locale; three places, e.g. 1.2 gives "1.200".
        return String.format(Locale.US, "%.3f", d);
    }

    // ---- pages and files served by GET

    /** h5Type -> {title, then id, heading, text of each section}. */
    static final Map<String, String[]> H5 = new HashMap<>();

    static {
        H5.put("13", new String[]{"使用帮助", "borrowCar", "如何借车", "完成实名认证、缴纳押金后，点击“扫码用车”扫描车上的二维码，蓝牙开锁后开始计费。",
                "returnCar", "如何还车", "在网点锁好车，点击“还车”，再按提示支付。", "fee", "计费规则", "按时价计费，不足1小时按1小时计；骑行不足2分钟免费。"});
        H5.put("14", new String[]{"常见问题", "depositDescription", "押金说明", "押金{deposit}元，可在钱包中申请退还，7个工作日内退回。",
                "unlockFailed", "开锁失败", "请打开蓝牙靠近车辆重试，仍不能开锁请在客服菜单中提交。"});
        H5.put("15", new String[]{"活动中心", "activity", "{activity}", "活动期间完成骑行即得骑行券，可在钱包中查看。"});
        H5.put("16", new String[]{"用户规则", "rules", "骑行规则", "遵守交通规则，文明骑行；用车结束请在网点停好并锁车。"});
        H5.put("17", new String[]{"注册协议", "agreement", "用户注册协议", "注册即同意按本平台规则使用租车服务；手机号与实名信息仅用于提供服务。"});
        H5.put("18", new String[]{"扫码帮助", "borrowCar", "扫码借车", "将二维码放入取景框内即可识别，光线暗时可打开手电筒。",
                "input", "手动输入", "二维码损坏时可输入车锁编号。"});
    }

    static byte[][] page(String name, Map<String, Object> p, String base) {
        // Tried in order: h5 pages, icon, update file, uploads, tracks; anything else gives null,
        // which handle answers with 404.
        String[] h = name.startsWith("h5/") ? H5.get(name.substring(3)) : null;
        if (h != null) {
            String extend = str(p, "extend"), text = "";
            boolean known = false;
            // An extend naming a section shows only that section; a missing or unknown extend
            // shows them all.
            for (int i = 1; i < h.length; i += 3) known |= h[i].equals(extend);
            for (int i = 1; i < h.length; i += 3) {
                if (!known || h[i].equals(extend)) text += "<h3 id=\"" + h[i] + "\">" + h[i + 1] + "</h3><p>" + h[i + 2] + "</p>";
            }
            // Needs deposit and activity lines in the seed, since the placeholders are replaced on
            // every h5 page.
            return html(h[0], text.replace("{deposit}", depositAmount.toPlainString()).replace("{activity}", activityTitle));
        }
        if (name.equals("icon.png")) return file(iconPng, "image/png");
        if (name.equals("apk/" + version[5])) return file(updateFile, "application/vnd.android.package-archive");
        // An unknown image id gives null, hence 404.
        if (name.startsWith("img/")) return images.get(name.substring(4));
        // A track is shown for any order number, running or finished.
        Order o = name.startsWith("track/") ? orders.get(name.substring(6)) : null;
        return o == null ? null : html("骑行轨迹", track(o));
    }

    /** The ride's points as an SVG line, start green, end red. */
    static String track(Order o) {
        // Starts with the opposite extremes so the first point sets the bounding box.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (double[] pt : o.points) {
            minLat = Math.min(minLat, pt[0]); maxLat = Math.max(maxLat, pt[0]);
            minLng = Math.min(minLng, pt[1]); maxLng = Math.max(maxLng, pt[1]);
        }
        // One span for both axes keeps the shape; the 1e-4 degree floor avoids dividing by zero
        // when all points coincide.
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-4);
        List<String> xy = new ArrayList<>();
        for (double[] pt : o.points) {
            // Points fill a 260-unit square inset 20 in the 300 viewBox, with y flipped so north
            // is up: the box's south-west corner becomes "20.0,280.0".
            xy.add(String.format(Locale.US, "%.1f,%.1f", 20 + (pt[1] - minLng) / span * 260, 280 - (pt[0] - minLat) / span * 260));
        }
        // Start and end markers reuse the first and last computed points.
        String[] first = xy.get(0).split(","), last = xy.get(xy.size() - 1).split(",");
        return "<p>" + o.rentShop.name + " " + time(o.start) + " → "
                + (o.returnShop == null ? "骑行中" : o.returnShop.name + " " + time(o.end)) + "，" + km(o.distance) + " 公里</p>"
                + "<svg viewBox=\"0 0 300 300\" width=\"100%\"><polyline fill=\"none\" stroke=\"#3A8EE6\" stroke-width=\"4\" points=\""
                + String.join(" ", xy) + "\"/><circle r=\"7\" fill=\"#2DB84C\" cx=\"" + first[0] + "\" cy=\"" + first[1] + "\"/>"
                + "<circle r=\"7\" fill=\"#E64340\" cx=\"" + last[0] + "\" cy=\"" + last[1] + "\"/></svg>";
    }

    static byte[][] html(String title, String body) {
        return file(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;color:#333333\"><h2>" + title
                + "</h2>" + body + "</body></html>").getBytes(UTF_8), "text/html;charset=utf-8");
    }

    static byte[][] file(byte[] bytes, String type) {
        // The content type travels as UTF-8 bytes beside the body.
        return new byte[][]{bytes, type.getBytes(UTF_8)};
    }

    /** The part named "file" of a multipart/form-data body: {bytes, content type}. */
    static byte[][] filePart(byte[] body, String ctype) {
        int at = ctype.indexOf("boundary=");
        // ISO-8859-1 maps each byte to one char, so text indexes are byte offsets into body; the
        // boundary loses quotes and anything after ";".
        String text = new String(body, ISO_8859_1), delim = "--" + ctype.substring(at + 9).split(";")[0].trim().replace("\"", "");
        // Without a boundary the loop starts at -1 and the method returns null.
        for (int i = at < 0 ? -1 : text.indexOf(delim); i >= 0; i = text.indexOf(delim, i + 1)) {
            // head is just past the delimiter, data the blank line ending the part headers, end
            // the next delimiter's leading CRLF.
            int head = i + delim.length(), data = text.indexOf("\r\n\r\n", head), end = text.indexOf("\r\n" + delim, head);
            // A part without a header end, or whose data would end before it starts, stops the
            // search with null.
            if (data < 0 || end < data) return null;
            String h = text.substring(head, data).toLowerCase();
            // Headers are lower-cased before the match; a missing content type defaults to
            // image/jpeg.
            if (h.contains("name=\"file\"")) {
                // data + 4 skips the CRLFCRLF before the part's bytes.
                return file(Arrays.copyOfRange(body, data + 4, end),
                        h.contains("content-type:") ? h.replaceAll("(?s).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : "image/jpeg");
            }
        }
        return null;
    }

    // ---- small helpers

    /** An ordered map from key/value pairs; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments come in key/value pairs with String keys; an odd count throws.
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        // JSON numbers arrive as BigDecimal and become plain text, e.g. 1E+3 gives "1000"; other
        // values use toString.
        return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    static List<String> list(Object v) {
        List<String> ids = new ArrayList<>();
        // A value that is not a list gives an empty list; numbers become plain text.
        if (v instanceof List) for (Object o : (List<?>) v) ids.add(o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : String.valueOf(o));
        return ids;
    }

    static boolean empty(String s) {
        // The text "null" also counts as empty, as String.valueOf(null) or a client may send it.
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static Double dbl(String s) {
        try {
            // Unreadable numbers give null, so callers treat them like missing ones.
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal amount(String s) {
        // dbl checks the text first, so bad input gives null; BigDecimal keeps the exact decimal.
        return dbl(s) == null ? null : new BigDecimal(s.trim());
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        // Haversine distance in metres on a 6371 km sphere: 0.01 degree of latitude gives about
        // 1112 m.
        double rad = Math.PI / 180, a = Math.sin((lat2 - lat1) * rad / 2), b = Math.sin((lng2 - lng1) * rad / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * b * b));
    }

    static String time(long t) {
        return TF.format(Instant.ofEpochMilli(t));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        // n bytes give 2n hex characters.
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // "%02x" prints a negative byte unsigned, e.g. -1 gives "ff".
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(String s) {
        try {
            // Lower-case hex; every Java platform must provide MD5, so the wrapped exception is
            // not expected.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        // Quotes, backslashes and control characters are escaped; other characters go out as they
        // are, which the UTF-8 reply carries.
        if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else if (o instanceof Map || o instanceof Collection) {
            boolean map = o instanceof Map;
            b.append(map ? '{' : '[');
            for (Object e : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                // A comma goes before every element but the first, found by the builder still
                // ending in the opener just written.
                if (b.charAt(b.length() - 1) != (map ? '{' : '[')) b.append(',');
                if (map) {
                    // Keys are always written as strings via String.valueOf.
                    write(b, String.valueOf(((Map.Entry<?, ?>) e).getKey()));
                    b.append(':');
                    e = ((Map.Entry<?, ?>) e).getValue();
                }
                write(b, e);
            }
            b.append(map ? '}' : ']');
        } else {
            // toPlainString avoids exponent form, e.g. 1E+1 is written 10.
            b.append(o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : String.valueOf(o));  // number, boolean, null
        }
    }

    /**
     * Gives Map, List, String, BigDecimal, Boolean or null; trailing text or any parsing error
     * becomes a Fail with code -1.
     */
    static Object parse(String s) {
        try {
            // A one-element array serves as a cursor shared by the recursive calls.
            int[] at = {0};
            Object v = value(s, at);
            skip(s, at);
            if (at[0] == s.length()) return v;
        } catch (RuntimeException e) {
            // a malformed body is refused like any other bad request
        }
        throw new Fail("-1", "请求格式有误");
    }

    static Object value(String s, int[] at) {
        char c = skip(s, at);
        if (c == '{' || c == '[') {
            boolean obj = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            // An empty object or array is returned at once.
            if (skip(s, at) == (obj ? '}' : ']')) {
                at[0]++;
                return obj ? map : list;
            }
            while (true) {
                if (obj) {
                    // A key that is not a string throws ClassCastException, which parse turns into
                    // a Fail.
                    String key = (String) value(s, at);
                    if (skip(s, at) != ':') throw new IllegalArgumentException("':' expected");
                    at[0]++;
                    map.put(key, value(s, at));
                } else {
                    list.add(value(s, at));
                }
                // After each member a comma continues the loop; anything else must be the closer.
                if (skip(s, at) != ',') break;
                at[0]++;
            }
            // charAt past the end throws, so an unclosed container also fails.
            if (s.charAt(at[0]++) != (obj ? '}' : ']')) throw new IllegalArgumentException("end expected");
            return obj ? map : list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            // An unterminated string runs off the end and throws.
            for (char ch = s.charAt(++at[0]); ch != '"'; ch = s.charAt(++at[0])) {
                if (ch == '\\') {
                    char e = s.charAt(++at[0]);
                    if (e == 'u') {
                        ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else {
                        // Any other escaped character stands for itself, e.g. \/ gives /.
                        ch = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                    }
                }
                b.append(ch);
            }
            at[0]++;
            return b.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            // Literals are matched as prefixes at the cursor.
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        // Number characters are taken greedily and kept as BigDecimal, e.g. 0.10 keeps two places;
        // an empty run throws and fails.
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) at[0]++;
        return new BigDecimal(s.substring(start, at[0]));
    }

    /** Skips white space and returns the next character (0 at the end). */
    static char skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        return at[0] < s.length() ? s.charAt(at[0]) : 0;
    }
}
