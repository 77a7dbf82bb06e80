/* Part of the stand-in backend (see StubServer): the routes of the plan screens. A plan ("plans" row, PlanInfo
 * fields + "platUserId") gets one dose row ("doses": PlanDetailsInfo fields + "projectId", "date" yyyy-MM-dd,
 * "platUserId") per day from its start to its end date (a long-term plan: LONG_TERM_DAYS days) and per dose time. */
package stub.backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PlanRoutes {
    /** Dose days made for a long-term plan, from its start. */
    static final int LONG_TERM_DAYS = 90;
    /** Most dose days made for one plan. */
    static final int MAX_DAYS = 366;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy年MM月dd日");

    private PlanRoutes() {
    }

    public static void register(StubServer s) {
        // the people whose plans the user sees: the user first, then the family members who share their plans and
        // whom the user follows (FamilyRoutes.followed)
        s.post("/xyx/consumer/family/member/queryAttention", call -> {
            List<Map<String, Object>> out = new ArrayList<>();
            out.add(person(call.user));
            for (String id : FamilyRoutes.followed(s, call.userId(), call.str("type") == null ? "2" : call.str("type"))) {
                Map<String, Object> user = s.find("users", "id", id);
                if (user != null) out.add(person(user));
            }
            return out;
        });
        s.post("/xyx/consumer/project/page", call -> {
            String owner = call.str("platUserId");
            if (owner == null || owner.isBlank()) owner = call.userId();
            if (!mayView(s, call.userId(), owner)) throw new Fail("无权查看该用户的计划");
            List<Map<String, Object>> plans = s.where("plans", "platUserId", owner);
            return StubServer.page(plans, call.num("page", 1), call.num("size", 10));
        });
        s.post("/xyx/consumer/project/add", call -> {
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("id", s.nextId());
            plan.put("platUserId", call.userId());
            fill(s, call, plan);
            boolean longTerm = longTerm(call);
            LocalDate begin = date(call.need(either(call, "beginTime", "start"), "请选择开始日期"));
            LocalDate end = null;
            if (!longTerm) {
                end = date(call.need(either(call, "overTime", "end"), "请选择结束日期"));
                if (begin.isAfter(end)) throw new Fail("开始日期不能晚于结束日期");
            }
            List<String> times = times(call);
            plan.put("beginTime", begin.toString());
            plan.put("overTime", end == null ? null : end.toString());
            plan.put("longTime", longTerm ? 1 : 2);
            plan.put("list", times);
            s.table("plans").add(plan);
            LocalDate last = end == null ? begin.plusDays(LONG_TERM_DAYS - 1) : end;
            if (last.isAfter(begin.plusDays(MAX_DAYS - 1))) last = begin.plusDays(MAX_DAYS - 1);
            for (LocalDate day = begin; !day.isAfter(last); day = day.plusDays(1)) {
                for (String time : times) {
                    Map<String, Object> dose = new LinkedHashMap<>();
                    dose.put("id", s.nextId());
                    dose.put("timeStr", time);
                    dose.put("timeDescribe", describe(time));
                    dose.put("state", 0);
                    dose.put("projectId", plan.get("id"));
                    dose.put("date", day.toString());
                    dose.put("platUserId", call.userId());
                    s.table("doses").add(dose);
                }
            }
            return "添加成功";
        });
        // only the name, the reminder and the kit change; dates and dose times stay as made
        s.post("/xyx/consumer/project/update", call -> {
            Map<String, Object> plan = own(s, call, "plans", call.str("id"), "计划不存在");
            fill(s, call, plan);
            return "修改成功";
        });
        s.post("/xyx/consumer/project/delete", call -> {
            Map<String, Object> plan = own(s, call, "plans", call.str("id"), "计划不存在");
            s.table("plans").remove(plan);
            s.table("doses").removeIf(dose -> plan.get("id").equals(dose.get("projectId")));
            return "删除成功";
        });
        // ten days a page, in date order; each day {date: "yyyy年MM月dd日", list: doses in time order}
        s.post("/xyx/consumer/project/physical/truth/page", call -> {
            String planId = call.str("consumerProjectId");
            Map<String, Object> plan = planId == null ? null : s.find("plans", "id", planId);
            if (plan == null) return List.of();
            if (!mayView(s, call.userId(), String.valueOf(plan.get("platUserId")))) throw new Fail("无权查看该计划");
            TreeMap<String, List<Map<String, Object>>> days = new TreeMap<>();
            for (Map<String, Object> dose : s.where("doses", "projectId", planId)) {
                days.computeIfAbsent((String) dose.get("date"), k -> new ArrayList<>()).add(dose);
            }
            int size = call.num("size", 10);
            int from = Math.max(call.num("page", 1) - 1, 0) * size;
            List<Map<String, Object>> out = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, List<Map<String, Object>>> day : days.entrySet()) {
                if (i++ < from) continue;
                if (out.size() == size) break;
                List<Map<String, Object>> list = new ArrayList<>();
                day.getValue().sort(Comparator.comparing(dose -> (String) dose.get("timeStr")));
                for (Map<String, Object> dose : day.getValue()) list.add(details(dose));
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("date", LocalDate.parse(day.getKey()).format(DAY));
                entry.put("list", list);
                out.add(entry);
            }
            return out;
        });
        // 2: taken, 1: closed; only the plan's owner marks a dose
        s.post("/xyx/consumer/project/physical/truth/updateState", call -> {
            Map<String, Object> dose = own(s, call, "doses", call.str("id"), "服药记录不存在");
            int state = call.num("state", 0);
            if (state != 1 && state != 2) throw new Fail("状态不正确");
            if (Integer.valueOf(1).equals(dose.get("state"))) throw new Fail("该次服药已关闭");
            dose.put("state", state);
            return "修改成功";
        });
        // the banner: the user's doses of today, in time order
        s.post("/xyx/consumer/project/physical/truth/query", call -> {
            String today = LocalDate.now().toString();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> dose : s.where("doses", "platUserId", call.userId())) {
                if (!today.equals(dose.get("date"))) continue;
                Map<String, Object> plan = s.find("plans", "id", dose.get("projectId"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", dose.get("id"));
                item.put("name", plan == null ? "" : plan.get("name"));
                item.put("takeMedicineDate", dose.get("timeStr"));
                item.put("timeStr", dose.get("timeStr"));
                item.put("state", dose.get("state"));
                item.put("consumerProject", plan);
                out.add(item);
            }
            out.sort(Comparator.comparing(item -> (String) item.get("timeStr")));
            return out;
        });
    }

    /** Name, reminder (1 on, 2 off) and kit of an added or changed plan, from the app's or the model's names. */
    private static void fill(StubServer s, Call call, Map<String, Object> plan) {
        String name = call.need("name", "请输入计划名称").trim();
        if (name.length() > 12) throw new Fail("名称不能超过12个字");
        String kitId = call.str(either(call, "consumerMacId", "macId"));
        Map<String, Object> kit = null;
        if (kitId != null && !kitId.isBlank()) {
            kit = s.find("kits", "id", kitId);
            if (kit == null || !call.userId().equals(String.valueOf(kit.get("platUserId")))) throw new Fail("药箱不存在");
        }
        plan.put("name", name);
        plan.put("macBuzzing", call.num(either(call, "macBuzzing", "fall"), 2) == 1 ? 1 : 2);
        plan.put("consumerMac", kit);
    }

    private static boolean longTerm(Call call) {
        String value = call.str("longTime");
        return "true".equals(value) || "1".equals(value);
    }

    private static List<String> times(Call call) {
        List<Object> raw = call.list(either(call, "list", "takeList"));
        if (raw.isEmpty()) throw new Fail("请至少添加一个服药时间");
        List<String> times = new ArrayList<>();
        for (Object value : raw) {
            try {
                String time = LocalTime.parse(String.valueOf(value)).toString();
                if (!times.contains(time)) times.add(time);
            } catch (DateTimeParseException e) {
                throw new Fail("服药时间格式不正确");
            }
        }
        times.sort(null);
        return times;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            throw new Fail("日期格式不正确");
        }
    }

    private static String describe(String time) {
        int hour = Integer.parseInt(time.substring(0, 2));
        if (hour < 11) return "上午";
        if (hour < 13) return "中午";
        if (hour < 18) return "下午";
        return "晚上";
    }

    private static Map<String, Object> details(Map<String, Object> dose) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : List.of("id", "timeStr", "timeDescribe", "state")) out.put(key, dose.get(key));
        return out;
    }

    private static Map<String, Object> person(Map<String, Object> user) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", String.valueOf(user.get("id")));
        Object name = user.get("name");
        out.put("name", name == null || String.valueOf(name).isBlank() ? user.get("phone") : name);
        out.put("phone", user.get("phone"));
        return out;
    }

    /** The row with that id if the signed-in user owns it, else the message. */
    private static Map<String, Object> own(StubServer s, Call call, String table, String id, String missing) {
        Map<String, Object> row = id == null ? null : s.find(table, "id", id);
        if (row == null || !call.userId().equals(String.valueOf(row.get("platUserId")))) throw new Fail(missing);
        return row;
    }

    private static boolean mayView(StubServer s, String viewer, String owner) {
        return viewer.equals(owner) || FamilyRoutes.followed(s, viewer, "2").contains(owner);
    }

    /** The key the app sent, of the two names it may use. */
    private static String either(Call call, String first, String second) {
        return call.body.containsKey(first) || !call.body.containsKey(second) ? first : second;
    }
}
