package backend;

/*
 * Part of the stand-in for the app's backend server (see BackendServer): small helpers the
 * endpoint classes share to build JSON replies (maps and lists that Gson writes), read request
 * fields, measure distances and format times.
 */

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Json {

    private Json() {
    }

    /** A reply refused by the server: success false with an error code (and extra keys). */
    static final class Fail extends RuntimeException {
        final Map<String, Object> body;

        Fail(String errorCode, Object... keyValues) {
            super("error_code " + errorCode);
            body = map("success", false, "error_code", errorCode);
            body.putAll(map(keyValues));
        }
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return m;
    }

    /** success true plus the given pairs. */
    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(keyValues));
        return m;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A [latitude, longitude] pair; nulls stay nulls (written as JSON null). */
    static List<Object> point(Double lat, Double lng) {
        List<Object> p = new ArrayList<>();
        p.add(lat);
        p.add(lng);
        return p;
    }

    static Fail fail(String code, Object... keyValues) {
        return new Fail(code, keyValues);
    }

    // ---- request fields ------------------------------------------------------------------

    static String str(BackendServer.Request r, String name) {
        String v = r.get(name);
        return v == null ? "" : v.trim();
    }

    static boolean has(BackendServer.Request r, String name) {
        String v = r.get(name);
        return v != null && !v.trim().isEmpty() && !"null".equals(v.trim());
    }

    static Double dbl(String v) {
        if (v == null) {
            return null;
        }
        try {
            String t = v.trim();
            return t.isEmpty() || "null".equals(t) ? null : Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Double dbl(BackendServer.Request r, String name) {
        return dbl(r.get(name));
    }

    static double dbl(BackendServer.Request r, String name, double otherwise) {
        Double d = dbl(r, name);
        return d == null ? otherwise : d;
    }

    static int integer(BackendServer.Request r, String name, int otherwise) {
        Double d = dbl(r, name);
        return d == null ? otherwise : (int) Math.round(d);
    }

    static boolean truth(String v) {
        if (v == null) {
            return false;
        }
        String t = v.trim().toLowerCase(Locale.ROOT);
        return t.equals("1") || t.equals("true") || t.equals("yes") || t.equals("1.0");
    }

    /** Digits only, without one leading 0: "0911 22-33 44" gives "911223344". */
    static String phone(String v) {
        if (v == null) {
            return "";
        }
        String digits = v.replaceAll("[^0-9]", "");
        return digits.startsWith("0") ? digits.substring(1) : digits;
    }

    /** "+251", "251" and " +251 " all give "+251"; empty stays empty. */
    static String dialCode(String v) {
        if (v == null) {
            return "";
        }
        String digits = v.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? "" : "+" + digits;
    }

    static boolean validEmail(String email) {
        return email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    }

    // ---- numbers, distances, times ------------------------------------------------------------

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing in degrees from the first point to the second. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Points along the straight legs through the given [lat, lng] stops, steps per leg. */
    static List<Object> path(List<double[]> stops, int steps) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            double[] a = stops.get(i);
            if (i == 0) {
                out.add(point(a[0], a[1]));
                continue;
            }
            double[] from = stops.get(i - 1);
            for (int s = 1; s <= steps; s++) {
                double f = (double) s / steps;
                out.add(point(from[0] + (a[0] - from[0]) * f, from[1] + (a[1] - from[1]) * f));
            }
        }
        return out;
    }

    /** UTC time as the app's parsers read it: 2024-05-01T10:30:00.000Z. */
    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Local wall-clock time in the given zone: 2024-05-01 13:30:00. */
    static String local(long millis, String zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(zone == null ? "UTC" : zone));
        return f.format(new Date(millis));
    }
}
