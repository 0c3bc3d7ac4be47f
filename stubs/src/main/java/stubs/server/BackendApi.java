/*
 * Stand-in for the app's backend API (host apigw.example, paths under /cgi/) used by StubServer.
 * Keeps users and tickets, customers, plans, notices, the upgrade strategy and what the app submits
 * in memory, starting from stubs/server/seed.json, and answers in the backend envelope:
 * {"status":200,"result":...} or {"status":4xx,"errorMsg":"..."}. Holds the seed's placeholder pictures
 * (stubs/server/pictures) among the served files; reads door text with the tesseract tool where it is installed.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes each /cgi/ call by path to an Op in the ops map, and any unmapped v2/encode/…/getBySign
 * path to bySign. handle builds a Req from the "args" field or the whole body, adds pubArgs (an
 * object or JSON text), and checks uid against the ticket on every path but login. An Op's result
 * becomes a 200 envelope through Gson; a thrown Fail gives its status and message instead. Plans,
 * customers, tickets and records live in fields shared by the synchronized entry points, and
 * seeded plan times count from the construction day.
 */
final class BackendApi {
    interface Op { Object run(Req r) throws Fail; }

    static final class Fail extends Exception {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static final class Req { JsonObject top, args, pub; int uid; }

    record Area(JsonObject prov, JsonObject city, JsonObject town) {}

    // read at each use: the app formats its dates in the default zone of the moment
    private static ZoneId zone() { return ZoneId.systemDefault(); }
    private final Gson gson = new Gson();
    private final Map<String, Op> ops = new HashMap<>();
    private final Map<String, byte[]> files;
    private final Function<String, byte[]> stored;
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>(), customers = new ArrayList<>(),
            plans = new ArrayList<>(), notices = new ArrayList<>();
    private final List<Area> areas = new ArrayList<>();
    private final Map<String, Integer> tickets = new HashMap<>();
    private final Map<Integer, Set<Integer>> readNotices = new HashMap<>();
    private final Map<Integer, double[]> lastPos = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private JsonObject upgrade;
    private int nextId = 100000, strategySeq = 0;

