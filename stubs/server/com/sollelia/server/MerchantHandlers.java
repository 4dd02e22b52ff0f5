/*
 * Part of the back-end stand-in (see BackEndServer): the merchant side. The shops themselves, with
 * their owners, cashiers, comments and hours, are the map side's registry (MapHandlers.of); this
 * keeps what a shop's till adds to them: its sales, settlements, payment-link list and QR codes.
 * The payment switch's part (sales coming in, the bank's settlements) is done by Till.sell and
 * Till.settle.
 */
package com.sollelia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MerchantHandlers {

    /** resp of a request naming something this server does not keep. */
    static final int RESP_NOT_FOUND = 1201;
    /** Sales reports go out in pages of this size (the app asks for more at multiples of it). */
    static final int REPORT_PAGE = 50;
    /** Settlements are summed over this many days. */
    static final int SETTLE_DAYS = 30;

    private static final AtomicInteger IDS = new AtomicInteger(1000);
    private static final Random RANDOM = new Random();

    /** What a shop's till keeps beside the registry's shop. */
    public static class Till {
        final int shopId;
        final List<JSONObject> sales = new ArrayList<>();
        final List<JSONObject> settlements = new ArrayList<>();
        final List<JSONObject> qrCodes = new ArrayList<>();
        /** The last profile sent for review (100/120014). */
        JSONObject pendingProfile;
        /** Successful sales not yet in a settlement. */
        private long inQueue;

        Till(int shopId) {
            this.shopId = shopId;
        }

        int id() {
            return shopId;
        }

        /** A payment of only an amount to the shop (no payer, card or invoice given). */
        public JSONObject sell(long amount, boolean approved, Date when) throws Exception {
            return sell(new JSONObject().put("amount", amount), approved, when);
        }

        /**
         * A payment to the shop, as the switch records it: new report id, trace and rrn; the rest
         * (amount, payer's FullName and cellNumber, card pan and its bank issbin, requestId, ...)
         * is what the payment carried, in the report's keys.
         */
        public JSONObject sell(JSONObject payment, boolean approved, Date when) throws Exception {
            JSONObject sale = new JSONObject(payment.toString());
            long amount = payment.getLong("amount");
            sale.put("ReportId", IDS.incrementAndGet());
            sale.put("shopId", String.valueOf(id()));
            sale.put("orgAmount", amount);
            sale.put("trace", 100000 + RANDOM.nextInt(900000));
            sale.put("rrn", 1000000000L + RANDOM.nextInt(1000000000));
            sale.put("respcode", approved ? 0 : 51);
            sale.put("respmsg", approved ? "تراکنش موفق" : "موجودی کافی نیست");
            sale.put("status", approved ? 220 : 100);
            sale.put("requestId", payment.optString("requestId", "0"));
            sale.put("termid", 10000 + id());
            sale.put("channelType", payment.optString("channelType", "app"));
            sale.put("trdatetime", isoFormat().format(when));
            sales.add(sale);
            if (approved) {
                inQueue += amount;
            }
            return sale;
        }

        /** The bank settles what is queued, less a 1% wage, on the given day. */
        public JSONObject settle(Date when) throws Exception {
            JSONObject settlement = new JSONObject();
            settlement.put("Id", IDS.incrementAndGet());
            settlement.put("ShopId", id());
            settlement.put("MerchantId", id());
            settlement.put("Status", 1);
            settlement.put("IsSettle", true);
            settlement.put("OcureDate", isoFormat().format(when));
            settlement.put("TotalAmount", String.valueOf(inQueue - inQueue / 100));
            settlement.put("TotalWage", String.valueOf(inQueue / 100));
            settlement.put("TrackingNumber", String.valueOf(100000000 + RANDOM.nextInt(900000000)));
            settlements.add(settlement);
            inQueue = 0;
            return settlement;
        }
    }

    /** Every merchant side by the server it belongs to, so tests reach its tills. */
    private static final Map<BackEndServer, MerchantHandlers> SIDES = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackEndServer server;
    private final Map<Integer, Till> tills = new ConcurrentHashMap<>();

    private MerchantHandlers(BackEndServer server) {
        this.server = server;
    }

    static void register(BackEndServer server) {
        MerchantHandlers h = new MerchantHandlers(server);
        SIDES.put(server, h);
        server.on("100/120009", h::myShops);
        server.on("700/100002", h::totals);
        server.on("100/100011", h::provinces);
        server.on("100/100012", h::cities);
        server.on("100/120010", h::registerCashier);
        server.on("100/120011", h::saveTimeSheet);
        server.on("100/120014", h::saveProfile);
        server.on("700/100008", h::reports);
        server.on("700/100009", h::messageSeen);
        server.on("100/510000", h::links);
        server.on("200/520000", h::deleteLink);
        server.on("800/100005", h::sendLinkBySms);
        server.on("100/500000", h::qrCodes);
        server.on("200/500000", h::checkQrCode);
        server.on("200/510000", h::saveQrCode);
    }

    /** The merchant side of a server. */
    public static MerchantHandlers of(BackEndServer server) {
        return SIDES.get(server);
    }

    /** The till of a shop of the registry. */
    public Till till(int shopId) {
        return tills.computeIfAbsent(shopId, Till::new);
    }

    private MapHandlers registry() {
        return MapHandlers.of(server);
    }

    static SimpleDateFormat isoFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    }

    private static JSONObject ex(JSONObject request) throws Exception {
        return request.getJSONObject("ex_data");
    }

    private static void notFound(JSONObject reply, String desc) throws Exception {
        reply.put("resp", RESP_NOT_FOUND);
        reply.put("desc", desc);
    }

    /** Whether the sender owns the shop or is one of its cashiers (by the number it activated). */
    private static boolean serves(MapHandlers.Shop shop, JSONObject request, BackEndServer.Account account) {
        if (shop.ownerAppId != 0 && shop.ownerAppId == request.optLong("app_id")) {
            return true;
        }
        for (JSONObject cashier : shop.cashiers) {
            if (!account.mobileNumber.isEmpty() && cashier.optString("title").equals(account.mobileNumber)) {
                return true;
            }
        }
        return false;
    }

    /** The shop named by the request's shopid, if the sender serves it; or null (resp set). */
    private MapHandlers.Shop shop(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = null;
        try {
            shop = registry().shops.get(Integer.parseInt(ex(request).optString("shopid")));
        } catch (NumberFormatException ignored) {
        }
        if (shop == null || !serves(shop, request, account)) {
            notFound(reply, "فروشگاه یافت نشد.");
            return null;
        }
        return shop;
    }

    /** Reads "yyyy/M/d HH:mm:ss", "yyyy-MM-dd HH:mm" and the like; null when empty. */
    static Date parseDate(String text) throws ParseException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim().replace('/', '-').replace('T', ' ');
        if (t.split(":").length == 2) {
            t += ":00";
        }
        return new SimpleDateFormat("yyyy-M-d H:m:s", Locale.ENGLISH).parse(t);
    }

    /** "detail" of a list reply: the rows, or empty when there are none. */
    private static String detail(List<JSONObject> rows) {
        return rows.isEmpty() ? "" : new JSONArray(rows).toString();
    }

    /** 100/120009: the shops the sender owns or serves as a cashier ("Owner" tells which). */
    private void myShops(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONArray shops = new JSONArray();
        synchronized (registry()) {
            for (MapHandlers.Shop shop : registry().shops.values()) {
                if (serves(shop, request, account)) {
                    shops.put(shop.toJson(request.optLong("app_id")));
                }
            }
        }
        ex(reply).put("shops", shops.toString());
    }

    /**
     * 700/100002: reqType 1 the merchant's totals, over the sales of all the shops the sender owns
     * (my shops asks once per owned shop, and each answer fills the same header); reqType 2 the
     * shop's settlements (from/to).
     */
    private void totals(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        Till till = till(shop.id);
        JSONObject ex = ex(request);
        if (ex.optInt("reqType") == 1) {
            List<JSONObject> sales = new ArrayList<>();
            synchronized (registry()) {
                for (MapHandlers.Shop s : registry().shops.values()) {
                    if (s.ownerAppId != 0 && s.ownerAppId == request.optLong("app_id")) {
                        sales.addAll(till(s.id).sales);
                    }
                }
            }
            int success = 0, failed = 0;
            long successAmount = 0, failedAmount = 0;
            for (JSONObject sale : sales) {
                if (sale.getInt("respcode") == 0) {
                    success++;
                    successAmount += sale.getLong("amount");
                } else {
                    failed++;
                    failedAmount += sale.getLong("amount");
                }
            }
            JSONObject total = new JSONObject();
            total.put("TotalReq", sales.size());
            total.put("TotalSuccess", success);
            total.put("TotalSuccessAmount", successAmount);
            total.put("TotalFaild", failed);
            total.put("TotalFaildAmount", failedAmount);
            ex(reply).put("total", total.toString());
        } else {
            Date from = parseDate(ex.optString("from"));
            Date to = parseDate(ex.optString("to"));
            Date since = new Date(System.currentTimeMillis() - SETTLE_DAYS * 24L * 3600 * 1000);
            long settled = 0;
            JSONArray transactions = new JSONArray();
            for (JSONObject settlement : till.settlements) {
                Date when = isoFormat().parse(settlement.getString("OcureDate"));
                if (!when.before(since)) {
                    settled += Long.parseLong(settlement.getString("TotalAmount"));
                }
                if ((from == null || !when.before(from)) && (to == null || !when.after(to))) {
                    transactions.put(settlement);
                }
            }
            JSONObject settle = new JSONObject();
            settle.put("InQueue", String.valueOf(till.inQueue));
            settle.put("TotalDays", String.valueOf(SETTLE_DAYS));
            settle.put("TotalSettles", String.valueOf(settled));
            settle.put("Transactions", transactions);
            ex(reply).put("settle", settle.toString());
        }
    }

    /** 100/100011: the registry's provinces. */
    private void provinces(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONArray provinces = new JSONArray();
        for (Map.Entry<Integer, String> province : registry().provinces.entrySet()) {
            provinces.put(new JSONObject().put("Id", province.getKey()).put("CountryId", 1).put("Title", province.getValue()));
        }
        ex(reply).put("provinces", provinces.toString());
    }

    /** 100/100012: the cities of province pid. */
    private void cities(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        int pid = ex(request).optInt("pid");
        JSONArray cities = new JSONArray();
        for (Map.Entry<Integer, String> city : registry().cities.getOrDefault(pid, Collections.emptyMap()).entrySet()) {
            cities.put(new JSONObject().put("Id", city.getKey()).put("ProvinceId", pid).put("Title", city.getValue()));
        }
        ex(reply).put("cities", cities.toString());
    }

    /** 100/120010: schid "0" adds the cashier with number cellno; another schid removes that one. */
    private void registerCashier(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        String schid = ex.optString("schid");
        synchronized (registry()) {
            if (schid.equals("0")) {
                JSONObject cashier = new JSONObject();
                cashier.put("id", IDS.incrementAndGet());
                cashier.put("title", ex.getString("cellno"));
                shop.cashiers.add(cashier);
                ex(reply).put("schid", cashier.getInt("id"));
            } else if (!shop.cashiers.removeIf(c -> String.valueOf(c.optInt("id")).equals(schid))) {
                notFound(reply, "فروشنده یافت نشد.");
            }
        }
    }

    /**
     * 100/120011: keeps the days sent (daynum, starttime, endtime, isactive) as the shop's hours;
     * a day sent without its times ("") has no hours and is left out.
     */
    private void saveTimeSheet(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONArray days = new JSONArray(ex(request).getString("timesheets"));
        List<JSONObject> sheet = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            if (day.optString("starttime").isEmpty() || day.optString("endtime").isEmpty()) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("Id", IDS.incrementAndGet());
            row.put("ShopId", shop.id);
            row.put("DayNumber", day.getInt("daynum"));
            row.put("IsActive", day.optInt("isactive") == 1);
            row.put("StartTime", day.optString("starttime"));
            row.put("EndTime", day.optString("endtime"));
            row.put("CreatedOn", isoFormat().format(new Date()));
            sheet.add(row);
        }
        synchronized (registry()) {
            shop.timeSheet.clear();
            shop.timeSheet.addAll(sheet);
        }
    }

    /**
     * 100/120014: the profile goes to review; the shop changes once it is approved. Sent without a
     * shopid (ShopRegisterActivity), it is the profile of the one shop the sender owns.
     */
    private void saveProfile(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = null;
        if (!ex(request).has("shopid")) {
            List<MapHandlers.Shop> owned = new ArrayList<>();
            synchronized (registry()) {
                for (MapHandlers.Shop s : registry().shops.values()) {
                    if (s.ownerAppId != 0 && s.ownerAppId == request.optLong("app_id")) {
                        owned.add(s);
                    }
                }
            }
            shop = owned.size() == 1 ? owned.get(0) : null;
        }
        if (shop == null) {
            shop = shop(request, account, reply);
        }
        if (shop != null) {
            till(shop.id).pendingProfile = ex(request);
        }
    }

    /**
     * 700/100008: sales reports, newest first, a page at a time: isnew 1 gives those above id,
     * isnew 0 those below it; from/to limit them to a period. "detail" is empty when none.
     */
    private void reports(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        List<JSONObject> sales = till(shop.id).sales;
        JSONObject ex = ex(request);
        boolean isNew = ex.optInt("isnew") == 1;
        int id = ex.optInt("id");
        Date from = parseDate(ex.optString("from"));
        Date to = parseDate(ex.optString("to"));
        List<JSONObject> page = new ArrayList<>();
        for (int i = sales.size() - 1; i >= 0 && page.size() < REPORT_PAGE; i--) {
            JSONObject sale = sales.get(i);
            int reportId = sale.getInt("ReportId");
            Date when = isoFormat().parse(sale.getString("trdatetime"));
            boolean inRange = (id == 0 || (isNew ? reportId > id : reportId < id))
                    && (from == null || !when.before(from)) && (to == null || !when.after(to));
            if (inRange) {
                page.add(sale);
            }
        }
        ex(reply).put("detail", detail(page));
    }

    /** 700/100009: a pushed message was opened. */
    private void messageSeen(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        long msgId = ex(request).optLong("msgid");
        if (msgId > account.lastMessageId) {
            account.lastMessageId = msgId;
        }
        ex(reply).put("msgid", msgId);
    }

    /**
     * A payment link the shop made (100/100014 from its link screen, with linktype) as a list row:
     * its type, amount type, state (isactive, 1 when not sent) and expiry (exp_date; none when not
     * sent, and then it stays valid) are the ones it was made with.
     */
    private static JSONObject linkRow(JSONObject link) throws Exception {
        JSONObject row = new JSONObject();
        row.put("id", link.getLong("id"));
        row.put("linkId", String.valueOf(link.getLong("id")));
        row.put("title", link.optString("title"));
        row.put("amount", Double.parseDouble(link.optString("amount", "0")));
        row.put("link", link.getString("payment_link"));
        row.put("linktype", link.optInt("linktype"));
        row.put("type", link.optInt("type"));
        row.put("invoiceId", link.optString("requestid", "0"));
        row.put("isActive", link.optInt("isactive", 1));
        Date expiry = parseDate(link.optString("exp_date"));
        row.put("isValid", expiry == null || !expiry.before(new Date()));
        row.putOpt("expDate", expiry == null ? null : isoFormat().format(expiry));
        return row;
    }

    /** 100/510000: the shop's payment links (those made in its link screen), oldest first. */
    private void links(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        List<JSONObject> rows = new ArrayList<>();
        synchronized (registry()) {
            for (JSONObject link : registry().links.values()) {
                if (link.has("linktype") && link.optString("shopid").equals(String.valueOf(shop.id))) {
                    rows.add(linkRow(link));
                }
            }
        }
        ex(reply).put("detail", detail(rows));
    }

    /** 200/520000 req_type 2: deletes the payment link linkid of the shop. */
    private void deleteLink(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        synchronized (registry()) {
            JSONObject link = registry().links.get(ex.optLong("linkid"));
            if (ex.optInt("req_type") == 2 && link != null && link.optString("shopid").equals(String.valueOf(shop.id))) {
                registry().links.remove(ex.optLong("linkid"));
                return;
            }
        }
        notFound(reply, "لینک یافت نشد.");
    }

    /** 800/100005: sends the link whose last path part is txnid to cellNo by SMS; answers the message id. */
    private void sendLinkBySms(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = ex(request);
        if (!ex.optString("cellNo").matches("(\\+98|0)?9\\d{9}")) {
            notFound(reply, "شماره تلفن همراه صحیح نیست.");
            return;
        }
        String suffix = "/" + ex.optString("txnid");
        List<String> known = new ArrayList<>();
        synchronized (registry()) {
            for (JSONObject link : registry().links.values()) {
                known.add(link.getString("payment_link"));
            }
        }
        for (Till till : tills.values()) {
            for (JSONObject qr : till.qrCodes) {
                known.add(qr.getString("link"));
            }
        }
        for (String link : known) {
            if (link.endsWith(suffix)) {
                ex(reply).put("id", IDS.incrementAndGet());
                return;
            }
        }
        notFound(reply, "لینک یافت نشد.");
    }

    /** 100/500000: the shop's QR codes, each valid until its expiry. */
    private void qrCodes(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        List<JSONObject> codes = till(shop.id).qrCodes;
        Date now = new Date();
        for (JSONObject qr : codes) {
            qr.put("isValid", !isoFormat().parse(qr.getString("expDate")).before(now));
        }
        ex(reply).put("detail", detail(codes));
    }

    /** 200/500000: a printed QR code "L<digits>" not yet registered; answers its id. */
    private void checkQrCode(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        if (shop(request, account, reply) == null) {
            return;
        }
        String txnId = ex(request).optString("txn_id");
        if (!txnId.matches("L\\d{1,9}")) {
            notFound(reply, "کد وارد شده معتبر نیست.");
            return;
        }
        for (Till till : tills.values()) {
            for (JSONObject qr : till.qrCodes) {
                if (qr.getString("linkId").equals(txnId)) {
                    notFound(reply, "این کد قبلا ثبت شده است.");
                    return;
                }
            }
        }
        ex(reply).put("id", txnId.substring(1));
    }

    /** 200/510000: req_type 2 deletes the QR code linkid; otherwise it is registered or changed. */
    private void saveQrCode(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        MapHandlers.Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        List<JSONObject> codes = till(shop.id).qrCodes;
        JSONObject ex = ex(request);
        int id = Integer.parseInt(ex.optString("linkid"));
        JSONObject qr = null;
        for (JSONObject q : codes) {
            if (q.getInt("id") == id) {
                qr = q;
            }
        }
        if (ex.optInt("req_type") == 2) {
            if (qr == null) {
                notFound(reply, "کد یافت نشد.");
            } else {
                codes.remove(qr);
            }
            return;
        }
        if (qr == null) {
            qr = new JSONObject();
            qr.put("id", id);
            qr.put("linkId", "L" + id);
            qr.put("link", server.getAddress() + "/pay/L" + id);
            qr.put("linktype", ex.optInt("link_type"));
            codes.add(qr);
        }
        String amount = ex.optString("amount");
        qr.put("title", ex.optString("title"));
        qr.put("amount", amount.isEmpty() ? 0 : Double.parseDouble(amount));
        qr.put("invoiceId", ex.optString("invoiceid", "0"));
        qr.put("isActive", ex.optInt("isactive", 1));
        Date expiry = parseDate(ex.optString("exp_date"));
        qr.put("expDate", isoFormat().format(expiry));
        qr.put("isValid", !expiry.before(new Date()));
    }
}
