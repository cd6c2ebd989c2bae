/*
 * Shows two lists of Bluetooth devices and sends the chosen device's address back to the caller in
 * the result Intent. The upper list holds bonded devices whose names contain "TALNELIA_", and each
 * row has a switch that connects or disconnects the device through DataManager. The lower list is
 * filled from discovery broadcasts. Discovery starts only after the location permission check in
 * PermissionManager passes. The DataManager handlers clear a row's switch when that device's
 * connection is lost or a connect attempt reports what 1. The broadcast receiver and the
 * connection-lost handler are registered in onCreate and released in onDestroy.
 */
package com.talnelia.ssa;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talnelia.ssa.lib.data.KnownBluetoothDevice;
import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;
import com.talnelia.ssa.lib.managers.dataManager.DataManager;
import com.talnelia.ssa.lib.utils.log.Log;
import com.talnelia.ssa.managers.PermissionManager;
import com.talnelia.ssa.providers.dataProvider.bluetooth.data.BluetoothConnectionParams;
import com.talnelia.ssa.utils.KnownDevicesAdapter;

import java.util.ArrayList;
import java.util.Set;

/**
 * This Activity lists any paired devices and
 * devices detected in the area after discovery. When a device is chosen
 * by the user, the MAC address of the device is sent back to the parent
 * Activity in the result Intent.
 */
public class AdvancedBluetoothDeviceListActivity extends Activity implements View.OnClickListener {
    /**
     * Return Intent extra
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Member fields
     */
    private Button _scanButton;
    private static final String TAG = AdvancedBluetoothDeviceListActivity.class.getSimpleName();
    private BluetoothAdapter _bluetoothAdapter;
    private KnownDevicesAdapter _pairedDevicesArrayAdapter;
    private ArrayAdapter<String> _newDevicesArrayAdapter;
    /**
     * Holds every device reported by ACTION_FOUND during the current scan, bonded ones included.
     * It is emptied on ACTION_DISCOVERY_STARTED and read when the scan finishes to rebuild the
     * lower list.
     */
    private ArrayList<BluetoothDevice> _foundedDevices;
    /**
     * Set by ACTION_DISCOVERY_STARTED and cleared by the next ACTION_DISCOVERY_FINISHED. A
     * finished broadcast with no start seen by this receiver therefore leaves the title and list
     * unchanged.
     */
    private boolean _actionDiscoveryStarted;

    private ListView _pairedListView;

    private DataManager _dataManager;

