/*
 * Part of the back-end stand-in (see BackEndServer): the merchant side. A merchant's shops are kept
 * in Account.shops (the shops the device owns or serves as a cashier); each Shop keeps its
 * cashiers, sales, settlements, time sheet, comments, payment links and QR codes. The payment
 * switch's part (sales coming in, the bank's settlements) is done by Shop.sell and Shop.settle.
 */
package com.sollelia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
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

    /** One shop and what the server keeps for it. */
    public static class Shop {
        /** The shop as the app's ShopModel reads it (shopid, TitleFa, ..., Owner). */
        public final JSONObject info = new JSONObject();
        final List<JSONObject> cashiers = new ArrayList<>();
        final List<JSONObject> sales = new ArrayList<>();
        final List<JSONObject> settlements = new ArrayList<>();
        final List<JSONObject> comments = new ArrayList<>();
        final List<JSONObject> links = new ArrayList<>();
        final List<JSONObject> qrCodes = new ArrayList<>();
        JSONArray timeSheet = new JSONArray();
        /** The last profile sent for review (100/120014). */
        JSONObject pendingProfile;
        /** Successful sales not yet in a settlement. */
        private long inQueue;

        public Shop(int shopId, String titleFa, boolean owner) throws Exception {
            info.put("shopid", shopId);
            info.put("TitleFa", titleFa);
            info.put("TitleEn", "Shop " + shopId);
            info.put("Address", "");
            info.put("Description", "");
            info.put("ShopType", 1);
            info.put("GuildId", 1);
            info.put("ProvinceId", 8);
            info.put("CityId", 1);
            info.put("CellNumber", "");
            info.put("PhoneNumber", "");
            info.put("LatLong", "35.7,51.4");
            info.put("IsActive", true);
            info.put("Owner", owner);
        }

        int id() {
            return info.optInt("shopid");
        }

        /** A payment to the shop, as the switch records it: new report id, trace and rrn. */
        public JSONObject sell(long amount, boolean approved, Date when) throws Exception {
            JSONObject sale = new JSONObject();
            sale.put("ReportId", IDS.incrementAndGet());
            sale.put("shopId", String.valueOf(id()));
            sale.put("amount", amount);
            sale.put("orgAmount", amount);
            sale.put("trace", 100000 + RANDOM.nextInt(900000));
            sale.put("rrn", 1000000000L + RANDOM.nextInt(1000000000));
            sale.put("respcode", approved ? 0 : 51);
            sale.put("respmsg", approved ? "تراکنش موفق" : "موجودی کافی نیست");
            sale.put("status", approved ? 220 : 100);
            sale.put("requestId", "0");
            sale.put("pan", "603799******" + (1000 + RANDOM.nextInt(9000)));
            sale.put("issbin", "بانک ملی");
            sale.put("termid", 10000 + id());
            sale.put("cellNumber", "09120000000");
            sale.put("FullName", "مشتری");
            sale.put("channelType", "app");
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

    private final BackEndServer server;

    private MerchantHandlers(BackEndServer server) {
        this.server = server;
    }

    static void register(BackEndServer server) {
        MerchantHandlers h = new MerchantHandlers(server);
        server.on("100/120009", h::myShops);
        server.on("700/100002", h::totals);
        server.on("100/120004", h::cashiers);
        server.on("100/120010", h::registerCashier);
        server.on("100/120012", h::timeSheet);
        server.on("100/120011", h::saveTimeSheet);
        server.on("100/120014", h::saveProfile);
        server.on("100/120006", h::comments);
        server.on("100/120005", h::postComment);
        server.on("700/100008", h::reports);
        server.on("700/100009", h::messageSeen);
        server.on("100/100014", h::createLink);
        server.on("100/510000", h::links);
        server.on("200/520000", h::deleteLink);
        server.on("800/100005", h::sendLinkBySms);
        server.on("100/500000", h::qrCodes);
        server.on("200/500000", h::checkQrCode);
        server.on("200/510000", h::saveQrCode);
    }

    static SimpleDateFormat isoFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    }

    /** The shop named by the request's shopid among the device's shops, or null (resp set). */
    private static Shop shop(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        String id = request.getJSONObject("ex_data").optString("shopid");
        for (Shop shop : account.shops) {
            if (String.valueOf(shop.id()).equals(id)) {
                return shop;
            }
        }
        reply.put("resp", RESP_NOT_FOUND);
        reply.put("desc", "فروشگاه یافت نشد.");
        return null;
    }

    private static JSONObject ex(JSONObject request) throws Exception {
        return request.getJSONObject("ex_data");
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

    /** 100/120009: the device's shops. */
    private void myShops(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONArray shops = new JSONArray();
        for (Shop shop : account.shops) {
            shops.put(shop.info);
        }
        reply.getJSONObject("ex_data").put("shops", shops.toString());
    }

    /** 700/100002: reqType 1 totals of the shop's sales, reqType 2 its settlements (from/to). */
    private void totals(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        if (ex.optInt("reqType") == 1) {
            int success = 0, failed = 0;
            long successAmount = 0, failedAmount = 0;
            for (JSONObject sale : shop.sales) {
                if (sale.getInt("respcode") == 0) {
                    success++;
                    successAmount += sale.getLong("amount");
                } else {
                    failed++;
                    failedAmount += sale.getLong("amount");
                }
            }
            JSONObject total = new JSONObject();
            total.put("TotalReq", shop.sales.size());
            total.put("TotalSuccess", success);
            total.put("TotalSuccessAmount", successAmount);
            total.put("TotalFaild", failed);
            total.put("TotalFaildAmount", failedAmount);
            reply.getJSONObject("ex_data").put("total", total.toString());
        } else {
            Date from = parseDate(ex.optString("from"));
            Date to = parseDate(ex.optString("to"));
            Date since = new Date(System.currentTimeMillis() - SETTLE_DAYS * 24L * 3600 * 1000);
            long settled = 0;
            JSONArray transactions = new JSONArray();
            for (JSONObject settlement : shop.settlements) {
                Date when = isoFormat().parse(settlement.getString("OcureDate"));
                if (!when.before(since)) {
                    settled += Long.parseLong(settlement.getString("TotalAmount"));
                }
                if ((from == null || !when.before(from)) && (to == null || !when.after(to))) {
                    transactions.put(settlement);
                }
            }
            JSONObject settle = new JSONObject();
            settle.put("InQueue", String.valueOf(shop.inQueue));
            settle.put("TotalDays", String.valueOf(SETTLE_DAYS));
            settle.put("TotalSettles", String.valueOf(settled));
            settle.put("Transactions", transactions);
            reply.getJSONObject("ex_data").put("settle", settle.toString());
        }
    }

    /** 100/120004: the shop's cashiers. */
    private void cashiers(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop != null) {
            reply.getJSONObject("ex_data").put("shopcashier", new JSONArray(shop.cashiers).toString());
        }
    }

    /** 100/120010: schid "0" adds the cashier with number cellno; another schid removes that one. */
    private void registerCashier(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        String schid = ex.optString("schid");
        if (schid.equals("0")) {
            JSONObject cashier = new JSONObject();
            cashier.put("id", IDS.incrementAndGet());
            cashier.put("title", ex.getString("cellno"));
            shop.cashiers.add(cashier);
            reply.getJSONObject("ex_data").put("schid", cashier.getInt("id"));
        } else if (!shop.cashiers.removeIf(c -> String.valueOf(c.optInt("id")).equals(schid))) {
            reply.put("resp", RESP_NOT_FOUND);
            reply.put("desc", "فروشنده یافت نشد.");
        }
    }

    /** 100/120012: the shop's time sheet. */
    private void timeSheet(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop != null) {
            reply.getJSONObject("ex_data").put("timesheet", shop.timeSheet.toString());
        }
    }

    /** 100/120011: keeps the days sent (daynum, starttime, endtime, isactive) as time-sheet rows. */
    private void saveTimeSheet(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONArray days = new JSONArray(ex(request).getString("timesheets"));
        JSONArray sheet = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("Id", IDS.incrementAndGet());
            row.put("ShopId", shop.id());
            row.put("DayNumber", day.getInt("daynum"));
            row.put("IsActive", day.optInt("isactive") == 1);
            row.put("StartTime", day.optString("starttime"));
            row.put("EndTime", day.optString("endtime"));
            row.put("CreatedOn", isoFormat().format(new Date()));
            sheet.put(row);
        }
        shop.timeSheet = sheet;
    }

    /** 100/120014: the profile goes to review; the shop changes once it is approved. */
    private void saveProfile(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop != null) {
            shop.pendingProfile = ex(request);
        }
    }

    /** 100/120006: the shop's comments with their replies. */
    private void comments(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop != null) {
            reply.getJSONObject("ex_data").put("shopcomments", new JSONArray(shop.comments).toString());
        }
    }

    /** 100/120005 from the panel: replyid names the comment the owner answers. */
    private void postComment(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        int replyId = ex.optInt("replyid");
        String now = isoFormat().format(new Date());
        if (replyId == 0) {
            JSONObject comment = new JSONObject();
            comment.put("Id", IDS.incrementAndGet());
            comment.put("ShopId", shop.id());
            comment.put("Comment_Text", ex.optString("comment"));
            comment.put("CreatedOn", now);
            comment.put("FName", "کاربر");
            comment.put("LName", "");
            shop.comments.add(comment);
            return;
        }
        for (JSONObject comment : shop.comments) {
            if (comment.optInt("Id") == replyId) {
                comment.put("ReplyId", IDS.incrementAndGet());
                comment.put("ReplyOrgId", replyId);
                comment.put("ReplyComment_Text", ex.optString("comment"));
                comment.put("ReplyCreatedOn", now);
                return;
            }
        }
        reply.put("resp", RESP_NOT_FOUND);
        reply.put("desc", "نظر یافت نشد.");
    }

    /**
     * 700/100008: sales reports, newest first, a page at a time: isnew 1 gives those above id,
     * isnew 0 those below it; from/to limit them to a period. "detail" is empty when none.
     */
    private void reports(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        boolean isNew = ex.optInt("isnew") == 1;
        int id = ex.optInt("id");
        Date from = parseDate(ex.optString("from"));
        Date to = parseDate(ex.optString("to"));
        JSONArray page = new JSONArray();
        for (int i = shop.sales.size() - 1; i >= 0 && page.length() < REPORT_PAGE; i--) {
            JSONObject sale = shop.sales.get(i);
            int reportId = sale.getInt("ReportId");
            Date when = isoFormat().parse(sale.getString("trdatetime"));
            boolean inRange = (id == 0 || (isNew ? reportId > id : reportId < id))
                    && (from == null || !when.before(from)) && (to == null || !when.after(to));
            if (inRange) {
                page.put(sale);
            }
        }
        reply.getJSONObject("ex_data").put("detail", page.length() == 0 ? "" : page.toString());
    }

    /** 700/100009: a pushed message was opened. */
    private void messageSeen(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        long msgId = ex(request).optLong("msgid");
        if (msgId > account.lastMessageId) {
            account.lastMessageId = msgId;
        }
        reply.getJSONObject("ex_data").put("msgid", msgId);
    }

    /** 100/100014: a payment link for the shop, kept for its link list. */
    private void createLink(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        int id = IDS.incrementAndGet();
        JSONObject link = new JSONObject();
        link.put("id", id);
        link.put("linkId", String.valueOf(id));
        link.put("title", ex.optString("title"));
        link.put("amount", Double.parseDouble(ex.optString("amount", "0")));
        link.put("link", server.getAddress() + "/pay/" + id);
        link.put("linktype", ex.optInt("linktype"));
        link.put("type", ex.optInt("type"));
        link.put("invoiceId", ex.optString("requestid", "0"));
        link.put("isActive", 1);
        link.put("isValid", true);
        link.put("expDate", isoFormat().format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
        shop.links.add(link);
        reply.getJSONObject("ex_data").put("payment_link", link.getString("link"));
    }

    /** 100/510000: the shop's payment links, oldest first. */
    private void links(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop != null) {
            reply.getJSONObject("ex_data").put("detail", new JSONArray(shop.links).toString());
        }
    }

    /** 200/520000 req_type 2: deletes the payment link linkid. */
    private void deleteLink(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        String linkId = ex(request).optString("linkid");
        if (ex(request).optInt("req_type") != 2 || !shop.links.removeIf(l -> l.optString("id").equals(linkId))) {
            reply.put("resp", RESP_NOT_FOUND);
            reply.put("desc", "لینک یافت نشد.");
        }
    }

    /** 800/100005: sends the link txnid to cellNo by SMS; answers the message id. */
    private void sendLinkBySms(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = ex(request);
        String cellNo = ex.optString("cellNo");
        if (!cellNo.matches("(\\+98|0)?9\\d{9}")) {
            reply.put("resp", RESP_NOT_FOUND);
            reply.put("desc", "شماره تلفن همراه صحیح نیست.");
            return;
        }
        String txnId = ex.optString("txnid");
        for (Shop shop : account.shops) {
            for (List<JSONObject> list : List.of(shop.links, shop.qrCodes)) {
                for (JSONObject link : list) {
                    if (link.optString("link").endsWith("/" + txnId)) {
                        reply.getJSONObject("ex_data").put("id", IDS.incrementAndGet());
                        return;
                    }
                }
            }
        }
        reply.put("resp", RESP_NOT_FOUND);
        reply.put("desc", "لینک یافت نشد.");
    }

    /** 100/500000: the shop's QR codes. */
    private void qrCodes(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        Date now = new Date();
        for (JSONObject qr : shop.qrCodes) {
            qr.put("isValid", !isoFormat().parse(qr.getString("expDate")).before(now));
        }
        reply.getJSONObject("ex_data").put("detail", new JSONArray(shop.qrCodes).toString());
    }

    /** 200/500000: a printed QR code "L<digits>" is free to register; answers its id. */
    private void checkQrCode(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        String txnId = ex(request).optString("txn_id");
        if (!txnId.matches("L\\d{1,9}")) {
            reply.put("resp", RESP_NOT_FOUND);
            reply.put("desc", "کد وارد شده معتبر نیست.");
            return;
        }
        for (JSONObject qr : shop.qrCodes) {
            if (qr.getString("linkId").equals(txnId)) {
                reply.put("resp", RESP_NOT_FOUND);
                reply.put("desc", "این کد قبلا ثبت شده است.");
                return;
            }
        }
        reply.getJSONObject("ex_data").put("id", txnId.substring(1));
    }

    /** 200/510000: req_type 2 deletes the QR code linkid; otherwise it is registered or changed. */
    private void saveQrCode(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(request, account, reply);
        if (shop == null) {
            return;
        }
        JSONObject ex = ex(request);
        int id = Integer.parseInt(ex.optString("linkid"));
        JSONObject qr = null;
        for (JSONObject q : shop.qrCodes) {
            if (q.getInt("id") == id) {
                qr = q;
            }
        }
        if (ex.optInt("req_type") == 2) {
            if (qr == null) {
                reply.put("resp", RESP_NOT_FOUND);
                reply.put("desc", "کد یافت نشد.");
            } else {
                shop.qrCodes.remove(qr);
            }
            return;
        }
        if (qr == null) {
            qr = new JSONObject();
            qr.put("id", id);
            qr.put("linkId", "L" + id);
            qr.put("link", server.getAddress() + "/pay/L" + id);
            qr.put("linktype", ex.optInt("link_type"));
            shop.qrCodes.add(qr);
        }
        qr.put("title", ex.optString("title"));
        qr.put("amount", Double.parseDouble(ex.optString("amount", "0").isEmpty() ? "0" : ex.optString("amount")));
        qr.put("invoiceId", ex.optString("invoiceid", "0"));
        qr.put("isActive", ex.optInt("isactive", 1));
        Date expiry = parseDate(ex.optString("exp_date"));
        qr.put("expDate", isoFormat().format(expiry));
        qr.put("isValid", !expiry.before(new Date()));
    }
}
