/* Part of the stand-in backend (see StubServer): the routes of the pharmacy screens. */
package stub.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Table "pharmacies": rows with the app's PharmacyInfo fields (id, address, macName, longitude and latitude as
 * text, state, startUsing); "jl" is not kept but computed for each request.
 */
final class PharmacyRoutes {
    private PharmacyRoutes() {
    }

    static void register(StubServer s) {
        // {distance (metres, text), longitude, latitude (text, "null" without a fix), page (from 1), size}:
        // the pharmacies within that distance of the user, nearest first, one page of them, each with
        // jl = its distance in km ("1.2").
        s.post("/xyx/yaofang/query", call -> {
            double lng = coordinate(call.str("longitude"));
            double lat = coordinate(call.str("latitude"));
            if (Double.isNaN(lng) || Double.isNaN(lat)) throw new Fail("无法获取您的位置");
            String range = call.str("distance");
            double metres = range == null || range.isBlank() ? Double.MAX_VALUE : Double.parseDouble(range);
            List<Map<String, Object>> near = new ArrayList<>();
            synchronized (s.table("pharmacies")) {
                for (Map<String, Object> row : s.table("pharmacies")) {
                    double km = kilometres(lat, lng, coordinate(String.valueOf(row.get("latitude"))),
                            coordinate(String.valueOf(row.get("longitude"))));
                    if (Double.isNaN(km) || km * 1000 > metres) continue;
                    Map<String, Object> out = new LinkedHashMap<>(row);
                    out.put("jl", String.format(Locale.ROOT, "%.1f", km));
                    out.put("km", km);
                    near.add(out);
                }
            }
            near.sort(Comparator.comparingDouble(row -> (Double) row.get("km")));
            near.forEach(row -> row.remove("km"));
            int size = call.num("size", 10);
            int from = Math.min(Math.max(call.num("page", 1) - 1, 0) * size, near.size());
            return new ArrayList<>(near.subList(from, Math.min(from + size, near.size())));
        });
    }

    private static double coordinate(String text) {
        try {
            return text == null ? Double.NaN : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km (haversine, mean earth radius). */
    private static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