    /** files: what the server serves by path; stored: a cloud-storage object's bytes by its URL, or null. */
    BackendApi(Map<String, byte[]> files, Function<String, byte[]> stored) {
        this.files = files;
        this.stored = stored;
        try (Reader in = new InputStreamReader(BackendApi.class.getResourceAsStream("/stubs/server/seed.json"),
                StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pictures").entrySet())
                files.put(URI.create(e.getKey()).getPath(), BackendApi.class.getResourceAsStream(
                        "/stubs/server/pictures/" + e.getValue().getAsString()).readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        seed.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
        seed.getAsJsonArray("customers").forEach(e -> customers.add(e.getAsJsonObject()));
        seed.getAsJsonArray("notices").forEach(e -> notices.add(e.getAsJsonObject()));
        for (JsonElement p : seed.getAsJsonArray("regions"))
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("children"))
                for (JsonElement t : c.getAsJsonObject().getAsJsonArray("children"))
                    areas.add(new Area(p.getAsJsonObject(), c.getAsJsonObject(), t.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            long t = LocalDate.now(zone()).plusDays(i(p, "day", 0)).atTime(LocalTime.parse(s(p, "time")))
                    .atZone(zone()).toEpochSecond();
            p.addProperty("planTime", t);
            if (p.has("arriveMin")) p.addProperty("arriveTime", t + 60 * l(p, "arriveMin", 0));
            if (p.has("leaveMin")) {
                long leave = t + 60 * l(p, "leaveMin", 0);
                p.addProperty("leaveTime", leave);
                p.addProperty("communicateTime", leave);
                p.addProperty("duration", leave - l(p, "arriveTime", t));
            }
            for (String k : new String[]{"day", "time", "arriveMin", "leaveMin"}) p.remove(k);
            fromCustomer(p, customer(i(p, "customerId", 0)));
            plans.add(p);
        }
        ops.put("acc/account/unify/login", this::login);
        ops.put("acc/account/logout", this::logout);
        ops.put("dsp/fls/saleSystem/outsideWorkPlan/queryRecordByMonth", this::monthMarks);
        ops.put("views/saleSystem/outsideWorkPlan/queryPlanByDay", this::planByDay);
        ops.put("dsp/fls/saleSystem/workPlatform/queryNearbyCustomerNum", this::nearbyCount);
        ops.put("crm/inventory/planTextList", this::scheduleHints);
        ops.put("views/saleSystem/outsideWorkPlan/recordingPopupConfig", r -> seed.get("recordingPopup"));
        ops.put("dsp/fls/saleSystem/outsideWorkPlan/delete", this::deletePlan);
        ops.put("dsp/fls/saleSystem/workPlatform/queryPlanList", this::planList);
        ops.put("dsp/fls/saleSystem/outsideWorkPlan/signIn", this::signIn);
        ops.put("crm/outsideWorkPlan/checkBeforeSignIn", this::checkBeforeSignIn);
        ops.put("crm/outsideWorkPlan/updateBeforeSignIn", this::updateAddress);
        ops.put("views/saleSystem/outsideWorkPlan/updateCustomerAddress", this::updateAddress);
        ops.put("views/outsideWorkRecord/ocrForDoor", this::ocr);
        ops.put("views/saleSystem/outsideWorkPlan/judgeAddress", this::judgeAddress);
        ops.put("crm/saleSystem/outsideWorkRecord/createRecord", this::signOut);
        ops.put("dsp/fls/saleSystem/outsideWorkPlan/signOut", this::signOut);
        ops.put("dsp/fls/saleSystem/outsideWorkRecord/createRecord", this::signOut);
        ops.put("crm/saleSystem/outsideWorkRecord/updateRecording", this::bindRecording);
        ops.put("views/customerWorkWeChatApi/list", this::nearCustomers);
        ops.put("views/customerWorkWeChatApi/queryTownCount", this::townCount);
        // read through a list callback: the one object stands in "rows"
        ops.put("views/customerWorkWeChatApi/config", r -> single(seed.get("feedbackConfig")));
        ops.put("views/customerWorkWeChatApi/getMoreContact", r -> single(seed.get("moreContact")));
        ops.put("views/customerWorkWeChatApi/address", this::feedback);
        ops.put("crm/visitBoardData/queryInformationByUid", this::userInfo);
        ops.put("v2/areaRelationship/getAreaInfoByThirdPartApi", this::areaInfo);
        ops.put("v2/standardDistrict/getTree", this::cityTree);
        ops.put("views/notice/saleAppQueryBound", this::notice);
        ops.put("faq/notice/updateRecord", this::noticeRead);
        ops.put("ias/aus/update/check", this::upgradeCheck);
        ops.put("ias/aus/update/report", r -> store("updateReports", r));
        ops.put("ic/deviceReportInfo/report", r -> i(store("deviceReports", r), "id", 0));
        ops.put("views/outsideWorkRecord/autoSignOut", this::autoSignOut);
        ops.put("crm/dosNewInfoCheck/findTrainDetail", this::trainDetail);
        ops.put("dcm/decMember/commonDesignList", this::designers);
        ops.put("crm/dosNewInfoCheck/createTrainDetail", r -> i(store("submissions", r), "id", 0));
        ops.put("crm/dayProcessRelateItem/create", r -> i(store("submissions", r), "id", 0));
        ops.put("crm/dayProcessRelateConfig/findByConfigId",
                r -> find(seed.getAsJsonArray("meetingConfigs"), "configId", s(r.args, "configId")));
        ops.put("crm/dayModuleDetail/getDayModuleDetail",
                r -> find(seed.getAsJsonArray("dayModules"), "moduleName", s(r.args, "moduleName")));
        ops.put("views/saleSystem/outsideWorkPlan/findById", this::isNewCustomer);
        ops.put("oss/client/permission/sign", this::ossSign);
        ops.put("crm/communityOperationCustomerInfo/getCommunityInfoByCustomerId", this::communityInfo);
        ops.put("crm/communityOperationCustomerInfo/generateWeChatLink", this::wechatLink);
        ops.put("dsp/fls/saleSystem/outsideWorkPlan/createPlan", this::createPlan);
    }

    /** Answers one API call; path is the part after /cgi/, top the request's top-level fields. */
    synchronized String handle(String path, JsonObject top) {
        Req r = new Req();
        r.top = top;
        r.args = top.has("args") ? obj(top.get("args")) : top;
        r.pub = obj(r.args.get("pubArgs"));
        try {
            Op op = ops.get(path);
            if (op == null && path.startsWith("v2/encode/") && path.endsWith("/getBySign")) op = this::bySign;
            if (op == null) throw new Fail(404, "接口不存在：" + path);
            if (!path.equals("acc/account/unify/login")) r.uid = auth(pick(r, "uid"), pick(r, "ticket"));
            return envelope(200, gson.toJsonTree(op.run(r)), null);
        } catch (Fail f) {
            return envelope(f.status, null, f.getMessage());
        }
    }

    /** The log upload of appapi.vendor.example: fields uid, ticket, first_id and the file. */
    synchronized String uploadLog(JsonObject fields, String fileName, byte[] data) {
        try {
            int uid = auth(s(fields, "uid"), s(fields, "ticket"));
            if (data == null) throw new Fail(400, "缺少日志文件");
            String path = "/files/applog/" + uid + "/" + s(fields, "first_id") + "_" + fileName;
            files.put(path, data);
            JsonObject rec = fields.deepCopy();
            rec.remove("ticket");
            rec.addProperty("path", path);
            rec.addProperty("size", data.length);
            records.computeIfAbsent("logs", k -> new ArrayList<>()).add(rec);
            return envelope(200, gson.toJsonTree(path), null);
        } catch (Fail f) {
            return envelope(f.status, null, f.getMessage());
        }
    }

    /** Publishes a newer version (and its APK under /files/app/); version null withdraws it. */
    synchronized void setUpgrade(String version, int updateType, int windowNum, int windowInterval,
                                 String title, String remark) {
        if (version == null) {
            upgrade = null;
            return;
        }
        byte[] apk = apk(version);
        String path = "/files/app/crm-sale-app-" + version + ".apk";
        files.put(path, apk);
        upgrade = new JsonObject();
        upgrade.addProperty("packageCheck", md5(apk));
        upgrade.addProperty("packageRemark", remark == null ? "" : remark);
        upgrade.addProperty("packageSize", String.format("%.2fM", apk.length / 1048576.0));
        upgrade.addProperty("packageTime", Instant.now().getEpochSecond());
        upgrade.addProperty("packageUrl", "https://download.example" + path);
        upgrade.addProperty("strategyId", ++strategySeq);
        upgrade.addProperty("windowNum", windowNum);
        upgrade.addProperty("windowInterval", windowInterval);
        upgrade.addProperty("updateStatus", 1);
        upgrade.addProperty("version", version);
        upgrade.addProperty("updateType", updateType);
        upgrade.addProperty("updateTitle", title == null ? "发现新版本 " + version : title);
    }

    synchronized String records(String kind) {
        return gson.toJson(kind.equals("plans") ? plans : records.getOrDefault(kind, List.of()));
    }

    // ---- auth ----

    private Object login(Req r) throws Fail {
        String account = s(r.args, "loginField"), pwd = s(r.args, "password");
        JsonObject u = users.stream().filter(x -> s(x, "account").equals(account)).findFirst().orElse(null);
        if (u == null || pwd == null || !md5(s(u, "password").getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(pwd))
            throw new Fail(400, "账号或密码错误");
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, i(u, "id", 0));
        JsonObject user = u.deepCopy(), value = new JsonObject(), all = new JsonObject(), res = new JsonObject();
        user.remove("password");
        user.addProperty("ticket", ticket);
        value.addProperty("value", ticket);
        all.add("crm-sale-app", value);
        res.add("user", user);
        res.add("tickets", all);
        return res;
    }

    private Object logout(Req r) {
        String token = s(r.args, "token");
        tickets.remove(token != null ? token : pick(r, "ticket"));
        return 1;
    }

    private int auth(String uid, String ticket) throws Fail {
        Integer owner = ticket == null ? null : tickets.get(ticket);
        if (owner == null || uid == null || d(uid) != owner) throw new Fail(401, "登录已失效，请重新登录");
        return owner;
    }

    private static String pick(Req r, String key) {
        String v = s(r.top, key);
        return v != null ? v : s(r.pub, key);
    }

    // ---- plans ----

    private Object monthMarks(Req r) throws Fail {
        YearMonth month = YearMonth.from(date(r.args, "month"));
        TreeSet<Long> days = new TreeSet<>();
        for (JsonObject p : plans) {
            LocalDate day = dayOf(p);
            if (i(p, "ownerUserId", 0) == r.uid && YearMonth.from(day).equals(month))
                days.add(day.atStartOfDay(zone()).toEpochSecond());
        }
        return rows(new ArrayList<>(days), r);
    }

    private Object planByDay(Req r) throws Fail {
        LocalDate day = date(r.args, "date");
        int owner = i(r.args, "ownerUserId", r.uid);
        double[] at = pos(r, false);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : plans)
            if (i(p, "ownerUserId", 0) == owner && dayOf(p).equals(day)) out.add(planView(p, at));
        Comparator<JsonObject> byTime = Comparator.comparingLong(p -> l(p, "planTime", 0));
        out.sort(switch (i(r.args, "sortRule", 0)) {
            case 1 -> Comparator.<JsonObject>comparingDouble(p -> d(p, "distance", Double.MAX_VALUE)).thenComparing(byTime);
            case 2 -> byTime;
            case 3 -> Comparator.<JsonObject>comparingLong(p -> -l(p, "id", 0));
            // 综合: open plans (to start, signed in, upcoming, in progress) first, then by plan time
            default -> Comparator.<JsonObject>comparingInt(p -> "0156".indexOf('0' + i(p, "state", 0)) >= 0 ? 0 : 1)
                    .thenComparing(byTime);
        });
        return rows(out, r);
    }

    private Object planList(Req r) throws Fail {
        LocalDate day = date(r.args, "date");
        int owner = i(r.args, "userId", 0) > 0 ? i(r.args, "userId", 0) : r.uid;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : plans)
            if (i(p, "ownerUserId", 0) == owner && dayOf(p).equals(day)) out.add(planView(p, null));
        out.sort(Comparator.comparingLong(p -> l(p, "planTime", 0)));
        return rows(out, r);
    }

    /** The seed's hints with the user's plans counted: planType 1 this week's (from Monday), others this month's. */
    private Object scheduleHints(Req r) {
        LocalDate today = LocalDate.now(zone());
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("scheduleHints")) {
            JsonObject h = e.getAsJsonObject().deepCopy();
            boolean week = i(h, "planType", 0) == 1;
            LocalDate from = week ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1), to = week ? from.plusWeeks(1) : from.plusMonths(1);
            int planned = 0, signed = 0;
            for (JsonObject p : plans)
                if (i(p, "ownerUserId", 0) == r.uid && !dayOf(p).isBefore(from) && dayOf(p).isBefore(to)) {
                    planned++;
                    if (p.has("arriveTime")) signed++;
                }
            h.addProperty("text", String.format(s(h, "text"), planned, signed));
            out.add(h);
        }
        return out;
    }

