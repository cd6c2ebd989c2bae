/*
 * Provider states: idle, or a connection attempt in progress.
 */
package com.talnelia.ssa.dataManager.dataProvider.bluetooth.enums;

public enum BluetoothDataProviderStateEnum {
    STATE_NONE,
    STATE_CONNECTING
}
