/*
 * Binds an array of known Bluetooth devices to list rows, each showing name and address above a
 * switch set from DataManager's connection state for that address. Rows are inflated once, and
 * their views are kept in a holder stored as the row tag and also recorded in a list, so a later
 * switch toggle can be traced back to its device. Each toggle becomes a CONNECT_TO_DEVICE or
 * DISCONNECT_FROM_DEVICE message carrying the device address under DEVICE_ADDRESS, sent to the
 * handler set through setOnCheckedChangedHandler. setDataManager must be called before rows are
 * bound.
 */
package com.talnelia.ssa.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.data.KnownBluetoothDevice;
import com.talnelia.ssa.lib.events.Bundle;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.utils.log.Log;

import java.util.ArrayList;

public class KnownDevicesAdapter extends ArrayAdapter<KnownBluetoothDevice> implements CompoundButton.OnCheckedChangeListener
{
    protected static final String TAG = KnownDevicesAdapter.class.getSimpleName();
    public static final String DEVICE_ADDRESS = "DeviceAddress";

    /**
     * These codes become the message's what value in onCheckedChanged.
     */
    public static final int CONNECT_TO_DEVICE = 0;
    public static final int DISCONNECT_FROM_DEVICE = 1;

    private KnownBluetoothDevice[] _data = null;
    private int _layoutResourceId;
    private Context _context;
    private Handler _onCheckedChangedHandler;

    private DataManager _dataManager;

    static private class KnownBluetoothDeviceHolder
    {
        KnownBluetoothDevice device;
        TextView titleTextView;
        Switch connectedSwitch;
    }

    /**
     * Grows by one holder per newly inflated row and is searched linearly in onCheckedChanged.
     */
    private ArrayList<KnownBluetoothDeviceHolder> _knownBluetoothDeviceHolders;

    public KnownDevicesAdapter(Context context, int layoutResourceId, KnownBluetoothDevice[] data)
    {
        super(context, layoutResourceId, data);
        _layoutResourceId = layoutResourceId;
        _context = context;
        _data = data;
        _knownBluetoothDeviceHolders = new ArrayList<>(_data.length);
    }

    public void setDataManager(DataManager dataManager)
    {
        _dataManager = dataManager;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent)
    {
        View row = convertView;
        KnownBluetoothDeviceHolder holder;
        try
        {
            if (row == null)
            {
                // The cast needs an Activity context; any exception here is logged and the row is
                // returned as it stands.
                LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
                row = inflater.inflate(_layoutResourceId, parent, false);
                holder = new KnownBluetoothDeviceHolder();
                holder.titleTextView = (TextView) row.findViewById(R.id.item_label);
                holder.connectedSwitch = (Switch) row.findViewById(R.id.item_switch);
                row.setTag(holder);
                _knownBluetoothDeviceHolders.add(holder);
            }
            else
            {
                holder = (KnownBluetoothDeviceHolder) row.getTag();
            }
            KnownBluetoothDevice knownBluetoothDevice = _data[position];
            // Without a DataManager, or for a null entry, a recycled row keeps its previous text,
            // switch and device.
            if (knownBluetoothDevice != null && _dataManager != null)
            {
                holder.device = knownBluetoothDevice;
                String text = knownBluetoothDevice.name + "\n" + knownBluetoothDevice.address;
                holder.titleTextView.setText(text);
                boolean isConnected = _dataManager.isBluetoothDeviceConnected(knownBluetoothDevice.address);
                // Detaching the listener first stops setChecked from firing onCheckedChanged and
                // sending a connect or disconnect message for a mere rebind.
                holder.connectedSwitch.setOnCheckedChangeListener(null);
                holder.connectedSwitch.setChecked(isConnected);
                holder.connectedSwitch.setOnCheckedChangeListener(this);
            }
        } catch (Exception ignored)
        {
            Log.e(TAG, ignored);
        }
        return row;
    }

    public void setOnCheckedChangedHandler(Handler onCheckedChangedHandler)
    {
        _onCheckedChangedHandler = onCheckedChangedHandler;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        KnownBluetoothDeviceHolder holder = null;
        // The loop ends at the first holder whose switch equals buttonView; a switch not found
        // sends nothing.
        for (int i = 0; i < _knownBluetoothDeviceHolders.size() && holder == null; i++)
        {
            holder = _knownBluetoothDeviceHolders.get(i);
            if (!holder.connectedSwitch.equals(buttonView))
            {
                holder = null;
            }
        }
        if (holder != null && _onCheckedChangedHandler != null)
        {
            // Example: switching on sends what 0 with the holder's device address; switching off
            // sends what 1.
            final int what = isChecked ? CONNECT_TO_DEVICE : DISCONNECT_FROM_DEVICE;
            Message msg = _onCheckedChangedHandler.obtainMessage(what);
            Bundle bundle = new Bundle();
            bundle.putString(DEVICE_ADDRESS, holder.device.address);
            msg.setData(bundle);
            _onCheckedChangedHandler.sendMessage(msg);
        }
    }

    public KnownBluetoothDevice[] getData()
    {
        // The array returned is the one given to the constructor, not a copy.
        return _data;
    }
}