    private Object createPlan(Req r) throws Fail {
        JsonObject c = customer(i(r.args, "customerId", 0));
        if (c == null) throw new Fail(404, "客户不存在");
        long time = l(r.args, "planTime", 0);
        if (time <= 0) throw new Fail(400, "请选择计划时间");
        JsonObject p = new JsonObject();
        p.addProperty("id", ++nextId);
        p.addProperty("customerId", i(c, "id", 0));
        p.addProperty("ownerUserId", i(r.args, "ownerUserId", r.uid));
        p.addProperty("planType", i(r.args, "planType", 0));
        p.addProperty("topic", s(r.args, "topic"));
        p.addProperty("planTime", time);
        p.addProperty("state", 0);
        p.addProperty("isAssist", 0);
        if (r.args.has("cityId")) p.addProperty("cityId", i(r.args, "cityId", 0));
        String address = s(r.args, "customerAddress");
        if (address != null && !address.isEmpty()) p.addProperty("arriveAddress", address);
        if (d(r.args, "xaxis", 0) != 0 && d(r.args, "yaxis", 0) != 0) {
            p.addProperty("xaxis", d(r.args, "xaxis", 0));
            p.addProperty("yaxis", d(r.args, "yaxis", 0));
        }
        fromCustomer(p, c);
        plans.add(p);
        // 协访: a copy for each assisting user, deleted with the plan
        JsonElement assist = r.args.get("assistUserId");
        if (assist != null && assist.isJsonArray())
            for (JsonElement a : assist.getAsJsonArray()) {
                int uid = (int) d(a.getAsString());
                if (users.stream().noneMatch(u -> i(u, "id", 0) == uid)) continue;
                JsonObject copy = p.deepCopy();
                copy.addProperty("id", ++nextId);
                copy.addProperty("ownerUserId", uid);
                copy.addProperty("isAssist", 1);
                copy.addProperty("parentId", i(p, "id", 0));
                plans.add(copy);
            }
        JsonObject res = new JsonObject();
        res.addProperty("id", i(p, "id", 0));
        return res;
    }

