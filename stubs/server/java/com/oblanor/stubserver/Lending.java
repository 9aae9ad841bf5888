package com.oblanor.stubserver;

// Part of the stand-in for the loan company's backend server (see StubServer): the application
// steps, products and money-saving items, loans with their states, schedules and repayments,
// and the payout-card authorisation. Amounts are int cents, loan dates epoch ms on the server's
// clock. Back-office review is the fixed rule in tick().

import com.oblanor.stubserver.StubServer.Call;
import com.oblanor.stubserver.StubServer.Fail;
import com.oblanor.stubserver.StubServer.Route;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Lending {
    /** The amounts offered (cents) and the products: loan days, rate without and with all items. */
    static final List<Integer> AMOUNTS = Arrays.asList(50000, 100000, 150000, 200000);
    private static final Object[][] PRODUCTS = {{7, "1.05", "1.02"}, {14, "1.09", "1.04"}, {21, "1.13", "1.06"}};
    /** Each money-saving item takes off a fifth of the gap between the two rates. */
    private static final String[][] ITEMS = {{"weibo", "微博认证"}, {"credit_cards", "添加信用卡"},
            {"baidu", "百度认证"}, {"invite_code", "填写邀请码"}, {"taobao", "绑定淘宝账号"}};
    private static final String[][] STEPS = {{"personal", "基本信息"}, {"isp", "运营商信息"}, {"finance", "职业信息"},
            {"contact", "联系人"}, {"photo", "本人与身份证合影"}, {"card", "放款银行卡"}, {"scored_items", "省钱项"}};
    private static final List<String> ACTIVE = Arrays.asList("REVIEWING", "AUTH_CARD", "PASSED", "LENT", "OVERDUE", "NEED_REVISE");
    // breakdown parts, in this order in every int[5]
    private static final int PRINCIPAL = 0, INTEREST = 1, SERVICE = 2, PENALTY_INTEREST = 3, PENALTY_SERVICE = 4;
    /** Repayments pay penalties first, then interest, service and last the principal. */
    private static final int[] PAY_ORDER = {PENALTY_INTEREST, PENALTY_SERVICE, INTEREST, SERVICE, PRINCIPAL};
    private static final int FULL = 0, PARTIAL = 1, ROLL_OVER = 2;

    static final class Loan {
        long id;
        User user;
        int days;
        BigDecimal maxRate;
        BigDecimal minRate;
        int amount;
        int repaymentType;
        String status = "REVIEWING";
        int completeType;
        long applyDate;
        long authDate;
        long lentDate;
        long dueDate;
        long repayDate;
        final int[] paid = new int[5];
        int[] frozen;
        final List<Object> repayments = new ArrayList<Object>();
        /** repayments the bank has not confirmed yet: {amount, type, paid at} */
        final List<Object[]> pending = new ArrayList<Object[]>();
    }

    private final StubServer server;
    private final List<Loan> loans = new ArrayList<Loan>();
    /** card-authorisation SMS sessions: id → {user, phone} */
    private final Map<Long, Object[]> receiptSessions = new HashMap<Long, Object[]>();
    /** repayments awaiting their SMS code (repay/sms to repay/pay): id → {user, loan, amount, type,
     * phone} */
    private final Map<Long, Object[]> payments = new HashMap<Long, Object[]>();
    private long nextId = 1001;

    Lending(StubServer server) {
        this.server = server;
    }

    void routes(Map<String, Route> r) {
        r.put("POST m/user/personal", this::personal);
        r.put("POST m/user/finance", this::finance);
        r.put("POST m/user/contact", this::contacts);
        r.put("POST m/user/id_photo", this::idPhoto);
        r.put("GET m/user/isp", c -> Json.obj("sesame", Json.obj("url", c.base() + "register/h5#/isp"),
                "status", c.user().ispAuthorised ? 1 : 0));
        r.put("POST m/user/isp", c -> {
            c.user().ispAuthorised = true;
            return null;
        });
        r.put("POST m/user/lendcard", this::lendCard);
        r.put("GET apply/product/range", c -> products(null));
        r.put("GET apply/product/evaluate", c -> products(c.user()));
        r.put("GET apply/next", this::nextStep);
        r.put("GET m/progress", this::progress);
        r.put("GET apply/scored_items", this::scoredItems);
        r.put("POST m/apply/submit", this::submit);
        r.put("GET apply/current/cancel", this::cancel);
        r.put("GET m/apply/current", c -> loanJson(current(c.user())));
        r.put("GET m/apply/history", this::history);
        r.put("GET repay/range", this::repayRange);
        r.put("POST m/repay/bind", this::bindRepayCard);
        r.put("POST m/repay/sms", this::repaySms);
        r.put("POST m/repay/pay", this::pay);
        r.put("GET repay/calculate", this::calculate);
        r.put("GET repay/schedule", c -> {
            Loan loan = current(c.user());
            return Json.obj("total", breakdown(schedule(loan)), "paid", breakdown(loan.paid));
        });
        r.put("POST receipt/sms", this::receiptSms);
        r.put("POST receipt/auth", this::receiptAuth);
    }

    // ---- application steps ----

    private Object personal(Call c) throws Fail {
        User user = c.user();
        c.need("name", "姓名");
        String id = c.need("identityId", "身份证号").toUpperCase();
        if (birthDate(id) == null) throw new Fail("身份证号不正确", "invalid", "identityId");
        Regions.checkChain(c);
        c.need("address", "详细地址");
        user.personal = store(c, "name", "identityId", "education", "maritalStatus", "email", "housing",
                "housingLife", "provinceId", "cityId", "countyId", "address");
        user.personal.put("identityId", id);
        return null;
    }

    private Object finance(Call c) throws Fail {
        User user = c.user();
        // the company block is asked of wage earners only; the app sends region ids of 0 without it
        if (c.need("occupation", "职业").equals("工薪阶层")) c.need("companyName", "单位名称");
        if (!c.param("provinceId").matches("0?")) Regions.checkChain(c);
        user.finance = store(c, "occupation", "salary", "workingAge", "socialSecurity", "creditCardOrLoan",
                "companyName", "companyPhone", "companyEmail", "address", "provinceId", "cityId", "countyId");
        return null;
    }

    private static Map<String, String> store(Call c, String... names) {
        Map<String, String> map = new HashMap<String, String>();
        for (String name : names) map.put(name, c.param(name));
        return map;
    }

    /** The body is a JSON array of {name, phone, relation}; two contacts at least. */
    private Object contacts(Call c) throws Fail {
        User user = c.user();
        List<?> contacts = (List<?>) Accounts.parse(c.body, List.class);
        if (contacts.size() < 2) throw new Fail("请填写至少两位联系人", "missing", "contacts");
        for (Object o : contacts) {
            Map<?, ?> contact = o instanceof Map ? (Map<?, ?>) o : new HashMap<Object, Object>();
            Object name = contact.get("name");
            String phone = String.valueOf(contact.get("phone")).replaceAll("[\\s-]", "");
            if (!(name instanceof String) || ((String) name).trim().isEmpty() || !phone.matches("\\+?\\d{8,}")
                    || !(contact.get("relation") instanceof Long)) {
                throw new Fail("联系人信息不完整", "invalid", "contacts");
            }
            if (phone.endsWith(user.phone)) throw new Fail("联系人不能是本人", "invalid", "contacts");
        }
        user.contacts = new ArrayList<Object>(contacts);
        return null;
    }

    private Object idPhoto(Call c) throws Fail {
        User user = c.user();
        byte[] photo = c.files.get("file");
        try {
            if (photo == null || ImageIO.read(new ByteArrayInputStream(photo)) == null) {
                throw new Fail("照片无法识别，请重新拍摄", "invalid", "file");
            }
        } catch (IOException e) {
            throw new Fail("照片无法识别，请重新拍摄", "invalid", "file");
        }
        String name = "id_photo_" + user.id + "_" + nextId++ + ".jpg";
        server.accounts.files.put(name, photo);
        user.idPhotoUrl = c.base() + "files/" + name;
        return Json.obj("idPhotoUrl", user.idPhotoUrl);
    }

    private Object lendCard(Call c) throws Fail {
        User user = c.user();
        String cardNo = c.need("cardNo", "银行卡号").replace(" ", "");
        if (!cardNo.matches("\\d{16,19}")) throw new Fail("银行卡号不正确", "invalid", "cardNo");
        Regions.checkChain(c);
        int province = Integer.parseInt(c.param("provinceId"));
        int city = Integer.parseInt(c.param("cityId"));
        user.lendCard = Json.obj("cardNo", cardNo, "bankName", bankOf(cardNo),
                "provinceName", Regions.name(Regions.PROVINCES, province), "cityName", Regions.name(Regions.CITIES, city),
                "provinceId", province, "cityId", city);
        return user.lendCard;
    }

    private static boolean filled(User user, String step) {
        switch (step) {
            case "personal": return user.personal != null;
            case "isp": return user.ispAuthorised;
            case "finance": return user.finance != null;
            case "contact": return user.contacts != null;
            case "photo": return user.idPhotoUrl != null;
            case "card": return user.lendCard != null;
            default: return user.scoredItemsSeen;
        }
    }

    /** The first step not filled, in the app's order; the money-saving list counts once seen. */
    private static String[] missingStep(User user, boolean withScoredItems) {
        for (String[] step : STEPS) {
            if (!filled(user, step[0]) && (withScoredItems || !step[0].equals("scored_items"))) return step;
        }
        return null;
    }

    private Object nextStep(Call c) throws Fail {
        String[] step = missingStep(c.user(), true);
        if (step == null) return null;
        boolean h5 = step[0].equals("personal") || step[0].equals("finance") || step[0].equals("isp");
        return Json.obj("stageType", step[0], "statusDesc", "请填写" + step[1],
                "authUrl", h5 ? c.base() + "register/h5#/" + step[0] : "");
    }

    private Object progress(Call c) throws Fail {
        User user = c.user();
        List<Object> details = new ArrayList<Object>();
        int done = 0;
        for (String[] step : STEPS) {
            boolean filled = filled(user, step[0]);
            if (filled) done++;
            details.add(Json.obj("type", step[0], "desc", step[1], "filled", filled, "status", filled ? 1 : -1));
        }
        String[] next = missingStep(user, true);
        return Json.obj("desc", "已完成" + done + "/" + STEPS.length, "next", next == null ? "" : next[0],
                "progress", done, "total", STEPS.length, "details", details);
    }

    // ---- products and money-saving items ----

    private static boolean itemDone(User user, String item) {
        switch (item) {
            case "weibo":
            case "baidu": return user.sns.contains(item);
            case "credit_cards": return !user.creditCards.isEmpty();
            case "invite_code": return user.invitedBy != null;
            default: return user.taobaoAccount != null;
        }
    }

    int doneItems(User user) {
        int done = 0;
        for (String[] item : ITEMS) {
            if (itemDone(user, item[0])) done++;
        }
        return done;
    }

    private static Object[] product(int days) {
        for (Object[] p : PRODUCTS) {
            if (p[0].equals(days)) return p;
        }
        return null;
    }

    /** The rate that a user pays: the full rate less a fifth of the gap per item done. */
    private BigDecimal rate(User user, BigDecimal max, BigDecimal min) {
        return max.subtract(max.subtract(min).multiply(BigDecimal.valueOf(user == null ? 0 : doneItems(user)))
                .divide(BigDecimal.valueOf(ITEMS.length), 4, RoundingMode.DOWN));
    }

    private static int itemReduction(int amount, BigDecimal max, BigDecimal min) {
        return max.subtract(min).multiply(BigDecimal.valueOf(amount)).divide(BigDecimal.valueOf(ITEMS.length), 0, RoundingMode.DOWN).intValue();
    }

    private Object products(User user) {
        List<Object> list = new ArrayList<Object>();
        for (Object[] p : PRODUCTS) {
            BigDecimal max = new BigDecimal((String) p[1]);
            BigDecimal min = new BigDecimal((String) p[2]);
            list.add(Json.obj("maxRepayRate", max.doubleValue(), "repayRate", rate(user, max, min).doubleValue(),
                    "loanDays", p[0], "minLoanAmount", AMOUNTS.get(0), "maxLoanAmount", AMOUNTS.get(AMOUNTS.size() - 1),
                    "minRepayRate", min.doubleValue(), "amount", AMOUNTS));
        }
        return list;
    }

    private Object scoredItems(Call c) throws Fail {
        User user = c.user();
        int amount = c.intParam("amount", "金额");
        Object[] p = product(c.intParam("loan_days", "借款天数"));
        if (p == null) throw new Fail("借款天数不正确", "invalid", "loan_days");
        if (amount <= 0) throw new Fail("金额不正确", "invalid", "amount");
        user.scoredItemsSeen = true;
        int reduction = itemReduction(amount, new BigDecimal((String) p[1]), new BigDecimal((String) p[2]));
        List<Object> list = new ArrayList<Object>();
        for (String[] item : ITEMS) {
            boolean done = itemDone(user, item[0]);
            list.add(Json.obj("itemType", item[0], "itemTypeDesc", item[1], "maxReduction", reduction,
                    "actualReduction", done ? reduction : 0, "status", done ? 1 : -1, "enabled", true));
        }
        return list;
    }

    // ---- loans ----

    private Object submit(Call c) throws Fail {
        User user = c.user();
        Loan last = latest(user);
        if (last != null && ACTIVE.contains(last.status)) throw new Fail("您有进行中的借款", "has_active_loan", "");
        String[] missing = missingStep(user, false);
        if (missing != null) throw new Fail("请先填写" + missing[1], "step_missing", missing[0]);
        Object[] p = product(c.intParam("loan_days", "借款天数"));
        if (p == null) throw new Fail("借款天数不正确", "invalid", "loan_days");
        int amount = c.intParam("amount", "借款金额");
        if (!AMOUNTS.contains(amount)) throw new Fail("借款金额不正确", "invalid", "amount");
        server.accounts.checkSms(user.phone, "apply_loan", c.param("capcha"), "capcha", true);
        Loan loan = new Loan();
        loan.id = nextId++;
        loan.user = user;
        loan.days = (Integer) p[0];
        loan.maxRate = new BigDecimal((String) p[1]);
        loan.minRate = new BigDecimal((String) p[2]);
        loan.amount = amount;
        loan.repaymentType = c.param("repayment_type").matches("\\d+") ? Integer.parseInt(c.param("repayment_type")) : 0;
        loan.applyDate = server.now();
        loans.add(loan);
        return null;
    }

    private Object cancel(Call c) throws Fail {
        Loan loan = current(c.user());
        if (!loan.status.equals("REVIEWING") && !loan.status.equals("AUTH_CARD")) {
            throw new Fail("当前借款不能撤销", "not_cancelable", "");
        }
        loan.status = "CANCELED";
        return null;
    }

    boolean hasLoan(User user) {
        return latest(user) != null;
    }

    /** The user's latest loan, brought up to date, or null. */
    private Loan latest(User user) {
        for (int i = loans.size() - 1; i >= 0; i--) {
            if (loans.get(i).user == user) {
                tick(loans.get(i));
                return loans.get(i);
            }
        }
        return null;
    }

    private Loan current(User user) throws Fail {
        Loan loan = latest(user);
        if (loan == null) throw new Fail("暂无借款", "no_loan", "");
        return loan;
    }

    private Object history(Call c) throws Fail {
        User user = c.user();
        List<Object> list = new ArrayList<Object>();
        for (int i = loans.size() - 1; i >= 0; i--) {
            if (loans.get(i).user == user) {
                tick(loans.get(i));
                list.add(loanJson(loans.get(i)));
            }
        }
        return list;
    }

    /**
     * The back-office review stand-in. A loan under review is decided once the review delay has
     * passed since it was applied for: REJECTED when the applicant's ID number says they were under
     * 18 then, otherwise AUTH_CARD. After the payout card is authorised (PASSED) the money goes out
     * once the same delay has passed again: LENT, due after the loan days. A lent loan is OVERDUE
     * from the day after its due date, with penalties per overdue day. It is COMPLETED when nothing
     * is left to pay.
     */
    private void tick(Loan loan) {
        long delay = server.reviewDelayMillis;
        if (loan.status.equals("REVIEWING") && server.now() >= loan.applyDate + delay) {
            LocalDate birth = birthDate(loan.user.personal.get("identityId"));
            boolean minor = birth.plusYears(18).isAfter(localDate(loan.applyDate + delay));
            loan.status = minor ? "REJECTED" : "AUTH_CARD";
        }
        if (loan.status.equals("PASSED") && server.now() >= loan.authDate + delay) {
            loan.status = "LENT";
            loan.lentDate = loan.authDate + delay;
            loan.dueDate = loan.lentDate + loan.days * StubServer.DAY;
        }
        if (loan.status.equals("LENT") && overdueDays(loan) > 0) loan.status = "OVERDUE";
        // the bank confirms a repayment once the same delay has passed since it was paid
        while (!loan.pending.isEmpty() && server.now() >= (Long) loan.pending.get(0)[2] + delay) {
            Object[] p = loan.pending.remove(0);
            book(loan, (Integer) p[0], (Integer) p[1], (Long) p[2]);
        }
        if ((loan.status.equals("LENT") || loan.status.equals("OVERDUE")) && left(loan) <= 0) complete(loan, 3);
    }

    private void complete(Loan loan, int completeType) {
        loan.frozen = schedule(loan);
        loan.status = "COMPLETED";
        loan.completeType = completeType;
        loan.repayDate = server.now();
    }

    private int overdueDays(Loan loan) {
        return (int) ChronoUnit.DAYS.between(localDate(loan.dueDate), localDate(server.now()));
    }

    private static LocalDate localDate(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The birth date in an 18-character ID number whose check digit is right, else null. */
    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) return null;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * What is owed: the principal; interest at 12% a year for the loan days; the service fee, which
     * makes the total amount x full rate, less what the money-saving items take off; and while
     * overdue 0.1% (interest) and 0.5% (service) of the principal per overdue day.
     */
    private int[] schedule(Loan loan) {
        if (loan.frozen != null) return loan.frozen;
        int[] s = new int[5];
        s[PRINCIPAL] = loan.amount;
        s[INTEREST] = (int) ((long) loan.amount * 12 * loan.days / 36500);
        int total = loan.maxRate.multiply(BigDecimal.valueOf(loan.amount)).intValue()
                - doneItems(loan.user) * itemReduction(loan.amount, loan.maxRate, loan.minRate);
        s[SERVICE] = total - s[PRINCIPAL] - s[INTEREST];
        if (loan.status.equals("LENT") || loan.status.equals("OVERDUE")) {
            int days = Math.max(overdueDays(loan), 0);
            s[PENALTY_INTEREST] = (int) ((long) loan.amount * days / 1000);
            s[PENALTY_SERVICE] = (int) ((long) loan.amount * days * 5 / 1000);
        }
        return s;
    }

    private int left(Loan loan) {
        int[] s = schedule(loan);
        int left = 0;
        for (int i = 0; i < 5; i++) left += s[i] - loan.paid[i];
        return left;
    }

    private static Object breakdown(int[] p) {
        return Json.obj("total", p[0] + p[1] + p[2] + p[3] + p[4], "principal", p[PRINCIPAL], "interest", p[INTEREST],
                "service", p[SERVICE], "penaltyInterest", p[PENALTY_INTEREST], "penaltyService", p[PENALTY_SERVICE]);
    }

    private Object loanJson(Loan loan) {
        boolean lent = loan.status.equals("LENT") || loan.status.equals("OVERDUE");
        return Json.obj("id", loan.id, "status", loan.status, "statusDesc", statusDesc(loan),
                "completeType", loan.completeType, "loanDays", loan.days, "overdueDays", lent ? overdueDays(loan) : 0,
                "scheduleAmount", breakdown(schedule(loan)), "paidAmount", breakdown(loan.paid),
                "repayHistory", loan.repayments, "applyDate", loan.applyDate, "lentDate", loan.lentDate,
                "dueDate", loan.dueDate, "repayDate", loan.repayDate, "allowRollOver", lent ? 1 : 0);
    }

    private String statusDesc(Loan loan) {
        switch (loan.status) {
            case "REVIEWING": return "审核中";
            case "AUTH_CARD": return "审核通过，请验证放款银行卡";
            case "PASSED": return "待放款";
            case "LENT": return "已放款";
            case "OVERDUE": return "已逾期" + overdueDays(loan) + "天";
            case "COMPLETED": return loan.completeType == 2 ? "已展期" : "已还清";
            case "REJECTED": return "审核未通过";
            default: return "已撤销";
        }
    }

    // ---- repayment ----

    private Loan repayable(User user) throws Fail {
        Loan loan = current(user);
        if (!loan.status.equals("LENT") && !loan.status.equals("OVERDUE")) {
            throw new Fail("当前没有待还的借款", "no_repayable_loan", "");
        }
        return loan;
    }

    private Object repayRange(Call c) throws Fail {
        Loan loan = repayable(c.user());
        int left = left(loan);
        return Json.obj("maxRepayRate", loan.maxRate.doubleValue(),
                "repayRate", rate(loan.user, loan.maxRate, loan.minRate).doubleValue(), "loanDays", loan.days,
                "minLoanAmount", Math.min(10000, left), "maxLoanAmount", left, "minRepayRate", loan.minRate.doubleValue(),
                "allowRepayLate", 1, "rollOverDays", loan.days, "amount", AMOUNTS);
    }

    private Object bindRepayCard(Call c) throws Fail {
        User user = c.user();
        String cardNo = c.need("cardNo", "银行卡号").replace(" ", "");
        if (!cardNo.matches("\\d{16,19}")) throw new Fail("银行卡号不正确", "invalid", "cardNo");
        String phone = Accounts.checkPhone(c, "phone");
        user.repayCard = Json.obj("cardNo", cardNo, "bankName", bankOf(cardNo),
                "holderName", user.personal == null ? "" : user.personal.get("name"), "phone", phone,
                "cardType", "借记卡", "customerId", nextId++);
        return user.repayCard;
    }

    /** Checks an amount for a repayment type: full = all that is left, partial = at least 100
     *  yuan (or what is left), roll-over = all but the principal. */
    private void checkRepayment(Loan loan, int amount, int type) throws Fail {
        int left = left(loan);
        int principalLeft = loan.amount - loan.paid[PRINCIPAL];
        boolean ok;
        switch (type) {
            case FULL: ok = amount == left; break;
            case PARTIAL: ok = amount >= Math.min(10000, left) && amount <= left; break;
            case ROLL_OVER: ok = amount == left - principalLeft && amount > 0; break;
            default: throw new Fail("不支持的还款方式", "invalid", "repaymentType");
        }
        if (!ok) throw new Fail("还款金额不正确", "invalid_amount", "amount");
    }

    private Object repaySms(Call c) throws Fail {
        User user = c.user();
        long customerId = c.longParam("customerId", "还款银行卡");
        if (user.repayCard == null || !user.repayCard.get("customerId").equals(customerId)) {
            throw new Fail("请先绑定还款银行卡", "no_repay_card", "customerId");
        }
        Loan loan = repayable(user);
        if (!loan.pending.isEmpty()) throw new Fail("您有一笔还款正在处理中，请稍后再试", "repay_pending", "");
        int amount = c.intParam("amount", "还款金额");
        int type = c.intParam("repaymentType", "还款方式");
        checkRepayment(loan, amount, type);
        String phone = (String) user.repayCard.get("phone");
        server.accounts.sendSms(phone, "repay");
        long paymentId = nextId++;
        payments.put(paymentId, new Object[]{user, loan, amount, type, phone});
        return Json.obj("paymentId", paymentId);
    }

    private Object pay(Call c) throws Fail {
        User user = c.user();
        Object[] payment = payments.get(c.longParam("paymentId", "支付单"));
        if (payment == null || payment[0] != user) throw new Fail("支付单不存在", "invalid", "paymentId");
        Loan loan = (Loan) payment[1];
        int amount = (Integer) payment[2];
        int type = (Integer) payment[3];
        if (c.longParam("amount", "还款金额") != amount || c.intParam("repaymentType", "还款方式") != type) {
            throw new Fail("还款信息与验证码不符", "mismatch", "amount");
        }
        server.accounts.checkSms((String) payment[4], "repay", c.param("smsCode"), "smsCode", true);
        payments.remove(c.longParam("paymentId", "支付单"));
        tick(loan);
        checkRepayment(loan, amount, type);
        // the bank stand-in declines a card that it does not know (the number fails the Luhn check)
        if (!luhn((String) user.repayCard.get("cardNo"))) {
            return Json.obj("resultCode", "2", "resultMsg", "银行卡扣款失败，请更换银行卡后重试");
        }
        loan.pending.add(new Object[]{amount, type, server.now()});
        tick(loan);
        return loan.pending.isEmpty() ? Json.obj("resultCode", "1", "resultMsg", "还款成功")
                : Json.obj("resultCode", "3", "resultMsg", "银行处理中");
    }

    /** Books a confirmed repayment; a roll-over closes the loan and lends the principal left again. */
    private void book(Loan loan, int amount, int type, long paidAt) {
        int[] parts = allocate(loan, amount);
        for (int i = 0; i < 5; i++) loan.paid[i] += parts[i];
        loan.repayments.add(Json.obj("id", nextId++, "applyId", loan.id, "amount", amount, "repaymentType", type,
                "repaymentWay", 0, "repayDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(paidAt))));
        if (type == ROLL_OVER) {
            // the loan is closed as rolled over and the principal left goes on in a new one,
            // due after the loan days from today
            complete(loan, 2);
            Loan next = new Loan();
            next.id = nextId++;
            next.user = loan.user;
            next.days = loan.days;
            next.maxRate = loan.maxRate;
            next.minRate = loan.minRate;
            next.amount = loan.amount - loan.paid[PRINCIPAL];
            next.repaymentType = loan.repaymentType;
            next.status = "LENT";
            next.applyDate = next.authDate = next.lentDate = server.now();
            next.dueDate = next.lentDate + next.days * StubServer.DAY;
            loans.add(next);
        } else if (left(loan) <= 0) {
            complete(loan, 1);
        }
    }

    /** How an amount splits over what is left, in PAY_ORDER. */
    private int[] allocate(Loan loan, int amount) {
        int[] s = schedule(loan);
        int[] parts = new int[5];
        int rest = amount;
        for (int i : PAY_ORDER) {
            parts[i] = Math.max(0, Math.min(rest, s[i] - loan.paid[i]));
            rest -= parts[i];
        }
        return parts;
    }

    private Object calculate(Call c) throws Fail {
        Loan loan = repayable(c.user());
        int amount = c.intParam("amount", "还款金额");
        if (amount <= 0 || amount > left(loan)) throw new Fail("还款金额不正确", "invalid_amount", "amount");
        int[] p = allocate(loan, amount);
        return Json.obj("principal", p[PRINCIPAL], "interest", p[INTEREST], "service", p[SERVICE],
                "penaltyInterest", p[PENALTY_INTEREST], "penaltyService", p[PENALTY_SERVICE]);
    }

    // ---- payout-card authorisation ----

    private Object receiptSms(Call c) throws Fail {
        User user = c.user();
        Loan loan = current(user);
        if (!loan.status.equals("AUTH_CARD")) throw new Fail("当前借款无需验证银行卡", "not_auth_card", "");
        if (user.lendCard == null) throw new Fail("请先绑定放款银行卡", "no_lend_card", "");
        String phone = Accounts.checkPhone(c, "phone");
        server.accounts.checkCaptcha(phone, c.param("capcha"), "capcha");
        server.accounts.sendSms(phone, "receipt");
        long session = nextId++;
        receiptSessions.put(session, new Object[]{user, phone});
        return Json.obj("sysdata", String.valueOf(session));
    }

    /** The bank stand-in knows a card when its number passes the Luhn check. */
    private Object receiptAuth(Call c) throws Fail {
        User user = c.user();
        Object[] session = receiptSessions.get(c.longParam("customerId", "验证会话"));
        if (session == null || session[0] != user) throw new Fail("请先获取短信验证码", "no_session", "customerId");
        server.accounts.checkSms((String) session[1], "receipt", c.param("smsCode"), "smsCode", true);
        Loan loan = current(user);
        if (!loan.status.equals("AUTH_CARD")) throw new Fail("当前借款无需验证银行卡", "not_auth_card", "");
        if (!luhn((String) user.lendCard.get("cardNo"))) return Json.obj("repayStatus", "3");
        loan.status = "PASSED";
        loan.authDate = server.now();
        return Json.obj("repayStatus", "1");
    }

    static boolean luhn(String digits) {
        if (!digits.matches("\\d+")) return false;
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The bank by a few well-known card prefixes, else the card network. */
    static String bankOf(String cardNo) {
        String[][] bins = {{"622202", "中国工商银行"}, {"622700", "中国建设银行"}, {"622848", "中国农业银行"},
                {"621661", "中国银行"}, {"622588", "招商银行"}, {"622262", "交通银行"}};
        for (String[] bin : bins) {
            if (cardNo.startsWith(bin[0])) return bin[1];
        }
        return cardNo.startsWith("4") ? "VISA" : cardNo.startsWith("5") ? "MasterCard" : "银联";
    }
}
