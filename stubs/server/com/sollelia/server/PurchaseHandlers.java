/*
 * Part of the back-end stand-in (see BackEndServer): the purchase requests. Payment ways, top-up
 * products and their reservation, the device's saved entries (numbers and bill ids), internet
 * packages, SIM-card numbers, the wallet, charities and the approves. Reservations are kept by ref_no; a wallet approve takes its amount from the balance,
 * a PIN approve makes up a new PIN and serial. The bank gateway is not rebuilt: a reservation
 * that the wallet can't pay, and every SIM-card number, answers with a made-up url on this server.
 */
package com.sollelia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class PurchaseHandlers {

    /** resp of an approve the wallet can't pay. */
    static final int RESP_NO_BALANCE = 51;
    /** resp of a request naming a product, amount or reservation this server doesn't know. */
    static final int RESP_INVALID = 12;

    /**
     * Top-up products by operator code, as 390000 sends them: "type C display T charge #", type
     * 0 direct, 1 special, 5 PIN, 4 a custom amount. Irancell's (2) charge amount adds 9% tax.
     */
    private static final long[] CHARGE_AMOUNTS = {10000, 20000, 50000, 100000, 200000};
    private static final Map<Integer, int[]> CHARGE_TYPES = Map.of(
            1, new int[]{0, 5, 4}, 2, new int[]{0, 1, 5, 4}, 3, new int[]{0, 1, 5}, 5, new int[]{0});

    /** Internet packages, each volume, days and type, and their prices (see packageCode, packagePrice). */
    private static final String[][] PACKAGES = {
            {"1 گیگابایت", "7", "W"}, {"3 گیگابایت", "30", "1M"},
            {"10 گیگابایت", "30", "1M"}, {"30 گیگابایت", "90", "3M"}};
    private static final long[] PACKAGE_PRICES = {90000, 250000, 600000, 1500000};

    /** Charities that take gifts: merchant code, service code, name. */
    private static final String[][] CHARITIES = {
            {"7101", "1", "کمیته امداد"}, {"7102", "2", "بهزیستی"}, {"7103", "3", "محک"}};

    /** Wallet top-up amounts, and the most a custom amount may be. */
    private static final long[] WALLET_AMOUNTS = {100000, 200000, 500000};
    private static final long WALLET_MAX = 5000000;

    /** SIM-card numbers on sale: precodes, their prefixes, and per type (71, 72) and grade (0, 1) a price. */
    private static final String[] SIM_PRECODES = {"0912", "0919", "0990"};
    private static final String[] SIM_PREFIXES = {"123", "456"};

    /** One SIM-card number on sale. */
    private static class Sim {
        int code;
        /** Without its leading 0, e.g. 9121234567. */
        String cellNo;
        int type;
        int grade;
        long amount;
        boolean sold;
    }

    /** One reservation, made by a 2x0000 init and finished by its approve. */
    private static class Reservation {
        String cellNo;
        int type;
        long amount;
        /** The operator (op_code) of a top-up, 0 when not sent. */
        int operator;
        /** 0 reserved, 1 paid. */
        int status;
        Sim sim;
    }

    private final BackEndServer server;
    private final Map<String, Reservation> reservations = new ConcurrentHashMap<>();
    private final AtomicLong nextRef = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private final AtomicLong nextFavorite = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();
    private final List<Sim> sims = new ArrayList<>();

    /** Fills the SIM-card stock: two numbers for each precode, prefix, type and grade. */
    private PurchaseHandlers(BackEndServer server) {
        this.server = server;
        for (String precode : SIM_PRECODES) {
            for (String prefix : SIM_PREFIXES) {
                for (int type = 71; type <= 72; type++) {
                    for (int grade = 0; grade <= 1; grade++) {
                        for (int n = 0; n < 2; n++) {
                            Sim sim = new Sim();
                            sim.code = sims.size() + 1;
                            sim.cellNo = precode.substring(1) + prefix + digits(4).substring(0, 3) + sim.code % 10;
                            sim.type = type;
                            sim.grade = grade;
                            sim.amount = (grade == 1 ? 1500000 : 500000) + (type == 72 ? 200000 : 0);
                            sims.add(sim);
                        }
                    }
                }
            }
        }
    }

    static void register(BackEndServer server) {
        PurchaseHandlers h = new PurchaseHandlers(server);
        server.on("100/100004", h::payWays);
        server.on("200/390000", h::chargeProducts);
        server.on("200/395000", h::reserveCharge);
        server.on("220/300000", h::approveCharge);
        server.on("200/800000", h::favorites);
        server.on("220/800000", h::editFavorite);
        server.on("700/100011", h::reservationState);
        server.on("200/350000", h::packages);
        server.on("200/355000", h::reservePackage);
        server.on("220/310000", h::approvePackage);
        server.on("100/400000", h::walletProducts);
        server.on("200/400000", h::reserveWallet);
        server.on("200/370000", h::charities);
        server.on("200/360000", h::simSearch);
        server.on("200/363000", h::simPrecodes);
        server.on("200/361000", h::simPrefixes);
        server.on("200/362000", h::simNumbers);
        server.on("200/365000", h::reserveSim);
        server.on("220/340000", h::approveSim);
    }

    // ---- payment ways ----

    /**
     * 100/100004: the wallet is offered when it covers amnt (an amount of 0 asks whether there is
     * a wallet at all), the gateway when it doesn't, and always for charging the wallet itself.
     */
    private void payWays(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        long amount = Long.parseLong(data.optString("amnt", "0"));
        boolean walletPays = account.showWallet && account.balance >= amount;
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("balance", String.valueOf(account.balance));
        ex.put("iswallet", walletPays ? "1" : "0");
        ex.put("mcampg", !walletPays || data.optInt("ppr_code") == 400000 ? "1" : "0");
        ex.put("sepmpg", "0");
    }

    // ---- top-up charge ----

    /** 200/390000: the products of op_code. */
    private void chargeProducts(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        int operator = request.getJSONObject("ex_data").getInt("op_code");
        int[] types = CHARGE_TYPES.get(operator);
        if (types == null) {
            fail(reply, RESP_INVALID, "اپراتور نامعتبر است");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (int type : types) {
            for (long amount : type == 4 ? new long[]{0} : CHARGE_AMOUNTS) {
                list.append(type).append('C').append(amount).append('T')
                        .append(chargePrice(operator, type, amount)).append("#;");
            }
        }
        reply.getJSONObject("ex_data").put("pr_list", list.toString());
    }

    /**
     * 200/395000: reserves a top-up of amnt for cell_no. The number is kept among the saved
     * numbers. Without a url the wallet pays at the approve; the gateway url comes when the
     * balance doesn't cover the amount.
     */
    private void reserveCharge(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        Reservation r = new Reservation();
        r.cellNo = data.getString("cell_no");
        r.type = data.getInt("req_type");
        // A replay (KarenBusiness.reserveCharge) sends no op_code and no aff_amnt: the operator is
        // the number's, and the price the one listed for the product.
        r.operator = data.has("op_code") ? data.getInt("op_code") : operatorOf(r.cellNo);
        // What is paid: the charge amount with its tax when sent, else the listed price of amnt.
        r.amount = data.has("aff_amnt") ? Long.parseLong(data.get("aff_amnt").toString())
                : chargePrice(r.operator, r.type, Long.parseLong(data.get("amnt").toString()));
        if (data.has("op_code")) {
            saveFavorite(account, "0", r.cellNo, data.getInt("op_code"));
        }
        String refNo = reserve(r);
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("ref_no", refNo);
        ex.put("balance", String.valueOf(account.balance));
        if (!account.showWallet || account.balance < r.amount) {
            ex.put("url", server.getAddress() + "/pay/" + refNo);
        }
    }

    /**
     * The price 390000 lists for a top-up of this type and display amount: Irancell's (2) adds 9%
     * tax, a custom amount (type 4) none.
     */
    private static long chargePrice(int operator, int type, long amount) {
        return operator == 2 && type != 4 ? amount * 109 / 100 : amount;
    }

    /**
     * The operator of a mobile number by its prefix: 091 and 099 Hamrah-e Aval (1) but 0998 Shatel
     * (5), 090, 093 and 094 Irancell (2), 092 Rightel (3), else 0.
     */
    private static int operatorOf(String cellNo) {
        return cellNo.startsWith("0998") ? 5 : cellNo.matches("09[19].*") ? 1 : cellNo.matches("09[034].*") ? 2 : cellNo.startsWith("092") ? 3 : 0;
    }

    /** 220/300000: a paid top-up; a PIN top-up (req_type 5) gets a new PIN and serial. */
    private void approveCharge(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Reservation r = approve(request, account, reply);
        if (r == null) {
            return;
        }
        account.addTransaction(request, reply, 300000, r.operator, r.cellNo, r.amount).put("RequestType", r.type);
        if (r.type == 5) {
            JSONObject ex = reply.getJSONObject("ex_data");
            ex.put("pin", digits(16));
            ex.put("serial", digits(12));
        }
    }

    /** 700/100011: the state of the reservation ref_no, as a transaction item. */
    private void reservationState(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        String refNo = request.getJSONObject("ex_data").getString("ref_no");
        Reservation r = reservations.get(refNo);
        // a bill's ref_no (200/320000) is kept by the bill side
        JSONObject bill = BillHandlers.state(server, refNo);
        if (bill != null) {
            reply.getJSONObject("ex_data").put("detail", bill.toString());
            return;
        }
        if (r == null) {
            fail(reply, RESP_INVALID, "تراکنش یافت نشد");
            return;
        }
        JSONObject detail = new JSONObject();
        detail.put("Id", refNo);
        detail.put("Status", r.status);
        detail.put("CellNumber", r.cellNo);
        detail.put("AffectiveAmount", r.amount);
        reply.getJSONObject("ex_data").put("detail", detail.toString());
    }

    // ---- saved numbers ----

    /** 200/800000: the saved entries of serviceId, as a JSON array in a string. */
    private void favorites(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        String service = request.getJSONObject("ex_data").optString("serviceId", "0");
        JSONArray list = new JSONArray();
        synchronized (account.favorites) {
            for (JSONObject f : account.favorites) {
                if (service.equals(f.optString("ServiceId"))) {
                    list.put(f);
                }
            }
        }
        reply.getJSONObject("ex_data").put("favorites", list.toString());
    }

    /**
     * 220/800000: reqtype "d" deletes the entry fid, "u" gives it the title ftitle. The bill
     * inquiry screen (BillInqueryByIdActivity) sends "Bill" and "Profile" to delete, "Title" to
     * rename.
     */
    private void editFavorite(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        String id = data.getString("fid");
        synchronized (account.favorites) {
            for (JSONObject f : account.favorites) {
                if (id.equals(f.optString("Id"))) {
                    if (java.util.Set.of("d", "Bill", "Profile").contains(data.optString("reqtype"))) {
                        account.favorites.remove(f);
                    } else {
                        f.put("Title", data.optString("ftitle"));
                    }
                    return;
                }
            }
        }
        fail(reply, RESP_INVALID, "مورد یافت نشد");
    }

    private void saveFavorite(BackEndServer.Account account, String service, String cellNo, int operator) throws Exception {
        synchronized (account.favorites) {
            for (JSONObject f : account.favorites) {
                if (service.equals(f.optString("ServiceId")) && cellNo.equals(f.optString("CellNo"))) {
                    return;
                }
            }
            JSONObject f = new JSONObject();
            f.put("ServiceId", service);
            f.put("Id", String.valueOf(nextFavorite.getAndIncrement()));
            f.put("Op", String.valueOf(operator));
            f.put("CellNo", cellNo);
            f.put("Title", cellNo);
            f.put("AddData", "");
            f.put("SimType", operator == 5 ? "0" : "1");
            f.put("InquiryId", "");
            account.favorites.add(f);
        }
    }

    // ---- internet packages ----

    /** 200/350000: the packages of op_code; a Rightel number also gets a rightelid. */
    private void packages(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        int operator = data.getInt("op_code");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < PACKAGES.length; i++) {
            String[] p = PACKAGES[i];
            long price = packagePrice(operator, i);
            list.append(packageCode(operator, i)).append('|').append(price).append('|').append(price).append('|')
                    .append(p[0]).append("|4G|").append(p[1]).append("|بسته ").append(p[0]).append('|').append(p[2]).append(';');
        }
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("pr_list", list.toString());
        if (operator == 3) {
            ex.put("rightelid", digits(8));
        }
    }

    /**
     * 200/355000: reserves the package req_type of op_code for cell_no. Without a url the wallet
     * pays at the approve; the gateway url comes when the balance doesn't cover the price.
     */
    private void reservePackage(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        int code = data.getInt("req_type");
        int operator = data.optInt("op_code", code / 100);
        int index = code % 100 - 1;
        long amount = data.getLong("amnt");
        if (index < 0 || index >= PACKAGES.length || packagePrice(operator, index) != amount) {
            fail(reply, RESP_INVALID, "بسته انتخابی معتبر نیست");
            return;
        }
        Reservation r = new Reservation();
        r.cellNo = data.getString("cell_no");
        r.type = code;
        r.amount = amount;
        String refNo = reserve(r);
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("ref_no", refNo);
        ex.put("aff_amount", String.valueOf(amount));
        ex.put("org_amnt", String.valueOf(amount));
        ex.put("balance", String.valueOf(account.balance));
        if (!account.showWallet || account.balance < amount) {
            ex.put("url", server.getAddress() + "/pay/" + refNo);
        }
    }

    /** 220/310000: a package paid by the wallet (bank_id "0") or already paid. */
    private void approvePackage(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Reservation r = approve(request, account, reply);
        if (r != null) account.addTransaction(request, reply, 350000, r.type / 100, r.cellNo, r.amount).put("ChargeAddData", PACKAGES[r.type % 100 - 1][0]);
    }

    /** Package codes: operator * 100 + position; prices rise a little for Rightel and Shatel. */
    private static int packageCode(int operator, int index) {
        return operator * 100 + index + 1;
    }

    private static long packagePrice(int operator, int index) {
        return PACKAGE_PRICES[index] * (operator == 1 || operator == 2 ? 100 : 110) / 100;
    }

    // ---- wallet ----

    /** 100/400000: the balance and the top-up amounts, the last one a custom amount up to its max. */
    private void walletProducts(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        StringBuilder list = new StringBuilder();
        for (long amount : WALLET_AMOUNTS) {
            list.append(amount).append('T').append(amount).append("#;");
        }
        list.append("specialamountT").append(WALLET_MAX).append("#;");
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("balance", String.valueOf(account.balance));
        ex.put("pr_list", list.toString());
    }

    /** 200/400000: reserves a wallet top-up of amnt; the gateway pays it. */
    private void reserveWallet(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        long amount = Long.parseLong(request.getJSONObject("ex_data").getString("amnt"));
        if (amount <= 0 || amount > WALLET_MAX) {
            fail(reply, RESP_INVALID, "مبلغ نامعتبر است");
            return;
        }
        Reservation r = new Reservation();
        r.amount = amount;
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("ref_no", reserve(r));
        ex.put("balance", String.valueOf(account.balance));
    }

    // ---- charity ----

    /** 200/370000: the charities, "merchant|service|name;...". */
    private void charities(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String[] c : CHARITIES) {
            list.append(String.join("|", c)).append(';');
        }
        reply.getJSONObject("ex_data").put("mrchnt_list", list.toString());
    }

    // ---- SIM-card numbers ----

    /** 200/363000: the precodes that have numbers of type req_type and grade on sale. */
    private void simPrecodes(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        Set<String> precodes = new LinkedHashSet<>();
        for (Sim sim : unsold(data.getInt("req_type"), data.getInt("grade"))) {
            precodes.add("0" + sim.cellNo.substring(0, 3));
        }
        reply.getJSONObject("ex_data").put("pr_list", String.join(";", precodes));
    }

    /** 200/361000: the precodes again and, in cell_list, the prefixes of pre_code on sale. */
    private void simPrefixes(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        String precode = data.getString("pre_code").substring(1);
        Set<String> precodes = new LinkedHashSet<>();
        Set<String> prefixes = new LinkedHashSet<>();
        for (Sim sim : unsold(data.getInt("p_p"), data.getInt("grade"))) {
            precodes.add("0" + sim.cellNo.substring(0, 3));
            if (sim.cellNo.startsWith(precode)) {
                prefixes.add(sim.cellNo.substring(3, 6));
            }
        }
        if (prefixes.isEmpty()) {
            fail(reply, RESP_INVALID, "شماره ای با این پیش کد موجود نیست");
            return;
        }
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("pr_list", String.join(";", precodes));
        ex.put("cell_list", String.join(";", prefixes));
    }

    /** 200/362000: the numbers of p_p and grade matching query, "*" for any digit. */
    private void simNumbers(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("iswallet", account.showWallet ? 1 : 0);
        ex.put("balance", account.balance);
        ex.put("cell_list", matching(data.getString("query"), unsold(data.getInt("p_p"), data.getInt("grade"))));
    }

    /** 200/360000: the numbers of p_p, of any grade, matching query. */
    private void simSearch(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        List<Sim> found = unsold(data.getInt("p_p"), 0);
        found.addAll(unsold(data.getInt("p_p"), 1));
        reply.getJSONObject("ex_data").put("cell_list", matching(data.getString("query"), found));
    }

    /** "code|number|type|amount;..." of the numbers whose 0-number matches query, "*" any digit. */
    private static String matching(String query, List<Sim> sims) {
        StringBuilder list = new StringBuilder();
        for (Sim sim : sims) {
            if (("0" + sim.cellNo).matches(query.replace("*", "\\d"))) {
                list.append(sim.code).append('|').append(sim.cellNo).append('|').append(sim.type).append('|').append(sim.amount).append(';');
            }
        }
        return list.toString();
    }

    /**
     * 200/365000: reserves the number sim_id for owner_name. The number is paid at the gateway url
     * whatever the way: the screen the main menu opens (PurchaseSimcardInitiate2Activity) goes on
     * only through a url.
     */
    private void reserveSim(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        int code = data.getInt("sim_id");
        Sim sim = code > 0 && code <= sims.size() ? sims.get(code - 1) : null;
        if (sim == null || sim.sold || sim.amount != Long.parseLong(data.get("amnt").toString())) {
            fail(reply, RESP_INVALID, "این شماره قابل فروش نیست");
            return;
        }
        Reservation r = new Reservation();
        r.sim = sim;
        r.cellNo = "0" + sim.cellNo;
        r.type = sim.type;
        r.amount = sim.amount;
        String refNo = reserve(r);
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("ref_no", refNo);
        ex.put("balance", String.valueOf(account.balance));
        ex.put("url", server.getAddress() + "/pay/" + refNo);
    }

    /** 220/340000: the number is sold: a registration code, an expiry, and the bill of the line. */
    private void approveSim(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Reservation r = approve(request, account, reply);
        if (r == null) {
            return;
        }
        r.sim.sold = true;
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("reg_code", digits(10));
        ex.put("exp_date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        ex.put("cell_no", r.sim.cellNo);
        ex.put("bill_id", digits(13));
        ex.put("pay_id", String.valueOf(r.amount / 1000) + digits(3));
        account.addTransaction(request, reply, 360000, 1, r.cellNo, r.amount).put("SimType", String.valueOf(r.type)).put("ChargeAddData", r.sim.cellNo + "=" + ex.get("reg_code") + ";");
    }

    private List<Sim> unsold(int type, int grade) {
        List<Sim> found = new ArrayList<>();
        for (Sim sim : sims) {
            if (!sim.sold && sim.type == type && sim.grade == grade) {
                found.add(sim);
            }
        }
        return found;
    }

    // ---- shared steps ----

    private String reserve(Reservation r) {
        String refNo = String.valueOf(nextRef.incrementAndGet());
        reservations.put(refNo, r);
        return refNo;
    }

    /**
     * Finishes the reservation ref_no: bank_id "0" pays from the wallet, any other way was paid
     * at the gateway (pay_resp 1). Answers ref_no and balance; null when it failed.
     */
    private Reservation approve(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject data = request.getJSONObject("ex_data");
        String refNo = data.getString("ref_no");
        JSONObject ex = reply.getJSONObject("ex_data");
        ex.put("ref_no", refNo);
        Reservation r = reservations.get(refNo);
        if (r == null || r.status != 0) {
            ex.put("balance", String.valueOf(account.balance));
            fail(reply, RESP_INVALID, "تراکنش یافت نشد");
            return null;
        }
        if ("0".equals(data.optString("bank_id"))) {
            if (account.balance < r.amount) {
                ex.put("balance", String.valueOf(account.balance));
                fail(reply, RESP_NO_BALANCE, "موجودی کیف پول کافی نیست");
                return null;
            }
            account.balance -= r.amount;
        } else if (data.optInt("pay_resp") != 1) {
            ex.put("balance", String.valueOf(account.balance));
            fail(reply, RESP_INVALID, "پرداخت انجام نشده است");
            return null;
        }
        r.status = 1;
        ex.put("balance", String.valueOf(account.balance));
        return r;
    }

    private String digits(int count) {
        StringBuilder s = new StringBuilder();
        s.append(1 + random.nextInt(9));
        while (s.length() < count) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private static void fail(JSONObject reply, int resp, String desc) throws Exception {
        reply.put("resp", resp);
        reply.put("desc", desc);
    }
}
