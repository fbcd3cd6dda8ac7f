/*
 * Application config whose service key, service id, client id and game id can be overridden at
 * runtime: each getter returns the value stored by setServiceKey, falling back to the superclass
 * value while none has been stored.
 */
package kr.co.callalin.npaccount;

import android.support.annotation.NonNull;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPContextInterface;
import com.callalin.core.android.NXPDefaultApplicationConfig;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToyApplicationInfoUtil;

public class NXPToyApplicationConfig extends NXPDefaultApplicationConfig {
    private String serviceKey;
    private String serviceId;
    private String clientId;
    private String gameId;


    public NXPToyApplicationConfig(@NonNull NXPContextInterface nxpci) {
        super(nxpci);
    }

    /**
     * Binds to the NXPApplicationManager singleton as its context interface.
     */
    private NXPToyApplicationConfig() {
        super(NXPApplicationManager.getInstance());
    }

    @NonNull
    public String getServiceKey() {
        if(serviceKey == null) {
            return super.getServiceKey();
        }
        return serviceKey;
    }

    @NonNull
    public String getServiceId() {
        if(serviceId == null) {
            return super.getServiceId();
        }
        return serviceId;
    }

    @NonNull
    public String getClientId() {
        if(clientId == null) {
            return super.getClientId();
        }
        return clientId;
    }

    @NonNull
    public String getGameId() {
        if(gameId == null) {
            return super.getGameId();
        }
        return gameId;
    }


    /**
     * Parses service id, client id and game id from indices 0, 1 and 2 of the key. The fields are
     * assigned only after all three parse, so on any exception the method returns false and the
     * earlier values, or the superclass fallback, stay in effect.
     */
    public boolean setServiceKey(@NonNull String serviceKey) throws IllegalArgumentException {
        String serviceId;
        String clientId;
        String gameId;
        try {
            serviceId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 0);
            clientId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 1);
            gameId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, 2);
        } catch (Exception e) {
            ToyLog.d("Invalid ServiceKey: " + serviceKey + ". Exception: " + e.toString());
            e.printStackTrace();
            return false;
        }
        
        this.serviceKey = serviceKey;
        this.serviceId = serviceId;
        this.clientId = clientId;
        this.gameId = gameId;
        
        return true;
    }
}
