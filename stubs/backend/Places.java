/*
 * Registers four handlers on the BackendServer, each wrapped by State.wrap. They answer from the
 * fixed DATA list built in the static block, and the local search also answers from the caller's
 * savedPlaces, where save_location replaces any entry of the same name. Geocoding, local search
 * and Typesense search all filter through match, which needs every word of the query in a place's
 * name, district, city or country.
 */
package backend;

/*
 * Stand-in for the place look-ups the app makes over HTTP (the app's server setting sends them here
 * with their paths): Google's geocoding JSON (maps/api/geocode/json?latlng=.. or ?address=..), the
 * app backend's local place search (query, code 212000) and saved places (save_location), and the
 * Typesense place collection (collections/<name>/documents/search, code 793). All are real look-ups
 * over the small place list below (real coordinates in the served cities) plus the places users saved.
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Places {

    /** One known place: name, vicinity (district), lat, lng, city, region, country, ISO code. */
    public static final class Place {
        public final String name;
        public final String vicinity;
        public final double lat;
        public final double lng;
        public final String city;
        final String admin;
        public final String country;
        public final String iso2;

        Place(String name, String vicinity, double lat, double lng, String city, String admin, String country, String iso2) {
            this.name = name;
            this.vicinity = vicinity;
            this.lat = lat;
            this.lng = lng;
            this.city = city;
            this.admin = admin;
            this.country = country;
            this.iso2 = iso2;
        }

        public String formatted() {
            return name + ", " + vicinity + ", " + city + ", " + country;
        }
    }

    public static final List<Place> DATA = new ArrayList<>();

    static {
        et("Bole International Airport", "Bole", 8.9779, 38.7993);
        et("Meskel Square", "Kirkos", 9.0105, 38.7613);
        et("Piassa", "Arada", 9.0359, 38.7521);
        et("Merkato", "Addis Ketema", 9.0317, 38.7369);
        et("Edna Mall", "Bole Medhanialem", 8.9967, 38.7873);
        et("Megenagna", "Yeka", 9.0205, 38.8025);
        et("CMC Michael", "Yeka", 9.0215, 38.8440);
        et("Sarbet", "Nifas Silk-Lafto", 8.9968, 38.7330);
        et("Sidist Kilo Campus", "Gulele", 9.0457, 38.7616);
        et("Kazanchis", "Kirkos", 9.0189, 38.7706);
        et("Mexico Square", "Kirkos", 9.0096, 38.7458);
        et("Ayat", "Yeka", 9.0301, 38.8813);
        sd("Khartoum International Airport", "Al Amarat", 15.5895, 32.5532);
        sd("Souq Arabi", "Khartoum Centre", 15.6035, 32.5304);
        sd("Tuti Island", "Tuti", 15.6200, 32.5200);
        sd("University of Khartoum", "Khartoum Centre", 15.6083, 32.5376);
        sd("Afra Mall", "Al Sahafa", 15.5405, 32.5466);
        sd("Al Riyadh", "Al Riyadh", 15.5780, 32.5740);
        ke("Jomo Kenyatta International Airport", "Embakasi", -1.3192, 36.9278);
        ke("Westlands", "Westlands", -1.2676, 36.8108);
        ke("Kenyatta Avenue", "Nairobi CBD", -1.2864, 36.8172);
        ke("Kilimani", "Kilimani", -1.2906, 36.7847);
        ke("The Junction Mall", "Dagoretti", -1.2986, 36.7626);
        ke("Karen", "Karen", -1.3197, 36.7073);
        so("Aden Adde International Airport", "Wadajir", 2.0144, 45.3047);
        so("Bakara Market", "Hawl Wadag", 2.0434, 45.3250);
        so("Lido Beach", "Abdiaziz", 2.0580, 45.3530);
        so("Hodan", "Hodan", 2.0317, 45.3000);
    }

    private static void et(String n, String v, double lat, double lng) {
        DATA.add(new Place(n, v, lat, lng, "Addis Ababa", "Addis Ababa", "Ethiopia", "ET"));
    }

    private static void sd(String n, String v, double lat, double lng) {
        DATA.add(new Place(n, v, lat, lng, "Khartoum", "Khartoum", "Sudan", "SD"));
    }

    private static void ke(String n, String v, double lat, double lng) {
        DATA.add(new Place(n, v, lat, lng, "Nairobi", "Nairobi County", "Kenya", "KE"));
    }

    private static void so(String n, String v, double lat, double lng) {
        DATA.add(new Place(n, v, lat, lng, "Mogadishu", "Banaadir", "Somalia", "SO"));
    }

    private final State state;

    private Places(State state) {
        this.state = state;
    }

    static void register(BackendServer server, State state) {
        Places p = new Places(state);
        server.register("json", state.wrap(p::geocode));
        server.register("query", state.wrap(p::localSearch));
        server.register("search", state.wrap(p::typesense));
        server.register("save_location", state.wrap(p::saveLocation));
    }

    // ---- Google geocoding JSON ----------------------------------------------------------------

    /** GET maps/api/geocode/json?latlng=LAT,LNG or ?address=TEXT (key accepted as sent). */
    private Object geocode(BackendServer.Request r) {
        String latlng = Json.str(r, "latlng");
        if (!latlng.isEmpty()) {
            String[] parts = latlng.split(",");
            Double lat = parts.length == 2 ? Json.dbl(parts[0]) : null;
            Double lng = parts.length == 2 ? Json.dbl(parts[1]) : null;
            if (lat == null || lng == null) {
                return Json.map("status", "INVALID_REQUEST", "results", Json.list());
            }
            Map<String, Object> result = reverse(lat, lng);
            // A reverse look-up gives at most one result, the nearest known place or its district,
            // whereas Google's reverse geocoding usually returns several results from street level
            // up to country.
            return result == null ? Json.map("status", "ZERO_RESULTS", "results", Json.list())
                    : Json.map("status", "OK", "results", Json.list(result));
        }
        String address = Json.str(r, "address");
        if (address.isEmpty()) {
            return Json.map("status", "INVALID_REQUEST", "results", Json.list());
        }
        List<Place> found = match(address, null, 1);
        if (found.isEmpty()) {
            return Json.map("status", "ZERO_RESULTS", "results", Json.list());
        }
        Place p = found.get(0);
        return Json.map("status", "OK", "results", Json.list(result(p.formatted(), p.lat, p.lng, p)));
    }

    /** The address at a point: the place itself when within 300 m, else its district; null outside served cities. */
    private Map<String, Object> reverse(double lat, double lng) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place p : DATA) {
            double d = Json.km(lat, lng, p.lat, p.lng);
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        State.City city = state.cityAt(lat, lng);
        if (nearest == null || city == null || !nearest.city.equals(city.name)) {
            return null;
        }
        String formatted = best <= 0.3 ? nearest.formatted()
                : nearest.vicinity + ", " + nearest.city + ", " + nearest.country;
        return result(formatted, lat, lng, best <= 0.3 ? nearest : new Place(nearest.vicinity, nearest.vicinity,
                lat, lng, nearest.city, nearest.admin, nearest.country, nearest.iso2));
    }

    /** One geocoding result in Google's shape; each component's first type is the one the app matches. */
    private static Map<String, Object> result(String formatted, double lat, double lng, Place p) {
        List<Object> components = Json.list(
                Json.map("long_name", p.name, "short_name", p.name, "types", Json.list("point_of_interest", "establishment")),
                Json.map("long_name", p.vicinity, "short_name", p.vicinity, "types", Json.list("sublocality", "political")),
                Json.map("long_name", p.city, "short_name", p.city, "types", Json.list("locality", "political")),
                Json.map("long_name", p.admin, "short_name", p.admin, "types", Json.list("administrative_area_level_1", "political")),
                Json.map("long_name", p.country, "short_name", p.iso2, "types", Json.list("country", "political")));
        // location_type is always APPROXIMATE here, even within 300 m of a known place, and
        // place_id is built from the place name, where Google returns an opaque ID.
        return Json.map("formatted_address", formatted,
                "address_components", components,
                "geometry", Json.map("location", Json.map("lat", lat, "lng", lng), "location_type", "APPROXIMATE"),
                "place_id", "stand-in:" + p.name.replaceAll("\\s+", "-").toLowerCase(Locale.ROOT),
                "types", Json.list("point_of_interest"));
    }

    /** Places whose name, district or city contain every word of the text; optional city filter. */
    private static List<Place> match(String text, String city, int limit) {
        String[] words = text.toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<Place> out = new ArrayList<>();
        for (Place p : DATA) {
            if (city != null && !city.isEmpty() && !p.city.equalsIgnoreCase(city) && !p.admin.equalsIgnoreCase(city)) {
                continue;
            }
            String hay = (p.name + " " + p.vicinity + " " + p.city + " " + p.country).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !hay.contains(w)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(p);
            }
        }
        // names that start with the text first
        String lower = text.toLowerCase(Locale.ROOT).trim();
        out.sort(Comparator.comparing(p -> p.name.toLowerCase(Locale.ROOT).startsWith(lower) ? 0 : 1));
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    // ---- the app backend's local search and saved places ------------------------------------------

    /** POST query {user_id, token, query, country_name, city_name, country_code, ...} (212000). */
    private Object localSearch(BackendServer.Request r) {
        State.User u = state.auth(r);
        String q = Json.str(r, "query");
        if (q.isEmpty()) {
            throw Json.fail(State.E_INVALID);
        }
        String city = Json.str(r, "city_name");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> saved : u.savedPlaces) {
            String hay = (saved.get("name") + " " + saved.get("vicinity")).toLowerCase(Locale.ROOT);
            if (hay.contains(q.toLowerCase(Locale.ROOT))) {
                data.add(saved);
            }
        }
        for (Place p : match(q, city, 10)) {
            data.add(Json.map("name", p.name, "vicinity", p.vicinity + ", " + p.city,
                    "geometry", Json.map("location", Json.map("lat", p.lat, "lng", p.lng)),
                    "country_name", p.country, "city_name", p.city, "country_code", p.iso2));
        }
        if (data.isEmpty()) {
            throw Json.fail(State.E_INVALID, "data", Json.list());
        }
        return Json.ok("data", data);
    }

    /** POST save_location {user_id, token, name, vicinity, geometry.location{lat,lng}, ...} (213000). */
    private Object saveLocation(BackendServer.Request r) {
        State.User u = state.auth(r);
        String name = Json.str(r, "name");
        Double lat = null;
        Double lng = null;
        try {
            com.google.gson.JsonObject loc = r.json.getAsJsonObject("geometry").getAsJsonObject("location");
            lat = loc.get("lat").getAsDouble();
            lng = loc.get("lng").getAsDouble();
        } catch (RuntimeException e) {
            // geometry missing or not numbers: refused below
        }
        if (name.isEmpty() || lat == null || lng == null) {
            throw Json.fail(State.E_INVALID);
        }
        u.savedPlaces.removeIf(p -> name.equalsIgnoreCase(String.valueOf(p.get("name"))));
        u.savedPlaces.add(Json.map("name", name, "vicinity", Json.str(r, "vicinity"),
                "geometry", Json.map("location", Json.map("lat", lat, "lng", lng)),
                "country_name", Json.str(r, "country_name"), "city_name", Json.str(r, "city_name"),
                "country_code", Json.str(r, "country_code")));
        return Json.ok("message", "saved");
    }

    // ---- Typesense collection search -------------------------------------------------------------

    /** GET collections/<c>/documents/search?q=..&per_page=..&filter_by=city:X (793). */
    private Object typesense(BackendServer.Request r) {
        String q = Json.str(r, "q");
        String filter = Json.str(r, "filter_by");
        String city = filter.startsWith("city:") ? filter.substring(5).trim() : "";
        int perPage = Math.max(1, Json.integer(r, "per_page", 10));
        List<Object> hits = new ArrayList<>();
        // An empty q gives no hits, and "*" is taken as a literal word, unlike Typesense, where
        // q=* matches every document.
        if (!q.isEmpty()) {
            for (Place p : match(q, city, perPage)) {
                hits.add(Json.map("document", Json.map("id", p.name.replaceAll("\\s+", "-").toLowerCase(Locale.ROOT),
                        "name", p.name, "vicinity", p.vicinity + ", " + p.city, "city", p.city,
                        "geo_points", Json.list(p.lat, p.lng), "searched_count", 0)));
            }
        }
        // found counts only the returned hits, already cut to per_page, and page is always 1;
        // Typesense's found counts every match, it honours a page parameter, and its hits carry
        // highlight fields left out here.
        return Json.map("found", hits.size(), "out_of", DATA.size(), "page", 1, "hits", hits);
    }
}
