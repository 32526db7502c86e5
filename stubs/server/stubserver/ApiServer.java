// Part of the replacement for the app's backend, which can't be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * 替代后台: GET/POST /appApi/?p=..&m=..&a=.. 和 POST /appApi/alipay.php (路由 p="alipay.php"),
 * GET /uploads/... 上传的文件, GET /files/... 下载文件 (表 files), GET /static/... 生成的小 PNG。
 * 总是 HTTP 200 + JSON: {"errcode","errmsg","result"}。
 */
public final class ApiServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static ApiServer shared;

    public final State state;
    final Routes routes = new Routes();
    private final HttpServer http;

    public ApiServer(int port, State state) throws IOException {
        this(port, state, false);
    }

    /** daemon: 服务线程不阻止 JVM 退出 (测试里用) */
    public ApiServer(int port, State state, boolean daemon) throws IOException {
        this.state = state;
        SystemApi.register(routes, state);
        IndexApi.register(routes, state);
        CourseApi.register(routes, state);
        BbsApi.register(routes, state);
        NewsApi.register(routes, state);
        UsersApi.register(routes, state);
        OrderApi.register(routes, state);
        NeteaseApi.register(routes, state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        }));
        if (daemon) {
            // 分发线程继承启动它的线程的 daemon 属性
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.start();
                }
            }, "stubserver-start");
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            http.start();
        }
    }

    /** 每个 JVM(类加载器) 一个, 随机端口; 设置系统属性 kt.api.url */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            try {
                // Port 0 lets the OS pick a free port, so the address differs from one JVM to the
                // next instead of being fixed. It only becomes known through the kt.api.url
                // property set just below. Anything that reads that property must call shared()
                // first.
                shared = new ApiServer(0, State.load(), true);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("kt.api.url", shared.url());
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = new ApiServer(port, State.load());
        System.setProperty("kt.api.url", s.url());
        System.out.println("[server] " + s.url() + " (" + s.routes.size() + " routes)");
    }

    // ---- 请求分发 ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/uploads/")) {
                byte[] data = state.uploadBytes(path);
                send(ex, data == null ? 404 : 200, contentType(path), data == null ? new byte[0] : data, null);
            } else if (path.startsWith("/files/")) {
                // File downloads come from the in-memory files table, not from stored bytes. The
                // response body is that row's content string encoded as UTF-8, and the attachment
                // name is the last path segment.
                JSONObject f = state.find("files", "path", path);
                if (f == null) {
                    send(ex, 404, "text/plain", new byte[0], null);
                } else {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    send(ex, 200, "application/octet-stream", f.getString("content").getBytes(UTF8), name);
                }
            } else if (path.startsWith("/static/")) {
                // Any /static/ path is answered with a freshly generated 32x32 single-colour PNG,
                // not a stored image, even when the path names no real file. The colour comes from
                // the path's hashCode (bits 16-23 red, 8-15 green, 0-7 blue), so the same path
                // always gives the same colour.
                send(ex, 200, "image/png", png(path), null);
            } else if (path.startsWith("/appApi/alipay.php")) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                Req req = new Req(state, query, ct, body, "alipay.php");
                Object out = dispatch(req);
                if (out instanceof String) {
                    send(ex, 200, "text/plain; charset=utf-8", ((String) out).getBytes(UTF8), null);
                } else {
                    sendJson(ex, out);
                }
            } else if (path.startsWith("/appApi")) {
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                sendJson(ex, dispatch(new Req(state, query, ct, body, null)));
            } else {
                sendJson(ex, envelope("FAIL", "unknown api", null));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, envelope("FAIL", String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    /** 返回 envelope (JSONObject), alipay.php 成功时返回原样字符串 */
    Object dispatch(Req req) {
        synchronized (state) {
            String failure = state.failureOf(req.p, req.m, req.a);
            if (failure != null) {
                return envelope("FAIL", failure, null);
            }
            Handler h = routes.get(req.p, req.m, req.a);
            if (h == null) {
                return envelope("FAIL", "unknown api", null);
            }
            try {
                Object result = h.handle(req);
                if ("alipay.php".equals(req.p) && result instanceof String) {
                    return result;
                }
                return envelope("SUCCESS", "操作成功", result);
            } catch (Fail f) {
                return envelope(f.errcode, f.errmsg, f.result);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return envelope("FAIL", "服务器错误: " + e, null);
            }
        }
    }

    static JSONObject envelope(String errcode, String errmsg, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("errcode", errcode);
        o.put("errmsg", errmsg);
        o.put("result", result);
        return o;
    }

    private static void sendJson(HttpExchange ex, Object o) throws IOException {
        byte[] b = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF8);
        send(ex, 200, "application/json; charset=utf-8", b, null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b, String attachment) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (attachment != null) {
            // 不加引号: 客户端取 "filename" 之后 "=" 后面的全部文字作文件名
            String enc = URLEncoder.encode(attachment, "UTF-8").replace("+", "%20");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + enc);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    // ---- /static/*: 由路径决定颜色的 32x32 纯色 PNG ----

    static byte[] png(String path) throws IOException {
        int w = 32, h = 32;
        int hash = path.hashCode();
        byte r = (byte) (hash >> 16), g = (byte) (hash >> 8), b = (byte) hash;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // 过滤类型 none
            for (int x = 0; x < w; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8 位 RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
