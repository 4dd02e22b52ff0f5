/*
 * Part of the back-end stand-in (see BackEndServer): the account requests. Phone activation (the
 * code that would go out by SMS is kept with the device's account, where a test or the start
 * reads it as the phone would), registration, the merchant info the main menu asks for, the
 * daily point and the transaction history.
 */
package com.sollelia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

class AccountHandlers {

    /** resp of an activation or registration the server refuses (the app shows desc). */
    static final int RESP_REFUSED = 14;
    /** How long after a point the next one may be taken. */
    private static final long POINT_INTERVAL = 24 * 60 * 60 * 1000L;
    /** Items in one page of the transaction history. */
    private static final int PAGE_SIZE = 10;

    private final SecureRandom random = new SecureRandom();
    private BackEndServer server;
    private final AtomicLong nextAppId = new AtomicLong(1000 + new SecureRandom().nextInt(9000));

    static void register(BackEndServer server) {
        AccountHandlers h = new AccountHandlers();
        h.server = server;
        server.on("100/100005", h::activate);
        server.on("100/100006", h::registerApp);
        server.on("100/110001", h::merchantInfo);
        server.on("700/100007", h::submitPoint);
        server.on("700/100012", h::transactions);
        server.on("100/110000", h::saveProfile);
        server.on("100/115000", h::profile);
    }

    /** 100/100005: takes cell_no, "sends" a new activation code, answers a new reg_code. */
    private void activate(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        String cellNo = request.getJSONObject("ex_data").getString("cell_no");
        if (!cellNo.matches("09\\d{9}")) {
            refuse(reply, "شماره موبایل نامعتبر است");
            return;
        }
        account.mobileNumber = cellNo;
        account.registerCode = Long.toString(100000000L + random.nextInt(900000000));
        account.activationCode = String.format("%05d", random.nextInt(100000));
        reply.getJSONObject("ex_data").put("reg_code", account.registerCode);
    }

    /** 100/100006: the activation code must be the one sent for this reg_code and number. */
    private void registerApp(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        if (account.activationCode == null
                || !account.registerCode.equals(ex.optString("reg_code"))
                || !account.mobileNumber.equals(ex.optString("cell_no"))
                || !account.activationCode.equals(ex.optString("act_code"))) {
            refuse(reply, "کد فعالسازی اشتباه است");
            return;
        }
        account.activationCode = null;
        account.appId = nextAppId.getAndIncrement();
        account.gcmId = ex.optString("gcm_reg_id", "");
        reply.getJSONObject("ex_data").put("app_id", account.appId);
    }

    /**
     * 100/110001: the device's merchant standing: "1" (a merchant, on to the shop list) when it owns
     * or works at a shop, as the merchant side's 100/120009 lists them; "0" (none yet) otherwise.
     */
    private void merchantInfo(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject mine = new JSONObject().put("ex_data", new JSONObject());
        server.handler("100/120009").handle(request, account, mine);
        boolean merchant = new JSONArray(mine.getJSONObject("ex_data").getString("shops")).length() > 0;
        reply.getJSONObject("ex_data").put("merchantType", merchant ? "1" : "0");
    }

    /** 700/100007: one point a day; answers when the next may be taken. */
    private void submitPoint(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Date now = new Date();
        if (!now.before(account.nextPointTime)) {
            account.score++;
            account.nextPointTime = new Date(now.getTime() + POINT_INTERVAL);
            reply.put("op_point", account.score + ";0");
        }
        reply.getJSONObject("ex_data").put("next_point_time", gmt(account.nextPointTime));
    }

    /** 100/110000: keeps the profile as sent; br_dt comes as yyyy-MM-ddTHH:mm:ss.SSS and a zone. */
    private void saveProfile(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"f_name", "l_name", "gn", "email", "addr"}) {
            profile.put(key, ex.opt(key));
        }
        String birth = ex.optString("br_dt", "");
        if (birth.length() >= 19) {
            SimpleDateFormat sent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            profile.put("br_dt", gmt(sent.parse(birth.substring(0, 19))));
        }
        account.profile = profile;
    }

    /** 100/115000: the stored profile, birth date in the form the app reads with new Date(String). */
    private void profile(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        if (account.profile != null) {
            reply.put("ex_data", new JSONObject(account.profile.toString()));
        }
    }

    /**
     * 700/100012: the device's transactions, newest first, a page at a time: id 0 asks for the
     * first page, another id for those older than it; cellno, when given, keeps that number's.
     */
    private void transactions(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        long before = ex.optLong("id", 0);
        String cellNo = ex.optString("cellno", "");
        JSONArray page = new JSONArray();
        synchronized (account.transactions) {
            for (int i = account.transactions.size() - 1; i >= 0 && page.length() < PAGE_SIZE; i--) {
                JSONObject t = account.transactions.get(i);
                if ((before == 0 || t.getLong("Id") < before)
                        && (cellNo.isEmpty() || cellNo.equals(t.optString("CellNumber")))) {
                    page.put(t);
                }
            }
        }
        reply.getJSONObject("ex_data").put("detail", page.length() == 0 ? "" : page.toString());
    }

    /** The date form the app reads with new Date(String), as the app-start reply sends it. */
    private static String gmt(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static void refuse(JSONObject reply, String description) throws Exception {
        reply.put("resp", RESP_REFUSED);
        reply.put("desc", description);
    }
}
