/* Part of the stand-in backend (see StubServer): the routes of the me screens (profile, upload, log off, app
 * versions, feedback, helper topics). Tables: "versions" (PlatVersions fields), "feedback" (the sent fields +
 * "platUserId"), "helpers" (HelperInfo fields: id, name, url with a query), "uploads" (FileInfo + "type",
 * "platUserId"). */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeRoutes {
    private MeRoutes() {
    }

    static void register(StubServer s) {
        s.post("/xyx/plat/user/updateName", call -> {
            String name = call.need("name", "昵称不能为空").trim();
            if (name.isEmpty()) throw new Fail("昵称不能为空");
            call.user.put("name", name);
            return "修改成功";
        });
        s.post("/xyx/plat/user/updateHeadPortrait", call -> {
            call.user.put("headPortrait", call.need("headPortrait", "头像地址不能为空"));
            return "修改成功";
        });
        s.post("/xyx/file/add", call -> {
            if (call.file == null || call.fileName == null || call.fileName.isBlank()) throw new Fail("请选择文件");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", call.fileName);
            info.put("url", s.putFile(call.fileName, call.file));
            Map<String, Object> row = new LinkedHashMap<>(info);
            row.put("type", call.query.get("type"));
            row.put("platUserId", call.userId());
            s.table("uploads").add(row);
            return info;
        });
        s.post("/xyx/logoff", call -> {
            s.table("users").remove(call.user);
            s.signOut(call.user);
            return "注销成功";
        });
        s.post("/xyx/plat/versions/queryRenewal", call -> {
            // The newest published record of the platform (any app type); renewal when it is newer than the
            // number the caller runs.
            String number = call.str("number");
            Map<String, Object> newest = null;
            synchronized (s.table("versions")) {
                for (Map<String, Object> row : s.table("versions")) {
                    if (newest == null || compare(String.valueOf(row.get("number")), String.valueOf(newest.get("number"))) > 0) {
                        newest = row;
                    }
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("renewal", newest != null && (number == null || compare(String.valueOf(newest.get("number")), number) > 0));
            info.put("platVersions", newest);
            return info;
        });
        s.post("/xyx/consumer/feedback/add", call -> {
            String phone = call.need("phone", "请输入联系电话").trim();
            if (!phone.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.nextId());
            row.put("phone", phone);
            row.put("title", call.need("title", "请输入问题标题"));
            row.put("particulars", call.str("particulars"));
            row.put("phoneModel", call.str("phoneModel"));
            row.put("platUserId", call.userId());
            s.table("feedback").add(row);
            return "提交成功";
        });
        s.post("/xyx/consumer/helper/page", call -> {
            List<Map<String, Object>> all;
            synchronized (s.table("helpers")) {
                all = new ArrayList<>(s.table("helpers"));
            }
            return StubServer.page(all, call.num("page", 1), call.num("size", 10));
        });
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Publishes a version record whose url serves the given package (for tests and demos). */
    public static Map<String, Object> publish(StubServer s, String number, String appType, byte[] apk) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", Integer.parseInt(s.nextId()));
        row.put("mustRenewal", "2");
        row.put("updateType", "1");
        row.put("appType", appType);
        row.put("number", number);
        row.put("remark", "");
        row.put("url", s.putFile("MedicalKit-" + number + ".apk", apk));
        row.put("state", "1");
        s.table("versions").add(row);
        return row;
    }
}
