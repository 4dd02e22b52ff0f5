/*
 * Stand-in for the app's back end (payments switch, operators, banks, shop registry, push), which
 * can't be had here. A small HTTP server on 127.0.0.1 that takes the requests CloudAgent posts to
 * <server address>/1/request, encoded by MySecurityManager, and answers them from what was sent
 * and from the state it keeps in memory. One handler per request ("mti/pr_code"); later jobs add
 * theirs in the constructor.
 *
 * Wire format (see MySecurityManager): the body is 'Base64(RSA(key)):Base64(AES(json))', in
 * single quotes; the reply is Base64(AES(json)) under the request's key. AES is
 * AES/CBC/PKCS5Padding with a zero IV, RSA is RSA/ECB/PKCS1Padding with the private key below,
 * whose public half the app ships as the string resource server_public_key.
 */
package com.sollelia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackEndServer {

    /** PKCS#8, Base64: the private half of the app's server_public_key. */
    private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC2WXw3hUiOOfxvxa11ZaDVQbHOzay9tvzCDUALlpzPp9WgjaBXEU9jfjidUqAES4+Fjyv9bMsHESFS8J1mcMJIMWQZAhBMOpnSTf1t0QHiO+bKbq0A1AznIwAOYVGu+6UjbYE2UFna7Pq8RHpqZtqPYyBsQH80dc5BHOxXybvdxrK+vs9Tq6tVoBY6RtYt3Qa0iPrOmSHOBnYJoS89p5Ul5la2DyoiMrmzOAH7qe48TvtOX7e5dkzBqlNuueyqiGIa7xRcsrOC/zzHJhF+VkeJBMserPFU+V3rb+IqHDCPEW9smN7kYIbzBUTdjqTA/fubNL+bDK8bVQNJ/leFo2EHAgMBAAECggEAIixfBSCrWkwvrNrFCS1EmPK42eLdrqguckd9ay6MsLXpaS9hjy+lSyYKgiFL78IhYYxVWCcdXXOuZRbGyL31CwaGldE3MLICxdDr37q9uaI0PFfFgFQ9HswGZKuEXWC3sA4DmyQv0sF6s/G5Z1tjNmADYYYs0K4LO1SqTkF2Pbd/uqHfEb2yFjtG1uwyi4EQ2kDNIqju0FCA6P6R5mFjt4EGT3Yp/bmwbeYiUtfPJV5zp8gzPAhpdit9bnaCJ4pawjREc627SQjkgpfKVdus8BEVbmdldEOMrjBJbI1ieJ7m983tCEM3x6KWNdBNbm1Bf/3d8YrnjOiKYY/vKKz6kQKBgQDve1bFixQBYGAzFJUcKYi850YAmnIGXS0sfdT9KtZwz4gK2sNuhN8G5vWPWmzMAdEmsG9TN5x6j2Z7zje03wfAA9fZTnx14iXgxtfG8X7vNzAdCOLg2OOu+DEFGfE0CjFbWfubtv7wq2MEkXRBqYrYx9fLS+wMJ6lJbMOWnH1gxQKBgQDC7VS+S+P/FZypCAh9CPbxkIfmFILJtVAnNNlu9Vvqf7TXqi26yHrMMaFyprJw82HA+jyzSnTIQ0DkDPrDkgwR7MHM4Lo+Ui6Tv1nnDPH3Zxc5FJAqARZJ/Vr3+bkzgQ2b9SolqK+qevFgWKPi+OD7nSQ4OsQ8PSnCvcp5slO/WwKBgQDoxsRjI3qAlAMt43XEeAK3Sz3Z3EW1NeBw/KaIppjl8nNTyaxowrJebSSHAOf7rFB2AM1U4Bszbiu5b4rqPle0Jogqa4XCt90FjYGzmI0/TC9yKW8OCwPU0N4lDUBMyxOKrf5JLyjDGnQWvqN4J6oUaLuymcuJTQvZmOTMgrPD2QKBgBjgiSwwK0zmyTOZXtv2RO3XcECg5YAwr6YRTJ6oma531fCgO23XIDTnMJ+dPrDDnvot9Yk8O2NDkgiIz4geH4Q6HxGyrJI/ksowZZzjPg5BDemvAicaNGoE95MmP8ie88mvpE1iFek//4Y4SdIxySTTjUfP2DOH6sh7yFd3ttB5AoGAM1zEc+Ss5Vc3I/GQ9a+1UUkiBwlEeS0HSUMNXmwbefsQyjjDO7XogJjK7y6qfR1H0LrhguFaHhgO6Dol/UX/vTInXI0jR/Uji7F9acAJ1upuqqPwI3AB9fU8/hbY0trM9jarxYRuBaVRl6I5vLjJcVz5fM0THOTZKgN+5aFRlyw=";
    private static final byte[] ZERO_IV = new byte[16];
    /** resp of a request this server has no handler for (the app's generic error code). */
    public static final int RESP_UNKNOWN_REQUEST = 1200;

    /** Answers one request: reads the request, fills the reply's ex_data or sets its resp. */
    public interface Handler {
        void handle(JSONObject request, Account account, JSONObject reply) throws Exception;
    }

    /** What the server keeps for one device, known by the dev_id its requests carry. */
    public static class Account {
        public long balance;
        public boolean showWallet = true;
        public long lastMessageId;
        /** 1 normal, 2 cashier, 3 merchant (Statics.USER_TYPE_*). */
        public int userType = 1;
        public String gcmId = "";
        public Date nextPointTime = new Date();
        public long score;
        /** The number being activated, its reg_code and the code "sent" to it by SMS (null once used). */
        public String mobileNumber = "";
        public String registerCode = "";
        public String activationCode;
        /** Set by registration; 0 before. */
        public long appId;
        /** Finished transactions, oldest first, as the app's TransactionNewItemModel items. */
        public final List<JSONObject> transactions = new ArrayList<>();
        /** f_name, l_name, gn, email, addr, br_dt as 100/110000 last sent them; null before. */
        public JSONObject profile;
        /** Saved entries (numbers, bill ids) as 200/800000 lists them, each with its ServiceId. */
        public final List<JSONObject> favorites = new ArrayList<>();

        /**
         * Keeps a payment the server completed in the history (700/100012), as a
         * TransactionNewItemModel item: prCode and operatorId (a bill's type) make its title, the
         * request's trace_no is its LocalTrace and the reply's ref_no its RRN. Callers add the
         * fields of their kind of payment (BillId, SimType, ShopTitle...) to the item returned.
         */
        public JSONObject addTransaction(JSONObject request, JSONObject reply, int prCode, int operatorId, String cellNo, long amount) throws Exception {
            JSONObject t = new JSONObject();
            t.put("PrCode", prCode);
            t.put("OperatorId", operatorId);
            t.put("Status", 1);
            t.put("CellNumber", cellNo);
            t.put("OriginalAmount", amount);
            t.put("AffectiveAmount", amount);
            t.put("LocalTrace", request.getLong("trace_no"));
            t.put("RRN", reply.getJSONObject("ex_data").optString("ref_no"));
            t.put("ChannelType", 5);
            t.put("Occurrence", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
            synchronized (transactions) {
                t.put("Id", transactions.size() + 1);
                transactions.add(t);
            }
            return t;
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final PrivateKey privateKey;
    private HttpServer httpServer;

    public BackEndServer() throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        handlers.put("800/100000", this::appStart);
        AccountHandlers.register(this);
        PurchaseHandlers.register(this);
        BillHandlers.register(this);
        MerchantHandlers.register(this);
        PushHandlers.register(this);
        MapHandlers.register(this);
    }

    /** Registers the handler of one request, named "mti/pr_code". */
    public void on(String request, Handler handler) {
        handlers.put(request, handler);
    }

    /** The handler registered for a request, or null. */
    public Handler handler(String request) {
        return handlers.get(request);
    }

    /** Starts a server on a free loopback port. */
    public static BackEndServer start() throws Exception {
        BackEndServer server = new BackEndServer();
        server.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.httpServer.createContext("/1/request", server::serve);
        server.httpServer.start();
        return server;
    }

    /** The address to hand to Statics.setServerAddress. */
    public String getAddress() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The state kept for a device, made on its first request. */
    public Account account(String devId) {
        return accounts.computeIfAbsent(devId, id -> new Account());
    }

    // ---- handlers, one per request ----

    /** 800/100000: what the app reads when it starts. */
    private void appStart(JSONObject request, Account account, JSONObject reply) throws Exception {
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("balance", account.balance);
        ex.put("showwallet", account.showWallet ? 1 : 0);
        ex.put("lastmsgid", account.lastMessageId);
        ex.put("usertype", account.userType);
        ex.put("gcmid", account.gcmId);
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.put("next_point_time", format.format(account.nextPointTime));
    }

    // ---- transport ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("'") && text.endsWith("'")) {
                text = text.substring(1, text.length() - 1);
            }
            String[] parts = text.split(":");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(parts[0]));
            JSONObject request = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(parts[1])), StandardCharsets.UTF_8));
            body = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, answer(request).toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            status = 400;
            body = "bad request";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reply with the fields the app reads from every answer, then the handler's part. */
    private JSONObject answer(JSONObject request) throws Exception {
        int mti = request.getInt("mti");
        int prCode = request.getInt("pr_code");
        Account account = account(request.getString("dev_id"));
        JSONObject reply = new JSONObject();
        reply.put("mti", mti + 10);
        reply.put("pr_code", prCode);
        reply.put("trace_no", request.getLong("trace_no"));
        reply.put("resp", 0);
        reply.put("desc", "");
        reply.put("sldt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date()));
        reply.put("op_point", account.score + ";0");
        reply.put("ex_data", new JSONObject());
        Handler handler = handlers.get(mti + "/" + prCode);
        if (handler == null) {
            reply.put("resp", RESP_UNKNOWN_REQUEST);
            reply.put("desc", "این درخواست پشتیبانی نمی‌شود");
        } else {
            handler.handle(request, account, reply);
        }
        return reply;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(ZERO_IV));
        return cipher.doFinal(data);
    }
}
