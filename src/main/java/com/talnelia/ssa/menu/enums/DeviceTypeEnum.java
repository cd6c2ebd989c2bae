/*
 * Assigns integer codes to two device types and builds a cached map from each code to a label read
 * from the app's string resources.
 */
package com.talnelia.ssa.menu.enums;

import android.content.Context;

import com.talnelia.ssa.R;

import java.util.HashMap;

public class DeviceTypeEnum {

    /**
     * These codes are static but not final, so other code can reassign them, and the map keys take
     * whatever values they hold when the map is first built.
     */
    public static int BLUETOOTH_TYPE = 0;
    public static int USB_TYPE = 1;

    protected static HashMap<Integer, String> _dictionary;
    public static HashMap<Integer, String> getDictionary(Context context) {
        // The map is built with the first caller's context; later calls ignore their context and
        // return the same map.
        if(_dictionary == null) {
            _dictionary = new HashMap<>();
            _dictionary.put(BLUETOOTH_TYPE, context.getResources().getString(R.string.tracingTypeEnumNormal));
            _dictionary.put(USB_TYPE, context.getResources().getString(R.string.tracingTypeEnumSliding));
        }
        return _dictionary;
    }
}
