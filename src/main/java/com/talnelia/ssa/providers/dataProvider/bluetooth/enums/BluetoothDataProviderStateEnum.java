/*
 * Lists two states, none and connecting, in that order.
 */
package com.talnelia.ssa.providers.dataProvider.bluetooth.enums;

public enum BluetoothDataProviderStateEnum
{
    STATE_NONE,
    STATE_CONNECTING
}
