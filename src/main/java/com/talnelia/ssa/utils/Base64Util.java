/*
 * Decodes Base64 text to bytes for IBase64Util, using Android's Base64 codec with default flags.
 */
package com.talnelia.ssa.utils;

import android.util.Base64;

import com.talnelia.ssa.lib.utils.interfaces.IBase64Util;

public class Base64Util implements IBase64Util
{
    @Override
    public byte[] decode(String base64)
    {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
