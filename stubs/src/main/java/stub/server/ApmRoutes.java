// Stand-in for the APM servers: the STS token service, the upload-policy service, the aliyun log
// endpoint ("shards/lb"; the tencent one, "/structuredlog", is shared with StatisticsRoutes) and the
// object store that takes crash files. The code builds "https://" + the token's endpoint, so the token points at a second, HTTPS
// listener of this server (self-signed certificate for 127.0.0.1 made by the JDK's keytool); a
// client trusts it through tls().
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each route's answer is numbered by how many requests its path has received, and that count
 * includes the current one: a first token request for module "log" gets keys ending in "log-1",
 * and a first policy gets the prefix "crash/1/". The token JSON is AES-encrypted and
 * Base64-encoded before StubServer wraps it. A policy is signed with the SHA-1 hex of policy plus
 * secret key and sends uploads to /apm/upload, where store writes the "file" part to folder/key.
 * parts reads bodies as ISO-8859-1, so binary bytes come back unchanged. tls runs keytool once and
 * caches the result, and httpsEndpoint starts one HTTPS listener per server that shares handle.
 */
public class ApmRoutes {

    /** "tencent" or "aliyun": the platform that the next STS token names. */
    public static volatile String platform = "tencent";
    /** The code that the upload-policy service answers with (200 gives a policy). */
    public static volatile int policyCode = 200;

    /** The key text that the SDK decrypts the token with. */
    private static final String AES_KEY = "YOUR_AES_KEY";
    private static final String LOG_STORE = "apm-logs";
    private static final char[] PASS = "stand-in".toCharArray();
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Map<StubServer, HttpsServer> HTTPS = new ConcurrentHashMap<>();
    private static SSLContext tls;

    static void install(StubServer s) {
        s.route("/api/v1/app/stsToken", r -> encrypt(StubServer.GSON.toJson(token(s, r))));
        s.route("/api/v1/app/upolicy", r -> policy(s, r));
        s.route("/logstores/" + LOG_STORE + "/shards/lb", r -> s.received(r.path).size());
        s.route("/apm/upload", r -> store(s, r));
    }

    /** The TLS context of the HTTPS listener; a client that uses it trusts the listener. */
    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File store = File.createTempFile("apm-stand-in", ".p12");
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS),
                    "-alias", "stand-in", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-validity", "30").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS);
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            tls = context;
        }
        return tls;
    }

    /** "127.0.0.1:port" of s's HTTPS listener, started on first use. */
    public static String httpsEndpoint(StubServer s) {
        HttpsServer https = HTTPS.computeIfAbsent(s, k -> {
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(tls()));
                server.createContext("/", s::handle);
                server.start();
                return server;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    private static Map<String, Object> token(StubServer s, StubServer.Received r) {
        String module = JsonParser.parseString(r.body()).getAsJsonObject().get("module").getAsString();
        String n = module + "-" + s.received(r.path).size();
        Map<String, Object> credentials = new LinkedHashMap<>();
        credentials.put("tmpSecretId", "sid-" + n);
        credentials.put("tmpSecretKey", "skey-" + n);
        credentials.put("token", "token-" + n);
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("platform", platform);
        token.put("accessKeyId", "ak-" + n);
        token.put("accessKeySecret", "aks-" + n);
        token.put("securityToken", "st-" + n);
        // aliyun's log host is project + "." + endpoint: here they join to this server's address.
        boolean aliyun = platform.equals("aliyun");
        token.put("project", aliyun ? "127" : module);
        token.put("endpoint", aliyun ? httpsEndpoint(s).substring("127.".length()) : httpsEndpoint(s));
        token.put("logStore", LOG_STORE);
        token.put("credentials", credentials);
        return token;
    }

    /** AES/ECB/PKCS5Padding with the key text's UTF-8 bytes padded with zeros to 16, then Base64. */
    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = java.util.Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object policy(StubServer s, StubServer.Received r) {
        if (policyCode != 200) {
            return new StubServer.Reply(200, "application/json",
                    StubServer.GSON.toJson(StubServer.answer(policyCode, "no policy", null)));
        }
        JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
        String secretId = body.get("tmp_secretid").getAsString();
        String secretKey = body.get("tmp_secretkey").getAsString();
        String prefix = "crash/" + s.received(r.path).size() + "/";
        String policy = Base64.getEncoder().encodeToString(("{\"key-prefix\":\"" + prefix + "\",\"multi\":"
                + body.get("multi") + "}").getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("endpoint", s.url() + "/apm/upload");
        data.put("key", prefix + "${filename}");
        data.put("policy", policy);
        data.put("ossAccessKeyId", secretId);
        data.put("signature", sha1(policy + secretKey));
        data.put("qSignAlgorithm", "sha1");
        data.put("qAk", secretId);
        data.put("qKeyTime", (System.currentTimeMillis() / 1000) + ";" + (System.currentTimeMillis() / 1000 + 3600));
        data.put("qSignature", sha1(secretKey + policy));
        return data;
    }

    /** Keeps the form's "file" part as folder/<key>. */
    private static Object store(StubServer s, StubServer.Received r) {
        Map<String, byte[]> parts = parts(r);
        if (!parts.containsKey("key") || !parts.containsKey("file")) {
            return new StubServer.Reply(400, "text/plain", "key and file wanted");
        }
        String key = new String(parts.get("key"), StandardCharsets.UTF_8);
        File file = new File(s.folder, key);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), parts.get("file"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("key", key);
        data.put("size", file.length());
        return data;
    }

    /** The parts of a multipart/form-data body by name. */
    public static Map<String, byte[]> parts(StubServer.Received r) {
        String type = r.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head < 0 || !name.find() || name.start() > head) continue;
            parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
