/*
 * Wraps the system WifiManager to turn Wi-Fi on or off, connect to a network by SSID and password,
 * and delete saved networks. connectAp turns Wi-Fi on and waits for it, then hands off to
 * connectWifi. connectWifi reuses a saved configuration when getExistWifiConfiguration finds one
 * for the SSID. Otherwise it builds a WPA configuration with createWifiConfig and adds it. Every
 * instance method uses the manager fetched once in the constructor.
 */
package com.jalmevel.magicbox.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.pelvanor.clog.LogFacade;
import cn.pelvanor.clog.TimeUtil;

import java.util.List;

/**
 * Wifi 管理工具
 *
 */
public class ApMan {
    private final static String TAG = ApMan.class.getSimpleName();
    /**
     * wifi管理工具，通过 app 的 context 获得的SystemService，无需维持上下文
     */
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;

    /**
     * 
     * @param applicationContext
     *            要用app 的 context，
     */
    public ApMan(Context applicationContext) {
        mWifiManager = (WifiManager) applicationContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            // This records the connection state at construction time, and nothing here refreshes
            // it later.
            mWifiInfo = mWifiManager.getConnectionInfo();
        }
    }

    public void openWifi() {
        // A state change is requested only when the current state differs, so repeated calls send
        // no extra request.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * include open and connect wifi, 不过 wifi 如果一直打不开，则五秒后返回失败
     */
    public boolean connectAp(String ssid, String password) {
        openWifi();
        long startTime = TimeUtil.now();
        // Polls isWifiEnabled in a loop with no pause. The first poll that finds Wi-Fi on returns
        // connectWifi's result. If no poll finds it on within the 5000 window, the method returns
        // false.
        do {
            if (mWifiManager.isWifiEnabled()) {
                return connectWifi(ssid, password);
            }
        } while (TimeUtil.now() - startTime <= 5000);
        return false;
    }

    public void removeAllWifi() {
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        if (existingConfigs == null) {
            return;
        }

        // Removes every saved network whatever its SSID and saves the configuration after each
        // removal. Success is logged only when both the removal and the save report true.
        for (WifiConfiguration existingConfig : existingConfigs) {
            String ssid = existingConfig.SSID;
            LogFacade.error(TAG, "SSID=" + ssid + ", networkId = " + existingConfig.networkId);
            boolean removeNet = mWifiManager
                    .removeNetwork(existingConfig.networkId);
            boolean saveConfig = mWifiManager.saveConfiguration();
            if (removeNet && saveConfig) {
                LogFacade.debug(TAG, "removeWifiBySsid success, SSID = " + existingConfig.SSID);
            }
        }
    }

    public void removeWifi(String appSsid) {
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        if (existingConfigs == null) {
            return;
        }

        for (WifiConfiguration existingConfig : existingConfigs) {
            String ssid = existingConfig.SSID;
            LogFacade.error(TAG, "SSID=" + ssid + ", networkId = " + existingConfig.networkId);
            // appSsid must equal the stored SSID exactly, including any surrounding quotes, for a
            // match. A null or empty appSsid removes nothing.
            if(TextUtils.isEmpty(appSsid) || !appSsid.equals(ssid))
                continue;
            boolean removeNet = mWifiManager
                    .removeNetwork(existingConfig.networkId);
            boolean saveConfig = mWifiManager.saveConfiguration();
            if (removeNet && saveConfig) {
                LogFacade.debug(TAG, "removeWifiBySsid success, SSID = " + existingConfig.SSID);
            }
        }
    }

    public boolean connectWifi(String ssid, String password) {
        LogFacade.info(TAG, "connectWifi:" + ssid);
        WifiConfiguration wifiConfiguration = getExistWifiConfiguration(ssid);
        // 如果ssid已经被连接过了，就直接使用原来的连接；如果没有被连接过，就创建新连接并加入
        if (wifiConfiguration == null) {
            LogFacade.info(TAG, ssid + "没有配置过");
            // A new network is always built as WPA, whatever security the access point actually
            // uses.
            WifiConfiguration wifiCfg = createWifiConfig(ssid, password,
                    WifiCipherType.WIFICIPHER_WPA);
            int networkid = mWifiManager.addNetwork(wifiCfg);
            LogFacade.info(TAG, "networkid = " + networkid);
            // Passing true asks the system to disable the other saved networks so this one is
            // chosen.
            boolean enabled = mWifiManager
                    .enableNetwork(networkid, true);
            mWifiManager.saveConfiguration();
            mWifiManager.saveConfiguration();
            mWifiManager.reconnect();
            // The result reflects only enableNetwork; the outcome of the save and reconnect calls
            // is not returned.
            return enabled;
        } else {
            LogFacade.info(TAG, ssid + "已经配置过");
            LogFacade.info(TAG,
                    "networkid = " + wifiConfiguration.networkId);
            // A saved network is only enabled, so its stored password stays in use even if a
            // different one was passed in.
            return mWifiManager.enableNetwork(
                    wifiConfiguration.networkId, true);
        }
    }

    private static WifiConfiguration createWifiConfig(String SSID,
                                                      String Password, WifiCipherType Type) {
        WifiConfiguration config = new WifiConfiguration();
        // Clearing every bit set first means only the flags set below for the chosen type take
        // effect.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // The platform expects a plain-text SSID wrapped in double quotes, and
        // getExistWifiConfiguration matches on the same quoted form.
        config.SSID = "\"" + SSID + "\"";

        // nopass
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // wep
        if (Type == WifiCipherType.WIFICIPHER_WEP) {
            config.hiddenSSID = true;
            // The WEP key goes in slot 0, which wepTxKeyIndex also selects for sending, and both
            // open and shared-key authentication are allowed.
            config.wepKeys[0] = "\"" + Password + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        // wpa
        if (Type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Allowing both TKIP and CCMP as group and pairwise ciphers lets the same
            // configuration join WPA and WPA2 access points.
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);

            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);

            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    public enum WifiCipherType {
        /**
         * WIFICIPHER_INVALID matches none of the branches in createWifiConfig, so it yields a
         * configuration with only the SSID set.
         */
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    // 查看以前是否也配置过这个网络
    private WifiConfiguration getExistWifiConfiguration(String SSID) {
        // Returns the first saved entry whose SSID equals the quoted argument. Returns null when
        // nothing matches or the system returns no list.
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (("\"" + SSID + "\"").equals(existingConfig.SSID)) {
                return existingConfig;
            }
        }
        return null;
    }
}
