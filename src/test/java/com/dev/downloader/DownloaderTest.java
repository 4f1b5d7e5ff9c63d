package com.dev.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;
import com.netease.download.downloader.DownloadProxy;
import com.netease.download.listener.DownloadListener;
import com.netease.ntunisdk.base.SdkMgr;

import host.Device;
import host.Engine;
import host.FileServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /** The downloader's client trusts the HTTPS stand-in's key (set before the client is first made). */
    static {
        try {
            System.setProperty("javax.net.ssl.trustStore", FileServer.keyStore().getPath());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("javax.net.ssl.trustStorePassword", "orbitpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private FileServer server;
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Engine.clear();
        controller = Device.start();
        server = Device.files;
        activity = controller.get();
        dir = new File(activity.getExternalFilesDir(null), "dl");
    }

    @After
    public void tearDown() {
        Device.stop(controller);
    }

    // ---- jobs ----

    @Test
    public void otherJobDownloadsTheFileWithItsDigestAndCallsBack() throws Exception {
        byte[] data = bytes(20000);
        server.put("/f.bin", data);
        SdkMgr.getDLInst().extendFunc(job("j1", file("/f.bin", data, "f.bin")).toString());
        List<JSONObject> ev = waitEnd("j1");
        assertEquals("[__DOWNLOAD_START__, __DOWNLOAD_LOCAL_CHECK__, __DOWNLOAD_REQUEST_START__, "
                + new File(dir, "f.bin") + ", __DOWNLOAD_END__]", names(ev).toString());
        JSONObject task = ev.get(3), end = ev.get(4);
        assertTrue(task.getBoolean("finished"));
        assertEquals("task", task.getString("type"));
        assertEquals("network", task.getString("via"));
        assertEquals(0, end.getInt("code"));
        assertEquals(20000, end.getLong("bytes"));
        assertTrue(progress("j1").getDouble("progress") > 0.99);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "f.bin").toPath()));
    }

    @Test
    public void aPartFileResumesWithRangeAndAFirstLastFileGetsItsRange() throws Exception {
        byte[] data = bytes(30000);
        server.put("/r.bin", data);
        JSONObject job = job("j2", file("/r.bin", data, "r.bin"));
        DownFile df = DownFile.newInstance(BaseModel.newInstance(job), job.getJSONArray("downfile").getJSONObject(0));
        new File(df.tmpfilepath).getParentFile().mkdirs();
        Files.write(new File(df.tmpfilepath).toPath(), Arrays.copyOf(data, 12000));
        JSONObject part = new JSONObject().put("targeturl", server.url("/r.bin"))
                .put("filepath", new File(dir, "part.bin").getPath()).put("first", "100").put("last", "300");
        job.getJSONArray("downfile").put(part);
        SdkMgr.getDLInst().extendFunc(job.toString());
        assertEquals(0, last(waitEnd("j2")).getInt("code"));
        assertTrue(server.requests.toString(), server.requests.contains("GET /r.bin bytes=12000-"));
        assertTrue(server.requests.contains("GET /r.bin bytes=100-299"));
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "r.bin").toPath()));
        assertArrayEquals(Arrays.copyOfRange(data, 100, 300), Files.readAllBytes(new File(dir, "part.bin").toPath()));
    }

    @Test
    public void cancelAllStopsTheRunningJobAndAnswersAndEachJobHasItsSession() throws Exception {
        byte[] data = bytes(200000);
        server.put("/slow.bin", data).slow("/slow.bin", 50);
        SdkMgr.getDLInst().extendFunc(job("j3", file("/slow.bin", data, "slow.bin")).toString());
        waitFor("j3", "__DOWNLOAD_REQUEST_START__");
        String session = DownloadProxy.getCurrentSessionId();
        List<JSONObject> answers = new ArrayList<>();
        DownloadManager.cancelAll(new DownloadJobCallback() {
            public void onFinish(JSONObject data) { answers.add(data); }
            public void onProgress(JSONObject data) { }
        });
        JSONObject end = last(waitEnd("j3"));
        assertEquals(12, end.getInt("code"));
        assertEquals("download cancel", end.getString("error"));
        Device.idle(100);
        assertEquals("[1002, 0]", codes(answers));
        assertEquals("j3", answers.get(1).getString("downloadid"));
        assertFalse(new File(dir, "slow.bin").exists());

        byte[] small = bytes(100);
        server.put("/s.bin", small);
        SdkMgr.getDLInst().extendFunc(job("j4", file("/s.bin", small, "s.bin")).toString());
        assertEquals(0, last(waitEnd("j4")).getInt("code"));
        assertNotEquals(session, DownloadProxy.getCurrentSessionId());
    }

    @Test
    public void testOrbitV3ListsThePackagedJobsAndRunsThePickedOneAndTheProxyReachesTheSameEnd() throws Exception {
        byte[] demo = "orbit loopback demo file\n".getBytes(StandardCharsets.UTF_8);
        server.put("/orbit/demo.txt", demo);
        File copied = new File(activity.getExternalFilesDir(null), "orbit/downfile_loopback.txt");
        for (int i = 0; i < 100 && !copied.exists(); i++) Device.idle(20);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"testOrbitV3\",\"channel\":\"download\"}");
        Device.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(items.toString(), items.contains("downfile_loopback.txt"));
        shadowOf(dialog).clickOnItem(items.indexOf("downfile_loopback.txt"));
        assertEquals(0, last(waitEnd("orbit-demo")).getInt("code"));
        File got = new File(activity.getExternalFilesDir(null), "orbit_dl/demo.txt");
        assertArrayEquals(demo, Files.readAllBytes(got.toPath()));

        List<JSONObject> viaProxy = new ArrayList<>();
        JSONObject job = job("j5", file("/orbit/demo.txt", demo, "proxy.txt"));
        job.getJSONArray("downfile").getJSONObject(0).put("targeturl", server.url("/orbit/demo.txt"));
        DownloadProxy.getInstance().downloadFunc(activity, job, new DownloadListener() {
            public void onFinish(JSONObject data) { viaProxy.add(data); }
            public void onProgress(JSONObject data) { }
        });
        for (int i = 0; i < 200 && (viaProxy.isEmpty() || !"__DOWNLOAD_END__".equals(last(viaProxy).optString("filename"))); i++) {
            Device.idle(50);
        }
        assertEquals(0, last(viaProxy).getInt("code"));
        assertArrayEquals(demo, Files.readAllBytes(new File(dir, "proxy.txt").toPath()));
    }

    @Test
    public void wbDownloadTellsThePageDownloadsAndOpensTheInstaller() throws Exception {
        byte[] apk = bytes(5000);
        server.put("/game.apk", apk);
        android.content.ComponentName installer = new android.content.ComponentName("installer", "installer.Install");
        IntentFilter apkFilter = new IntentFilter(Intent.ACTION_VIEW);
        apkFilter.addDataType("application/vnd.android.package-archive");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, apkFilter);
        JSONObject req = new JSONObject().put("methodId", "wbDownload").put("channel", "webview_orbit")
                .put("installPackageName", "com.example.game")
                .put("executeJson", job("wb", file("/game.apk", apk, "game.apk")).toString());
        SdkMgr.getInst().ntExtendFunc(req.toString());
        SdkMgr.getInst().ntExtendFunc(req.toString());
        List<String> statuses = new ArrayList<>();
        for (int i = 0; i < 200 && (statuses.size() < 2 || shadowOf(activity).peekNextStartedActivity() == null); i++) {
            Device.idle(50);
            statuses.clear();
            for (JSONObject r : webCalls()) {
                if (r.has("webviewOrbitStatus")) statuses.add(r.getString("webviewOrbitStatus"));
            }
        }
        assertEquals("[__DOWNLOAD_START__, __DOWNLOADING__]", statuses.toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content://com.netease.g78.WBOrbit.fileprovider/wborbit_files/dl/game.apk", started.getData().toString());

        Engine.clear();
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"hasAppInstalled\",\"channel\":\"webview_orbit\",\"callback_mode\":\"native\"}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getExternalFilesDir\",\"channel\":\"webview_orbit\",\"callback_mode\":\"web\"}");
        Device.idle(50);
        List<JSONObject> r = results();
        assertTrue(find(r, "hasAppInstalled").getBoolean("result"));
        List<JSONObject> web = webCalls();
        assertEquals(activity.getExternalFilesDir(null).getPath(), last(web).getString("result"));

        // a download that failed starts again when the page asks again
        req.put("executeJson", job("wbm", file("/none.apk", apk, "none.apk")).toString());
        int starts = 0;
        for (int i = 0; i < 50 && starts < 3; i++) {
            SdkMgr.getInst().ntExtendFunc(req.toString());
            Device.idle(100);
            starts = 0;
            for (JSONObject c : webCalls()) if ("__DOWNLOAD_START__".equals(c.optString("webviewOrbitStatus"))) starts++;
        }
        assertEquals(3, starts); // the installer's, then the failed one's twice
    }

    @Test
    public void aPatchJobOverTlsSplitsItsFileAndMergesTheRightBytes() throws Exception {
        FileServer tls = FileServer.startTls();
        try {
            byte[] data = bytes(300000);
            tls.put("/p1/big.bin", data);
            server.put("/p1.cfg", ("{\"FileSplit\":{\"threshold\":100000},\"Mirror\":{\"gph\":[[\"127.0.0.1:" + tls.port()
                    + "\",10],\"not an entry\"]},\"Report\":{\"enable\":true,\"url\":\"" + server.url("/report") + "\"}}").getBytes(StandardCharsets.UTF_8));
            JSONObject f = file("/p1/big.bin", data, "big.bin").put("targeturl", "https://p1.gph.examplecorp.com/p1/big.bin");
            JSONObject job = job("jp", f).put("projectid", "p1").put("type", "patch").put("threadnum", "3")
                    .put("configurl", server.url("/p1.cfg"));
            SdkMgr.getDLInst().extendFunc(job.toString());
            assertEquals(0, last(waitEnd("jp")).getInt("code"));
            assertArrayEquals(data, Files.readAllBytes(new File(dir, "big.bin").toPath()));
            assertEquals(tls.requests.toString(), 3, tls.requests.size());
            assertTrue(tls.requests.toString(), tls.requests.contains("GET /p1/big.bin bytes=0-99999"));
            for (int i = 0; i < 100 && server.posts.isEmpty(); i++) Device.idle(20);
            assertEquals("p1", new JSONObject(server.posts.get(0)).getString("project"));
            // no local check in this job: the transfer time is the whole time
            JSONObject cost = null;
            for (int i = 0; i < 100 && cost == null; i++) {
                Device.idle(20);
                for (String post : server.posts) {
                    if (cost == null) cost = new JSONObject(post).optJSONObject("dl_job_cost");
                }
            }
            assertTrue(cost.toString(), cost.getLong("transfer") > 0 && cost.getLong("transfer") == cost.getLong("total"));
        } finally {
            tls.stop();
        }
    }

    @Test
    public void rammodeHandsTheGameTheFileBytes() throws Exception {
        byte[] data = bytes(3000);
        server.put("/m.bin", data);
        SdkMgr.getDLInst().extendFunc(job("jm", file("/m.bin", data, "m.bin")).put("rammode", "true").toString());
        List<JSONObject> ev = waitEnd("jm");
        assertFalse(find(ev, "task").has("filebytes"));
        String call = null;
        for (String c : Engine.calls()) if (c.contains("\"type\":\"task\"")) call = c;
        assertTrue(call, call.endsWith("}, " + Arrays.toString(data) + "]"));
    }

    @Test
    public void anAppendJobCountsAnUnsizedItemOnceItsSizeIsKnown() throws Exception {
        byte[] a = bytes(40000), b = bytes(60000);
        server.put("/a.bin", a).put("/b.bin", b).chunked("/a.bin");
        JSONObject unsized = file("/a.bin", a, "a.bin");
        unsized.remove("size");
        SdkMgr.getDLInst().extendFunc(job("ju", unsized, file("/b.bin", b, "b.bin")).put("appendmode", "true").toString());
        assertEquals(100000, last(waitEnd("ju")).getLong("size"));
        assertEquals(1, progress("ju").getDouble("progress"), 0);
    }

    // ---- rules and error paths ----

    @Test
    public void a404ADigestMismatchTooLittleSpaceAndAShortRamBodyEachEndTheJobWithTheirState() throws Exception {
        byte[] data = bytes(1000);
        server.put("/bad.bin", data);
        JSONObject wrong = file("/bad.bin", data, "bad.bin").put("md5", "00000000000000000000000000000000");
        JSONObject longer = file("/bad.bin", data, "short.bin").put("size", "1100");
        longer.remove("md5");
        String[][] cases = {
                {"e404", file("/missing.bin", data, "missing.bin").toString(), "1", "link error"},
                {"ehash", wrong.toString(), "3", "md5 or hash error"},
                {"espace", file("/bad.bin", data, "space.bin").toString(), "5", "storage not enough"},
                {"eshort", longer.toString(), "2", "size error"}};
        for (String[] c : cases) {
            JSONObject job = job(c[0], new JSONObject(c[1]));
            if (c[0].equals("espace")) job.remove("available_space_left");
            if (c[0].equals("eshort")) job.put("rammode", "true");
            SdkMgr.getDLInst().extendFunc(job.toString());
            List<JSONObject> ev = waitEnd(c[0]);
            JSONObject task = find(ev, "task");
            assertEquals(c[0], Integer.parseInt(c[2]), task.getInt("code"));
            assertEquals(c[3], task.getString("error"));
            assertFalse(task.getBoolean("finished"));
            assertFalse(last(ev).getBoolean("finished"));
            assertFalse(new File(task.getString("filename")).exists());
        }
    }

    @Test
    public void invalidJobsAreAnsweredWithTheParamsErrorAndOptionsCallsWithTheOptions() throws Exception {
        SdkMgr.getDLInst().extendFunc(new JSONObject().put("type", "other").put("downloadid", "bad")
                .put("downfile", new JSONArray().put(new JSONObject().put("targeturl", "ftp:x").put("filepath", "a"))).toString());
        JSONObject err = waitFor("bad", "__DOWNLOAD_PARAMS_ERROR__");
        assertEquals(14, err.getInt("code"));
        assertTrue(err.getString("error"), err.getString("error").startsWith("invalid param [targeturl]"));

        SdkMgr.getDLInst().extendFunc("{\"options\":{\"netlimit\":1048576,\"mode\":\"HIGH\"}}");
        JSONObject opt = null;
        for (int i = 0; i < 100 && opt == null; i++) {
            Device.idle(20);
            for (JSONObject r : results()) if ("__DOWNLOAD_OPTIONS__".equals(r.optString("filename"))) opt = r;
        }
        assertEquals("{\"netlimit\":1048576,\"mode\":\"high\"}", opt.getJSONObject("options").toString());
        SdkMgr.getDLInst().extendFunc("{\"options\":{\"netlimit\":0,\"mode\":\"default\"}}");
        Device.idle(100);
    }

    @Test
    public void theSinkHashesOfDownloadedFilesAgreeWithTheByteHashes() throws Exception {
        byte[] data = "orbit".getBytes(StandardCharsets.UTF_8);
        for (String chf : new String[]{"crc", "xxhash32", "xxhash64"}) {
            com.dev.downloader.hash.HashSinkInterface sink = com.dev.downloader.hash.HashSinkFactory.createImpl(chf);
            okio.BufferedSink b = okio.Okio.buffer(sink.getSink());
            b.write(data);
            b.flush();
            assertEquals(chf, com.dev.downloader.hash.HashBytesFactory.createImpl(chf).getResult(data), sink.getResult());
        }
    }

    // ---- helpers ----

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    private static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte x : d) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private JSONObject file(String path, byte[] data, String name) throws Exception {
        return new JSONObject().put("targeturl", server.url(path)).put("filepath", new File(dir, name).getPath())
                .put("size", "" + data.length).put("md5", hex(MessageDigest.getInstance("MD5").digest(data)));
    }

    private static JSONObject job(String id, JSONObject... files) throws Exception {
        return new JSONObject().put("projectid", "").put("type", "other").put("downloadid", id)
                .put("available_space_left", "1073741824")
                .put("options", new JSONObject().put("resolve", new JSONObject().put("report-collector.example", "127.0.0.1")))
                .put("downfile", new JSONArray(Arrays.asList(files)));
    }

    /** What the SDK layer sends to the web page (NGWebViewCallbackToWeb), in order. */
    private static List<JSONObject> webCalls() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK SdkMgr")) {
            if (item.msg.startsWith("ntExtendFunc {") && item.msg.contains("NGWebViewCallbackToWeb")) {
                list.add(new JSONObject(item.msg.substring("ntExtendFunc ".length())));
            }
        }
        return list;
    }

    /** The downloader's results that reached the game, in order. */
    private static List<JSONObject> results() throws Exception {
        return Engine.replies();
    }

    private static List<JSONObject> events(String id) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : results()) {
            if (id.equals(r.optString("downloadid")) && r.has("type")) list.add(r);
        }
        return list;
    }

    private static JSONObject progress(String id) throws Exception {
        JSONObject p = null;
        for (JSONObject r : results()) {
            if (id.equals(r.optString("downloadid")) && r.has("progress")) p = r;
        }
        return p;
    }

    private static JSONObject waitFor(String id, String name) throws Exception {
        for (int i = 0; i < 300; i++) {
            for (JSONObject e : events(id)) {
                if (name.equals(e.optString("filename"))) return e;
            }
            Device.idle(50);
        }
        throw new AssertionError("no " + name + " for " + id + ": " + events(id));
    }

    private static List<JSONObject> waitEnd(String id) throws Exception {
        waitFor(id, "__DOWNLOAD_END__");
        Device.idle(50);
        return events(id);
    }

    private static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    private static JSONObject find(List<JSONObject> list, String typeOrMethod) {
        for (JSONObject o : list) {
            if (typeOrMethod.equals(o.optString("type")) || typeOrMethod.equals(o.optString("methodId"))) return o;
        }
        throw new AssertionError("no " + typeOrMethod + " in " + list);
    }

    private static List<String> names(List<JSONObject> ev) {
        List<String> n = new ArrayList<>();
        for (JSONObject e : ev) n.add(e.optString("filename"));
        return n;
    }

    private static String codes(List<JSONObject> list) {
        List<Integer> c = new ArrayList<>();
        for (JSONObject o : list) c.add(o.optInt("code"));
        return c.toString();
    }
}