    /**
     * Given to the paired-list adapter during setup. The device address is read from the
     * "DeviceAddress" key of the message data. what 0 connects that device, what 1 disconnects it,
     * and any other value is ignored.
     */
    private final Handler _onCheckedChangedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String deviceAddress = msg.getData().getString("DeviceAddress");
            switch (msg.what) {
                case 0:
                    // The connect result arrives later on _onBluetoothConnectionCompleteHandler,
                    // not here.
                    _dataManager.connectBluetooth(deviceAddress, _onBluetoothConnectionCompleteHandler);
                    break;
                case 1:
                    _dataManager.disconnectBluetooth(deviceAddress);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private final Handler _onBluetoothConnectionCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a BluetoothConnectionParams, or the cast throws before the switch is
            // reached.
            BluetoothConnectionParams connectionParams = (BluetoothConnectionParams) msg.obj;
            switch (msg.what) {
                case 1:
                    // Only what 1 turns the row's switch off; every other result leaves it as the
                    // user set it.
                    unCheck(connectionParams.getAddress());
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Registered with DataManager in onCreate and removed in onDestroy. msg.obj carries the
     * address of the device whose connection dropped.
     */
    private final Handler _connectionLostHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String address = (String) msg.obj;
            unCheck(address);
            return true;
        }
    });

    private final Handler _accessLocationSelfPermissionCompleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means the permission was granted, and what 1 hides the scan button so another
            // scan cannot be asked for. Other values do nothing.
            switch (msg.what) {
                case 0:
                    startDiscovery();
                    break;
                case 1:
                    _scanButton.setVisibility(View.GONE);
                    break;
            }
            // Detaches this handler after each result, so each request delivers at most one
            // callback here.
            PermissionManager.getInstance().setAccessLocationSelfPermissionCompleteHandler(null);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If DataManager cannot be obtained, _dataManager stays null, and
        // initPairedDevicesListView then adds no devices to the paired list.
        try {
            // Initialize the BluetoothAdapter
            _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            _dataManager = DataManager.getInstance();
            _dataManager.addConnectionLostHandler(_connectionLostHandler);
        } catch (Exception e) {
            Log.e(TAG, e);
        }

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature above must run before setContentView, because Android rejects
        // feature requests once content has been added.
        setContentView(R.layout.advanced_activity_device_list);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Initialize the button to perform device discovery
        _scanButton = (Button)findViewById(R.id.button_scan);
        _scanButton.setOnClickListener(this);

        initPairedDevicesListView();

        initNewDevicesListView();

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The same receiver instance is unregistered in onDestroy, so each onCreate must be
        // matched by exactly one onDestroy.
        this.registerReceiver(_broadcastReceiver, filter);

    }

    /**
     * Builds the paired list from bonded devices whose name contains "TALNELIA_". Unnamed devices
     * and devices with other names are left out.
     */
    private void initPairedDevicesListView() {
        // Find and set up the ListView for paired devices
        Set<BluetoothDevice> pairedDevices = _bluetoothAdapter.getBondedDevices();
        ArrayList<BluetoothDevice> knownBluetoothDevices = new ArrayList<>();
        for (BluetoothDevice device : pairedDevices) {
            if (device != null && device.getName() != null && device.getName().contains("TALNELIA_")) {
                // Devices are kept only when DataManager is available, because the rows' switches
                // depend on it.
                if (_dataManager != null) {
                    knownBluetoothDevices.add(device);
                }
            }
        }

        // The array keeps the bonded-set order. Row i of the paired list is assumed to show
        // data[i], and both check and unCheck rely on this.
        KnownBluetoothDevice[] data = new KnownBluetoothDevice[knownBluetoothDevices.size()];
        int i = 0;
        for (BluetoothDevice device : knownBluetoothDevices) {
            KnownBluetoothDevice device1 = new KnownBluetoothDevice(device.getName(), device.getAddress());
            data[i++] = device1;
        }

        _pairedDevicesArrayAdapter = new KnownDevicesAdapter(this, R.layout.known_bluetooth_device_list_view_item, data);
        _pairedDevicesArrayAdapter.setDataManager(_dataManager);
        _pairedDevicesArrayAdapter.setOnCheckedChangedHandler(_onCheckedChangedHandler);

        _pairedListView = (ListView)findViewById(R.id.paired_devices);
        _pairedListView.setAdapter(_pairedDevicesArrayAdapter);
        _pairedListView.setOnItemClickListener(_onItemClickListener);

        // Set the paired devices header to be visible
        if (data.length > 0)
        {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
        }

        // List rows exist only after layout, so the switches are synced once the first layout pass
        // completes. On API 16 and newer the listener removes itself; below that it stays and
        // check runs on every layout.
        _pairedListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                check();
                if (Build.VERSION.SDK_INT >= 16) {
                    _pairedListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    private void initNewDevicesListView() {
        // Initialize the array adapter for newly discovered devices
        _newDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView)findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(_newDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(_onItemClickListener);
    }

    /**
     * Sets each paired row's switch from DataManager's connection state. A row is expected to be a
     * LinearLayout whose second child is a LinearLayout with the Switch first. Only rows that
     * currently exist are visited: with 5 devices and 3 laid-out rows, the loop stops at i = 3.
     */
    private void check(){
        ListView pairedListView = (ListView)findViewById(R.id.paired_devices);
        if (pairedListView != null) {
            int childCount = pairedListView.getChildCount();
            if (childCount != 0) {
                KnownBluetoothDevice[] data = _pairedDevicesArrayAdapter.getData();
                for (int i = 0; i < data.length; i++) {
                    KnownBluetoothDevice device = data[i];
                    if (i >= childCount) {
                        return;
                    }
                    // A row with an unexpected layout throws a cast exception, which is logged,
                    // and the loop goes on to the next row.
                    try {
                        LinearLayout child = (LinearLayout)pairedListView.getChildAt(i);
                        if (child != null && child.getChildCount() >= 2) {
                            LinearLayout nameLayout = (LinearLayout)child.getChildAt(1);
                            Switch connectSwitch = (Switch)nameLayout.getChildAt(0);
                            if (connectSwitch != null) {
                                connectSwitch.setChecked(_dataManager.isBluetoothDeviceConnected(device.address));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e);
                    }
                }
            }
        }
    }

    /**
     * Turns off the switch of every paired row whose device address equals address. It may be
     * reached from DataManager callbacks and does nothing before the paired list has been built.
     * Any exception, such as a null address or a missing row view, is logged and ends the loop.
     */
    private void unCheck(final String address){
        if (_pairedDevicesArrayAdapter == null) {
            return;
        }
        try {
            KnownBluetoothDevice[] data = _pairedDevicesArrayAdapter.getData();
            for (int i = 0; i < data.length; i++) {
                KnownBluetoothDevice device = data[i];
                if (device.address.contentEquals(address)) {
                    ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
                    LinearLayout child = (LinearLayout)pairedListView.getChildAt(i);
                    LinearLayout nameLayout = (LinearLayout)child.getChildAt(1);
                    final Switch connectSwitch = (Switch)nameLayout.getChildAt(0);
                    if (connectSwitch != null) {
                        Context c = AdvancedBluetoothDeviceListActivity.this;
                        if (c != null && c instanceof Activity) {
                            Activity a = (Activity) c;
                            // Posting to the UI thread lets the change happen safely whatever
                            // thread delivered the message.
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    connectSwitch.setChecked(false);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (_bluetoothAdapter != null) {
            // Stops any scan still running, since discovery continues independently of this
            // activity.
            _bluetoothAdapter.cancelDiscovery();
        }

        if (_dataManager != null) {
            // Keeps DataManager from calling unCheck on this destroyed activity after the
            // connection drops.
            _dataManager.removeConnectionLostHandler(_connectionLostHandler);
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(_broadcastReceiver);
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        // When the permission is missing, the scan starts later from
        // _accessLocationSelfPermissionCompleteHandler, and only after the user grants it.
        boolean result = PermissionManager.getInstance().checkAccessLocationSelfPermission();

        if (!result) {
            // The handler is set before the request is made, so a result that comes back at once
            // is not lost.
            PermissionManager.getInstance().setAccessLocationSelfPermissionCompleteHandler(_accessLocationSelfPermissionCompleteHandler);
            PermissionManager.getInstance().getAccessLocationSelfPermission();
        }
        else {
            startDiscovery();
        }
    }

    private void startDiscovery() {
        // Hidden for the rest of this activity's life; no code shows it again.
        _scanButton.setVisibility(View.GONE);

        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        // Turn on sub-title for new devices
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // If we're already discovering, stop it
        if (_bluetoothAdapter.isDiscovering()) {
            // Cancelling first makes a second request restart the scan instead of overlapping it.
            _bluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        _bluetoothAdapter.startDiscovery();
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private final AdapterView.OnItemClickListener _onItemClickListener = new AdapterView.OnItemClickListener() {
        // Shared by both lists. Any selected row finishes the activity with RESULT_OK and the
        // parsed address.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Cancel discovery
            try {
                // Discovery is cancelled even if parsing the row later fails.
                _bluetoothAdapter.cancelDiscovery();
            } catch(Exception ex){
                Log.e(TAG, ex);
            }

            try {
                // Get the device MAC address, which is the last 17 chars in the View
                String s = ((TextView) view).getText().toString();
                // A MAC address such as 00:11:22:33:44:55 is 17 characters, so the row
                // "TALNELIA_A\n00:11:22:33:44:55" yields exactly that address. If the view is not
                // a TextView, or its text is shorter than 17 characters, the exception is logged
                // and the activity stays open.
                String address = s.substring(s.length() - 17);

                // Create the result Intent and include the MAC address
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

                // Set result and finish this Activity
                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception ex) {
                Log.e(TAG, ex);
            }
        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * changes the title when discovery is finished
     */
    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three actions share one try block, so a failure on one broadcast is logged and
            // does not affect later ones.
            String action = intent.getAction();

            try {
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (_foundedDevices == null) {
                        _foundedDevices = new ArrayList<BluetoothDevice>();
                    }
                    // Recorded before the bond check, so bonded devices are stored too; the
                    // rebuild when the scan finishes filters them out again.
                    _foundedDevices.add(device);
                    // If it's already paired, skip it, because it's been listed already
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        String deviceAddress = device.getAddress();
                        String deviceName = device.getName();
                        // Rows added while scanning are not filtered by name, and a device with no
                        // name is shown as "null".
                        _newDevicesArrayAdapter.add(deviceName + "\n" + deviceAddress);
                    }
                }
                else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    if (_foundedDevices == null) {
                        _foundedDevices = new ArrayList<BluetoothDevice>();
                    }
                    else {
                        _foundedDevices.clear();
                    }
                    _actionDiscoveryStarted = true;
                }
                // When discovery is finished, change the Activity title
                else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    if (_actionDiscoveryStarted) {
                        _actionDiscoveryStarted = false;

                        setProgressBarIndeterminateVisibility(false);
                        setTitle(R.string.select_device);
                        // With nothing found, a "none found" text row is added. It is clickable
                        // like any other row and goes through onItemClick.
                        if (_newDevicesArrayAdapter.getCount() == 0) {
                            String noDevices = getResources().getText(R.string.none_found).toString();
                            _newDevicesArrayAdapter.add(noDevices);
                        }
                        else if (_foundedDevices != null && _foundedDevices.size() > 0) {
                            // Rebuilds the list from recorded devices, keeping unbonded ones whose
                            // name contains "TALNELIA_". Unnamed devices are also kept, and their
                            // row text begins with "null".
                            _newDevicesArrayAdapter.clear();
                            for (int i = 0; i < _foundedDevices.size(); i++) {
                                BluetoothDevice device = _foundedDevices.get(i);
                                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    String deviceName = device.getName();
                                    if (deviceName != null) {
                                        if (deviceName.contains("TALNELIA_")) {
                                            _newDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                                        }
                                    }
                                    else {
                                        _newDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                Log.e(TAG, ex);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Only the scan button is wired to this listener; any other view is ignored.
        if (view.equals(_scanButton)) {
            doDiscovery();
        }
    }
}
