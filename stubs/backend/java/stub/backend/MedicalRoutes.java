/* Part of the stand-in backend (see StubServer): the routes of the medical screens. Medicines are rows of "drugs"
 * (MedicalInfo fields + "consumerMacId", "platUserId"); whether a medicine is expired or runs out within one, three
 * or six months is worked out from its stored date on each request. A medicine's picture is uploaded first through
 * /xyx/file/add (MeRoutes: the server keeps the file and serves it back by its address). */
package stub.backend;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MedicalRoutes {
    private MedicalRoutes() {
    }

    public static void register(StubServer s) {
        s.post("/xyx/consumer/drug/add", call -> {
            String name = call.need("name", "药品名称不能为空");
            String barCode = call.need("barCode", "药品条码不能为空");
            String date = call.need("staleDatedTime", "有效期不能为空");
            date(date);
            String kitId = call.need("consumerMacId", "请选择药箱");
            kit(s, call, kitId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.nextId());
            row.put("name", name);
            row.put("img", call.str("img"));
            row.put("barCode", barCode);
            row.put("specification", call.str("specification"));
            row.put("staleDatedTime", date);
            row.put("staleDated", 0);
            row.put("consumerMacId", kitId);
            row.put("platUserId", call.userId());
            s.table("drugs").add(row);
            return "添加成功";
        });
        // consumerId (or consumerMacId): the kit, null for all the user's kits; staleDatedType: null all, "99"
        // expired, "1"/"2"/"3" not expired and running out within one/three/six months
        s.post("/xyx/consumer/drug/page", call -> {
            String kitId = call.str("consumerId") != null ? call.str("consumerId") : call.str("consumerMacId");
            String type = call.str("staleDatedType");
            if (kitId != null && !kitId.isEmpty()) kit(s, call, kitId);
            LocalDate today = LocalDate.now();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : s.where("drugs", "platUserId", call.userId())) {
                if (kitId != null && !kitId.equals(row.get("consumerMacId"))) continue;
                LocalDate date = date(String.valueOf(row.get("staleDatedTime")));
                if (!matches(type, date, today)) continue;
                out.add(shown(row, today));
            }
            out.sort(Comparator.comparing((Map<String, Object> row) -> String.valueOf(row.get("staleDatedTime")))
                    .thenComparing(row -> Long.parseLong(String.valueOf(row.get("id")))));
            return StubServer.page(out, call.num("page", 1), call.num("size", 10));
        });
        s.post("/xyx/consumer/drug/delete", call -> {
            String id = call.need("id", "药品不存在");
            Map<String, Object> row = s.find("drugs", "id", id);
            if (row == null || !call.userId().equals(String.valueOf(row.get("platUserId")))) throw new Fail("药品不存在");
            s.table("drugs").remove(row);
            return "删除成功";
        });
        // the user's own medicine with that code; else what is known of it from anyone's (no id, date or kit);
        // else null (an unknown code)
        s.post("/xyx/consumer/drug/by/barCode", call -> {
            String barCode = call.need("barCode", "条码不能为空");
            LocalDate today = LocalDate.now();
            Map<String, Object> known = null;
            for (Map<String, Object> row : s.where("drugs", "barCode", barCode)) {
                if (call.userId().equals(String.valueOf(row.get("platUserId")))) return shown(row, today);
                known = row;
            }
            if (known == null) return null;
            Map<String, Object> info = new LinkedHashMap<>();
            for (String key : List.of("name", "img", "barCode", "specification")) info.put(key, known.get(key));
            return info;
        });
    }

    /** The user's kit with that id, else refused. */
    private static Map<String, Object> kit(StubServer s, Call call, String kitId) {
        Map<String, Object> kit = s.find("kits", "id", kitId);
        if (kit == null || !call.userId().equals(String.valueOf(kit.get("platUserId")))) throw new Fail("药箱不存在");
        return kit;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Fail("有效期格式错误");
        }
    }

    private static boolean matches(String type, LocalDate date, LocalDate today) {
        if (type == null || type.isEmpty()) return true;
        boolean expired = date.isBefore(today);
        switch (type) {
            case "99": return expired;
            case "1": return !expired && !date.isAfter(today.plusMonths(1));
            case "2": return !expired && !date.isAfter(today.plusMonths(3));
            case "3": return !expired && !date.isAfter(today.plusMonths(6));
            default: throw new Fail("筛选条件错误");
        }
    }

    /** The row as the app gets it: staleDated 1 when expired, else 0. */
    private static Map<String, Object> shown(Map<String, Object> row, LocalDate today) {
        Map<String, Object> out = new LinkedHashMap<>(row);
        out.put("staleDated", date(String.valueOf(row.get("staleDatedTime"))).isBefore(today) ? 1 : 0);
        return out;
    }
}