    private Object deletePlan(Req r) throws Fail {
        int id = i(plan(r, "id"), "id", 0);
        plans.removeIf(p -> i(p, "id", 0) == id || i(p, "parentId", 0) == id);
        return 1;
    }

    private Object signIn(Req r) throws Fail {
        JsonObject p = plan(r, "planId");
        int state = effectiveState(p);
        if (state != 0 && state != 5 && state != 6) throw new Fail(400, "当前计划状态不能签到");
        p.addProperty("state", 1);
        p.addProperty("arriveTime", Instant.now().getEpochSecond());
        String address = s(r.args, "address");
        if (address != null && !address.isEmpty()) p.addProperty("arriveAddress", address);
        p.addProperty("signXaxis", d(r.args, "xaxis", 0));
        p.addProperty("signYaxis", d(r.args, "yaxis", 0));
        for (String k : new String[]{"doorOcrTxt", "imgUrlList", "isSK", "skImageUrl"})
            if (r.args.has(k)) p.add(k, r.args.get(k));
        pos(r, true);
        return 1;
    }

    /** Sign-out (crm createRecord, dsp signOut) and the dsp visit record, which may carry record fields. */
    private Object signOut(Req r) throws Fail {
        JsonObject p = plan(r, "planId");
        for (String k : new String[]{"communication", "contacterId", "customerIntention", "topic", "imgUrl"})
            if (r.args.has(k)) p.add(k, r.args.get(k));
        if (effectiveState(p) != 1) {
            if (r.args.has("communication")) return 1;
            throw new Fail(400, "该计划尚未签到");
        }
        String address = s(r.args, "address");
        leave(p, address != null ? address : s(r.args, "arriveAddress"));
        return 1;
    }

    private void leave(JsonObject p, String address) {
        long now = Instant.now().getEpochSecond();
        p.addProperty("state", 2);
        p.addProperty("leaveTime", now);
        p.addProperty("communicateTime", now);
        p.addProperty("duration", now - l(p, "arriveTime", now));
        if (address != null) p.addProperty("leaveAddress", address);
    }

    private Object autoSignOut(Req r) throws Fail {
        double[] at = pos(r, true);
        JsonArray ids = new JsonArray();
        for (JsonObject p : plans)
            if (at != null && i(p, "ownerUserId", 0) == r.uid && effectiveState(p) == 1
                    && meters(p, at[0], at[1]) > 1000) {
                leave(p, s(r.args, "address"));
                ids.add(s(p, "id"));
            }
        JsonObject res = new JsonObject();
        res.add("planIds", ids);
        return res;
    }

