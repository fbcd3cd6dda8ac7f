package com.callalin.platform.store.billing.vendor;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.store.billing.vendor.interfaces.VendorInterface;
import com.callalin.platform.store.vendor.BillingGoogleManager;
import com.callalin.platform.store.vendor.BillingOneStoreManager;
import com.callalin.platform.store.vendor.GooglePlayBillingManager;

/**
 * Holds the vendor of the market the app is sold in (the config's store type). A market whose
 * billing library is not in the app, or that has no vendor here, gives no vendor.
 */
public class VendorHolder {

    /**
     * Each market's store type as the config names it, and a class of its billing library whose
     * presence shows the library is packaged. SAMSUNG names none, so it never gets a vendor.
     */
    public enum VendorType {
        GOOGLE("google", "com.android.billingclient.api.BillingClient"),
        GOOGLE_LEGACY("google_legacy", "com.android.vending.billing.IInAppBillingService"),
        SAMSUNG("samsung", null),
        ONE("one", "com.onestore.iap.api.PurchaseClient");

        private final String storeType;
        private final String libraryClass;

        VendorType(String storeType, String libraryClass) {
            this.storeType = storeType;
            this.libraryClass = libraryClass;
        }
    }

    /**
     * Made once, for the config of that moment. A later config change takes effect only after the
     * finalizer drops it.
     */
    private static VendorHolder instance;

    /**
     * Disposes the vendor and drops it, so the next use makes it again for the current config.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Takes the same lock as getInstance.
            synchronized (VendorHolder.class) {
                if (instance != null && instance.vendorInterface != null) {
                    instance.vendorInterface.dispose();
                }
                instance = null;
            }
        }
    };

    private final VendorInterface vendorInterface;

    private VendorHolder() {
        vendorInterface = createVendor(getType());
    }

    public static synchronized VendorHolder getInstance() {
        if (instance == null) {
            instance = new VendorHolder();
        }
        return instance;
    }

    public VendorInterface getVendorInterface() {
        return vendorInterface;
    }

    public static VendorInterface get() {
        return getInstance().getVendorInterface();
    }

    /**
     * The market of the config's store type; null for a store type no market has.
     */
    public static VendorType getType() {
        String storeType = NXPApplicationConfigManager.getInstance().getStoreType();
        for (VendorType type : VendorType.values()) {
            // The comparison runs on the enum's own value, so a null store type in the config
            // matches nothing and gives null.
            if (type.storeType.equals(storeType)) {
                return type;
            }
        }
        return null;
    }

    private static VendorInterface createVendor(VendorType type) {
        if (type == null || type.libraryClass == null) {
            ToyLog.e("No billing vendor for store type " + type);
            return null;
        }
        try {
            // Loading the library class shows whether the library is packaged, before any vendor
            // that uses it is made.
            Class.forName(type.libraryClass);
        } catch (ClassNotFoundException e) {
            ToyLog.e("The billing library of " + type + " is not in the app: " + type.libraryClass);
            return null;
        }
        switch (type) {
            case GOOGLE:
                return new GooglePlayBillingManager();
            case GOOGLE_LEGACY:
                return new BillingGoogleManager();
            // Only ONE reaches here. SAMSUNG and unknown types returned above.
            default:
                return new BillingOneStoreManager();
        }
    }
}
