package com.cyvetec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files the stand-in server serves besides the API: plain one-colour PNG placeholders
 * (/img/NAME.png), web pages for the web view and its kkaction:// bridge (/web/*), APK-like
 * downloads with their md5 (/download/FILE, /download/FILE.md5) and Qiniu uploads (/qiniu/KEY).
 */
class Assets {

    private final StubServer server;
    private final Map<String, byte[]> pngs = new HashMap<String, byte[]>();
    private final Map<String, byte[]> apks = new HashMap<String, byte[]>();

    Assets(StubServer server) {
        this.server = server;
    }

    /** A GET answer for a file path, or null when the path is none of these. */
    Object page(StubServer.Req r) throws IOException {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            return r.path.startsWith("/web/report") ? report(r) : null;
        }
        String p = r.path;
        if (p.startsWith("/img/") && p.endsWith(".png")) {
            return image(png(p.substring(5, p.length() - 4)));
        }
        if (p.startsWith("/qiniu/")) {
            byte[] data = server.store().upload(p.substring(7));
            return data == null ? null : image(data);
        }
        if (p.startsWith("/download/")) {
            return download(r, p.substring(10));
        }
        if (p.equals("/web/report")) {
            return report(r);
        }
        if (p.equals("/web/apps.json")) {
            return new StubServer.Raw("application/json; charset=utf-8",
                    StubServer.GSON.toJson(server.absolutize(tasks())).getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/web/comic/")) {
            Store.Comic c = server.store().comic(Long.parseLong(p.substring(11).replaceAll("\\D", "0")));
            String title = c == null ? "漫画不存在" : c.title;
            return html(title, "<h1>" + esc(title) + "</h1>"
                    + (c == null ? "" : "<p><a id=\"open\" href=\"" + esc("kkaction://loadComicDetail?id=" + c.id + "&title=" + enc(c.title)) + "\">在客户端中阅读</a></p>"
                    + "<img src=\"" + server.url(c.coverImageUrl) + "\">"));
        }
        if (p.equals("/web/bridge.html") || p.equals("/web/") || p.equals("/web/index.html")) {
            return bridgePage();
        }
        if (p.equals("/web/apps.html")) {
            return appsPage();
        }
        // Other web pages the app links to (agreement, reports, rankings, shop, share pages).
        for (String prefix : new String[] {"/web/", "/anim/", "/webapp/", "/m/", "/v1/shop/", "/comics/"}) {
            if (p.startsWith(prefix)) {
                return html("网页", "<h1>网页</h1><p>" + esc(p) + "</p><p><a id=\"close\" href=\"kkaction://finish\">关闭</a></p>");
            }
        }
        return null;
    }

    /** The JS-bridge page: kkaction:// links, and callbacks that report what they got to /web/report. */
    private StubServer.Raw bridgePage() {
        Store s = server.store();
        Store.Comic comic = null;
        for (Store.Comic c : s.comics.values()) {
            if (c.infoType == 0) {
                comic = c;
                break;
            }
        }
        long topicId = s.topics.isEmpty() ? 0 : s.topics.keySet().iterator().next();
        StringBuilder b = new StringBuilder();
        b.append("<h1>活动页</h1>\n<ul>\n");
        if (comic != null) {
            b.append(link("comic", "kkaction://loadComicDetail?id=" + comic.id + "&title=" + enc(comic.title), "看漫画：" + comic.title));
        }
        b.append(link("topic", "kkaction://loadTopicDetail?id=" + topicId, "看专题"));
        b.append(link("version", "kkaction://getAppVersion?callBack=onAppVersion", "客户端版本"));
        b.append(link("login-info", "kkaction://getLoginInfo?callBack=onLoginInfo", "登录信息"));
        b.append(link("device", "kkaction://getSysDeviceInfo?callBack=onDeviceInfo", "设备信息"));
        b.append(link("feed-info", "kkaction://getFeedInfo?callBack=onFeedInfo", "动态信息"));
        b.append(link("toast", "kkaction://showToast?text=" + enc("你好") + "&time=0", "提示"));
        b.append(link("login", "kkaction://login", "登录"));
        b.append(link("apps", server.url("/web/apps.html"), "应用下载"));
        b.append(link("finish", "kkaction://finish", "关闭"));
        b.append("</ul>\n<pre id=\"result\"></pre>\n<script>\n")
                .append("function report(name, data) {\n")
                .append("  document.getElementById('result').textContent += name + ': ' + data + '\\n';\n")
                .append("  var x = new XMLHttpRequest();\n")
                .append("  x.open('GET', '/web/report?name=' + encodeURIComponent(name) + '&data=' + encodeURIComponent(data || ''));\n")
                .append("  x.send();\n}\n")
                .append("function onAppVersion(d) { report('getAppVersion', d); }\n")
                .append("function onLoginInfo(d) { report('getLoginInfo', d); }\n")
                .append("function onDeviceInfo(d) { report('getSysDeviceInfo', d); }\n")
                .append("function onFeedInfo(d) { report('getFeedInfo', d); }\n")
                .append("function getLoginStatus(d) { report('loginResult', d); }\n")
                .append("window.onload = function () { window.location.href = 'kkaction://getAppVersion?callBack=onAppVersion'; };\n")
                .append("</script>\n");
        return html("活动页", b.toString());
    }

