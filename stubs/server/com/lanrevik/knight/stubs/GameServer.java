// Stand-in for the game's servers (not rebuilt): a small HTTP server on this machine that the start
// and the tests run and point WorldConfig's URL fields at. It serves the resource files of a game
// folder it is given (the version file and the password-protected zip) and the account, feedback
// and payment endpoints the app calls. Every answer comes from what was sent and what it holds.
package com.lanrevik.knight.stubs;

import com.lanrevik.knight.WorldConfig;
import com.lanrevik.knight.utils.FileUtil;
import com.lanrevik.knight.utils.LZString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameServer {
    /** The password ResourceLoader unzips the game with. */
    private static final String ZIP_PASSWORD = "<zip-password>";
    private static final Map<String, Integer> LOGIN_TYPES = Map.of("fb", 1, "gp", 2);
    /** goods id -> {amount, income, content, count, currency}. */
    private static final Map<String, Object[]> PRICES = Map.of(
            "gem_60", new Object[]{99, 69, "60 gems", 60, "USD"},
            "gem_300", new Object[]{499, 349, "300 gems", 300, "USD"});

    private final HttpServer server;
    private final File gameDir;
    private final Map<String, Account> accountsByDevice = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> accountsByLink = new HashMap<>();
    private final Set<String> seenPurchaseTokens = new HashSet<>();
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<>());

    private static class Account {
        final String uid = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        String bindChannel;
        String bindChannelUserId;
    }

    public GameServer(File gameDir) throws IOException {
        this.gameDir = gameDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's server and resource URLs at this server. */
    public void pointAppHere() {
        WorldConfig.baseUrl = url();
        WorldConfig.resUrl = url();
        WorldConfig.versionFileUrl = url() + "/zip/versionFile.txt";
        WorldConfig.zipUrl = url() + "/zip/game";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        try {
            if (path.equals("/zip/versionFile.txt")) {
                answer = versionFile().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/zip/game" + version() + ".zip")) {
                answer = zipGame();
            } else if (path.equals("/getGPAutoLoginInfo")) {
                answer = autoLogin(query(exchange).get("androidId")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestMethod().equals("POST")) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = post(path, body).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                answer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private JSONObject post(String path, JSONObject body) throws Exception {
        switch (path) {
            case "/bindGPAnonymous":
                return bind(body.getJSONObject("linkTargetInfo"), body.getJSONObject("anonymousInfo"));
            case "/sendAndroidFaceBack":
                feedbacks.add(body);
                return new JSONObject().put("type", 1);
            case "/pay_gp":
                return checkPurchase(body.getString("goodsId"), body.getString("purchaseToken"));
            default:
                return null;
        }
    }

    private String version() {
        String version = FileUtil.readString(new File(gameDir, "version.txt").getPath(), "UTF-8");
        return version == null ? "" : version.trim();
    }

    /** LZ-string base64: the URI-safe form in the base64 alphabet, padded to a multiple of 4. */
    private String versionFile() throws Exception {
        JSONObject fileMd5 = new JSONObject();
        File[] scripts = new File(gameDir, "js").listFiles();
        if (scripts != null) {
            for (File script : scripts) {
                fileMd5.put(script.getName(), FileUtil.getMD5(script));
            }
        }
        JSONObject info = new JSONObject().put("version", version()).put("fileMd5", fileMd5);
        StringBuilder base64 = new StringBuilder(LZString.compressToEncodedURIComponent(info.toString()).replace('-', '/'));
        while (base64.length() % 4 != 0) {
            base64.append('=');
        }
        return base64.toString();
    }

    private byte[] zipGame() throws Exception {
        File zip = File.createTempFile("game", ".zip");
        zip.delete();
        try (ZipFile zipFile = new ZipFile(zip, ZIP_PASSWORD.toCharArray())) {
            addFiles(zipFile, gameDir, "");
        }
        byte[] bytes = Files.readAllBytes(zip.toPath());
        zip.delete();
        return bytes;
    }

    private void addFiles(ZipFile zipFile, File dir, String prefix) throws Exception {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                addFiles(zipFile, file, prefix + file.getName() + "/");
            } else {
                ZipParameters parameters = new ZipParameters();
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                parameters.setFileNameInZip(prefix + file.getName());
                zipFile.addFile(file, parameters);
            }
        }
    }

    /** One anonymous account per device, made the first time the device is seen. */
    private JSONObject autoLogin(String androidId) throws Exception {
        Account account = accountsByDevice.get(androidId);
        if (account == null) {
            account = new Account();
            accountsByDevice.put(androidId, account);
            accountsByUid.put(account.uid, account);
        }
        JSONObject answer = new JSONObject().put("type", 1).put("uid", account.uid).put("token", account.token);
        if (account.bindChannel == null) {
            return answer.put("loginType", 0);
        }
        return answer.put("loginType", LOGIN_TYPES.get(account.bindChannel))
                .put("bindChannel", account.bindChannel)
                .put("bindChannelUserId", account.bindChannelUserId);
    }

    private JSONObject bind(JSONObject target, JSONObject anonymous) throws Exception {
        Account account = accountsByUid.get(anonymous.optString("userId"));
        if (account == null) {
            return new JSONObject().put("type", -2).put("desc", "Unknown guest account");
        }
        String link = target.optString("channel") + ":" + target.optString("userId");
        Account owner = accountsByLink.get(link);
        if (owner == account) {
            return new JSONObject().put("type", -6).put("desc", "This account is already bound");
        }
        if (owner != null) {
            return new JSONObject().put("type", -4).put("desc", "This account belongs to another player. Switch to it?");
        }
        accountsByLink.put(link, account);
        account.bindChannel = target.optString("channel");
        account.bindChannelUserId = target.optString("userId");
        return new JSONObject().put("type", 1).put("desc", "Account bound");
    }

    private JSONObject checkPurchase(String goodsId, String purchaseToken) throws Exception {
        Object[] price = PRICES.get(goodsId);
        if (price == null) {
            return new JSONObject().put("purchaseState", 2);
        }
        if (!seenPurchaseTokens.add(purchaseToken)) {
            return new JSONObject().put("purchaseState", 1);
        }
        JSONObject payData = new JSONObject().put("amount", price[0]).put("income", price[1])
                .put("content", price[2]).put("count", price[3]).put("currency", price[4])
                .put("cpOrderId", purchaseToken);
        return new JSONObject().put("purchaseState", 0).put("payData", payData);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
