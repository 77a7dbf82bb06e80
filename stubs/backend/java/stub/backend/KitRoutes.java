/* Part of the stand-in backend (see StubServer): the routes of the kit screens. Table "kits" holds the users' kits (the
 * app's KitInfo fields plus "platUserId"); table "devices" holds what each kit reports about itself once it has joined
 * the home WiFi (see online(), called by the kit stand-in in stubs/kit). */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KitRoutes {
    private KitRoutes() {
    }

    /** Also called by tests to put the kit routes back after replacing one. */
    public static void register(StubServer s) {
        s.post("/xyx/consumer/mac/page", call -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> kit : s.where("kits", "platUserId", call.userId())) {
                mine.add(live(s, kit));
            }
            return StubServer.page(mine, call.num("page", 1), call.num("size", 10));
        });
        // What the kit with that mac reports, with the user's id and name for it when it is registered; null while the
        // kit has not come online.
        s.post("/xyx/consumer/mac/queryAly", call -> {
            String mac = call.need("macCode", "设备编号不能为空");
            Map<String, Object> device = s.find("devices", "macCode", mac);
            if (device == null) return null;
            Map<String, Object> kit = s.find("kits", "macCode", mac);
            if (kit != null) return live(s, kit);
            Map<String, Object> info = row("", "", mac);
            return live(s, info);
        });
        s.post("/xyx/consumer/mac/add", call -> {
            String mac = call.need("macCode", "设备编号不能为空");
            Map<String, Object> device = s.find("devices", "macCode", mac);
            if (device == null || !Integer.valueOf(1).equals(device.get("aly"))) throw new Fail("药箱未上线");
            if (s.find("kits", "macCode", mac) != null) throw new Fail("该药箱已被绑定");
            int count = s.where("kits", "platUserId", call.userId()).size();
            Map<String, Object> kit = row(s.nextId(), "药箱" + (count + 1), mac);
            kit.put("productNumber", call.str("kitProductNumber"));
            kit.put("productModel", call.str("productModel"));
            kit.put("softwareVersion", call.str("softwareVersion"));
            kit.put("platUserId", call.userId());
            s.table("kits").add(kit);
            return "添加成功";
        });
        s.post("/xyx/consumer/mac/delete", call -> {
            Map<String, Object> kit = own(s, call);
            s.table("kits").remove(kit);
            return "删除成功";
        });
        // A reset kit forgets its WiFi and waits to be paired again: it is offline until then.
        s.post("/xyx/consumer/mac/reset", call -> {
            Map<String, Object> kit = own(s, call);
            s.table("devices").removeIf(device -> String.valueOf(kit.get("macCode")).equals(device.get("macCode")));
            kit.put("wifiName", "");
            return "重置成功";
        });
        s.post("/xyx/consumer/mac/updateName", call -> {
            Map<String, Object> kit = own(s, call);
            String name = call.need("name", "药箱名称不能为空").trim();
            if (name.length() > 12) throw new Fail("名称不能超过12个字");
            kit.put("name", name);
            return "修改成功";
        });
    }

    /** A kit that has joined the home WiFi reports itself: its mac is online from then on. */
    public static void online(StubServer s, String mac, String type, String version, String wifiName) {
        synchronized (s.table("devices")) {
            Map<String, Object> device = s.find("devices", "macCode", mac);
            if (device == null) {
                device = new LinkedHashMap<>();
                device.put("macCode", mac);
                s.table("devices").add(device);
            }
            device.put("type", type);
            device.put("version", version);
            device.put("wifiName", wifiName);
            device.put("temperature", 24.5);
            device.put("humidity", 50.0);
            device.put("aly", 1);
        }
    }

    private static Map<String, Object> row(String id, String name, String mac) {
        Map<String, Object> kit = new LinkedHashMap<>();
        kit.put("id", id);
        kit.put("name", name);
        kit.put("macCode", mac);
        kit.put("state", 1);
        kit.put("faultCause", "");
        kit.put("wifiName", "");
        kit.put("temperature", 0.0);
        kit.put("humidity", 0.0);
        kit.put("aly", 99);
        return kit;
    }

    /** The kit row with what its device reports now (offline, aly 99, when it doesn't report). */
    private static Map<String, Object> live(StubServer s, Map<String, Object> kit) {
        Map<String, Object> device = s.find("devices", "macCode", kit.get("macCode"));
        kit.put("aly", device == null ? 99 : device.get("aly"));
        if (device != null) {
            kit.put("wifiName", device.get("wifiName"));
            kit.put("temperature", device.get("temperature"));
            kit.put("humidity", device.get("humidity"));
        }
        return kit;
    }

    /** The kit named by "id", which must be the signed-in user's. */
    private static Map<String, Object> own(StubServer s, Call call) {
        Map<String, Object> kit = s.find("kits", "id", call.need("id", "药箱编号不能为空"));
        if (kit == null || !call.userId().equals(String.valueOf(kit.get("platUserId")))) throw new Fail("药箱不存在");
        return kit;
    }
}
