/*
 * Stand-in for the loyalty backend: a small HTTP server on 127.0.0.1:8089 that serves the
 * endpoints the app's REST clients call (OAuth /token, the old API family, the new API family,
 * heartbeat devices and payments) over one in-memory LoyaltyStore. The static methods start, stop
 * and reset it, act as the customer's phone for payments and show what the server recorded.
 */
package com.soltevio.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.soltevio.backend.LoyaltyStore.Activation;
import com.soltevio.backend.LoyaltyStore.Card;
import com.soltevio.backend.LoyaltyStore.Device;
import com.soltevio.backend.LoyaltyStore.Gift;
import com.soltevio.backend.LoyaltyStore.Merchant;
import com.soltevio.backend.LoyaltyStore.Offer;
import com.soltevio.backend.LoyaltyStore.Partner;
import com.soltevio.backend.LoyaltyStore.Payment;
import com.soltevio.backend.LoyaltyStore.PointOfSale;
import com.soltevio.backend.LoyaltyStore.Program;
import com.soltevio.backend.LoyaltyStore.Redemption;
import com.soltevio.backend.LoyaltyStore.Token;
import com.soltevio.backend.LoyaltyStore.Transaction;
import com.soltevio.backend.LoyaltyStore.Unit;
import com.soltevio.backend.LoyaltyStore.User;
import com.soltevio.backend.LoyaltyStore.Visit;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class LoyaltyServer {

    public static final int PORT = 8089;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    private static final int EXPIRES_IN = 3600;
    /** The app's OAuth client, as its client id and secret strings name it. */
    private static final String CLIENT_ID = "eventapp-client-id";
    private static final String CLIENT_SECRET = "eventapp-client-secret";
    private static final Gson GSON = new Gson();

    private static LoyaltyServer running;

    private final HttpServer http;
    private LoyaltyStore store = new LoyaltyStore();
    /** The path whose next request is answered with a server error, or null. */
    private String failing;
    /** Seconds that the tokens issued from now on last. */
    private int tokenLifetime = EXPIRES_IN;

    /** A refused request: the status and the message sent in the error body. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path segments, query, JSON or form body, Authorization header and the bearer token. */
    private static final class Call {
        String method;
        String authorization;
        String[] segments;
        String[] args;
        Map<String, String> query;
        JsonObject body;
        Token token;
    }

    private LoyaltyServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::exchange);
        http.createContext("/images/", LoyaltyServer::picture);
        http.start();
    }

    // ---------------------------------------------------------------- control API

    /** Starts the server with the seed data, or returns the one already running. */
    public static synchronized LoyaltyServer start() {
        if (running == null) {
            try {
                running = new LoyaltyServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on " + BASE_URL, e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private static synchronized LoyaltyServer server() {
        if (running == null) {
            throw new IllegalStateException("the loyalty server is not started");
        }
        return running;
    }

    /** Puts the store back to the seed data. */
    public static void reset() {
        synchronized (server()) {
            running.store = new LoyaltyStore();
            running.failing = null;
            running.tokenLifetime = EXPIRES_IN;
        }
    }

    /**
     * The customer's phone pays the newest open payment with the given card: the payment is
     * completed and the payer gets the stamps of the shop's program. An offer paid for is redeemed
     * afterwards by the till, as for any other payment.
     */
    public static boolean pay(String cardCode) {
        synchronized (server()) {
            LoyaltyStore s = running.store;
            Payment payment = openPayment(s);
            Card card = first(s.cards, c -> c.code.equals(cardCode));
            if (payment == null || card == null || card.user == null) {
                return false;
            }
            Merchant shop = payment.pos.shop;
            int stamps = credit(s, shop.program(), card.user, payment.amount, 0);
            payment.transactions.add(obj("transactionType", "LOYALTY", "amount", stamps));
            payment.state = "COMPLETED";
            return true;
        }
    }

    /** The customer's phone fails the newest open payment. */
    public static boolean failPayment() {
        synchronized (server()) {
            Payment payment = openPayment(running.store);
            if (payment == null) {
                return false;
            }
            payment.state = "FAILED";
            return true;
        }
    }

    /** The app store version that the answer to a heartbeat record gives. */
    public static void setStoreVersion(String version) {
        synchronized (server()) {
            running.store.storeVersion = version;
        }
    }

    /** The heartbeat frequency in minutes that the registered devices are given. */
    public static void setFrequency(int minutes) {
        synchronized (server()) {
            running.store.devices.forEach(d -> d.frequency = minutes);
        }
    }

    /** Renames a loyalty gift, as the merchant would in the backend. */
    public static void setGiftTitle(long giftPk, String title) {
        synchronized (server()) {
            running.store.programs.forEach(p -> p.gifts.forEach(g -> g.title = g.pk == giftPk ? title : g.title));
        }
    }

    /** Answers the next request whose path starts with the given one (e.g. "/token") with a server error. */
    public static void failNext(String path) {
        synchronized (server()) {
            running.failing = path;
        }
    }

    /** The tokens issued from now on last the given number of seconds (an hour after a reset). */
    public static void setTokenLifetime(int seconds) {
        synchronized (server()) {
            running.tokenLifetime = seconds;
        }
    }

    /** Withdraws a merchant card, as the backend would: the card signs in no more and its tokens are dropped. */
    public static void withdrawCard(String code) {
        synchronized (server()) {
            Merchant merchant = first(running.store.merchants, m -> code.equals(m.loginCode));
            running.store.tokens.removeIf(t -> t.merchant == merchant);
            merchant.loginCode = null;
        }
    }

    /** Sets a merchant's balance in a unit, from which it pays the offers that its customers redeem. */
    public static void setMerchantBalance(long merchantPk, long unitPk, double balance) {
        synchronized (server()) {
            first(running.store.merchants, m -> m.pk == merchantPk).balances.put(unitPk, balance);
        }
    }

    /** The heartbeat records received, as sent. */
    public static List<JsonObject> heartbeatRecords() {
        synchronized (server()) {
            return new ArrayList<>(running.store.heartbeatRecords);
        }
    }

    /** The offer redemptions, seeded ones included: offerId, userId, merchantId, value, date. */
    public static List<JsonObject> redemptions() {
        synchronized (server()) {
            List<JsonObject> list = new ArrayList<>();
            for (Redemption r : running.store.redemptions) {
                list.add(obj("offerId", r.offer.pk, "userId", r.user.pk, "merchantId", r.offer.spot.pk,
                        "value", r.offer.value, "date", r.date));
            }
            return list;
        }
    }

    /** The mails the server sent: kind (info, activation, forgot), to, and for info mails from, subject, body. */
    public static List<JsonObject> mails() {
        synchronized (server()) {
            return new ArrayList<>(running.store.mails);
        }
    }

    /**
     * Runs the server until "quit" or until the process is ended; reads "pay CARD", "fail" and
     * "reset" from standard input. At the end of the input it goes on serving.
     */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Loyalty server on " + BASE_URL);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("pay") && words.length == 2) {
                System.out.println(pay(words[1]) ? "paid" : "no open payment or no linked card");
            } else if (words[0].equals("fail")) {
                System.out.println(failPayment() ? "failed" : "no open payment");
            } else if (words[0].equals("reset")) {
                reset();
                System.out.println("reset");
            }
        }
        if (line != null) {
            stop();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status;
        JsonElement answer;
        try {
            Call call = read(ex);
            synchronized (this) {
                call.token = bearer(ex);
                if (failing != null && ("/" + String.join("/", call.segments)).startsWith(failing)) {
                    failing = null;
                    throw new Refusal(500, "server error");
                }
                answer = route(call);
            }
            status = call.method.equals("POST") && call.segments.length == 1 && isCreation(call.segments[0]) ? 201 : 200;
        } catch (Refusal r) {
            status = r.status;
            JsonArray messages = new JsonArray();
            messages.add(r.getMessage());
            answer = obj("error", obj("code", r.status, "messages", messages));
        } catch (RuntimeException e) {
            status = 500;
            JsonArray messages = new JsonArray();
            messages.add(String.valueOf(e));
            answer = obj("error", obj("code", 500, "messages", messages));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A partner's picture: a plain green square. */
    private static void picture(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, 0x2E7D32);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static boolean isCreation(String resource) {
        return resource.endsWith("-requests") || resource.equals("point-of-sale-activations") || resource.equals("payments");
    }

    /** Collapses "//", drops a trailing "/", and reads the query and a JSON or form body. */
    private static Call read(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        call.authorization = ex.getRequestHeaders().getFirst("Authorization");
        List<String> segments = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                segments.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        call.segments = segments.toArray(new String[0]);
        call.query = form(ex.getRequestURI().getRawQuery());
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        call.body = new JsonObject();
        if (text.startsWith("{")) {
            call.body = JsonParser.parseString(text).getAsJsonObject();
        } else if (!text.isEmpty()) {
            form(text).forEach(call.body::addProperty);
        }
        return call;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private Token bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.trim().startsWith("Bearer ")) {
            return null;
        }
        String access = header.trim().substring(7).trim();
        return first(store.tokens, t -> access.equals(t.access) && t.expires > System.currentTimeMillis());
    }

    /** True when the call has this method and its path matches the pattern; "*" segments go to call.args. */
    private static boolean at(Call call, String method, String pattern) {
        String[] parts = pattern.substring(1).split("/");
        if (!call.method.equals(method) || parts.length != call.segments.length) {
            return false;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) {
                args.add(call.segments[i]);
            } else if (!parts[i].equals(call.segments[i])) {
                return false;
            }
        }
        call.args = args.toArray(new String[0]);
        return true;
    }

    private JsonElement route(Call c) {
        LoyaltyStore s = store;
        if (at(c, "POST", "/token")) return token(s, c);
        // old API, merchant side
        if (at(c, "POST", "/merchant/merchant")) return oldMerchant(merchant(c));
        if (at(c, "POST", "/merchant/getParameters")) return parameters(merchant(c));
        if (at(c, "POST", "/loyalty/getProgram")) return oldProgram(merchant(c).program());
        if (at(c, "POST", "/merchant/getShops")) return oldShops(s, merchant(c), c.body);
        if (at(c, "POST", "/loyalty/addPoints")) return oldAddPoints(s, merchant(c), c.body);
        if (at(c, "POST", "/loyalty/buyGift")) return oldBuyGift(s, merchant(c), c.body);
        if (at(c, "POST", "/merchant/sendInfoEmail")) return infoMail(s, merchant(c), c.body);
        // old API and account calls, customer side
        if (at(c, "POST", "/user/getUserFromScan")) return userFromScan(s, c.body);
        if (at(c, "POST", "/user/registerWithoutPassword")) return register(s, c.body);
        if (at(c, "POST", "/physicalIds/linkNewCardToNewUser")) return linkNewCard(s, c.body);
        if (at(c, "POST", "/physicalIds/linkCardToExistingUser")) return linkCard(s, customer(c), c.body);
        if (at(c, "POST", "/user/updateDetails")) return updateDetails(s, customer(c), c.body);
        if (at(c, "POST", "/user/sendActivationMail")) return activationMail(s, c.body);
        if (at(c, "POST", "/user/forgotPassword")) return forgotPassword(s, c.body);
        // new API, merchant side
        if (at(c, "GET", "/merchants/me")) return merchantJson(merchant(c));
        if (at(c, "GET", "/merchants/*/sub-merchants")) return subMerchants(s, merchant(c), c);
        if (at(c, "GET", "/merchants/*")) return merchantJson(ownSpot(s, merchant(c), c.args[0]));
        if (at(c, "GET", "/loyalty-programs/*")) return programJson(ownProgram(s, merchant(c), c.args[0]));
        if (at(c, "GET", "/loyalty-programs/*/loyalty-gifts")) return gifts(ownProgram(s, merchant(c), c.args[0]), c.query);
        if (at(c, "POST", "/loyalty-with-reward-requests")) return addPoints(s, merchant(c), c.body);
        if (at(c, "GET", "/third-party-service-activations")) return partners(s, merchant(c), c.query);
        // new API, customer side
        if (at(c, "GET", "/identifiers/*")) return cardJson(card(s, c.args[0], 404));
        if (at(c, "GET", "/users/me")) return userJson(customer(c));
        if (at(c, "GET", "/users/*/user-balances")) return balances(s, customer(c), c.args[0]);
        if (at(c, "GET", "/customers")) return customerVisit(s, c.query);
        if (at(c, "GET", "/transactions")) return transactions(s, customer(c), c.query);
        if (at(c, "POST", "/buy-loyalty-gift-requests")) return buyGift(s, customer(c), c.body);
        // community deals
        if (at(c, "GET", "/offers")) return offers(s, merchant(c), c.query);
        if (at(c, "GET", "/mobileuser-offers")) return userOffers(s, merchant(c), c.query);
        if (at(c, "POST", "/offer-redeem-requests")) return redeemRequest(s, merchant(c), c.body);
        // heartbeat devices and records
        if (at(c, "GET", "/heartBeatDevices")) return devices(s, merchant(c), c.query.get("android-id"));
        if (at(c, "POST", "/heartBeatDevices")) return saveDevice(s, merchant(c), null, c.body);
        if (at(c, "PUT", "/heartBeatDevices/*")) return saveDevice(s, merchant(c), c.args[0], c.body);
        if (at(c, "POST", "/heartBeatRecords")) return heartbeatRecord(s, merchant(c), c.body);
        // points of sale and payments
        if (at(c, "GET", "/point-of-sale-activations")) return activations(s, merchant(c), c.query);
        if (at(c, "POST", "/point-of-sale-activations")) return activate(s, merchant(c), c.body);
        if (at(c, "GET", "/point-of-sales")) return pointsOfSale(s, merchant(c), c.query);
        if (at(c, "GET", "/point-of-sales/*")) return posJson(ownPos(s, merchant(c), c.args[0]));
        if (at(c, "POST", "/payments")) return createPayment(s, merchant(c), c.body);
        if (at(c, "GET", "/payments/*")) return paymentJson(ownPayment(s, merchant(c), c.args[0]));
        if (at(c, "PATCH", "/payments")) return patchPayment(s, merchant(c), c.query, c.body);
        throw new Refusal(404, "no such endpoint: " + c.method + " /" + String.join("/", c.segments));
    }

    // ---------------------------------------------------------------- OAuth

    /**
     * Password grant by merchant card, customer card or e-mail and password; refresh grant. The
     * client authenticates with HTTP Basic, and the parameters come in the form body.
     */
    private static JsonElement token(LoyaltyStore s, Call c) {
        String basic = Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        if (!("Basic " + basic).equals(c.authorization)) {
            throw new Refusal(401, "invalid_client");
        }
        Map<String, String> p = new HashMap<>();
        c.body.entrySet().forEach(e -> p.put(e.getKey(), e.getValue().getAsString()));
        Token t = new Token();
        if ("password".equals(p.get("grant_type"))) {
            String username = String.valueOf(p.get("username"));
            t.merchant = first(s.merchants, m -> username.equals(m.loginCode));
            t.card = first(s.cards, k -> k.code.equals(username));
            t.user = first(s.users, u -> username.equalsIgnoreCase(u.email) && u.active
                    && u.password != null && u.password.equals(p.get("password")));
            t.scope = t.merchant != null ? "merchant_basic" : "user_basic";
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            Token old = first(s.tokens, k -> k.refresh.equals(p.get("refresh_token")));
            if (old != null) {
                s.tokens.remove(old);
                t.merchant = old.merchant;
                t.card = old.card;
                t.user = old.user;
                t.scope = old.scope;
            }
        } else {
            throw new Refusal(400, "unsupported_grant_type");
        }
        if (t.merchant == null && t.card == null && t.user == null) {
            throw new Refusal(400, "invalid_grant");
        }
        t.access = UUID.randomUUID().toString();
        t.refresh = UUID.randomUUID().toString();
        t.expires = System.currentTimeMillis() + running.tokenLifetime * 1000L;
        s.tokens.add(t);
        return obj("access_token", t.access, "refresh_token", t.refresh, "expires_in", running.tokenLifetime, "scope", t.scope);
    }

    private static Merchant merchant(Call c) {
        if (c.token == null) {
            throw new Refusal(401, "no valid token");
        }
        if (c.token.merchant == null) {
            throw new Refusal(403, "not a merchant token");
        }
        return c.token.merchant;
    }

    /** The user of a customer token: the token's user, or the user the token's card is linked to. */
    private static User customer(Call c) {
        if (c.token == null) {
            throw new Refusal(401, "no valid token");
        }
        if (c.token.merchant != null) {
            throw new Refusal(403, "not a customer token");
        }
        User user = c.token.user != null ? c.token.user : c.token.card.user;
        if (user == null) {
            throw new Refusal(404, "card not linked");
        }
        return user;
    }

    // ---------------------------------------------------------------- old API, merchant side

    private static JsonElement oldMerchant(Merchant m) {
        return obj("id", m.pk);
    }

    private static JsonElement parameters(Merchant m) {
        return obj("name", m.name, "mail", m.mail, "phone", m.phone);
    }

    private static JsonElement oldProgram(Program p) {
        JsonArray gifts = new JsonArray();
        for (Gift g : p.gifts) {
            if (g.active) {
                gifts.add(obj("giftId", g.pk, "giftType", g.giftType, "giftName", g.title, "giftCost", g.cost,
                        "discountPourcentage", g.discount, "description", g.description, "idProgram", p.pk));
            }
        }
        return obj("loyaltyType", p.type, "loyaltyPointsPerPurchaseFixed", p.fixed,
                "loyaltyPointsPerPurchasePercentage", p.percentage, "offers", gifts);
    }

    /** The merchant's spots, sizePage a page, numPage counted from 1. */
    private static JsonElement oldShops(LoyaltyStore s, Merchant m, JsonObject b) {
        int size = (int) number(b, 100, "sizePage");
        int page = (int) number(b, 1, "numPage");
        JsonArray spots = new JsonArray();
        List<Merchant> all = spotsOf(s, m);
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            Merchant spot = all.get(i);
            spots.add(obj("mercPublicId", spot.pk, "mercName", spot.name, "mercAddress", spot.street,
                    "mercZipcode", spot.postcode, "mercCity", spot.city));
        }
        return obj("spots", spots);
    }

    private static JsonElement oldAddPoints(LoyaltyStore s, Merchant m, JsonObject b) {
        ownMerchantId(m, b);
        User user = user(s, text(b, "usrId"));
        Program program = m.program();
        credit(s, program, user, number(b, 0, "amount"), number(b, 0, "stamps"));
        return obj("loyaltyPoints", s.visit(program, user).stamps);
    }

    private static JsonElement oldBuyGift(LoyaltyStore s, Merchant m, JsonObject b) {
        ownMerchantId(m, b);
        User user = user(s, text(b, "userId"));
        Program program = m.program();
        spend(s, program, user, text(b, "giftsId"));
        return obj("loyaltyPoints", s.visit(program, user).stamps);
    }

    private static JsonElement infoMail(LoyaltyStore s, Merchant m, JsonObject b) {
        s.mails.add(obj("kind", "info", "merchantId", m.pk, "from", text(b, "from"),
                "to", text(b, "to"), "subject", text(b, "subject"), "body", text(b, "body")));
        return new JsonObject();
    }

    private static void ownMerchantId(Merchant m, JsonObject b) {
        String id = text(b, "mercFgsId");
        if (id != null && Long.parseLong(id) != m.pk) {
            throw new Refusal(403, "not this merchant");
        }
    }

    // ---------------------------------------------------------------- old API and accounts, customer side

    /** The scanned card with its user, balance in the card's unit and stamps at the merchant. */
    private static JsonElement userFromScan(LoyaltyStore s, JsonObject b) {
        Card card = card(s, text(b, "code"), 400);
        JsonObject o = obj("usrId", 0, "unitId", card.unit.pk, "unitCode", card.unit.code, "serialNumber", card.serial,
                "isLinked", card.user != null, "codeIsDigital", false);
        User u = card.user;
        if (u == null) {
            return o;
        }
        Merchant merchant = first(s.merchants, m -> String.valueOf(m.pk).equals(text(b, "mercFgsId")));
        Visit visit = merchant == null ? new Visit() : s.visit(merchant.program(), u);
        double balance = u.balances.getOrDefault(card.unit.pk, 0.0);
        JsonArray history = new JsonArray();
        for (Transaction t : userTransactions(s, u, card.unit.pk)) {
            history.add(obj("id", t.pk, "description", t.description, "type", "CITYCOINS", "date", date(t.date),
                    "amount", t.amount, "merchantName", t.merchantName));
        }
        o.addProperty("usrId", u.pk);
        add(o, "active", u.active, "isVerified", u.verified, "mail", u.email,
                "firstName", u.firstName, "lastName", u.lastName, "gender", u.gender, "birthday", u.birthDate,
                "citycoins", String.valueOf(balance), "unitBalance", balance, "coinsWithoutNegativeInterest", String.valueOf(balance),
                "loyStamps", String.valueOf(visit.stamps), "lastVisitDate", visit.lastVisited == 0 ? null : date(visit.lastVisited),
                "lastNegativeInterest", date(previousExpiration()), "nextCoinExpirationDate", date(previousExpiration() + 30 * LoyaltyStore.DAY),
                "transactionHistory", history);
        return o;
    }

    /** A known e-mail gives its user; an unknown one makes an inactive user and sends an activation mail. */
    private static JsonElement register(LoyaltyStore s, JsonObject b) {
        String email = text(b, "email");
        User match = first(s.users, u -> u.email != null && u.email.equalsIgnoreCase(email));
        if (match != null) {
            return obj("matchingUserByEmailUserId", match.pk, "matchingUserByEmailIsActive", match.active);
        }
        User u = new User();
        u.pk = s.newPk();
        u.email = email;
        s.users.add(u);
        s.mails.add(obj("kind", "activation", "to", email));
        return obj("userFgsId", String.valueOf(u.pk));
    }

    private static JsonElement linkNewCard(LoyaltyStore s, JsonObject b) {
        Card card = card(s, text(b, "code"), 404);
        link(card, user(s, text(b, "userFgsId")));
        return new JsonObject();
    }

    /** Links the card to the user who signed in with a password; a card of another account moves over. */
    private static JsonElement linkCard(LoyaltyStore s, User user, JsonObject b) {
        Card card = card(s, text(b, "code"), 404);
        if (card.user != user) {
            card.user = null;
        }
        link(card, user);
        return new JsonObject();
    }

    private static void link(Card card, User user) {
        if (card.user == user) {
            return;
        }
        if (card.user != null) {
            throw new Refusal(409, "card already linked");
        }
        card.user = user;
        card.state = "LINKED";
        card.linkDate = System.currentTimeMillis();
        user.balances.putIfAbsent(card.unit.pk, 0.0);
    }

    /** Changes the e-mail unless another user has it; then that user is named and nothing changes. */
    private static JsonElement updateDetails(LoyaltyStore s, User user, JsonObject b) {
        String email = text(b, "email");
        User match = first(s.users, u -> u != user && u.email != null && u.email.equalsIgnoreCase(email));
        if (match != null) {
            return obj("matchingUserByEmailUserId", match.pk, "matchingUserByEmailIsActive", match.active);
        }
        user.email = email;
        user.verified = false;
        s.mails.add(obj("kind", "activation", "to", email));
        return new JsonObject();
    }

    private static JsonElement activationMail(LoyaltyStore s, JsonObject b) {
        String email = text(b, "email");
        User u = email != null ? first(s.users, x -> email.equalsIgnoreCase(x.email)) : user(s, text(b, "userFgsId"));
        if (u == null) {
            throw new Refusal(404, "no such user");
        }
        s.mails.add(obj("kind", "activation", "to", u.email));
        return new JsonObject();
    }

    private static JsonElement forgotPassword(LoyaltyStore s, JsonObject b) {
        String email = text(b, "email");
        if (first(s.users, u -> u.email != null && u.email.equalsIgnoreCase(email)) == null) {
            throw new Refusal(404, "no such user");
        }
        s.mails.add(obj("kind", "forgot", "to", email));
        return new JsonObject();
    }

    // ---------------------------------------------------------------- new API, merchant side

    private static JsonElement subMerchants(LoyaltyStore s, Merchant m, Call c) {
        if (!c.args[0].equals(String.valueOf(m.pk))) {
            throw new Refusal(403, "not this merchant");
        }
        List<JsonObject> list = new ArrayList<>();
        for (Merchant spot : spotsOf(s, m)) {
            list.add(merchantJson(spot));
        }
        return page(list, c.query, 10);
    }

    private static JsonObject merchantJson(Merchant m) {
        return obj("pk", m.pk, "name", m.name, "mail", m.mail, "phone", m.phone, "street", m.street,
                "postcode", m.postcode, "city", m.city,
                "links", links("self", "/merchants/" + m.pk, "current-loyalty-program", "/loyalty-programs/" + m.program().pk));
    }

    private static JsonElement programJson(Program p) {
        return obj("pk", p.pk, "isCurrent", true, "creationDate", p.created, "stampsPerPurchaseFixed", p.fixed,
                "stampsPerPurchasePercentage", p.percentage, "links", links("self", "/loyalty-programs/" + p.pk));
    }

    private static JsonElement gifts(Program p, Map<String, String> query) {
        List<JsonObject> list = new ArrayList<>();
        for (Gift g : p.gifts) {
            list.add(obj("pk", g.pk, "title", g.title, "description", g.description, "cost", g.cost,
                    "state", g.active ? "ACTIVE" : "INACTIVE"));
        }
        return page(list, query, 20);
    }

    private static JsonElement addPoints(LoyaltyStore s, Merchant m, JsonObject b) {
        Merchant spot = ownSpot(s, m, text(b, "merchantId"));
        User user = user(s, text(b, "userId"));
        int added = credit(s, spot.program(), user, number(b, 0, "paidAmount"), number(b, 0, "stamps"));
        return obj("stampsAdded", added, "stamps", s.visit(spot.program(), user).stamps);
    }

    private static JsonElement partners(LoyaltyStore s, Merchant m, Map<String, String> query) {
        JsonArray content = new JsonArray();
        for (Partner p : s.partners) {
            if (p.merchant == m && String.valueOf(m.pk).equals(query.get("merchantId"))) {
                content.add(obj("thirdPartyService", obj("name", p.name, "websiteURL", p.websiteURL,
                        "imageURL", BASE_URL + "/images/partner-" + p.name.hashCode() + ".png"),
                        "activationState", p.state, "links", new JsonArray()));
            }
        }
        return obj("content", content, "numberOfElements", content.size(), "totalElements", content.size());
    }

    // ---------------------------------------------------------------- new API, customer side

    private static JsonElement cardJson(Card c) {
        return obj("pk", c.pk, "serialNumber", c.serial, "state", c.state, "linkDate", c.linkDate,
                "isVirtual", false, "unit", unitJson(c.unit));
    }

    private static JsonElement userJson(User u) {
        return obj("pk", u.pk, "email", u.email, "firstName", u.firstName, "lastName", u.lastName,
                "gender", u.gender, "birthDate", u.birthDate, "verified", u.verified, "active", u.active);
    }

    private static JsonElement balances(LoyaltyStore s, User user, String id) {
        if (!id.equals(String.valueOf(user.pk))) {
            throw new Refusal(403, "not this user");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Double> e : user.balances.entrySet()) {
            Unit unit = first(s.units, u -> u.pk == e.getKey());
            list.add(obj("pk", user.pk * 100 + unit.pk, "unit", unitJson(unit), "balance", e.getValue(),
                    "balanceWithoutNegativeInterest", e.getValue(), "timeOfPreviousExpiration", previousExpiration(),
                    "timeOfNextExpiration", previousExpiration() + 30 * LoyaltyStore.DAY));
        }
        return list;
    }

    /** The user's stamps and last visit at a spot's program; zero for a user who never came. */
    private static JsonElement customerVisit(LoyaltyStore s, Map<String, String> query) {
        Merchant spot = first(s.merchants, m -> String.valueOf(m.pk).equals(query.get("merchant_id")));
        User user = first(s.users, u -> String.valueOf(u.pk).equals(query.get("user_id")));
        Visit visit = spot == null || user == null ? new Visit() : s.visit(spot.program(), user);
        return obj("stamps", visit.stamps, "lastVisited", visit.lastVisited);
    }

    private static JsonElement transactions(LoyaltyStore s, User user, Map<String, String> query) {
        List<JsonObject> list = new ArrayList<>();
        for (Transaction t : userTransactions(s, user, Long.parseLong(query.get("unitId")))) {
            list.add(obj("pk", t.pk, "description", t.description, "date", t.date, "amount", t.amount, "merchantName", t.merchantName));
        }
        return page(list, query, 20);
    }

    private static JsonElement buyGift(LoyaltyStore s, User user, JsonObject b) {
        if (!String.valueOf(user.pk).equals(text(b, "userId"))) {
            throw new Refusal(403, "not this user");
        }
        Merchant spot = spot(s, text(b, "merchantId"));
        spend(s, spot.program(), user, text(b, "loyaltyGiftId"));
        return obj("stamps", s.visit(spot.program(), user).stamps);
    }

    // ---------------------------------------------------------------- community deals

    private static JsonElement offers(LoyaltyStore s, Merchant m, Map<String, String> query) {
        List<JsonObject> list = new ArrayList<>();
        for (Offer o : s.offers) {
            if (o.spot.root() == m && matches(query.get("merchantId"), o.spot.pk) && matches(query.get("ofrValueUnitId"), o.unit.pk)
                    && (query.get("offerState") == null || query.get("offerState").equals(o.state))) {
                list.add(obj("pk", o.pk, "title", o.title, "description", o.description, "value", o.value,
                        "state", o.state, "unit", unitJson(o.unit), "ofrLimit", o.stock, "ofrLimitPerUser", o.perUser,
                        "links", links("self", offerHref(o))));
            }
        }
        return page(list, query, 20);
    }

    private static JsonElement userOffers(LoyaltyStore s, Merchant m, Map<String, String> query) {
        List<JsonObject> list = new ArrayList<>();
        for (Redemption r : s.redemptions) {
            if (r.offer.spot.root() == m && matches(query.get("userId"), r.user.pk) && matches(query.get("merchantId"), r.offer.spot.pk)
                    && matches(query.get("ofrValueUnitId"), r.offer.unit.pk)) {
                list.add(obj("pk", r.pk, "offerId", r.offer.pk, "userId", r.user.pk, "value", r.offer.value, "date", r.date,
                        "links", links("self", "/mobileuser-offers/" + r.pk, "offer", offerHref(r.offer))));
            }
        }
        return page(list, query, 20);
    }

    private static JsonElement redeemRequest(LoyaltyStore s, Merchant m, JsonObject b) {
        Offer offer = first(s.offers, o -> String.valueOf(o.pk).equals(text(b, "offerId")));
        if (offer == null) {
            throw new Refusal(404, "no such offer");
        }
        if (offer.spot.root() != m) {
            throw new Refusal(403, "not this merchant's offer");
        }
        redeem(s, offer, user(s, text(b, "userId")));
        return new JsonObject();
    }

    /**
     * Redeems an online offer for a user: the user gets its value in the offer's unit from the
     * merchant's balance, and the stock and the user's count go down by one.
     */
    private static void redeem(LoyaltyStore s, Offer offer, User user) {
        Merchant merchant = offer.spot.root();
        long used = s.redemptions.stream().filter(r -> r.offer == offer && r.user == user).count();
        if (!offer.state.equals("ONLINE")) {
            throw new Refusal(404, "offer not online");
        }
        if (offer.stock != null && offer.stock <= 0 || offer.perUser != null && used >= offer.perUser) {
            throw new Refusal(409, "offer used up");
        }
        if (merchant.balances.getOrDefault(offer.unit.pk, 0.0) < offer.value) {
            throw new Refusal(409, "merchant balance not enough");
        }
        merchant.balances.merge(offer.unit.pk, -offer.value, Double::sum);
        user.balances.merge(offer.unit.pk, offer.value, Double::sum);
        if (offer.stock != null) {
            offer.stock--;
        }
        Redemption r = new Redemption();
        r.pk = s.newPk();
        r.offer = offer;
        r.user = user;
        r.date = System.currentTimeMillis();
        s.redemptions.add(r);
        s.addTransaction(user, offer.unit, offer.title, offer.value, offer.spot.name, r.date);
    }

    // ---------------------------------------------------------------- heartbeat

    private static JsonElement devices(LoyaltyStore s, Merchant m, String androidId) {
        JsonArray list = new JsonArray();
        for (Device d : s.devices) {
            if (androidId != null && androidId.equalsIgnoreCase(d.androidId)) {
                list.add(deviceJson(d));
            }
        }
        return list;
    }

    /** Creates a device, or updates the one with this pk or, on create, this android id. */
    private static JsonElement saveDevice(LoyaltyStore s, Merchant m, String pk, JsonObject b) {
        String androidId = text(b, "androidId");
        Device d = pk != null ? first(s.devices, x -> String.valueOf(x.pk).equals(pk))
                : first(s.devices, x -> androidId != null && androidId.equalsIgnoreCase(x.androidId));
        if (d == null) {
            d = new Device();
            d.pk = pk != null ? Long.parseLong(pk) : s.newPk();
            s.devices.add(d);
        }
        d.androidId = androidId;
        d.gcmRegistrationId = text(b, "gcmRegistrationId");
        d.deviceType = text(b, "deviceType");
        JsonObject shop = b.getAsJsonObject("shop");
        d.shopPk = shop != null && shop.has("mercId") ? shop.get("mercId").getAsLong() : 0;
        return deviceJson(d);
    }

    private static JsonElement deviceJson(Device d) {
        return obj("pk", d.pk, "androidId", d.androidId, "gcmRegistrationId", d.gcmRegistrationId, "frequency", d.frequency,
                "links", links("self", "/heartBeatDevices/" + d.pk));
    }

    /** Keeps the record and answers with the settings: the store version and the device's frequency. */
    private static JsonElement heartbeatRecord(LoyaltyStore s, Merchant m, JsonObject b) {
        s.heartbeatRecords.add(b);
        JsonObject device = b.getAsJsonObject("heartBeatDevice");
        Device d = device == null ? null : first(s.devices, x -> device.has("id") && x.pk == device.get("id").getAsLong());
        return obj("appStoreVersion", s.storeVersion, "frequency", d == null ? 15 : d.frequency);
    }

    // ---------------------------------------------------------------- points of sale and payments

    private static JsonElement activations(LoyaltyStore s, Merchant m, Map<String, String> query) {
        List<JsonObject> list = new ArrayList<>();
        for (Activation a : s.activations) {
            if (matches(query.get("heartBeatDeviceId"), a.device.pk)) {
                list.add(activationJson(a));
            }
        }
        return page(list, query, 20);
    }

    private static JsonObject activationJson(Activation a) {
        return obj("pk", a.pk, "state", a.state, "links", links("self", "/point-of-sale-activations/" + a.pk,
                "pointOfSale", "/point-of-sales/" + a.pos.pk, "heartBeatDevice", "/heartBeatDevices/" + a.device.pk));
    }

    private static JsonElement activate(LoyaltyStore s, Merchant m, JsonObject b) {
        Device device = first(s.devices, d -> String.valueOf(d.pk).equals(text(b, "heartBeatDeviceId")));
        PointOfSale pos = ownPos(s, m, text(b, "pointOfSaleId"));
        if (device == null) {
            throw new Refusal(404, "no such device");
        }
        if (first(s.activations, a -> a.pos == pos && a.state.equals("ACTIVE")) != null) {
            throw new Refusal(409, "point of sale already active");
        }
        Activation a = new Activation();
        a.pk = s.newPk();
        a.device = device;
        a.pos = pos;
        a.state = "ACTIVE";
        s.activations.add(a);
        return activationJson(a);
    }

    /** The points of sale of a shop, with or without an active activation as asked. */
    private static JsonElement pointsOfSale(LoyaltyStore s, Merchant m, Map<String, String> query) {
        List<JsonObject> list = new ArrayList<>();
        for (PointOfSale pos : s.pointsOfSale) {
            boolean active = first(s.activations, a -> a.pos == pos && a.state.equals("ACTIVE")) != null;
            if (pos.shop.root() == m && matches(query.get("shopId"), pos.shop.pk)
                    && (query.get("hasActivation") == null || Boolean.parseBoolean(query.get("hasActivation")) == active)) {
                list.add((JsonObject) posJson(pos));
            }
        }
        return page(list, query, 20);
    }

    private static JsonElement posJson(PointOfSale pos) {
        return obj("pk", pos.pk, "externalId", pos.externalId, "qrCode", pos.qrCode);
    }

    /** Opens a payment at a point of sale with its CRONOS amount. */
    private static JsonElement createPayment(LoyaltyStore s, Merchant m, JsonObject b) {
        String externalId = text(b, "externalLocationId");
        PointOfSale pos = first(s.pointsOfSale, p -> p.externalId.equals(externalId));
        if (pos == null) {
            throw new Refusal(404, "no such point of sale");
        }
        if (pos.shop.root() != m) {
            throw new Refusal(403, "not this merchant's point of sale");
        }
        if (first(s.payments, p -> p.pos == pos && isOpen(p)) != null) {
            throw new Refusal(409, "a payment is open at this point of sale");
        }
        Payment payment = new Payment();
        payment.pk = s.newPk();
        payment.pos = pos;
        payment.state = "NEW";
        for (JsonElement e : b.has("transactions") ? b.getAsJsonArray("transactions") : new JsonArray()) {
            JsonObject t = e.getAsJsonObject();
            String type = text(t, "transactionType");
            if ("CRONOS".equalsIgnoreCase(type)) {
                payment.amount = number(t, 0, "amount");
                payment.transactions.add(obj("transactionType", "CRONOS", "amount", payment.amount));
            }
        }
        s.payments.add(payment);
        return paymentJson(payment);
    }

    private static JsonElement paymentJson(Payment p) {
        return obj("paymentId", p.pk, "state", p.state, "transactions", p.transactions);
    }

    /** Cancels the open payment of a point of sale. */
    private static JsonElement patchPayment(LoyaltyStore s, Merchant m, Map<String, String> query, JsonObject b) {
        if (!"CANCELLED".equals(text(b, "state"))) {
            throw new Refusal(400, "only CANCELLED can be set");
        }
        PointOfSale pos = first(s.pointsOfSale, p -> p.externalId.equals(query.get("externalLocationId")));
        Payment open = pos == null ? null : first(s.payments, p -> p.pos == pos && isOpen(p));
        if (open == null) {
            throw new Refusal(404, "no open payment");
        }
        if (pos.shop.root() != m) {
            throw new Refusal(403, "not this merchant's point of sale");
        }
        open.state = "CANCELLED";
        return paymentJson(open);
    }

    private static boolean isOpen(Payment p) {
        return p.state.equals("NEW") || p.state.equals("PENDING");
    }

    private static Payment openPayment(LoyaltyStore s) {
        for (int i = s.payments.size() - 1; i >= 0; i--) {
            if (isOpen(s.payments.get(i))) {
                return s.payments.get(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- loyalty rules

    /**
     * Adds stamps to a user in a program: the given stamps when there are any, else the
     * program's rule, floor(amount x percentage) + fixed. Returns the stamps added.
     */
    private static int credit(LoyaltyStore s, Program p, User user, double amount, double stamps) {
        int added = stamps > 0 ? (int) Math.round(stamps) : (int) Math.floor(amount * p.percentage) + p.fixed;
        Visit visit = s.visit(p, user);
        visit.stamps += added;
        visit.lastVisited = System.currentTimeMillis();
        return added;
    }

    /** Buys an active gift of the program with the user's stamps; refused when they don't reach its cost. */
    private static void spend(LoyaltyStore s, Program p, User user, String giftId) {
        Gift gift = first(p.gifts, g -> g.active && String.valueOf(g.pk).equals(giftId));
        if (gift == null) {
            throw new Refusal(404, "no such gift");
        }
        Visit visit = s.visit(p, user);
        if (visit.stamps < gift.cost) {
            throw new Refusal(409, "not enough stamps");
        }
        visit.stamps -= gift.cost;
    }

    // ---------------------------------------------------------------- lookups

    private static List<Merchant> spotsOf(LoyaltyStore s, Merchant m) {
        List<Merchant> spots = new ArrayList<>();
        for (Merchant x : s.merchants) {
            if (x.parent == m) {
                spots.add(x);
            }
        }
        return spots;
    }

    private static Merchant spot(LoyaltyStore s, String id) {
        Merchant spot = first(s.merchants, x -> String.valueOf(x.pk).equals(id));
        if (spot == null) {
            throw new Refusal(404, "no such merchant");
        }
        return spot;
    }

    /** The merchant itself or one of its spots. */
    private static Merchant ownSpot(LoyaltyStore s, Merchant m, String id) {
        Merchant spot = spot(s, id);
        if (spot.root() != m) {
            throw new Refusal(403, "not this merchant");
        }
        return spot;
    }

    private static Program ownProgram(LoyaltyStore s, Merchant m, String id) {
        Program p = first(s.programs, x -> String.valueOf(x.pk).equals(id));
        if (p == null) {
            throw new Refusal(404, "no such program");
        }
        if (p != m.program()) {
            throw new Refusal(403, "not this merchant's program");
        }
        return p;
    }

    private static PointOfSale ownPos(LoyaltyStore s, Merchant m, String id) {
        PointOfSale pos = first(s.pointsOfSale, p -> String.valueOf(p.pk).equals(id));
        if (pos == null) {
            throw new Refusal(404, "no such point of sale");
        }
        if (pos.shop.root() != m) {
            throw new Refusal(403, "not this merchant's point of sale");
        }
        return pos;
    }

    private static Payment ownPayment(LoyaltyStore s, Merchant m, String id) {
        Payment payment = first(s.payments, p -> String.valueOf(p.pk).equals(id));
        if (payment == null) {
            throw new Refusal(404, "no such payment");
        }
        if (payment.pos.shop.root() != m) {
            throw new Refusal(403, "not this merchant's payment");
        }
        return payment;
    }

    private static User user(LoyaltyStore s, String id) {
        User user = first(s.users, u -> String.valueOf(u.pk).equals(id));
        if (user == null) {
            throw new Refusal(404, "no such user");
        }
        return user;
    }

    private static Card card(LoyaltyStore s, String code, int statusWhenUnknown) {
        Card card = first(s.cards, c -> c.code.equals(code));
        if (card == null) {
            throw new Refusal(statusWhenUnknown, "no such card");
        }
        return card;
    }

    /** The user's transactions in a unit, newest first. */
    private static List<Transaction> userTransactions(LoyaltyStore s, User user, long unitPk) {
        List<Transaction> list = new ArrayList<>();
        for (Transaction t : s.transactions) {
            if (t.user == user && t.unit.pk == unitPk) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(b.date, a.date));
        return list;
    }

    // ---------------------------------------------------------------- JSON helpers

    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    /** An object of key/value pairs; null values are left out. */
    private static JsonObject obj(Object... pairs) {
        return add(new JsonObject(), pairs);
    }

    private static JsonObject add(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    /** Links from rel/path pairs; the hrefs end in the id. */
    private static JsonArray links(String... relPaths) {
        JsonArray links = new JsonArray();
        for (int i = 0; i < relPaths.length; i += 2) {
            links.add(obj("rel", relPaths[i], "href", BASE_URL + relPaths[i + 1]));
        }
        return links;
    }

    private static String offerHref(Offer o) {
        return "/offers/" + o.pk;
    }

    private static JsonObject unitJson(Unit u) {
        return obj("pk", u.pk, "code", u.code, "description", u.description);
    }

    /** One page (page counted from 0, page_size) of a list, with the "last" flag. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> query, int defaultSize) {
        int size = query.containsKey("page_size") ? Integer.parseInt(query.get("page_size")) : defaultSize;
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 0;
        JsonArray content = new JsonArray();
        int from = Math.min(page * size, all.size());
        int to = Math.min(from + size, all.size());
        for (JsonObject o : all.subList(from, to)) {
            content.add(o);
        }
        return obj("content", content, "last", to >= all.size(), "numberOfElements", content.size(),
                "totalElements", all.size());
    }

    /** True when the filter is absent or names this id. */
    private static boolean matches(String filter, long id) {
        return filter == null || filter.equals(String.valueOf(id));
    }

    /** A value of the body as text; ids may come as numbers or numeric strings. */
    private static String text(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() && e.getAsDouble() == e.getAsLong()
                ? String.valueOf(e.getAsLong()) : e.getAsString();
    }

    private static double number(JsonObject b, double fallback, String key) {
        String t = text(b, key);
        return t == null || t.isEmpty() ? fallback : Double.parseDouble(t);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Coins expire monthly: the last expiration was the start of this month, the next is 30 days on. */
    private static long previousExpiration() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
