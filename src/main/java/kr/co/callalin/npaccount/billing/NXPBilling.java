/*
 * Wraps the store billing library so callers can query products, start payments, restore
 * purchases, finish serverless transactions and check whether an item can be bought, converting
 * each store answer into an NXToy result. The product, payment and restore entry points submit a
 * task to one shared queue. Each task calls a private worker that first gets the store ready
 * through initializeNexonStore, then calls the Billing API on the UI thread and maps its callback
 * into a result for the listener. Payment, restore and the purchasable check refuse users who are
 * not logged in. Purchases the store reports from outside the app set needRestore, which is handed
 * once to the registered observer and cleared when a restore starts.
 */
package kr.co.callalin.npaccount.billing;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.concurrent.NXPToySerialTask;
import com.callalin.core.concurrent.NXPToySerialTaskQueue;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.OutOfAppPurchasesProcessor;
import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.RestoreInfo;
import com.callalin.platform.store.billing.StoreItem;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.model.BillingDiscount;
import com.callalin.platform.store.billing.model.BillingPeriod;
import com.callalin.platform.store.billing.model.BillingPrice;
import com.callalin.platform.store.billing.vendor.VendorHolder;
import com.callalin.platform.store.billing.vendor.interfaces.SkipProductInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.billing.vendor.interfaces.VendorSubscriptionInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingDiscount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPeriod;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingPrice;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingStoreItem;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingSubscriptionIntroductory;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;
import kr.co.callalin.npaccount.youtubereward.NXPYoutubeRewardManager;
import kr.co.callalin.toy.listener.NPListener;

public class NXPBilling {

    /**
     * Shared by the product, payment, restore and observer-setup tasks. Both the finalizer and
     * dispose shut it down with shutdownNow.
     */
    private NXPToySerialTaskQueue taskQueue = new NXPToySerialTaskQueue();
    /**
     * Set when the store reports purchases made outside the app. It is cleared when an observer is
     * notified, when a restore is actually started on the UI thread, or by the finalizer, so it
     * marks an update that nobody has handled yet.
     */
    private boolean needRestore;
    /**
     * Set directly by setOutOfAppPurchaseObserver. While it is null, a pending update stays
     * recorded in needRestore rather than being lost.
     */
    private NXPBillingOutOfAppPurchasesObserver outOfAppPurchasesObserver;

    /**
     * Marks an update as pending first and then tries to deliver it. With no observer yet, the
     * flag survives until the observer-setup task calls dispatchOutOfAppPurchasesEvent.
     */
    private OutOfAppPurchasesProcessor.OutOfAppPurchasesCallback outOfAppPurchasesCallback = new OutOfAppPurchasesProcessor.OutOfAppPurchasesCallback() {
        @Override
        public void onPurchasesUpdated() {
            needRestore = true;
            dispatchOutOfAppPurchasesEvent();
        }
    };

    /**
     * Holder idiom: the language's class-initialization rules create INSTANCE once, on the first
     * access to LazyHolder, without explicit locking.
     */
    private static class LazyHolder {
        private static final NXPBilling INSTANCE = new NXPBilling();
    }

