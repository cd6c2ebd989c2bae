/*
 * Result of one read: a buffer and how many leading bytes are valid.
 */
package com.talnelia.ssa.providers.dataProvider.usb.data;

public class TransferredData
{
    public byte[] bytes;
    public int length;
}