    /** The download page: the tasks JSON in #tasks is handed to the bridge's executeTasks. */
    private StubServer.Raw appsPage() {
        JsonObject tasks = (JsonObject) server.absolutize(tasks());
        StringBuilder b = new StringBuilder();
        b.append("<h1>应用下载</h1>\n<ul>\n");
        for (com.google.gson.JsonElement e : tasks.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            b.append("<li><a class=\"apk\" href=\"").append(esc(t.get("url").getAsString())).append("\">")
                    .append(esc(t.get("notiTitle").getAsString())).append("</a> md5 ")
                    .append(t.get("appHash").getAsString()).append("</li>\n");
        }
        b.append("</ul>\n<button id=\"download\" onclick=\"download()\">下载</button>\n")
                .append("<script type=\"application/json\" id=\"tasks\">").append(StubServer.GSON.toJson(tasks)).append("</script>\n")
                .append("<script>\nfunction bridge() {\n")
                .append("  for (var k in window) { try { if (window[k] && typeof window[k].executeTasks === 'function') return window[k]; } catch (e) {} }\n")
                .append("  return null;\n}\n")
                .append("function onTask(d) { var x = new XMLHttpRequest(); x.open('GET', '/web/report?name=task&data=' + encodeURIComponent(d || '')); x.send(); }\n")
                .append("function download() {\n  var b = bridge();\n  if (b) {\n")
                .append("    b.registerTaskListener(JSON.stringify({callBack: 'onTask'}));\n")
                .append("    b.executeTasks(document.getElementById('tasks').textContent);\n  }\n}\n</script>\n");
        return html("应用下载", b.toString());
    }

