// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import java.util.HashMap;
import java.util.Map;

/** 路由表: p / m / a -> Handler (m, a 可为 "") */
public final class Routes {
    private final Map<String, Handler> map = new HashMap<String, Handler>();

    static String key(String p, String m, String a) {
        return nz(p) + "|" + nz(m) + "|" + nz(a);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public void on(String p, String m, String a, Handler h) {
        map.put(key(p, m, a), h);
    }

    public Handler get(String p, String m, String a) {
        return map.get(key(p, m, a));
    }

    public int size() {
        return map.size();
    }
}