    public static NXPBilling getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Resets the shared instance: it drops the pending flag and the observer and stops the queue.
     * Reading LazyHolder.INSTANCE here creates the instance if none exists yet, and creating it
     * also runs the constructor's callback registration.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NXPBilling billing = NXPBilling.LazyHolder.INSTANCE;
            billing.needRestore = false;
            billing.outOfAppPurchasesObserver = null;
            if (billing.taskQueue != null) {
                billing.taskQueue.shutdownNow();
            }
        }
    };

    /**
     * Registers the out-of-app callback while the object is being built, so store notifications
     * can reach needRestore as soon as an instance exists.
     */
    public NXPBilling() {
        OutOfAppPurchasesProcessor.getInstance().setCallback(outOfAppPurchasesCallback);
    }

    /**
     * Queues the product query. startTask runs requestProducts and passes its result to
     * onComplete, and dispatchResult forwards the result it receives to the callback it is given.
     */
    public void requestProductsInSerialTask(final Context context, final List<String> productIds, final NPListener listener) {
        taskQueue.submit(new NXPToySerialTask<NPListener, NXToyResult>(listener) {
            @Override
            public void startTask() {
                requestProducts(context, productIds, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        onComplete(result);
                    }
                });
            }

            @Override
            public void dispatchResult(NPListener callback, NXToyResult result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Runs at once and is not queued. The login check comes before the argument check, so a
     * logged-out caller with a blank code gets the auth error. Both early exits call the listener
     * synchronously.
     */
    public void checkPurchasableItem(String itemCode, final NXPBillingCheckPurchasableItemListener listener) {
        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            listener.onResult(new NXToyBillingCheckPurchasableItemResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
            return;
        }

        if (NXStringUtil.isNullOrBlank(itemCode)) {
            int errorCode = Constants.ErrorCode.ParameterInvalidError.getValue();
            String errorMessage = Constants.ErrorCode.ParameterInvalidError.getMessage();
            listener.onResult(new NXToyBillingCheckPurchasableItemResult(errorCode, errorMessage, errorMessage));
            return;
        }

        // The session's npsn is sent as a decimal string. The item code is trimmed before sending,
        // so " A1 " is sent as "A1".
        String npsn = String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());
        Billing.checkPurchasableItem(NXPApplicationConfigManager.getInstance().getClientId(),
                npsn,
                itemCode.trim(),
                new Billing.CheckPurchasableItemCallback() {
                    @Override
                    public void onCompleted(StoreItem item, com.callalin.platform.store.billing.Error error) {
                        // On error the item is not read, and the store's code, message and
                        // description go straight into the result.
                        if (error != null) {
                            NXToyBillingCheckPurchasableItemResult result = new NXToyBillingCheckPurchasableItemResult(error.getCode(), error.getMessage(), error.getDescription());
                            listener.onResult(result);
                            return;
                        }

                        // Success path: only the purchasable flag and the item code are copied
                        // from the store item into the result's item.
                        NXToyBillingCheckPurchasableItemResult result = new NXToyBillingCheckPurchasableItemResult();
                        NXToyBillingStoreItem toyBillingStoreItem = new NXToyBillingStoreItem();
                        toyBillingStoreItem.isPurchasable = item.isPurchasable();
                        toyBillingStoreItem.itemCode = item.getItemCode();
                        result.result.item = toyBillingStoreItem;
                        listener.onResult(result);
                    }
                });
    }

    /**
     * Same queue pattern as the product query. The work is done by payment, whose single result is
     * forwarded to the caller's listener.
     */
    public void paymentInSerialTask(final Activity activity, final NXPPaymentInfo paymentInfo, final NPListener listener) {
        taskQueue.submit(new NXPToySerialTask<NPListener, NXToyResult>(listener) {
            @Override
            public void startTask() {
                payment(activity, paymentInfo, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        onComplete(result);
                    }
                });
            }

            @Override
            public void dispatchResult(NPListener callback, NXToyResult result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Convenience overload that passes a null filter; restore turns a null or empty filter list
     * into a null set.
     */
    public void restoreInSerialTask(final Activity activity, NXPRestoreInfo restoreInfo, final boolean showProgressIndicator, final NPListener listener) {
        restoreInSerialTask(activity, restoreInfo, showProgressIndicator, null, listener);
    }

    /**
     * Queues restore with every argument unchanged. Validation, defaulting of restoreInfo and the
     * filter conversion all happen inside restore once the task starts.
     */
    public void restoreInSerialTask(final Activity activity, final NXPRestoreInfo restoreInfo, final boolean showProgressIndicator, final List<String> filterProductIds, final NPListener listener) {
        taskQueue.submit(new NXPToySerialTask<NPListener, NXToyResult>(listener) {
            @Override
            public void startTask() {
                restore(activity, restoreInfo, showProgressIndicator, filterProductIds, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        onComplete(result);
                    }
                });
            }

            @Override
            public void dispatchResult(NPListener callback, NXToyResult result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Not queued and does not initialize the store first; it calls Billing.finish directly with
     * the stamp token. The one-transaction result gets the transaction's error copied onto its
     * top-level fields as well as into the list entry, and it is tagged BillingFinish.
     */
    public void finishForServerless(final String stampToken, final NPListener listener) {
        Billing.finish(stampToken, new Billing.FinishCallback() {
            @Override
            public void onFinished(Transaction transaction) {
                NXToyResult result = makeBillingResult(Collections.singletonList(transaction));
                com.callalin.platform.store.billing.Error error = transaction.getError();
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                }
                result.requestTag = NXToyRequestTag.BillingFinish.getValue();
                listener.onResult(result);
            }
        });
    }

    /**
     * The observer is stored immediately, outside the queue. The queued task then initializes the
     * store and completes with null whether initialization failed or not, so dispatchResult always
     * tries to flush any pending out-of-app update. Its callback argument is the null passed to
     * the task constructor and is not used.
     */
    public void setOutOfAppPurchaseObserver(final Context context, final NXPBillingOutOfAppPurchasesObserver observer) {
        outOfAppPurchasesObserver = observer;
        taskQueue.submit(new NXPToySerialTask<Void, Void>(null) {
            @Override
            public void startTask() {
                initializeNexonStore(context, new NexonStore.InitializeCallback() {
                    @Override
                    public void onInitialized(NexonStore.Error error) {
                        onComplete(null);
                    }
                });
            }

            @Override
            public void dispatchResult(Void callback, Void result) {
                dispatchOutOfAppPurchasesEvent();
            }
        });
    }

    /**
     * Acts only when the current vendor supports subscriptions; otherwise it returns silently and
     * the caller gets no signal.
     */
    public void openSubscriptionManagement(final Activity activity, final String productId) {
        VendorInterface vendor = VendorHolder.get();
        if (vendor instanceof VendorSubscriptionInterface) {
            ((VendorSubscriptionInterface) vendor).openSubscriptionManagement(activity, productId);
        }
    }

    /**
     * Same capability check as openSubscriptionManagement; an unsupported vendor means the call
     * does nothing.
     */
    public void openPaymentMethodsManagement(final Activity activity) {
        VendorInterface vendor = VendorHolder.get();
        if (vendor instanceof VendorSubscriptionInterface) {
            ((VendorSubscriptionInterface) vendor).openPaymentMethodsManagement(activity);
        }
    }

    /**
     * Gate used by every worker before a Billing call. A null context reports
     * StoreInitializeFailError, and an already initialized store reports a null error; both answer
     * synchronously on the caller's thread. Otherwise the store is initialized with the configured
     * client ID and the callback runs when the store answers.
     */
    public void initializeNexonStore(Context context, final NexonStore.InitializeCallback callback) {

        if (context == null) {
            int code = Constants.ErrorCode.StoreInitializeFailError.getValue();
            String message = Constants.ErrorCode.StoreInitializeFailError.getMessage();
            NexonStore.Error error = new NexonStore.Error(code, message, "Context is null.");
            ToyLog.e("in initializeNexonStore, error:" + error);
            callback.onInitialized(error);
            return;
        }

        if(NexonStore.isInitialized()) {
            callback.onInitialized(null);
            return;
        }

        NexonStore.initialize(NXPApplicationConfigManager.getInstance().getClientId(), context, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                // Runs even when initialization returned an error. A vendor that supports product
                // skipping gets the reward manager as its skip handler only when the reward event
                // with meta is enabled.
                VendorInterface vendor = VendorHolder.get();

                if (vendor instanceof SkipProductInterface) {
                    if (NXPYoutubeRewardManager.getInstance().useYoutubeRewardEventWithMeta()) {
                        ((SkipProductInterface)vendor).setSkipProductInterface(NXPYoutubeRewardManager.getInstance());
                    }
                }

                callback.onInitialized(error);
            }
        });
    }

    /**
     * Stops the queue and disposes the store. Unlike the finalizer it leaves needRestore and the
     * observer as they are.
     */
    public void dispose() {
        if (taskQueue != null) {
            taskQueue.shutdownNow();
        }
        NexonStore.dispose();
    }

    /**
     * Builds the result-mapping callback first and then initializes the store.
     * Billing.requestProducts is posted to the UI thread through NXActivityUtil because the
     * context here need not be an Activity.
     */
    private void requestProducts(Context context, final List<String> productIds, final NPListener listener) {
        final Billing.RequestProductsCallback requestProductsCallback = new Billing.RequestProductsCallback() {
            @Override
            public void onRequestProductsCompleted(final List<Product> products, com.callalin.platform.store.billing.Error error) {
                ToyLog.d("onRequestProductCompleted. error:" + error + "  list :" + products);
                NXToyRequestProductsResult result = new NXToyRequestProductsResult();
                result.requestTag = NXToyRequestTag.BillingRequestProduct.getValue();
                // On error the product list is never read and result.result.products keeps its
                // default. Only the code, text and detail are filled in.
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                } else {
                    List<NXToyBillingProduct> nxProductList = new ArrayList<>();
                    for (Product product : products) {
                        NXToyBillingProduct nxProduct = new NXToyBillingProduct();
                        nxProduct.type = product.getType();
                        // The boolean is stored as an int: a valid product gives 1 and an invalid
                        // one gives 0.
                        nxProduct.valid = product.isValid() ? 1 : 0;
                        nxProduct.priceAmountMicros = product.getPriceAmountMicros();
                        // Each string field is copied only when non-null, so a field the store
                        // leaves out keeps its default in NXToyBillingProduct.
                        if (null != product.getProductId()) {
                            nxProduct.productId = product.getProductId();
                        }
                        if (null != product.getLocalizedDescription()) {
                            nxProduct.localizedDescription = product.getLocalizedDescription();
                        }
                        if (null != product.getLocalizedPrice()) {
                            nxProduct.localizedPrice = product.getLocalizedPrice();
                        }
                        if (null != product.getLocalizedTitle()) {
                            nxProduct.localizedTitle = product.getLocalizedTitle();
                        }
                        if (null != product.getPriceCurrencyCode()) {
                            nxProduct.priceCurrencyCode = product.getPriceCurrencyCode();
                        }

                        // The period unit is stored as its enum constant name, for example a month
                        // unit with numberOfPeriods 1 becomes (1, the unit's name).
                        BillingPeriod period = product.getSubscriptionPeriod();
                        if (period != null) {
                            NXToyBillingPeriod nxPeriod = new NXToyBillingPeriod(period.numberOfPeriods, period.unit.name());
                            nxProduct.subscriptionPeriod = nxPeriod;
                        }

                        // Each discount mode fills its own slot. A map holding FreeTrial and
                        // PayAsYouGo sets those two slots and leaves payUpFront unset, and a mode
                        // not handled in the switch is skipped. Every discount's period is
                        // dereferenced, while a null price gives a null innerPrice.
                        Map<BillingDiscount.Mode, BillingDiscount> introductory = product.getSubscriptionIntroductory();
                        if (introductory != null) {
                            NXToyBillingSubscriptionIntroductory nxIntroductory = new NXToyBillingSubscriptionIntroductory();
                            for(Map.Entry<BillingDiscount.Mode, BillingDiscount> entry : introductory.entrySet()) {

                                BillingDiscount.Mode key = entry.getKey();
                                BillingDiscount value = entry.getValue();
                                NXToyBillingPeriod innerPeriod = new NXToyBillingPeriod(value.period.numberOfPeriods, value.period.unit.name());
                                int cycles = value.cycles;
                                BillingPrice price = value.price;
                                NXToyBillingPrice innerPrice = null;
                                if (price != null) {
                                    innerPrice = new NXToyBillingPrice(price.localizedPrice, price.priceAmountMicros, price.priceCurrencyCode);
                                }
                                NXToyBillingDiscount innerDiscount = new NXToyBillingDiscount(innerPeriod, cycles, innerPrice);

                                switch(key) {
                                    case PayAsYouGo:
                                        nxIntroductory.payAsYouGo = innerDiscount;
                                        break;
                                    case PayUpFront:
                                        nxIntroductory.payUpFront = innerDiscount;
                                        break;
                                    case FreeTrial:
                                        nxIntroductory.freeTrial = innerDiscount;
                                        break;
                                }
                            }

                            nxProduct.subscriptionIntroductory = nxIntroductory;
                        }

                        // The raw store detail is passed on as the toString of the original JSON
                        // object.
                        if (null != product.getOriginalProductDetailJson()) {
                            nxProduct.skuDetailJsonStr = product.getOriginalProductDetailJson().toString();
                        }

                        nxProductList.add(nxProduct);
                    }
                    result.result.products = nxProductList;

                }
                ToyLog.d("billingRequestProducts result:"+result);
                listener.onResult(result);
            }
        };

        // If initialization fails, the listener gets the initialization error tagged
        // BillingRequestProduct and the store is never queried.
        initializeNexonStore(context, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initializeError) {
                if (initializeError != null) {
                    NXToyRequestProductsResult result = new NXToyRequestProductsResult(initializeError.code, initializeError.message,
                            initializeError.description, NXToyRequestTag.BillingRequestProduct.getValue());
                    listener.onResult(result);
                    return;
                }
                NXActivityUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Billing.requestProducts(productIds, requestProductsCallback);
                    }
                });
            }
        });
    }

    /**
     * Login and null paymentInfo are checked before any store work, and both failures answer
     * synchronously with a BillingPayment tag.
     */
    private void payment(final Activity activity, final NXPPaymentInfo paymentInfo, final NPListener listener) {

        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            listener.onResult(new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user", NXToyRequestTag.BillingPayment.getValue()));
            return;
        }

        if (paymentInfo == null) {
            int errorCode = Constants.ErrorCode.ParameterInvalidError.getValue();
            String errorMessage = Constants.ErrorCode.ParameterInvalidError.getMessage();
            listener.onResult(new NXToyBillingResult(errorCode, errorMessage, errorMessage, NXToyRequestTag.BillingPayment.getValue()));
            return;
        }

        // The npsn is read and the store PaymentInfo is built before initialization, so the
        // request uses the session as it was when payment was called.
        String npsn = String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());

        // The transaction's error is copied onto the top-level result so the caller can see the
        // failure without scanning billingTransactions.
        final Billing.RequestPaymentCallback requestPaymentCallback = new Billing.RequestPaymentCallback() {
            @Override
            public void onRequestPaymentCompleted(Transaction transaction) {
                NXToyResult result = makeBillingResult(Collections.singletonList(transaction));
                com.callalin.platform.store.billing.Error error = transaction.getError();
                if (error != null) {
                    result.errorCode = error.getCode();
                    result.errorText = error.getMessage();
                    result.errorDetail = error.getDescription();
                }
                result.requestTag = NXToyRequestTag.BillingPayment.getValue();
                listener.onResult(result);
            }
        };
        final PaymentInfo storePaymentInfo = paymentInfo.createPaymentInfo(npsn);
        initializeNexonStore(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initializeError) {
                if (initializeError != null) {
                    NXToyBillingResult result = new NXToyBillingResult(initializeError.code, initializeError.message,
                            initializeError.description, NXToyRequestTag.BillingPayment.getValue());
                    listener.onResult(result);
                    return;
                }
                // The payment flow is launched from the Activity's UI thread, and the same
                // Activity is passed to the store for its purchase screens.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Billing.requestPayment(storePaymentInfo, activity, requestPaymentCallback);
                    }
                });
            }
        });
    }

    /**
     * Both failure paths return an empty billingTransactions list rather than leaving it unset, so
     * callers can iterate the list on a restore error.
     */
    private void restore(final Activity activity, final NXPRestoreInfo restoreInfo, final boolean showProgressIndicator, final List<String> filterProductIds, final NPListener listener) {

        if (getLoginType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyBillingResult result = new NXToyBillingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user", NXToyRequestTag.BillingRestore.getValue());
            result.result.billingTransactions = new ArrayList<NXToyBillingTransaction>();
            listener.onResult(result);
            return;
        }
        String npsn = String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());

        // Unlike payment and finish, this callback does not lift errors to the top level; failures
        // show only inside each transaction's error fields.
        final Billing.RestoreCallback restoreCallback = new Billing.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transaction) {
                NXToyResult nxResult = NXPBilling.this.makeBillingResult(transaction);
                nxResult.requestTag = NXToyRequestTag.BillingRestore.getValue();
                ToyLog.d("billingRestore with RestoreInfo result:"+nxResult);
                listener.onResult(nxResult);
            }
        };

        NXPRestoreInfo nxpRestoreInfo = restoreInfo;

        // A null restoreInfo is replaced by a default NXPRestoreInfo, so the restore still
        // proceeds, just without caller-supplied settings.
        if (nxpRestoreInfo == null) {
            ToyLog.d("RestoreInfo is null.");
            nxpRestoreInfo = new NXPRestoreInfo();
        }

        final RestoreInfo storeRestoreInfo = nxpRestoreInfo.createRestoreInfo(npsn);
        // Duplicate filter ids collapse, so ["a","a","b"] becomes {a, b}, and a null or empty list
        // becomes null.
        final Set<String> filterProducts = !Utility.isNullOrEmpty(filterProductIds) ? new HashSet<>(filterProductIds) : null;


        initializeNexonStore(activity, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error initializeError) {

                if (initializeError != null) {
                    NXToyBillingResult nxResult = new NXToyBillingResult(initializeError.code, initializeError.message,
                            initializeError.description, NXToyRequestTag.BillingRestore.getValue());
                    nxResult.result.billingTransactions = new ArrayList<NXToyBillingTransaction>();
                    listener.onResult(nxResult);
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared just before the restore starts because the restore covers any
                        // update already reported. A store notice that arrives after this point
                        // sets the flag again.
                        needRestore = false;
                        Billing.restore(activity, storeRestoreInfo, showProgressIndicator, filterProducts, restoreCallback);
                    }
                });
            }
        });

    }

    /**
     * The flag is cleared before the observer is called, so each pending update is delivered once.
     * For example, two store notices that arrive with no observer set lead to one
     * onPurchasesUpdated call when the observer task runs.
     */
    private void dispatchOutOfAppPurchasesEvent() {
        if (needRestore && outOfAppPurchasesObserver != null) {
            needRestore = false;
            outOfAppPurchasesObserver.onPurchasesUpdated();
        }
    }

    /**
     * Produces one entry per transaction, in input order, and an empty input gives an empty list.
     * Absent fields keep their defaults. State is mapped through its numeric value and type
     * through its enum name, so the two Type enums must share constant names. The top-level error
     * is left for callers to fill in.
     */
    private NXToyResult makeBillingResult(List<Transaction> transactions) {
        NXToyBillingResult result = new NXToyBillingResult();
        List<NXToyBillingTransaction> nxTransactions = new ArrayList<>();
        for (Transaction transaction : transactions) {
            NXToyBillingTransaction nxTransaction = new NXToyBillingTransaction();
            if (transaction.getState() != null) {
                nxTransaction.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getState().getValue());
            }
            if (transaction.getProductId() != null) {
                nxTransaction.productId = transaction.getProductId();
            }
            if (transaction.getStampId() != null) {
                nxTransaction.stampId = transaction.getStampId();
            }
            if (transaction.getStampToken() != null) {
                nxTransaction.stampToken = transaction.getStampToken();
            }
            if (transaction.getServicePayloadString() != null) {
                nxTransaction.servicePayload = transaction.getServicePayloadString();
            }
            if (transaction.getProductType() != null) {
                nxTransaction.type = NXToyBillingTransaction.Type.valueOf(transaction.getProductType().name());
            }
            com.callalin.platform.store.billing.Error error = transaction.getError();
            if (error != null) {
                nxTransaction.error.code = error.getCode();
                nxTransaction.error.message = error.getMessage();
                nxTransaction.error.description = error.getDescription();
            }
            nxTransactions.add(nxTransaction);
        }
        result.result.billingTransactions = nxTransactions;
        return result;
    }

    /**
     * Reads the session's login type on every call and logs it. Callers compare the value with
     * LoginTypeNotLogined to refuse logged-out users.
     */
    private int getLoginType() {
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        ToyLog.d("Get Login Type. Type : " + loginType);
        return loginType;
    }
}
