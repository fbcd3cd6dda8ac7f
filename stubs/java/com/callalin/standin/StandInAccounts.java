package com.callalin.standin;

import android.content.Intent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the real services: the accounts of the outside sign-in services (Play Games,
 * Naver, Amazon, LINE, Apple, the Japan membership, the NX.com membership, NX.net, Google) as their
 * stand-in SDKs and pages see them. A test adds an account and picks it, as
 * the user does on the service's sign-in screen; with none picked the user cancels that screen.
 * Each service issues tokens for its accounts and knows whose token a token is.
 */
public final class StandInAccounts {

    /** The action of a service's sign-in screen; its extra "service" names the service. */
    public static final String SIGN_IN_ACTION = "com.callalin.standin.SIGN_IN";
    public static final String EXTRA_SERVICE = "service";
    public static final String EXTRA_ACCOUNT = "account";

    public static final StandInAccounts PLAY_GAMES = new StandInAccounts("playgames", false);
    public static final StandInAccounts NAVER = new StandInAccounts("naver", false);
    public static final StandInAccounts AMAZON = new StandInAccounts("amazon", false);
    public static final StandInAccounts APPLE = new StandInAccounts("apple", false);
    /** The Japan membership (its members sign in on its web page). */
    public static final StandInAccounts JAPAN = new StandInAccounts("japan", false);
    /** LINE's sign-in screen answers OK also when the user cancels (its result says so). */
    public static final StandInAccounts LINE = new StandInAccounts("line", true);
    /** The NX.com membership: its members sign in with their ID (or email) and password. */
    public static final StandInAccounts NXCOM = new StandInAccounts("nxcom", false);
    /** NX.net: its users sign in on its web page (OAuth). */
    public static final StandInAccounts NXNET = new StandInAccounts("nxnet", false);
    /** Google accounts (Google sign-in). */
    public static final StandInAccounts GOOGLE = new StandInAccounts("google", false);
    /** Not outside services: the game server's email and arena accounts ({@link MemberAccountRoutes}). */
    public static final StandInAccounts EMAIL = new StandInAccounts("email", false);
    public static final StandInAccounts ARENA = new StandInAccounts("arena", false);

    private static final StandInAccounts[] ALL = {PLAY_GAMES, NAVER, AMAZON, LINE, APPLE, JAPAN, NXCOM, NXNET, GOOGLE, EMAIL, ARENA};

    public static final class Account {
        public final String id;
        public final String name;
        public final String email;

        private Account(String id, String name, String email) {
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private final String service;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<Account, String> passwords = new ConcurrentHashMap<>();
    private volatile Account picked;
    private volatile Account signedIn;

    private final boolean cancelAnswersOk;

    private StandInAccounts(String service, boolean cancelAnswersOk) {
        this.service = service;
        this.cancelAnswersOk = cancelAnswersOk;
    }

    /** Whether the sign-in screen's result code is OK also when the user cancels it. */
    public boolean cancelAnswersOk() {
        return cancelAnswersOk;
    }

    public static StandInAccounts of(String service) {
        for (StandInAccounts accounts : ALL) {
            if (accounts.service.equals(service)) {
                return accounts;
            }
        }
        throw new IllegalArgumentException(service);
    }

    public String service() {
        return service;
    }

    public Account add(String name, String email) {
        Account account = new Account(service + "-" + nextId.getAndIncrement(), name, email);
        accounts.put(account.id, account);
        return account;
    }

    /** An account that signs in with a password. */
    public Account add(String name, String email, String password) {
        Account account = add(name, email);
        passwords.put(account, password);
        return account;
    }

    /** The account of this id (or email) if the password is its own, else null. */
    public Account accountOfPassword(String idOrEmail, String password) {
        for (Map.Entry<Account, String> entry : passwords.entrySet()) {
            Account account = entry.getKey();
            if ((account.id.equals(idOrEmail) || account.email.equals(idOrEmail)) && entry.getValue().equals(password)) {
                return account;
            }
        }
        return null;
    }

    public void setPassword(Account account, String password) {
        passwords.put(account, password);
    }

    public Account accountOfEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equals(email)) {
                return account;
            }
        }
        return null;
    }

    public Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    /** The account the user picks on the next sign-in screen (null: the user cancels it). */
    public void pick(Account account) {
        picked = account;
    }

    /** The sign-in screen's answer: the picked account, now signed in, or null (cancelled). */
    public Account answerSignIn() {
        Account account = picked;
        picked = null;
        if (account != null) {
            signedIn = account;
        }
        return account;
    }

    public Account signedIn() {
        return signedIn;
    }

    public void signIn(Account account) {
        signedIn = account;
    }

    public void signOut() {
        signedIn = null;
    }

    /** A new token of the account. */
    public String issueToken(Account account) {
        return addToken(account, service + "." + UUID.randomUUID());
    }

    /** A token the service made in its own form (such as an ID token), now known as the account's. */
    public String addToken(Account account, String token) {
        tokens.put(token, account);
        return token;
    }

    public Account accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void revokeToken(String token) {
        tokens.remove(token);
    }

    public void revokeTokens(Account account) {
        tokens.values().removeIf(owner -> owner == account);
    }

    /** The intent of the service's sign-in screen, which the host answers. */
    public Intent signInIntent() {
        return new Intent(SIGN_IN_ACTION).putExtra(EXTRA_SERVICE, service);
    }

    public static void reset() {
        for (StandInAccounts accounts : ALL) {
            accounts.accounts.clear();
            accounts.passwords.clear();
            accounts.tokens.clear();
            accounts.picked = null;
            accounts.signedIn = null;
        }
    }
}
