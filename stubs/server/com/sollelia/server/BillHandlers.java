/*
 * Part of the back-end stand-in (see BackEndServer): the bill requests. Bills are made from what
 * was sent, as the bill ids encode them: a bill id is a file number, the service type digit and a
 * check digit; its payment id is the amount in thousands of rials, the year digit, the two-digit
 * period and two check digits (the one over the payment id, the other over bill id + payment id),
 * the same modulus-11 checks the app makes in Tools.checkBillID / checkPaymentID /
 * checkBillIDAndPaymentID. A bill's amount is read back from its payment id. Paid bills, car fines
 * and traffic-zone, highway and parking charges (per plate) and each device's saved inquiry ids
 * are kept in memory.
 */
package com.sollelia.server;

import com.sollelia.server.BackEndServer.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class BillHandlers {

    /** resp of a refused bill request: below 1000, so the app shows the desc sent with it. */
    static final int RESP_REFUSED = 100;
    private static final String[] OFFENCES = {"توقف در محل ممنوع", "عبور از چراغ قرمز", "سرعت غیرمجاز"};
    private static final String[] STREETS = {"خیابان ولیعصر", "خیابان انقلاب", "خیابان آزادی"};

    /** Every bill side by the server it belongs to, so 700/100011 (PurchaseHandlers) finds its refs. */
    private static final Map<BackEndServer, BillHandlers> SIDES = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackEndServer server;
    /** Bills paid, as key(billId, payId); a bill is paid once, from whichever device. */
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** The bill (its key) that each ref_no of 200/320000 was made for. */
    private final Map<String, String> refs = new ConcurrentHashMap<>();
    /** Charges of a plate, per "serviceId:plate" (9 fines, 10 traffic zone, 11 highway, 12 parking). */
    private final Map<String, List<JSONObject>> charges = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    /** Above PurchaseHandlers' refs, which start at the same clock, so the two never meet. */
    private final AtomicLong nextRef = new AtomicLong(100000000L + System.currentTimeMillis() % 100000000L);

    private BillHandlers(BackEndServer server) {
        this.server = server;
    }

    static void register(BackEndServer server) {
        BillHandlers bills = new BillHandlers(server);
        SIDES.put(server, bills);
        server.on("200/320000", bills::billPayWays);
        server.on("220/320000", bills::approve);
        server.on("200/380000", bills::mobileBill);
        server.on("200/381000", bills::inquiry);
    }

    // ---- the bill codes ----

    /** The modulus-11 check digit over digits (weights 2..7 from the right). */
    static int checkDigit(String digits) {
        long sum = 0;
        int weight = 2;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sum += (long) (digits.charAt(i) - '0') * weight;
            weight = weight == 7 ? 2 : weight + 1;
        }
        long mod = sum % 11;
        return mod > 1 ? (int) (11 - mod) : 0;
    }

    /** A bill id: the file number, the service type digit and the check digit. */
    public static String billId(String file, char type) {
        String body = file + type;
        return body + checkDigit(body);
    }

    /** The payment id of a bill of amountThousands thousand rials for this period. */
    public static String payId(String billId, long amountThousands) {
        Calendar now = Calendar.getInstance();
        String body = amountThousands + "" + ((now.get(Calendar.YEAR) - 621) % 10)
                + String.format(Locale.ENGLISH, "%02d", now.get(Calendar.MONTH) + 1);
        body += checkDigit(body);
        return body + checkDigit(billId + body);
    }

    /** The amount in rials a payment id carries: all but its last five digits, in thousands. */
    static long amountOf(String payId) {
        String digits = payId.replaceFirst("^0+(?!$)", "");
        return digits.length() > 5 ? Long.parseLong(digits.substring(0, digits.length() - 5)) * 1000 : 0;
    }

    /** A number in [0, range) taken from the digits of key, so the same key gives the same bill. */
    private static long from(String key, int range) {
        String digits = key.replaceAll("\\D", "");
        if (digits.length() > 15) digits = digits.substring(digits.length() - 15);
        return digits.isEmpty() ? 0 : Long.parseLong(digits) % range;
    }

    /** A bill of this file number and service, its amount from the file number: [billId, payId]. */
    private static String[] bill(String file, char type, long amountThousands) {
        String id = billId(file, type);
        return new String[]{id, payId(id, amountThousands)};
    }

    /** The end-term and mid-term bills of a phone number (type '4' fixed line, '5' mobile). */
    private static String[][] phoneBills(String number, char type) {
        String file = number.substring(3) + number.substring(1, 4);
        long full = from(number, 900) + 100;
        return new String[][]{bill(file, type, full), bill(file, type, full * 2 / 5)};
    }

    /** A bill's key: its ids' values, so a scanned id's leading zeros make no other bill. */
    private static String key(String billId, String payId) {
        return billId.replaceFirst("^0+(?!$)", "") + "=" + payId.replaceFirst("^0+(?!$)", "");
    }

    private boolean isPaid(String billId, String payId) {
        return paid.contains(key(billId, payId));
    }

    /**
     * The state of the bill a ref_no of 200/320000 was made for, as 700/100011 answers it: Status
     * 1 once the bill is paid, else 0. Null for a ref made elsewhere.
     */
    static JSONObject state(BackEndServer server, String ref) throws Exception {
        BillHandlers bills = SIDES.get(server);
        String bill = bills.refs.get(ref);
        return bill == null ? null : new JSONObject().put("Id", ref).put("Status", bills.paid.contains(bill) ? 1 : 0);
    }

    private String newRef() {
        return String.valueOf(nextRef.incrementAndGet());
    }

    private static String date(long daysFromNow) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    private static void refuse(JSONObject reply, String desc) throws Exception {
        reply.put("resp", RESP_REFUSED);
        reply.put("desc", desc);
    }

    // ---- handlers ----

    /**
     * 200/320000: the payment ways for a bill (bill_id, pay_id, amnt). The amount must be the one
     * its payment id carries, and the bill unpaid. The wallet is offered to the bill payment screen
     * (it sends no serviceId) when it covers the amount; otherwise the reply's url is the gateway.
     * The inquiry screens send serviceId (and for 10-12 the chosen charge ids and their total).
     */
    private void billPayWays(JSONObject request, Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        String billId = ex.optString("bill_id");
        String payId = ex.optString("pay_id");
        long amount = Long.parseLong(ex.optString("amnt", "0"));
        String service = ex.optString("serviceId");
        if (service.equals("10") || service.equals("11") || service.equals("12")) {
            long total = 0;
            List<JSONObject> items = charges.getOrDefault(service + ":" + ex.optString("plateNo"), new ArrayList<>());
            for (String id : billId.split(",")) {
                for (JSONObject item : items) {
                    if (item.getString("id").equals(id)) total += Long.parseLong(item.getString("price"));
                }
            }
            if (total != amount) {
                refuse(reply, "مبلغ با موارد انتخاب شده همخوانی ندارد");
                return;
            }
        } else if (amountOf(payId) != amount) {
            refuse(reply, "مبلغ با شناسه پرداخت همخوانی ندارد");
            return;
        } else if (isPaid(billId, payId)) {
            refuse(reply, "این قبض قبلا پرداخت شده است");
            return;
        }
        String ref = newRef();
        refs.put(ref, key(billId, payId));
        JSONObject out = reply.getJSONObject("ex_data");
        out.put("ref_no", ref);
        out.put("url", server.getAddress() + "/pay/" + ref);
        out.put("iswallet", service.isEmpty() && account.showWallet && account.balance >= amount ? "1" : "0");
        out.put("sepmpg", "0");
        out.put("mcampg", "0");
    }

    /**
     * 220/320000: pays a bill. The wallet (bank_id 0) is charged the amount its payment id
     * carries; the bill becomes paid, and a car fine leaves its plate's list.
     */
    private void approve(JSONObject request, Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        String billId = ex.optString("bill_id");
        String payId = ex.optString("pay_id").replaceFirst("^0+(?!$)", "");
        // no bill ids: a mobile bill whose bills are paid takes the amount typed
        long amount = billId.isEmpty() ? Long.parseLong(ex.optString("amnt", "0")) : amountOf(payId);
        JSONObject out = reply.getJSONObject("ex_data");
        out.put("ref_no", newRef());
        if (amount != Long.parseLong(ex.optString("amnt", "0")) || isPaid(billId, payId)) {
            refuse(reply, "این قبض قابل پرداخت نیست");
        } else if (ex.optString("bank_id").equals("0") && account.balance < amount) {
            refuse(reply, "موجودی کیف پول کافی نیست");
        } else {
            if (ex.optString("bank_id").equals("0")) account.balance -= amount;
            // the bill's type digit; without bill ids it is the mobile bill's (5)
            account.addTransaction(request, reply, 320000, billId.length() > 1 ? billId.charAt(billId.length() - 2) - '0' : 5, "", amount).put("BillId", billId).put("BillPayId", payId);
            if (!billId.isEmpty()) {
                paid.add(key(billId, payId));
                for (List<JSONObject> list : charges.values()) {
                    list.removeIf(fine -> key(billId, payId).equals(key(fine.optString("billId"), fine.optString("payId"))));
                }
            }
        }
        out.put("balance", account.balance);
    }

    /** 200/380000: the mobile bill of cell_no, end term and mid term as "billId=payId". */
    private void mobileBill(JSONObject request, Account account, JSONObject reply) throws Exception {
        String number = request.getJSONObject("ex_data").optString("cell_no");
        JSONObject out = reply.getJSONObject("ex_data");
        out.put("iswallet", account.showWallet ? 1 : 0);
        out.put("balance", account.balance);
        if (number.length() != 11) {
            refuse(reply, "شماره تلفن همراه نامعتبر است");
            return;
        }
        String[][] bills = phoneBills(number, '5');
        if (!isPaid(bills[0][0], bills[0][1])) {
            out.put("bill_full", bills[0][0] + "=" + bills[0][1]);
            if (!isPaid(bills[1][0], bills[1][1])) out.put("bill_mid", bills[1][0] + "=" + bills[1][1]);
        }
    }

    /**
     * 200/381000: inquiry by id. serviceId 1-3 water, electricity, gas (a bill id, or a
     * subscription number as its file number); 4, 5 fixed line and mobile (a number); 9 car fines,
     * 10 traffic zone, 11 highway, 12 parking (per plateNo). The id is saved to the device's list.
     */
    private void inquiry(JSONObject request, Account account, JSONObject reply) throws Exception {
        JSONObject ex = request.getJSONObject("ex_data");
        String service = ex.optString("serviceId");
        String inquiryId = ex.optString("inquiryId");
        String plate = ex.optString("plateNo", null);
        JSONObject out = reply.getJSONObject("ex_data");
        switch (service) {
            case "1":
            case "2":
            case "3": {
                char type = service.charAt(0);
                boolean isBillId = inquiryId.length() > 1 && inquiryId.charAt(inquiryId.length() - 2) == type
                        && checkDigit(inquiryId.substring(0, inquiryId.length() - 1)) == inquiryId.charAt(inquiryId.length() - 1) - '0';
                String id = isBillId ? inquiryId : billId(inquiryId, type);
                out.put("billData", billData(id, payId(id, from(id, 4900) + 100)).toString());
                break;
            }
            case "4":
            case "5": {
                String[][] bills = phoneBills(inquiryId, service.equals("4") ? '4' : '5');
                out.put("bill_full", billData(bills[0][0], bills[0][1]).toString());
                out.put("bill_mid", billData(bills[1][0], bills[1][1]).toString());
                break;
            }
            case "9":
            case "10":
            case "11":
            case "12": {
                List<JSONObject> items = charges.computeIfAbsent(service + ":" + plate, key -> newCharges(service, plate));
                long total = 0;
                JSONArray list = new JSONArray();
                for (JSONObject item : items) {
                    total += Long.parseLong(item.optString(service.equals("9") ? "amount" : "price"));
                    list.put(item);
                }
                JSONObject data = new JSONObject();
                data.put("tagNumber", plate);
                data.put("billCount", String.valueOf(items.size()));
                data.put("totalAmount", String.valueOf(total));
                data.put(service.equals("9") ? "bills" : "items", list);
                out.put("billData", data.toString());
                break;
            }
            default:
                refuse(reply, "این استعلام پشتیبانی نمی‌شود");
                return;
        }
        save(account, service, inquiryId, plate);
    }

    /** A bill as BillDataModel: amount "0" once it is paid, readings and the due date. */
    private JSONObject billData(String billId, String payId) throws Exception {
        JSONObject data = new JSONObject();
        data.put("billId", billId);
        data.put("payId", payId);
        data.put("amount", isPaid(billId, payId) ? "0" : String.valueOf(amountOf(payId)));
        data.put("previousCheck", date(-62));
        data.put("currentCheck", date(-2));
        data.put("paymentDate", date(12));
        return data;
    }

    /** The charges a plate has at its first inquiry, their number and amounts from the plate. */
    private List<JSONObject> newCharges(String service, String plate) {
        List<JSONObject> list = new ArrayList<>();
        String digits = plate.replaceAll("\\D", "");
        long count = from(digits + service, 3) + 1;
        try {
            for (int i = 0; i < count; i++) {
                JSONObject item = new JSONObject();
                // from the whole plate (the last three digits of this key are only the row and the service)
                long seed = Math.floorMod((digits + i + service).hashCode(), 1000);
                if (service.equals("9")) {
                    // a police bill: 8-digit file from the plate, fine number, type 9
                    String[] bill = bill(digits.substring(digits.length() - 8) + String.format(Locale.ENGLISH, "%03d", i + 1), '9', seed % 900 + 100);
                    item.put("billId", bill[0]);
                    item.put("payId", bill[1]);
                    item.put("amount", String.valueOf(amountOf(bill[1])));
                    item.put("description", OFFENCES[(int) (seed % OFFENCES.length)]);
                    item.put("ocourDate", date(-(seed % 60) - 1).replace('T', ' '));
                    item.put("city", "تهران");
                    item.put("location", STREETS[(int) (seed % STREETS.length)]);
                    item.put("delivery", "دوربین");
                    item.put("type", "1");
                } else {
                    item.put("id", String.valueOf(nextId.getAndIncrement()));
                    item.put("price", String.valueOf((seed % 50 + 5) * 1000));
                    item.put("date", date(-(seed % 30) - 1));
                    if (service.equals("12")) {
                        item.put("city", "تهران");
                        item.put("street", STREETS[(int) (seed % STREETS.length)]);
                        item.put("start_time", "10:00");
                        item.put("end_time", "12:00");
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new java.util.concurrent.CopyOnWriteArrayList<>(list);
    }

    /**
     * Adds an inquired id to the device's saved entries (Account.favorites, which 200/800000 and
     * 220/800000 list, rename and delete; see PurchaseHandlers), once. Ids made here start with
     * "b", apart from those of saved mobile numbers.
     */
    private void save(Account account, String service, String inquiryId, String plate) throws Exception {
        synchronized (account.favorites) {
            for (JSONObject entry : account.favorites) {
                if (service.equals(entry.optString("ServiceId")) && entry.optString("InquiryId").equals(inquiryId)
                        && (plate == null || plate.equals(entry.optString("AddData")))) return;
            }
            JSONObject entry = new JSONObject();
            entry.put("ServiceId", service);
            entry.put("Id", "b" + nextId.getAndIncrement());
            entry.put("Title", "");
            entry.put("InquiryId", inquiryId);
            entry.put("CellNo", service.equals("4") || service.equals("5") ? inquiryId : "");
            if (plate != null) entry.put("AddData", plate);
            account.favorites.add(entry);
        }
    }
}
