/*
 * Supplies the fallback application configuration, used when no config has been saved or set.
 * Identifiers, push version and the guest login alert flag are read through
 * NXToyApplicationInfoUtil from the application context obtained via the NXPContextInterface, and
 * each getter calls the util again on every call. Server URLs are created per request according to
 * server type. The remaining options are fixed: no default environment, no tag, and store
 * debugging off.
 */
package com.callalin.core.android;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.requestpostman.request.NXPArenaPageServerURL;
import com.callalin.core.requestpostman.request.NXPBoltServerURL;
import com.callalin.core.requestpostman.request.NXPCommunityServerURL;
import com.callalin.core.requestpostman.request.NXPEmptyServerURL;
import com.callalin.core.requestpostman.request.NXPPageServerURL;
import com.callalin.core.requestpostman.request.NXPPushServerURL;
import com.callalin.core.requestpostman.request.NXPServerURL;
import com.callalin.core.requestpostman.request.NXPStoreServerURL;
import com.callalin.core.requestpostman.request.NXPWebShopServerURL;
import com.callalin.core.util.NXToyApplicationInfoUtil;

/**
 * NXPApplicationConfig을 상속받은 기본 Application Config 클래스로서,
 * 외부에서 Application Config를 설정하지 않았을 때 사용된다.
 *
 */
public class NXPDefaultApplicationConfig extends NXPApplicationConfig {

    public NXPDefaultApplicationConfig(@NonNull  NXPContextInterface nxpContextInterface){
        super(nxpContextInterface);

    }

    @NonNull
    @Override
    public String getServiceKey() {
        return NXToyApplicationInfoUtil.getServiceKey(getApplicationContext());
    }

    @NonNull
    @Override
    public String getServiceId() {
        return NXToyApplicationInfoUtil.getServiceID(getApplicationContext());
    }

    @NonNull
    @Override
    public String getClientId() {
        return NXToyApplicationInfoUtil.getClientID(getApplicationContext());
    }

    @Override
    public int getPushVersion() {
        return NXToyApplicationInfoUtil.getPushVersion(getApplicationContext());
    }

    @Override
    public boolean isEnabledGuestLoginAlert() {
        return NXToyApplicationInfoUtil.useGuestLoginAlert(getApplicationContext());
    }

    @NonNull
    @Override
    public NXPServerURL getServerURL(@NonNull ServerType serverType) {

        NXPServerURL serverURL;

        // A new URL object is built on every call, so callers never share instances. StoreVerify
        // and any type not listed here get an NXPEmptyServerURL.
        switch (serverType){

            case Bolt:
                serverURL = new NXPBoltServerURL();
                break;

            case Push:
                serverURL = new NXPPushServerURL();
                break;

            case Store:
                serverURL = new NXPStoreServerURL();
                break;

            case Page:
                serverURL = new NXPPageServerURL();
                break;

            case WebShop:
                serverURL = new NXPWebShopServerURL();
                break;

            case StoreVerify:
                serverURL = new NXPEmptyServerURL();
                break;

            case Community:
                serverURL = new NXPCommunityServerURL();
                break;

            case Arena:
                serverURL = new NXPArenaPageServerURL();
                break;

            default:
                serverURL = new NXPEmptyServerURL();
                break;

        }

        return serverURL;
    }

    @Nullable
    @Override
    public NXPServerURL.Environment getDefaultServerEnvironment() {
        // Null means no default environment is chosen here; NXPApplicationConfigManager passes it
        // on unchanged.
        return null;
    }

    @Nullable
    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public boolean isEnabledStoreDebug() {
        // Store debugging stays off unless a config set through setApplicationConfig returns true.
        return false;
    }
}
