/*
 * Part of the stand-in for the app's back end (see BackEndServer): the shop registry behind the map
 * screens. It keeps the acceptor shops with their hours, cashiers, comments and votes, the guilds,
 * the provinces and cities, the merchant-panel tokens, the payments reserved at a shop and the
 * messages waiting for a device, and answers the map side's requests from them.
 */
package com.sollelia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class MapHandlers {

    /** One acceptor shop as the registry keeps it. */
    public static class Shop {
        public int id;
        public String titleFa = "";
        public String titleEn = "";
        public String address = "";
        public int shopType;
        public int provinceId;
        public int cityId;
        public int guildId;
        public String cellNumber = "";
        public String phoneNumber = "";
        public double latitude;
        public double longitude;
        public String description = "";
        public boolean active;
        public String terminalId;
        public String thumb = "";
        public String createdOn;
        public String modifiedOn;
        /** app_id of the device that owns the shop (registered it or scanned its panel token), 0 for none. */
        public long ownerAppId;
        /** Working hours: ShopTimeSheet's keys (DayNumber, IsActive, StartTime, EndTime...). */
        public final List<JSONObject> timeSheet = new ArrayList<>();
        /** Cashiers: ShopCashier's keys (id, title). */
        public final List<JSONObject> cashiers = new ArrayList<>();
        /** Comments: ShopComment's keys. */
        public final List<JSONObject> comments = new ArrayList<>();
        /** The votes of each voter (app_id), by vote id 1..4 (service, location, respect, cost). */
        public final Map<Long, Map<Integer, Double>> votes = new LinkedHashMap<>();

        /** The shop in ShopModel's keys, as seen by the device with the given app_id. */
        JSONObject toJson(long appId) throws Exception {
            JSONObject o = new JSONObject();
            o.put("shopid", id);
            o.put("TitleFa", titleFa);
            o.put("TitleEn", titleEn);
            o.put("Address", address);
            o.put("ShopType", shopType);
            o.put("ProvinceId", provinceId);
            o.put("GuildId", guildId);
            o.put("CityId", cityId);
            o.put("CellNumber", cellNumber);
            o.put("PhoneNumber", phoneNumber);
            // Fixed six decimals, the way the registry writes a point.
            o.put("LatLong", String.format(Locale.ENGLISH, "POINT (%.6f %.6f)", latitude, longitude));
            o.put("Description", description);
            o.put("IsActive", active);
            o.put("Liked", false);
            o.put("TerminalId", terminalId);
            o.put("Thump", thumb);
            o.put("CreatedOn", createdOn);
            o.put("ModifiedOn", modifiedOn);
            o.put("Owner", ownerAppId != 0 && ownerAppId == appId);
            return o;
        }

        /** The mean of all voters' votes for each vote id, as ShopVote's keys (id, vote). */
        JSONArray averageVotes() throws Exception {
            JSONArray result = new JSONArray();
            for (int voteId = 1; voteId <= 4; voteId++) {
                double sum = 0;
                int count = 0;
                for (Map<Integer, Double> voter : votes.values()) {
                    if (voter.containsKey(voteId)) {
                        sum += voter.get(voteId);
                        count++;
                    }
                }
                if (count > 0) {
                    result.put(new JSONObject().put("id", voteId).put("vote", sum / count));
                }
            }
            return result;
        }
    }

    /** Every registry by the server it belongs to, so the other handlers of that server reach its shops. */
    private static final Map<BackEndServer, MapHandlers> REGISTRIES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The shops by id. */
    public final Map<Integer, Shop> shops = new LinkedHashMap<>();
    /** Guild groups ({GroupId, GroupTitle}) and their guilds ({GroupId, GroupTitle} with a six-digit id), by group id. */
    public final Map<Integer, String> guildGroups = new LinkedHashMap<>();
    public final Map<Integer, Map<Integer, String>> guilds = new LinkedHashMap<>();
    /** Provinces and their cities, by province id. */
    public final Map<Integer, String> provinces = new LinkedHashMap<>();
    public final Map<Integer, Map<Integer, String>> cities = new LinkedHashMap<>();
    /** Merchant-panel tokens, each naming the shop whose panel shows it. */
    public final Map<String, Integer> panelTokens = new LinkedHashMap<>();
    /** Payments reserved at a shop's terminal (200/410000), by their ref_no. */
    public final Map<String, JSONObject> payments = new LinkedHashMap<>();
    /** Payment links (100/100014), by their id. */
    public final Map<Long, JSONObject> links = new LinkedHashMap<>();
    /** Messages (NewMassageModel's keys) waiting for each device. */
    public final Map<BackEndServer.Account, List<JSONObject>> messages = new HashMap<>();

    private final BackEndServer server;
    private final Random random = new Random();
    private int nextShopId = 10001;
    private int nextId = 1;

    private MapHandlers(BackEndServer server) {
        this.server = server;
        guildGroups.put(1, "غذا و نوشیدنی");
        guilds.put(1, new LinkedHashMap<>());
        guilds.get(1).put(100101, "رستوران");
        guilds.get(1).put(100102, "کافی شاپ");
        guildGroups.put(3, "خرید");
        guilds.put(3, new LinkedHashMap<>());
        guilds.get(3).put(300201, "سوپرمارکت");
        guilds.get(3).put(300202, "پوشاک");
        provinces.put(8, "تهران");
        cities.put(8, new LinkedHashMap<>());
        cities.get(8).put(801, "تهران");
        cities.get(8).put(802, "شمیرانات");
        provinces.put(4, "اصفهان");
        cities.put(4, new LinkedHashMap<>());
        cities.get(4).put(401, "اصفهان");
    }

    static void register(BackEndServer server) {
        MapHandlers h = new MapHandlers(server);
        REGISTRIES.put(server, h);
        server.on("100/120002", h::syncShops);
        server.on("800/100004", h::newMessages);
        server.on("100/120008", h::shopVotes);
        server.on("100/120007", h::vote);
        h.share("100/120006", h::shopComments);
        h.share("100/120005", h::comment);
        h.share("100/120012", h::timeSheet);
        server.on("100/120013", h::guildList);
        h.share("100/120004", h::cashiers);
        server.on("200/410000", h::reservePayment);
        h.share("100/100014", h::paymentLink);
        server.on("100/120001", h::panelToken);
        server.on("100/100016", h::guildsAndSubGuilds);
        server.on("100/100015", h::provincesAndCities);
        server.on("100/120015", h::registerShop);
    }

    /**
     * Registers a request that the merchant side (MerchantHandlers, registered before) answers for
     * the device's own shops: a request naming a shop of this registry (by shop or terminal id)
     * gets this registry's answer, any other the handler registered before.
     */
    private void share(String request, BackEndServer.Handler mine) {
        BackEndServer.Handler before = server.handler(request);
        server.on(request, (req, account, reply) -> {
            if (before == null || names(req.getJSONObject("ex_data").optString("shopid"))) {
                mine.handle(req, account, reply);
            } else {
                before.handle(req, account, reply);
            }
        });
    }

    private synchronized boolean names(String shopId) {
        for (Shop shop : shops.values()) {
            if (String.valueOf(shop.id).equals(shopId) || shop.terminalId.equals(shopId)) {
                return true;
            }
        }
        return false;
    }

    /** The registry of a server, for tests and for the other areas' handlers (e.g. the merchant side). */
    public static MapHandlers of(BackEndServer server) {
        return REGISTRIES.get(server);
    }

    /** Adds a shop with a terminal and one cashier; returns it so the caller can fill the rest. */
    public synchronized Shop addShop(String titleFa, int guildId, double latitude, double longitude, boolean active) {
        Shop shop = new Shop();
        shop.id = nextShopId++;
        shop.titleFa = titleFa;
        shop.guildId = guildId;
        shop.latitude = latitude;
        shop.longitude = longitude;
        shop.active = active;
        shop.terminalId = String.valueOf(21000000 + shop.id);
        shop.createdOn = now();
        shop.modifiedOn = shop.createdOn;
        try {
            shop.cashiers.add(new JSONObject().put("id", nextId++).put("title", "صندوق اصلی"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shops.put(shop.id, shop);
        return shop;
    }

    /** Marks a shop changed now, so the next sync sends it among the updated shops. */
    public void touch(Shop shop) {
        shop.modifiedOn = now();
    }

    /** Issues a new token for the merchant panel of a shop. */
    public synchronized String issuePanelToken(int shopId) {
        String token = Long.toString(Math.abs(random.nextLong()), 36);
        panelTokens.put(token, shopId);
        return token;
    }

    /** Leaves a message for a device and raises its last message id, which app start reports. */
    public synchronized JSONObject addMessage(BackEndServer.Account account, String title, String body) throws Exception {
        int id = nextId++;
        JSONObject message = new JSONObject().put("Msgid", id).put("Title", title).put("Body", body)
                .put("ExpDate", "").put("Url", "");
        messages.computeIfAbsent(account, a -> new ArrayList<>()).add(message);
        account.lastMessageId = id;
        return message;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private Shop shop(JSONObject reply, String shopId) throws Exception {
        Shop shop = null;
        try {
            shop = shops.get(Integer.parseInt(shopId));
        } catch (NumberFormatException ignored) {
        }
        if (shop == null) {
            reply.put("resp", 404);
            reply.put("desc", "فروشگاه یافت نشد.");
        }
        return shop;
    }

    // ---- handlers ----

    /** 100/120002: shops above the app's highest shop id, and the older ones changed since its last update. */
    private synchronized void syncShops(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        int lastShopId = ex.optInt("shopid", 0);
        // Both times are "yyyy-MM-ddTHH:mm:ss", so they compare as text.
        String lastUpdate = ex.optString("lastupdate", "");
        long appId = request.optLong("app_id");
        JSONArray newShops = new JSONArray();
        JSONArray updatedShops = new JSONArray();
        for (Shop shop : shops.values()) {
            if (shop.id > lastShopId) {
                newShops.put(shop.toJson(appId));
            } else if (shop.modifiedOn.compareTo(lastUpdate) > 0) {
                updatedShops.put(shop.toJson(appId));
            }
        }
        reply.getJSONObject("ex_data").put("newshop", newShops.toString()).put("updatedshop", updatedShops.toString());
    }

    /** 800/100004: the device's messages above "lastid". */
    private synchronized void newMessages(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        long lastId = request.getJSONObject("ex_data").optLong("lastid");
        JSONArray list = new JSONArray();
        for (JSONObject message : messages.getOrDefault(account, Collections.emptyList())) {
            if (message.getLong("Msgid") > lastId) {
                list.put(message);
            }
        }
        reply.getJSONObject("ex_data").put("msglist", list.toString());
    }

    /** 100/120008: the shop's votes, averaged over the voters for each vote id. */
    private synchronized void shopVotes(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(reply, request.getJSONObject("ex_data").optString("shopid"));
        if (shop != null) {
            reply.getJSONObject("ex_data").put("shopvotes", shop.averageVotes().toString());
        }
    }

    /** 100/120007: the sender's votes for a shop ("votes" is a JSON array's text); a new vote replaces the old. */
    private synchronized void vote(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        Shop shop = shop(reply, ex.optString("shopid"));
        if (shop != null) {
            JSONArray given = new JSONArray(ex.getString("votes"));
            Map<Integer, Double> votes = new LinkedHashMap<>();
            for (int i = 0; i < given.length(); i++) {
                votes.put(given.getJSONObject(i).getInt("id"), given.getJSONObject(i).getDouble("vote"));
            }
            shop.votes.put(request.optLong("app_id"), votes);
        }
    }

    /** 100/120006: the shop's comments with their replies. */
    private synchronized void shopComments(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(reply, request.getJSONObject("ex_data").optString("shopid"));
        if (shop != null) {
            reply.getJSONObject("ex_data").put("shopcomments", new JSONArray(shop.comments).toString());
        }
    }

    /**
     * 100/120005: "replyid" 0 adds a comment. Otherwise it names a comment: its owner (the shop's
     * owner device) replies to it, its writer edits it.
     */
    private synchronized void comment(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        Shop shop = shop(reply, ex.optString("shopid"));
        if (shop == null) {
            return;
        }
        long appId = request.optLong("app_id");
        String text = ex.optString("comment");
        int replyId = ex.optInt("replyid");
        if (replyId == 0) {
            JSONObject profile = account.profile == null ? new JSONObject() : account.profile;
            shop.comments.add(new JSONObject().put("Id", nextId++).put("ShopId", shop.id).put("BId", appId)
                    .put("Comment_Text", text).put("CreatedOn", now())
                    .put("FName", profile.optString("f_name")).put("LName", profile.optString("l_name")));
            return;
        }
        for (JSONObject comment : shop.comments) {
            if (comment.getInt("Id") == replyId) {
                if (shop.ownerAppId != 0 && shop.ownerAppId == appId) {
                    comment.put("ReplyId", nextId++).put("ReplyOrgId", replyId)
                            .put("ReplyComment_Text", text).put("ReplyCreatedOn", now());
                } else if (comment.getLong("BId") == appId) {
                    comment.put("Comment_Text", text);
                } else {
                    reply.put("resp", 403);
                    reply.put("desc", "اجازه ویرایش این نظر را ندارید.");
                }
                return;
            }
        }
        reply.put("resp", 404);
        reply.put("desc", "نظر یافت نشد.");
    }

    /** 100/120012: the shop's working hours. */
    private synchronized void timeSheet(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(reply, request.getJSONObject("ex_data").optString("shopid"));
        if (shop != null) {
            reply.getJSONObject("ex_data").put("timesheet", new JSONArray(shop.timeSheet).toString());
        }
    }

    /** 100/120013: the guild groups, each with its guilds as "Detail". */
    private synchronized void guildList(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> group : guildGroups.entrySet()) {
            JSONArray details = new JSONArray();
            for (Map.Entry<Integer, String> guild : guilds.get(group.getKey()).entrySet()) {
                details.put(new JSONObject().put("GroupId", guild.getKey()).put("GroupTitle", guild.getValue()));
            }
            list.put(new JSONObject().put("GroupId", group.getKey()).put("GroupTitle", group.getValue()).put("Detail", details));
        }
        reply.getJSONObject("ex_data").put("GuildList", list.toString());
    }

    /** 100/120004: the shop's cashiers. */
    private synchronized void cashiers(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        Shop shop = shop(reply, request.getJSONObject("ex_data").optString("shopid"));
        if (shop != null) {
            reply.getJSONObject("ex_data").put("shopcashier", new JSONArray(shop.cashiers).toString());
        }
    }

    /** 200/410000: reserves a payment of "amnt" at the terminal "tid" for the cashier "schid". */
    private synchronized void reservePayment(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        Shop shop = null;
        for (Shop s : shops.values()) {
            if (s.terminalId.equals(ex.optString("tid"))) {
                shop = s;
            }
        }
        if (shop == null || !shop.active) {
            reply.put("resp", 404);
            reply.put("desc", "پایانه فعال یافت نشد.");
            return;
        }
        String refNo = String.valueOf(100000000L + nextId++);
        payments.put(refNo, new JSONObject().put("shopid", shop.id).put("amnt", ex.getLong("amnt"))
                .put("schid", ex.optString("schid")).put("requestid", ex.optString("requestid")).put("app_id", request.optLong("app_id")));
        reply.getJSONObject("ex_data").put("ref_no", refNo).put("aff_amnt", ex.getLong("amnt"));
    }

    /** 100/100014: a payment link for "amount" at the terminal or shop "shopid", on this server's gateway. */
    private synchronized void paymentLink(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        long id = nextId++;
        JSONObject link = new JSONObject(ex.toString()).put("id", id).put("created", now())
                .put("payment_link", server.getAddress() + "/pay/" + id);
        links.put(id, link);
        reply.getJSONObject("ex_data").put("payment_link", link.getString("payment_link"));
    }

    /**
     * 100/120001: a merchant-panel token makes the sender the shop's owner and a merchant. A
     * marketer's new-shop form (MarketingActivity: the shop's fields, no token) comes the same way: the
     * shop is registered as 100/120015 does, but owned by no one until its panel token is used.
     */
    private synchronized void panelToken(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        if (request.getJSONObject("ex_data").has("titlefa")) {
            registerShop(request, account, reply);
            shops.get(reply.getJSONObject("ex_data").getInt("shopid")).ownerAppId = 0;
            return;
        }
        Integer shopId = panelTokens.remove(request.getJSONObject("ex_data").optString("token"));
        if (shopId == null) {
            reply.put("resp", 404);
            reply.put("desc", "بارکد پنل پذیرندگی معتبر نیست.");
            return;
        }
        shops.get(shopId).ownerAppId = request.optLong("app_id");
        touch(shops.get(shopId));
        account.userType = 3;
        reply.getJSONObject("ex_data").put("usertype", account.userType);
    }

    /** 100/100016: reqtype 0 the guild groups ("guild"), reqtype 1 the guilds of "guildId" ("subGuild"). */
    private synchronized void guildsAndSubGuilds(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        if (ex.optInt("reqtype") == 0) {
            reply.getJSONObject("ex_data").put("guild", titles(guildGroups, null, null).toString());
        } else {
            int groupId = ex.optInt("guildId");
            reply.getJSONObject("ex_data").put("subGuild",
                    titles(guilds.getOrDefault(groupId, Collections.emptyMap()), "GuildId", groupId).toString());
        }
    }

    /** 100/100015: reqtype 0 the provinces ("province"), reqtype 1 the cities of "provinceId" ("city"). */
    private synchronized void provincesAndCities(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        if (ex.optInt("reqtype") == 0) {
            reply.getJSONObject("ex_data").put("province", titles(provinces, null, null).toString());
        } else {
            int provinceId = ex.optInt("provinceId");
            reply.getJSONObject("ex_data").put("city",
                    titles(cities.getOrDefault(provinceId, Collections.emptyMap()), "ProvinceId", provinceId).toString());
        }
    }

    /** Id and Title rows (DataModel's keys), with the parent's id under parentKey when given. */
    private static JSONArray titles(Map<Integer, String> items, String parentKey, Integer parentId) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            JSONObject row = new JSONObject().put("Id", item.getKey()).put("Title", item.getValue());
            if (parentKey != null) {
                row.put(parentKey, String.valueOf(parentId));
            }
            list.put(row);
        }
        return list;
    }

    /** 100/120015: registers a shop for review: kept inactive, owned by the sender. */
    private synchronized void registerShop(JSONObject request, BackEndServer.Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        String point = ex.getString("latlong");
        String[] latLng = point.substring(point.indexOf('(') + 1, point.indexOf(')')).trim().split("\\s+");
        Shop shop = addShop(ex.getString("titlefa"), ex.optInt("guildid"),
                Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), false);
        shop.address = ex.optString("address");
        shop.titleEn = ex.optString("titleen");
        shop.description = ex.optString("desc");
        shop.shopType = ex.optInt("shoptype");
        shop.provinceId = ex.optInt("provinceid");
        shop.cityId = ex.optInt("cityid");
        shop.cellNumber = ex.optString("cellnumber");
        shop.phoneNumber = ex.optString("phonenumber");
        shop.ownerAppId = request.optLong("app_id");
        reply.getJSONObject("ex_data").put("shopid", shop.id);
    }
}
