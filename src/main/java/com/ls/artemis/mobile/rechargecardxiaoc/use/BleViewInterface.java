/*
 * Callbacks a view implements for Ble scanning, connection progress to a named booth, device
 * discovery and list adapter setup.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface BleViewInterface {
    void onGetDeviceIdFailed();

    void onBleStopScan();

    void onBleConnecttedd();

    void onBleStartScanning();

    void onBleConnectting(String boothName);

    void onBleDeviceGetted();

    void onInitBleListViewAdapter();
}