    private Object bindRecording(Req r) throws Fail {
        JsonObject p = plan(r, "id");
        JsonElement list = r.args.get("recordingPathMapList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0)
            throw new Fail(400, "缺少录音文件");
        JsonArray a = list.getAsJsonArray();
        JsonObject last = a.get(a.size() - 1).getAsJsonObject(), map = new JsonObject();
        map.addProperty("path", s(last, "path"));
        map.addProperty("secondTime", i(last, "secondTime", 0));
        p.add("recordingPathMap", map);
        return s(p, "id");
    }

    private Object checkBeforeSignIn(Req r) throws Fail {
        JsonObject p = plan(r, "planId"), c = customer(i(p, "customerId", 0)), res = new JsonObject();
        double[] at = pos(r, true);
        double m = at == null || c == null ? 0 : meters(c, at[0], at[1]);
        boolean show = at != null && c != null && (m > 1000 || s(c, "addressDetail") == null);
        res.addProperty("showStatus", show);
        if (show) {
            res.addProperty("title", s(c, "customerName"));
            res.addProperty("prompt", String.format("当前定位距客户地址约%s，是否将客户地址更新为当前位置？", distanceText(m)));
            JsonArray text = new JsonArray();
            text.add(pair("title", "客户地址", "content", s(c, "addressDetail")));
            text.add(pair("title", "当前位置", "content", s(r.args, "address")));
            res.add("textList", text);
            res.addProperty("confirmText", "更新地址");
            res.addProperty("cancelText", "暂不更新");
        }
        return res;
    }

    private Object updateAddress(Req r) throws Fail {
        JsonObject c = customer(i(plan(r, "planId"), "customerId", 0));
        if (c == null) throw new Fail(404, "客户不存在");
        if (s(r.args, "address") != null) c.addProperty("addressDetail", s(r.args, "address"));
        if (d(r.args, "xaxis", 0) != 0 && d(r.args, "yaxis", 0) != 0) {
            c.addProperty("xaxis", d(r.args, "xaxis", 0));
            c.addProperty("yaxis", d(r.args, "yaxis", 0));
        }
        for (JsonObject p : plans)
            if (i(p, "customerId", 0) == i(c, "id", 0) && "056".indexOf('0' + effectiveState(p)) >= 0) {
                p.remove("arriveAddress");
                fromCustomer(p, c);
            }
        return 1;
    }

    private Object judgeAddress(Req r) throws Fail {
        JsonObject p = plan(r, "planId"), res = new JsonObject();
        double[] at = pos(r, false);
        double m = at == null ? 0 : meters(p, at[0], at[1]);
        res.addProperty("updateFlag", m > 1000);
        res.addProperty("distanceStr", "距离客户地址" + distanceText(m));
        return res;
    }

    /** The text that tesseract reads on the stored picture the url names; "" where the tool or its languages are missing. */
    private Object ocr(Req r) throws Fail {
        String url = s(r.args, "url");
        if (url == null) throw new Fail(400, "缺少图片地址");
        byte[] picture = stored.apply(url);
        if (picture == null) throw new Fail(404, "图片不存在：" + url);
        JsonObject res = new JsonObject();
        res.addProperty("text", ocrText(picture));
        return res;
    }

    private static String ocrText(byte[] picture) {
        try {
            Path in = Files.createTempFile("door", null);
            try {
                Files.write(in, picture);
                Process p = new ProcessBuilder("tesseract", in.toString(), "stdout", "-l", "chi_sim+eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) return "";
                // tesseract spaces out Chinese characters; lines become spaces
                return text.trim().replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "").replaceAll("\\s+", " ");
            } finally {
                Files.deleteIfExists(in);
            }
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    private Object isNewCustomer(Req r) throws Fail {
        JsonObject p = plan(r, "id"), res = new JsonObject();
        boolean visited = plans.stream().anyMatch(o -> o != p && i(o, "customerId", -1) == i(p, "customerId", 0)
                && o.has("arriveTime"));
        res.addProperty("isNewCustomer", visited ? 0 : 1);
        return res;
    }

    // ---- customers ----

    private Object nearCustomers(Req r) {
        double lng = d(r.args, "xaxis", 0), lat = d(r.args, "yaxis", 0), max = d(r.args, "distance", 5800);
        Set<Integer> types = new HashSet<>();
        JsonElement tl = r.args.get("typeList");
        if (tl != null && tl.isJsonArray()) tl.getAsJsonArray().forEach(e -> types.add((int) d(e.getAsString())));
        String keyword = s(r.args, "keyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : customers) {
            double m = meters(c, lng, lat);
            if (m > max || hidden(c) || !types.isEmpty() && !types.contains(i(c, "type", 0))) continue;
            if (keyword != null && !keyword.isEmpty() && !(s(c, "customerName") + s(c, "addressDetail")).contains(keyword))
                continue;
            JsonObject v = customerView(c);
            v.addProperty("distance", (float) m);
            out.add(v);
        }
        out.sort(Comparator.comparingDouble(v -> d(v, "distance", 0)));
        return rows(out, r);
    }

    private Object nearbyCount(Req r) {
        double[] at = pos(r, true);
        double max = d(r.args, "distance", 200);
        int all = 0, sea = 0, mine = 0;
        for (JsonObject c : customers)
            if (at != null && !hidden(c) && meters(c, at[0], at[1]) <= max) {
                all++;
                if (i(c, "ownerUserId", 0) == 0) sea++;
                if (i(c, "ownerUserId", 0) == r.uid) mine++;
            }
        JsonObject res = new JsonObject();
        res.addProperty("customerCount", all);
        res.addProperty("highSeaCustomerCount", sea);
        res.addProperty("receivingCustomerCount", mine);
        return res;
    }

    private Object feedback(Req r) throws Fail {
        JsonObject c = customer(i(r.args, "customerId", 0));
        if (c == null) throw new Fail(404, "客户不存在");
        c.addProperty("feedbackCode", i(r.args, "customerAddress", 0));
        store("feedback", r);
        return 1;
    }

    /** A customer reported with an option marked "hide" (closed, not a target) leaves the maps. */
    private boolean hidden(JsonObject c) {
        for (JsonElement o : seed.getAsJsonObject("feedbackConfig").getAsJsonArray("customerAddress"))
            if (i(o.getAsJsonObject(), "code", 0) == i(c, "feedbackCode", -1)) return o.getAsJsonObject().has("hide");
        return false;
    }

    private Object townCount(Req r) {
        int cityId = i(r.args, "tbtStandardCityId", 0);
        JsonArray list = new JsonArray();
        for (Area a : areas)
            if (i(a.city(), "id", 0) == cityId) {
                long count = customers.stream().filter(c -> !hidden(c) && nearest(d(c, "xaxis", 0), d(c, "yaxis", 0)) == a).count();
                JsonObject t = new JsonObject();
                t.addProperty("townId", i(a.town(), "id", 0));
                t.addProperty("townName", s(a.town(), "name"));
                t.addProperty("count", count);
                t.addProperty("cityName", s(a.city(), "name"));
                t.addProperty("xaxis", d(a.town(), "xaxis", 0));
                t.addProperty("yaxis", d(a.town(), "yaxis", 0));
                list.add(t);
            }
        JsonObject res = new JsonObject();
        res.add("list", list);
        return res;
    }

    private Object communityInfo(Req r) throws Fail {
        JsonObject c = customer(i(r.args, "originCustomerId", 0)), res = new JsonObject();
        if (c == null) throw new Fail(404, "客户不存在");
        res.addProperty("contactName", s(c, "contactName"));
        res.addProperty("itemType", 0);
        return res;
    }

    private Object wechatLink(Req r) throws Fail {
        JsonObject c = customer(i(r.args, "customerId", 0)), res = new JsonObject();
        if (c == null) throw new Fail(404, "客户不存在");
        String code = md5((s(c, "id") + ":" + r.uid).getBytes(StandardCharsets.UTF_8)).substring(0, 8);
        res.addProperty("shortLinkStr", "https://saler.example/s/" + code);
        res.addProperty("miniProGramStr", "pages/invite/index?code=" + code + "&customerId=" + s(c, "id"));
        return res;
    }

    // ---- areas ----

    private Object areaInfo(Req r) throws Fail {
        double lng = d(r.args, "lng", 0), lat = d(r.args, "lat", 0);
        Area a = nearest(lng, lat);
        if (a == null || meters(a.town(), lng, lat) > 100_000) throw new Fail(404, "未找到该位置所在的行政区");
        JsonObject res = new JsonObject();
        Object[][] levels = {{"province", a.prov()}, {"city", a.city()}, {"town", a.town()}};
        for (Object[] lv : levels) {
            String n = (String) lv[0], cap = Character.toUpperCase(n.charAt(0)) + n.substring(1), name = s((JsonObject) lv[1], "name");
            long id = l((JsonObject) lv[1], "id", 0);
            res.addProperty(n + "Id", id);
            res.addProperty(n + "Name", name);
            res.addProperty(n + "StandardId", id);
            res.addProperty(n + "StandardName", name);
            res.addProperty("standard" + cap + "Id", String.valueOf(id));
            res.addProperty("standard" + cap + "Name", name);
            res.addProperty("tbtStandard" + cap + "Id", String.valueOf(id));
        }
        res.addProperty("city", s(a.city(), "name"));
        res.addProperty("town", s(a.town(), "name"));
        res.addProperty("addressDetail", s(a.prov(), "name") + s(a.city(), "name") + s(a.town(), "name"));
        res.addProperty("longitude", lng);
        res.addProperty("latitude", lat);
        return res;
    }

    private Object cityTree(Req r) {
        String levels = s(r.args, "treeLevel") == null ? "123" : s(r.args, "treeLevel");
        return tree(seed.getAsJsonArray("regions"), "", 1, levels);
    }

    private JsonArray tree(JsonArray nodes, String parent, int level, String levels) {
        JsonArray out = new JsonArray();
        if (nodes == null || levels.indexOf('0' + level) < 0) return out;
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject(), t = new JsonObject();
            t.addProperty("tbtStandardId", i(n, "id", 0));
            t.addProperty("name", s(n, "name"));
            t.addProperty("parentName", parent);
            t.addProperty("level", level);
            t.add("children", tree(n.getAsJsonArray("children"), s(n, "name"), level + 1, levels));
            out.add(t);
        }
        return out;
    }

    private Area nearest(double lng, double lat) {
        return areas.stream().min(Comparator.comparingDouble(a -> meters(a.town(), lng, lat))).orElse(null);
    }

    // ---- notices, user, upgrade ----

    private Object notice(Req r) {
        int uid = i(r.args, "uid", r.uid), client = i(r.args, "client", 1);
        Set<Integer> read = readNotices.getOrDefault(uid, Set.of());
        for (JsonObject n : notices)
            if (!read.contains(i(n, "id", 0)) && n.getAsJsonArray("clientList").contains(gson.toJsonTree(client)))
                return n;
        return new JsonObject();
    }

    private Object noticeRead(Req r) throws Fail {
        int id = i(r.args, "id", -1);
        if (notices.stream().noneMatch(n -> i(n, "id", 0) == id)) throw new Fail(404, "通知不存在");
        readNotices.computeIfAbsent(r.uid, k -> new HashSet<>()).add(id);
        return 1;
    }

    private Object userInfo(Req r) throws Fail {
        int uid = i(r.args, "uid", r.uid);
        JsonObject u = users.stream().filter(x -> i(x, "id", 0) == uid).findFirst()
                .orElseThrow(() -> new Fail(404, "用户不存在")), res = new JsonObject();
        for (String k : new String[]{"userName", "branchCompanyName", "role", "orgName"}) res.addProperty(k, s(u, k));
        return res;
    }

    private Object upgradeCheck(Req r) {
        String current = s(r.top, "version") != null ? s(r.top, "version") : s(r.pub, "appversion");
        if (upgrade != null && compareVersions(s(upgrade, "version"), current) > 0) return upgrade;
        JsonObject none = new JsonObject();
        for (String k : new String[]{"packageCheck", "packageRemark", "packageSize", "packageUrl", "updateTitle"})
            none.addProperty(k, "");
        none.addProperty("version", current == null ? "" : current);
        none.addProperty("packageTime", 0);
        none.addProperty("strategyId", 0);
        none.addProperty("windowNum", 0);
        none.addProperty("windowInterval", -1);
        none.addProperty("updateStatus", 0);
        none.addProperty("updateType", 1);
        return none;
    }

    // ---- forms and lookups ----

    private Object trainDetail(Req r) throws Fail {
        JsonObject d = find(seed.getAsJsonArray("trainDetails"), "checkType", s(r.args, "checkType")).deepCopy();
        d.addProperty("relateCode", s(r.args, "relateCode"));
        return d;
    }

    private Object designers(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("designers"))
            if (i(e.getAsJsonObject(), "companyId", 0) == i(r.args, "companyId", -1)) out.add(e);
        return out;
    }

    /** Contacts come as base64 text signed with md5(secretTxt + expireTime); expireTime in epoch seconds. */
    private Object bySign(Req r) throws Fail {
        String secret = s(r.args, "secretTxt"), expire = s(r.args, "expireTime");
        if (secret == null || expire == null
                || !md5((secret + expire).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(String.valueOf(s(r.args, "contactSign"))))
            throw new Fail(400, "签名错误");
        if (d(expire) < Instant.now().getEpochSecond()) throw new Fail(400, "链接已过期");
        return new String(Base64.getDecoder().decode(secret), StandardCharsets.UTF_8);
    }

    private Object ossSign(Req r) throws Fail {
        JsonObject dto = obj(r.args.get("clientAuthenticateAndSignDTO")), oss = seed.getAsJsonObject("oss");
        if (s(dto, "path") == null) throw new Fail(400, "缺少文件名");
        JsonObject policy = new JsonObject();
        policy.addProperty("expiration", Instant.now().plusSeconds(l(dto, "expire", 3600)).toString());
        policy.add("conditions", JsonParser.parseString("[[\"starts-with\",\"$key\",\"delivery/\"]]"));
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(s(oss, "accessSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            JsonObject res = new JsonObject();
            res.addProperty("policy", encoded);
            res.addProperty("accessId", s(oss, "accessId"));
            res.addProperty("signature", Base64.getEncoder().encodeToString(mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8))));
            return res;
        } catch (Exception e) {
            throw new Fail(500, e.toString());
        }
    }

    /** Keeps a submission (forms, feedback, reports) with its user and time; returns the kept record. */
    private JsonObject store(String kind, Req r) {
        JsonObject rec = r.args.deepCopy();
        rec.remove("pubArgs");
        rec.addProperty("id", ++nextId);
        rec.addProperty("uid", r.uid);
        rec.addProperty("time", Instant.now().getEpochSecond());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(rec);
        return rec;
    }

    private static JsonObject find(JsonArray list, String key, String value) throws Fail {
        for (JsonElement e : list)
            if (value != null && d(value) == d(e.getAsJsonObject(), key, Double.NaN) || String.valueOf(value).equals(s(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        throw new Fail(404, "未找到配置：" + value);
    }

    // ---- helpers ----

    private JsonObject plan(Req r, String key) throws Fail {
        int id = i(r.args, key, -1);
        for (JsonObject p : plans) if (i(p, "id", 0) == id && i(p, "ownerUserId", 0) == r.uid) return p;
        throw new Fail(404, "计划不存在");
    }

    private JsonObject customer(int id) {
        return customers.stream().filter(c -> i(c, "id", 0) == id).findFirst().orElse(null);
    }

    private JsonObject customerView(JsonObject c) {
        JsonObject v = c.deepCopy();
        Area a = nearest(d(c, "xaxis", 0), d(c, "yaxis", 0));
        if (a != null) {
            v.addProperty("cityName", s(a.city(), "name"));
            v.addProperty("districtName", s(a.town(), "name"));
        }
        return v;
    }

    private static void fromCustomer(JsonObject p, JsonObject c) {
        if (c == null) return;
        p.addProperty("customerName", s(c, "customerName"));
        if (!p.has("arriveAddress")) p.addProperty("arriveAddress", s(c, "addressDetail"));
        if (!p.has("xaxis")) {
            p.addProperty("xaxis", d(c, "xaxis", 0));
            p.addProperty("yaxis", d(c, "yaxis", 0));
        }
    }

    private JsonObject planView(JsonObject p, double[] at) {
        JsonObject v = p.deepCopy();
        v.addProperty("state", effectiveState(p));
        if (at != null) v.addProperty("distance", meters(p, at[0], at[1]));
        return v;
    }

    /** A plan never signed in becomes expired (4) once its day is over. */
    private static int effectiveState(JsonObject p) {
        int state = i(p, "state", 0);
        return (state == 0 || state == 5 || state == 6) && dayOf(p).isBefore(LocalDate.now(zone())) ? 4 : state;
    }

    private static LocalDate dayOf(JsonObject p) {
        return Instant.ofEpochSecond(l(p, "planTime", 0)).atZone(zone()).toLocalDate();
    }

    /** The request's own position (xaxis/yaxis), else the user's last one; remember keeps it as the user's. */
    private double[] pos(Req r, boolean remember) {
        double x = d(r.args, "xaxis", 0), y = d(r.args, "yaxis", 0);
        if (x == 0 || y == 0) return lastPos.get(r.uid);
        if (remember) lastPos.put(r.uid, new double[]{x, y});
        return new double[]{x, y};
    }

    private JsonObject rows(List<?> list, Req r) {
        int size = i(r.args, "pageSize", 0), page = Math.max(1, i(r.args, "page", 1));
        List<?> part = size <= 0 ? list : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
        JsonObject res = new JsonObject();
        res.add("rows", gson.toJsonTree(part));
        res.addProperty("total", list.size());
        return res;
    }

    private static JsonObject single(JsonElement row) {
        JsonObject res = new JsonObject();
        res.add("rows", row);
        res.addProperty("total", 1);
        return res;
    }

    private String envelope(int status, JsonElement result, String msg) {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        if (status == 200) env.add("result", result);
        else env.addProperty("errorMsg", msg);
        return env.toString();
    }

    private static LocalDate date(JsonObject o, String key) throws Fail {
        try {
            return LocalDate.parse(String.valueOf(s(o, key)).substring(0, 10));
        } catch (RuntimeException e) {
            throw new Fail(400, "日期格式错误：" + s(o, key));
        }
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static String distanceText(double m) {
        return m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000);
    }

    static double meters(JsonObject o, double lng, double lat) {
        double r = Math.PI / 180, lat1 = d(o, "yaxis", 0), dLat = (lat - lat1) * r, dLng = (lng - d(o, "xaxis", 0)) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\D+"), y = String.valueOf(b).split("\\D+");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            long p = k < x.length && !x[k].isEmpty() ? Long.parseLong(x[k]) : 0, q = k < y.length && !y[k].isEmpty() ? Long.parseLong(y[k]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    /** A small zip for the upgrade package, different per version. */
    private static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] payload = new byte[256 * 1024];
            new Random(version.hashCode()).nextBytes(payload);
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            zip.write(payload);
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject obj(JsonElement e) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        if (e != null && e.isJsonPrimitive()) {
            try {
                JsonElement parsed = JsonParser.parseString(e.getAsString());
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        return new JsonObject();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(String v) {
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static double d(JsonObject o, String key, double def) {
        double v = d(s(o, key));
        return Double.isNaN(v) ? def : v;
    }

    static long l(JsonObject o, String key, long def) { return (long) d(o, key, def); }

    static int i(JsonObject o, String key, int def) { return (int) d(o, key, def); }
}
