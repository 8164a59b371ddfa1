/*
 * Replacement backend (stubs/): the paid gas orders the replacement server holds, loaded at start
 * from stubs/data/orders.json; tests add their own. An order carries the fields of the app's
 * bean.Record (cardNo, tradeNo, alipaySerial, alipayDate, institutionNo, payment, amount, time)
 * and the openId of the user who paid it. Its "time" (yyyy-MM-dd HH:mm:ss) is when it was written
 * to the card: an order without one is paid but not yet written.
 */
package stub.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Orders {

    private final List<Map<String, String>> orders = new ArrayList<>();

    void load(Path file) throws IOException {
        for (Object order : (List<?>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))) {
            Map<String, String> fields = new LinkedHashMap<>();
            ((Map<?, ?>) order).forEach((k, v) -> fields.put((String) k, String.valueOf(v)));
            add(fields);
        }
    }

    /** Puts an order on the server (its fields as named above). */
    public synchronized void add(Map<String, String> order) {
        orders.add(new LinkedHashMap<>(order));
    }

    /** A copy of every order the server holds. */
    public synchronized List<Map<String, String>> all() {
        List<Map<String, String>> copy = new ArrayList<>();
        orders.forEach(o -> copy.add(new LinkedHashMap<>(o)));
        return copy;
    }

    /** The card's paid orders not yet written to it, as records. */
    synchronized List<Map<String, String>> unwritten(String institutionNo, String cardNo) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> o : orders) {
            if (o.get("time") == null && holds(o, institutionNo, "cardNo", cardNo)) {
                found.add(record(o));
            }
        }
        return found;
    }

    /**
     * The written orders whose field (cardNo or openId) has the value, written on or after the
     * day interval (yyyyMMdd; empty or null for all), newest first, as records.
     */
    synchronized List<Map<String, String>> written(String institutionNo, String field, String value, String interval) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> o : orders) {
            String time = o.get("time");
            if (time != null && holds(o, institutionNo, field, value)
                    && (interval == null || time.substring(0, 10).replace("-", "").compareTo(interval) >= 0)) {
                found.add(record(o));
            }
        }
        found.sort(Comparator.comparing((Map<String, String> r) -> r.get("time")).reversed());
        return found;
    }

    /** Marks the unwritten orders of these trade numbers written now; answers how many. */
    synchronized int markWritten(List<?> tradeNos) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        int marked = 0;
        for (Map<String, String> o : orders) {
            if (o.get("time") == null && tradeNos.contains(o.get("tradeNo"))) {
                o.put("time", now);
                marked++;
            }
        }
        return marked;
    }

    private static boolean holds(Map<String, String> order, String institutionNo, String field, String value) {
        return institutionNo != null && institutionNo.equals(order.get("institutionNo"))
                && value != null && value.equals(order.get(field));
    }

    /** The order as the app's Record: every field but the payer's openId. */
    private static Map<String, String> record(Map<String, String> order) {
        Map<String, String> record = new LinkedHashMap<>(order);
        record.remove("openId");
        return record;
    }
}
