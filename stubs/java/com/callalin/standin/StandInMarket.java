package com.callalin.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * STAND-IN, not a real market: what an app market's billing (the Play store, the OneStore app)
 * keeps on the device and its servers, for the stand-in billing libraries (stubs/java/com/android/
 * billingclient, stubs/java/com/onestore) and the stand-in store server (StoreRoutes), which
 * checks receipts against the orders here as a real store server asks the market.
 * <p>
 * Each market has its own catalogue. A purchase flow is paid only when a test's own call
 * ({@link #payNext}) has set it; otherwise the user cancels it. Nothing is ever paid by default.
 */
public final class StandInMarket {

    /** What the next purchase flow gives, set by a test. */
    public enum Outcome {
        /** Paid, and the order stays paid. */
        PAID,
        /** Reported paid to the app, but the market voids the order before the store server checks it. */
        VOIDED
    }

    public static final class Product {
        public final String sku;
        public final String type;
        public final String title;
        public final String description;
        public final long priceMicros;
        public final String currency;
        /** ISO-8601 periods of a subscription ("" for other products). */
        public final String subscriptionPeriod;
        public final String freeTrialPeriod;

        Product(String sku, String type, String title, long priceMicros, String currency, String subscriptionPeriod, String freeTrialPeriod) {
            this.sku = sku;
            this.type = type;
            this.title = title;
            this.description = title + " (stand-in catalogue)";
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.subscriptionPeriod = subscriptionPeriod;
            this.freeTrialPeriod = freeTrialPeriod;
        }
    }

    public static final class Order {
        public final String orderId;
        public final String token;
        public final Product product;
        public final String accountId;
        public final String profileId;
        public final String payload;
        public final long purchaseTime;
        private boolean consumed;
        private boolean acknowledged;
        private boolean voided;

        Order(String orderId, Product product, String accountId, String profileId, String payload) {
            this.orderId = orderId;
            this.token = UUID.randomUUID().toString();
            this.product = product;
            this.accountId = accountId;
            this.profileId = profileId;
            this.payload = payload;
            this.purchaseTime = System.currentTimeMillis();
        }

        public synchronized boolean isConsumed() {
            return consumed;
        }

        public synchronized boolean isAcknowledged() {
            return acknowledged;
        }

        public synchronized boolean isVoided() {
            return voided;
        }
    }

    /** The Play store's billing (prices in USD). */
    public static final StandInMarket PLAY = new StandInMarket("GPA.",
            new Product("gem_100", "inapp", "100 Gems", 990000, "USD", "", ""),
            new Product("gem_500", "inapp", "500 Gems", 4990000, "USD", "", ""),
            new Product("vip_monthly", "subs", "VIP Pass", 2990000, "USD", "P1M", "P7D"));

    /** The OneStore app's billing (whole won amounts). */
    public static final StandInMarket ONE = new StandInMarket("ONE-",
            new Product("gem_100", "inapp", "100 Gems", 1100000000L, "KRW", "", ""),
            new Product("gem_500", "inapp", "500 Gems", 5500000000L, "KRW", "", ""));

    private final String orderPrefix;
    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final AtomicInteger orderNumber = new AtomicInteger(1000);
    private Outcome next;
    private Consumer<Order> outOfAppListener;

    private StandInMarket(String orderPrefix, Product... products) {
        this.orderPrefix = orderPrefix;
        for (Product product : products) {
            catalogue.put(product.sku, product);
        }
    }

    /** The next purchase flow is paid (a test's call; nothing else sets it). */
    public synchronized void payNext(Outcome outcome) {
        next = outcome;
    }

    /** The catalogue's product, or null. */
    public Product product(String sku) {
        return catalogue.get(sku);
    }

    /**
     * The user goes through a purchase flow: a new order when a test set it paid, else null (the
     * user cancels). The setting is used up.
     */
    public synchronized Order purchase(String sku, String accountId, String profileId, String payload) {
        Product product = catalogue.get(sku);
        Outcome outcome = next;
        next = null;
        if (product == null || outcome == null) {
            return null;
        }
        Order order = new Order(orderPrefix + orderNumber.incrementAndGet(), product, accountId, profileId, payload);
        order.voided = outcome == Outcome.VOIDED;
        orders.add(order);
        return order;
    }

    /**
     * A purchase the user made outside the app (a code redeemed in the market): it has no stamp.
     * The app's billing library hears of it through the listener it registered.
     */
    public Order purchaseOutOfApp(String sku) {
        Order order;
        Consumer<Order> listener;
        synchronized (this) {
            order = new Order(orderPrefix + orderNumber.incrementAndGet(), catalogue.get(sku), null, null, null);
            orders.add(order);
            listener = outOfAppListener;
        }
        if (listener != null) {
            listener.accept(order);
        }
        return order;
    }

    public synchronized void setOutOfAppListener(Consumer<Order> listener) {
        outOfAppListener = listener;
    }

    /** The user's orders not yet consumed, of one product type ("inapp", "subs"). */
    public synchronized List<Order> owned(String type) {
        List<Order> owned = new ArrayList<>();
        for (Order order : orders) {
            if (!order.consumed && order.product.type.equals(type)) {
                owned.add(order);
            }
        }
        return owned;
    }

    /** The order with this id or token, or null (as the market's server answers a store server). */
    public synchronized Order order(String orderIdOrToken) {
        for (Order order : orders) {
            if (order.orderId.equals(orderIdOrToken) || order.token.equals(orderIdOrToken)) {
                return order;
            }
        }
        return null;
    }

    /** False when no owned order has this id or token. */
    public synchronized boolean consume(String orderIdOrToken) {
        Order order = order(orderIdOrToken);
        if (order == null || order.consumed) {
            return false;
        }
        synchronized (order) {
            order.consumed = true;
        }
        return true;
    }

    public synchronized boolean acknowledge(String token) {
        Order order = order(token);
        if (order == null) {
            return false;
        }
        synchronized (order) {
            order.acknowledged = true;
        }
        return true;
    }

    /** Forgets orders and settings (a new device and account, for the next test). */
    public synchronized void reset() {
        orders.clear();
        next = null;
        outOfAppListener = null;
    }
}