    /** {"tasks":[{type 0 (download), appId, pName, appHash (md5), notiTitle, url}]} from the seed's apps. */
    JsonObject tasks() {
        JsonArray a = new JsonArray();
        for (JsonObject app : server.store().apps) {
            String file = Store.str(app, "file", "app.apk");
            JsonObject t = new JsonObject();
            t.addProperty("type", 0);
            t.addProperty("appId", app.get("id").getAsInt());
            t.addProperty("pName", Store.str(app, "package", ""));
            t.addProperty("appHash", StubServer.hex("MD5", apk(file)));
            t.addProperty("notiTitle", Store.str(app, "name", file));
            t.addProperty("url", "/download/" + file);
            a.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("tasks", a);
        return o;
    }

    private Object download(StubServer.Req r, String name) {
        boolean md5 = name.endsWith(".md5");
        String file = md5 ? name.substring(0, name.length() - 4) : name;
        JsonObject app = null;
        for (JsonObject a : server.store().apps) {
            if (file.equals(Store.str(a, "file", ""))) {
                app = a;
            }
        }
        if (app == null) {
            return null;
        }
        byte[] data = apk(file);
        if (md5) {
            return new StubServer.Raw("text/plain; charset=utf-8", StubServer.hex("MD5", data).getBytes(StandardCharsets.UTF_8));
        }
        if ("GET".equals(r.method)) {
            server.store().countDownload(file);
        }
        StubServer.Raw raw = new StubServer.Raw("application/vnd.android.package-archive", data);
        raw.headers.put("Accept-Ranges", "bytes");
        raw.headers.put("ETag", "\"" + StubServer.hex("MD5", data) + "\"");
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", 2);
            // In HTTP a range written as "bytes=-N" asks for the last N bytes, but here an empty
            // start is read as 0, so the same header gets bytes 0 through N.
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int end = se.length < 2 || se[1].trim().isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(se[1].trim()));
            // HTTP answers a range that starts at or past the end with 416. Here such a range is
            // skipped, and the whole file goes out with no Content-Range header.
            if (start < data.length) {
                raw.body = java.util.Arrays.copyOfRange(data, start, end + 1);
                raw.status = 206;
                raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            }
        }
        return raw;
    }

    /** A page callback's result, kept with the tracker-style records (name, data). */
    private StubServer.Raw report(StubServer.Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("name", r.param("name", ""));
        o.addProperty("data", r.param("data", ""));
        server.store().record(server.store().webReports, o);
        return new StubServer.Raw("text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** An APK-like zip (a manifest placeholder and a note), the same bytes on every call. */
    synchronized byte[] apk(String file) {
        byte[] data = apks.get(file);
        if (data == null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                for (String[] entry : new String[][] {
                        {"AndroidManifest.xml", "<manifest package=\"" + file.replace(".apk", "") + "\"/>"},
                        {"assets/readme.txt", "测试用安装包：" + file}}) {
                    ZipEntry ze = new ZipEntry(entry[0]);
                    ze.setTime(0L);
                    zip.putNextEntry(ze);
                    zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                zip.close();
                data = bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            apks.put(file, data);
        }
        return data;
    }

    /**
     * An image answer that HTTP caches may keep for 30 days: the smart cache's pages are read from
     * Picasso's disk cache (an HttpResponseCache) when offline.
     */
    static StubServer.Raw image(byte[] data) {
        StubServer.Raw raw = new StubServer.Raw("image/png", data);
        raw.headers.put("Cache-Control", "public, max-age=2592000");
        return raw;
    }

    /** A one-colour PNG; the colour comes from the name, the size from its prefix. */
    synchronized byte[] png(String name) {
        byte[] data = pngs.get(name);
        if (data == null) {
            int[] size = {120, 120};
            String[][] sizes = {{"cover_", "320", "180"}, {"tcover_", "320", "180"}, {"vcover_", "180", "240"},
                    {"disc_", "320", "160"}, {"page_", "360", "480"}, {"avatar_", "96", "96"}, {"feed_", "240", "240"},
                    {"banner_", "360", "160"}, {"ad_", "180", "320"}, {"cate_", "120", "160"}};
            for (String[] s : sizes) {
                if (name.startsWith(s[0])) {
                    size = new int[] {Integer.parseInt(s[1]), Integer.parseInt(s[2])};
                }
            }
            int h = name.hashCode();
            // Mid-tone colours, so dark or light text stays readable on them.
            int rgb = ((0x40 + (h & 0x7F)) << 16) | ((0x40 + ((h >> 8) & 0x7F)) << 8) | (0x40 + ((h >> 16) & 0x7F));
            data = solidPng(size[0], size[1], rgb);
            pngs.put(name, data);
        }
        return data;
    }

    static byte[] solidPng(int w, int h, int rgb) {
        try {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(row);
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(ihdr, 0, w);
            putInt(ihdr, 4, h);
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static String link(String id, String href, String text) {
        return "<li><a id=\"" + id + "\" href=\"" + esc(href) + "\">" + esc(text) + "</a></li>\n";
    }

    private static StubServer.Raw html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
        return new StubServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
