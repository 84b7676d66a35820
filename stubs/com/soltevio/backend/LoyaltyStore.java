/*
 * Stand-in for the loyalty backend's data: the in-memory store that LoyaltyServer reads and
 * changes, and the seed data it starts from (merchants with their spots and loyalty programs,
 * cards, customers, community offers, points of sale). Both API families share this one store.
 */
package com.soltevio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LoyaltyStore {

    static final String VIKING_CARD = "AA39FF7373114F6C11D7395E4111E6C0B2CD7509166F694FD567AAD1CAEADCD5";
    static final String STUDENT_CARD = "AA39FF7373114F6C11D7334E4111E6C0B2CD7509166F694FD567AAD1CAEADCD5";
    static final String BAKERY_MERCHANT_CARD = "6C4067A77AADDAED35131AF9ED5952510BA0823B2620CCD8BA43DF95487B357";
    static final String BOOKSHOP_MERCHANT_CARD = "MERCHANT-CORNER-BOOKS-0020";

    static final long DAY = 24L * 3600 * 1000;

    static final class Unit {
        long pk;
        String code, description;
    }

    /** A merchant, or a spot (sub-merchant) when it has a parent; spots use the parent's program. */
    static final class Merchant {
        long pk;
        Merchant parent;
        String name, mail, phone, street, postcode, city, loginCode;
        Program program;
        final Map<Long, Double> balances = new LinkedHashMap<>();

        Merchant root() {
            return parent == null ? this : parent;
        }

        Program program() {
            return program != null ? program : parent.program;
        }
    }

    /** loyaltyType 0: fixed stamps per visit; 1: points from the paid amount (fixed is then 0). */
    static final class Program {
        long pk, created;
        int type, fixed;
        double percentage;
        final List<Gift> gifts = new ArrayList<>();
    }

    static final class Gift {
        long pk;
        Program program;
        String title, description;
        int cost, giftType;
        double discount;
        boolean active;
    }

    static final class User {
        long pk;
        String email, password, firstName, lastName, gender, birthDate;
        boolean active, verified;
        final Map<Long, Double> balances = new LinkedHashMap<>();
    }

    static final class Card {
        long pk, linkDate;
        String code, serial, state;
        Unit unit;
        User user;
    }

    static final class Visit {
        int stamps;
        long lastVisited;
    }

    static final class Transaction {
        long pk, date;
        User user;
        Unit unit;
        String description, merchantName;
        double amount;
    }

    static final class Offer {
        long pk;
        Merchant spot;
        Unit unit;
        String title, description, state = "ONLINE";
        double value;
        Integer stock, perUser;
    }

    static final class Redemption {
        long pk, date;
        Offer offer;
        User user;
    }

    /** One of merchant, card or user is set; a card token finds its user when it is used. */
    static final class Token {
        String access, refresh, scope;
        long expires;
        Merchant merchant;
        Card card;
        User user;
    }

    static final class Device {
        long pk, shopPk;
        String androidId, gcmRegistrationId, deviceType;
        int frequency = 15;
    }

    static final class PointOfSale {
        long pk;
        Merchant shop;
        String externalId, qrCode;
    }

    static final class Activation {
        long pk;
        Device device;
        PointOfSale pos;
        String state;
    }

    static final class Payment {
        long pk;
        PointOfSale pos;
        String state;
        double amount;
        final JsonArray transactions = new JsonArray();
    }

    static final class Partner {
        Merchant merchant;
        String name, websiteURL, state;
    }

    final List<Unit> units = new ArrayList<>();
    final List<Merchant> merchants = new ArrayList<>();
    final List<Program> programs = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final Map<String, Visit> visits = new LinkedHashMap<>();
    final List<Transaction> transactions = new ArrayList<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Redemption> redemptions = new ArrayList<>();
    final List<Token> tokens = new ArrayList<>();
    final List<Device> devices = new ArrayList<>();
    final List<PointOfSale> pointsOfSale = new ArrayList<>();
    final List<Activation> activations = new ArrayList<>();
    final List<Payment> payments = new ArrayList<>();
    final List<Partner> partners = new ArrayList<>();
    final List<JsonObject> mails = new ArrayList<>();
    final List<JsonObject> heartbeatRecords = new ArrayList<>();
    String storeVersion = "1.0";
    private long nextPk = 5000;

    long newPk() {
        return nextPk++;
    }

    /** The stamps of a user in a program; created at zero on first use. */
    Visit visit(Program program, User user) {
        return visits.computeIfAbsent(program.pk + ":" + user.pk, k -> new Visit());
    }

    void addTransaction(User user, Unit unit, String description, double amount, String merchantName, long date) {
        Transaction t = new Transaction();
        t.pk = newPk();
        t.user = user;
        t.unit = unit;
        t.description = description;
        t.amount = amount;
        t.merchantName = merchantName;
        t.date = date;
        transactions.add(t);
    }

    /** Fills the store with the seed data. */
    LoyaltyStore() {
        long now = System.currentTimeMillis();
        Unit cityCoins = unit(1, "cc", "CityCoins");
        Unit viking = unit(3, "vc", "Viking coins");
        Unit student = unit(5, "sd", "Student deals");

        Program stamps = program(100, 0, 1, 0, now - 90 * DAY);
        gift(stamps, 101, "Free coffee", "A coffee of your choice", 5, 1, 0, true);
        gift(stamps, 102, "10% off your order", "10% off the whole order", 10, 2, 10, true);
        gift(stamps, 103, "Free croissant", "No longer offered", 3, 1, 0, false);
        Merchant bakery = merchant(10, null, "Harbour Bakery", "Quay 1", BAKERY_MERCHANT_CARD, stamps);
        bakery.balances.put(viking.pk, 100.0);
        bakery.balances.put(student.pk, 100.0);
        Merchant centre = merchant(11, bakery, "Harbour Bakery Centre", "Market Street 4", null, null);
        Merchant station = merchant(12, bakery, "Harbour Bakery Station", "Station Square 2", null, null);

        Program amountBased = program(200, 1, 0, 0.1, now - 60 * DAY);
        gift(amountBased, 201, "Free bookmark", "A bookmark of your choice", 10, 1, 0, true);
        gift(amountBased, 202, "15% off a book", "15% off one book", 50, 2, 15, true);
        Merchant bookshop = merchant(20, null, "Corner Books", "Corner Lane 7", BOOKSHOP_MERCHANT_CARD, amountBased);
        Merchant square = merchant(21, bookshop, "Corner Books Market Square", "Market Square 9", null, null);

        pointOfSale(31, centre, "POS-HB-CENTRE-1");
        pointOfSale(32, station, "POS-HB-STATION-1");
        pointOfSale(33, square, "POS-CB-SQUARE-1");

        User anna = user(501, "anna@example.org", "anna1234", "Anna", "Peeters", "F", true);
        anna.balances.put(cityCoins.pk, 20.0);
        addTransaction(anna, cityCoins, "Welcome bonus", 20, bakery.name, now - 10 * DAY);
        visit(stamps, anna).stamps = 7;
        visit(stamps, anna).lastVisited = now - 3 * DAY;
        visit(amountBased, anna).stamps = 12;
        visit(amountBased, anna).lastVisited = now - 5 * DAY;
        User ben = user(502, "ben@example.org", null, "Ben", "Claes", "M", false);
        User vera = user(503, "vera@example.org", "vera1234", "Vera", "Jansen", "F", true);
        vera.balances.put(viking.pk, 12.0);
        addTransaction(vera, viking, "Welcome bonus", 7, bakery.name, now - 20 * DAY);
        User sam = user(504, "sam@example.org", "sam12345", "Sam", "Maes", "M", true);
        sam.balances.put(student.pk, 4.0);
        addTransaction(sam, student, "Welcome bonus", 4, bakery.name, now - 20 * DAY);
        User lena = user(505, "lena@example.org", "lena1234", "Lena", "Wouters", "F", true);
        lena.balances.put(cityCoins.pk, 40.0);
        addTransaction(lena, cityCoins, "Welcome bonus", 25, bakery.name, now - 8 * DAY);
        addTransaction(lena, cityCoins, "Book purchase", 15, bookshop.name, now - 4 * DAY);
        visit(stamps, lena).stamps = 2;
        visit(amountBased, lena).stamps = 30;

        card(601, "CARD-CC-0001", "0001", cityCoins, anna, now - 30 * DAY);
        card(602, "CARD-CC-0002", "0002", cityCoins, null, 0);
        card(605, "CARD-CC-0003", "0003", cityCoins, lena, now - 8 * DAY);
        card(603, VIKING_CARD, "V0003", viking, vera, now - 20 * DAY);
        card(604, STUDENT_CARD, "S0004", student, sam, now - 20 * DAY);
        card(606, "CARD-VC-0006", "V0006", viking, ben, now - 5 * DAY);
        card(607, "CARD-VC-0007", "V0007", viking, null, 0);

        offer(701, centre, viking, "Free coffee", 2, 10, 1);
        offer(702, centre, viking, "Cake of the day", 3, null, null);
        Offer lunch = offer(703, centre, viking, "Lunch deal", 5, 4, 1);
        offer(711, centre, student, "Student coffee", 1, null, 2);
        Redemption used = new Redemption();
        used.pk = 801;
        used.offer = lunch;
        used.user = vera;
        used.date = now - 2 * DAY;
        redemptions.add(used);
        addTransaction(vera, viking, lunch.title, lunch.value, centre.name, used.date);

        Partner partner = new Partner();
        partner.merchant = bakery;
        partner.name = "Table booking";
        partner.websiteURL = "http://127.0.0.1:8089/partners/table-booking";
        partner.state = "ACTIVE";
        partners.add(partner);
    }

    private Unit unit(long pk, String code, String description) {
        Unit u = new Unit();
        u.pk = pk;
        u.code = code;
        u.description = description;
        units.add(u);
        return u;
    }

    private Program program(long pk, int type, int fixed, double percentage, long created) {
        Program p = new Program();
        p.pk = pk;
        p.type = type;
        p.fixed = fixed;
        p.percentage = percentage;
        p.created = created;
        programs.add(p);
        return p;
    }

    private void gift(Program program, long pk, String title, String description, int cost, int giftType, double discount, boolean active) {
        Gift g = new Gift();
        g.pk = pk;
        g.program = program;
        g.title = title;
        g.description = description;
        g.cost = cost;
        g.giftType = giftType;
        g.discount = discount;
        g.active = active;
        program.gifts.add(g);
    }

    private Merchant merchant(long pk, Merchant parent, String name, String street, String loginCode, Program program) {
        Merchant m = new Merchant();
        m.pk = pk;
        m.parent = parent;
        m.name = name;
        m.mail = "shop" + pk + "@merchants.example";
        m.phone = "+32 2 555 00 " + pk;
        m.street = street;
        m.postcode = "1000";
        m.city = "Brussels";
        m.loginCode = loginCode;
        m.program = program;
        merchants.add(m);
        return m;
    }

    private void pointOfSale(long pk, Merchant shop, String externalId) {
        PointOfSale pos = new PointOfSale();
        pos.pk = pk;
        pos.shop = shop;
        pos.externalId = externalId;
        pos.qrCode = "PAY-" + externalId;
        pointsOfSale.add(pos);
    }

    private User user(long pk, String email, String password, String firstName, String lastName, String gender, boolean active) {
        User u = new User();
        u.pk = pk;
        u.email = email;
        u.password = password;
        u.firstName = firstName;
        u.lastName = lastName;
        u.gender = gender;
        u.birthDate = "1990-05-01";
        u.active = active;
        u.verified = active;
        users.add(u);
        return u;
    }

    private void card(long pk, String code, String serial, Unit unit, User user, long linkDate) {
        Card c = new Card();
        c.pk = pk;
        c.code = code;
        c.serial = serial;
        c.unit = unit;
        c.user = user;
        c.state = user == null ? "NEW" : "LINKED";
        c.linkDate = linkDate;
        cards.add(c);
    }

    private Offer offer(long pk, Merchant spot, Unit unit, String title, double value, Integer stock, Integer perUser) {
        Offer o = new Offer();
        o.pk = pk;
        o.spot = spot;
        o.unit = unit;
        o.title = title;
        o.description = title + " for " + unit.description + " holders";
        o.value = value;
        o.stock = stock;
        o.perUser = perUser;
        offers.add(o);
        return o;
    }
}
