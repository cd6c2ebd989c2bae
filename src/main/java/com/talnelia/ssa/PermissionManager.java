/*
 * Wraps Android runtime permission checks and requests for one activity, reporting each outcome as
 * a Handler message whose what is PERMISSION_GRANTED or PERMISSION_DENIED. Each get method checks
 * a permission and asks the system only if it is missing, tagging the request with a request code.
 * The system's answer must be passed back through onRequestPermissionsResult, which turns the
 * first grant result into a message for the handler registered for that code. Paired permissions
 * (read and write storage, bluetooth and bluetooth admin) are asked for one after the other: the
 * first result goes to a private handler, which either requests the second permission or reports
 * to the caller's handler. setActivity must be called before any check or request.
 */
package com.talnelia.ssa;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

public class PermissionManager
{
    /**
     * Message what codes sent to completion handlers. They are this class's own values, distinct
     * from PackageManager.PERMISSION_GRANTED (0) and PackageManager.PERMISSION_DENIED (-1), so
     * receivers must compare against these constants.
     */
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = 1;

    /**
     * Shared instance made on the first getInstance call. The constructor stays public, so
     * separately built instances keep their own activity and handlers.
     */
    private static PermissionManager _instance = null;

    /**
     * Used by every check and request. It is null until setActivity is called.
     */
    private Activity _activity;

    /**
     * Request codes sent with each system request and matched again in onRequestPermissionsResult.
     * Each must stay distinct, or one permission's result would be routed to another's handler.
     */
    private final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 0;
    private final int MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN = 1;
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;
    private final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 4;
    private final int MY_PERMISSIONS_REQUEST_INTERNET = 5;
    private final int MY_PERMISSIONS_REQUEST_WAKE_LOCK = 6;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 7;

    /**
     * Caller-supplied completion handlers, one per permission group. While a handler is null,
     * results for that group are dropped.
     */
    private Handler _getAccountsSelfPermissionCompleteHandler;
    private Handler _externalStorageSelfPermissionCompleteHandler;
    private Handler _commonBluetoothSelfPermissionCompleteHandler;
    private Handler _internetSelfPermissionCompleteHandler;
    private Handler _wakeLockSelfPermissionCompleteHandler;
    private Handler _accessLocationSelfPermissionCompleteHandler;

    public PermissionManager()
    {
    }

    /**
     * Creates the instance on the first call and returns the same one after that. The field
     * initializers build Handlers bound to the constructing thread's Looper, so the first call
     * must come from a thread that has one, such as the main thread.
     */
    public static PermissionManager getInstance()
    {
        if(_instance == null)
            _instance = new PermissionManager();

        return _instance;
    }

    void setActivity(Activity activity)
    {
        _activity = activity;
    }

    /**
     * Maps a request code back to its handler. Bluetooth and read-storage results go to the
     * private chaining handlers. Bluetooth-admin, write-storage and the other results go straight
     * to the caller's handler. A code outside 0 to 7 is ignored.
     */
    void onRequestPermissionsResult(int requestCode, int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_BLUETOOTH:
            {
                sendMessage(_getBluetoothSelfPermissionCompleteHandlerHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN:
            {
                sendMessage(_commonBluetoothSelfPermissionCompleteHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            {
                sendMessage(_getReadExternalStorageSelfPermissionCompleteHandlerHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            {
                sendMessage(_externalStorageSelfPermissionCompleteHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS:
            {
                sendMessage(_getAccountsSelfPermissionCompleteHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_INTERNET:
            {
                sendMessage(_internetSelfPermissionCompleteHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_WAKE_LOCK:
            {
                sendMessage(_wakeLockSelfPermissionCompleteHandler, grantResults);
            }
            break;

            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION:
            {
                sendMessage(_accessLocationSelfPermissionCompleteHandler, grantResults);
            }
            break;
        }
    }

    /**
     * Reads only grantResults[0]. An empty array, which the system passes when the request is
     * cancelled, counts as denied. For the two-permission location request, results of {0, -1}
     * report granted, because the second entry is never read.
     */
    private void sendMessage(Handler handler, int[] grantResults)
    {
        if (handler != null)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // The -1 arguments and null object carry nothing, so receivers should act on
                // msg.what alone.
                handler.obtainMessage(PERMISSION_GRANTED, -1, -1, null).sendToTarget();
            }
            else
            {
                handler.obtainMessage(PERMISSION_DENIED, -1, -1, null).sendToTarget();
            }
        }
    }

    boolean checkGetAccountsSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.GET_ACCOUNTS);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns at once and reports the outcome later on the get-accounts handler. If the permission
     * is already held, nothing is requested and no message is sent.
     */
    void getGetAccountsSelfPermission()
    {
        boolean permissionCheck = checkGetAccountsSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
    }

    void setGetAccountsSelfPermissionCompleteHandler(Handler handler)
    {
        _getAccountsSelfPermissionCompleteHandler = handler;
    }

    /**
     * True only when both read and write storage are held.
     */
    public boolean checkExternalStorageSelfPermission()
    {
        return (checkReadExternalStorageSelfPermission() && checkWriteExternalStorageSelfPermission());
    }

    private boolean checkReadExternalStorageSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkWriteExternalStorageSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for read first. Write is requested here only when read is already held. When read is
     * missing, the write request comes later from the read-storage handler, once read is granted.
     * If both are held, no request is made and no message is sent.
     */
    public void getExternalStorageSelfPermission()
    {
        boolean permissionCheck = checkReadExternalStorageSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck) {
            getReadExternalStorageSelfPermission();
        } else {
            permissionCheck = checkWriteExternalStorageSelfPermission();
            if (!permissionCheck)
            {
                getWriteExternalStorageSelfPermission();
            }
        }
    }

    /**
     * Rechecks before requesting, so calling this while the permission is held does nothing.
     */
    private void getReadExternalStorageSelfPermission()
    {
        boolean permissionCheck = checkReadExternalStorageSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);    //읽기 권한 등록

    }

    private void getWriteExternalStorageSelfPermission()
    {
        boolean permissionCheck = checkWriteExternalStorageSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Continues the storage chain after the read result. A denial is reported to the caller at
     * once, without asking for write. A grant requests write if it is missing, and that result
     * goes straight to the caller's storage handler. If write is already held, granted is reported
     * here instead.
     */
    private Handler _getReadExternalStorageSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case PERMISSION_DENIED:
                {
                    if (_externalStorageSelfPermissionCompleteHandler != null)
                        _externalStorageSelfPermissionCompleteHandler.obtainMessage(PERMISSION_DENIED, -1, -1, null).sendToTarget();
                }
                break;

                case PERMISSION_GRANTED:
                {
                    // 퍼미션이 등록 안되었으면 권한 요청
                    boolean permissionCheck = checkWriteExternalStorageSelfPermission();
                    // The recheck avoids a second system request when write was granted earlier,
                    // which would otherwise leave the caller waiting on a result already known.
                    if (!permissionCheck)
                    {
                        getWriteExternalStorageSelfPermission();
                    }
                    else
                    {
                        if (_externalStorageSelfPermissionCompleteHandler != null)
                            _externalStorageSelfPermissionCompleteHandler.obtainMessage(PERMISSION_GRANTED, -1, -1, null).sendToTarget();
                    }
                }
            }
            // Returning true marks the message as handled, so Handler.handleMessage is not called
            // as well.
            return true;
        }
    });

    /**
     * Must be set before getExternalStorageSelfPermission is called. Results that arrive while it
     * is null are lost.
     */
    public void setExternalStorageSelfPermissionCompleteHandler(Handler handler)
    {
        _externalStorageSelfPermissionCompleteHandler = handler;
    }

    /**
     * True only when both bluetooth and bluetooth admin are held.
     */
    boolean checkCommonBluetoothSelfPermission()
    {
        return (checkBluetoothSelfPermission() && checkBluetoothAdminSelfPermission());
    }

    private boolean checkBluetoothSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.BLUETOOTH);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkBluetoothAdminSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.BLUETOOTH_ADMIN);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Mirrors the storage flow. Bluetooth is asked for first, and the admin request follows from
     * the bluetooth handler after a grant. When both are held, no request is made and no message
     * is sent.
     */
    void getCommonBluetoothSelfPermission()
    {
        boolean permissionCheck = checkBluetoothSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck) {
            getBluetoothSelfPermission();
        }
        else
        {
            permissionCheck = checkBluetoothAdminSelfPermission();
            if (!permissionCheck)
            {
                getBluetoothAdminSelfPermission();
            }
        }
    }

    private void getBluetoothSelfPermission()
    {
        boolean permissionCheck = checkBluetoothSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.BLUETOOTH},
                    MY_PERMISSIONS_REQUEST_BLUETOOTH);
    }

    /**
     * Its result goes directly to the caller's bluetooth handler, which ends the chain either way.
     */
    private void getBluetoothAdminSelfPermission()
    {
        boolean permissionCheck = checkBluetoothAdminSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.BLUETOOTH_ADMIN},
                    MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN);
    }

    /**
     * Continues the bluetooth chain after the bluetooth result. A denial is reported at once. A
     * grant requests admin if it is missing, or reports granted when admin is already held. A
     * message with any other what code is ignored.
     */
    private Handler _getBluetoothSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case PERMISSION_DENIED:
                {
                    if (_commonBluetoothSelfPermissionCompleteHandler != null)
                        _commonBluetoothSelfPermissionCompleteHandler.obtainMessage(PERMISSION_DENIED, -1, -1, null).sendToTarget();
                }
                break;

                case PERMISSION_GRANTED:
                {
                    // 퍼미션이 등록 안되었으면 권한 요청
                    boolean permissionCheck = checkBluetoothAdminSelfPermission();
                    if (!permissionCheck)
                    {
                        getBluetoothAdminSelfPermission();
                    }
                    else
                    {
                        if (_commonBluetoothSelfPermissionCompleteHandler != null)
                            _commonBluetoothSelfPermissionCompleteHandler.obtainMessage(PERMISSION_GRANTED, -1, -1, null).sendToTarget();
                    }
                }
            }
            return true;
        }
    });
    /**
     * Receives the final bluetooth outcome from either step of the chain.
     */
    void setCommonBluetoothSelfPermissionCompleteHandler(Handler handler)
    {
        _commonBluetoothSelfPermissionCompleteHandler = handler;
    }

    boolean checkInternetSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.INTERNET);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern as the others. A request is sent and a later message arrives only when the
     * check fails.
     */
    void getInternetSelfPermission()
    {
        boolean permissionCheck = checkInternetSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.INTERNET},
                    MY_PERMISSIONS_REQUEST_INTERNET);
    }

    void setInternetSelfPermissionCompleteHandler(Handler handler)
    {
        _internetSelfPermissionCompleteHandler = handler;
    }

    boolean checkWakeLockSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.WAKE_LOCK);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same pattern. When the permission is already held, the wake-lock handler receives nothing.
     */
    void getWakeLockSelfPermission()
    {
        boolean permissionCheck = checkWakeLockSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
            ActivityCompat.requestPermissions(_activity,
                    new String[]{android.Manifest.permission.WAKE_LOCK},
                    MY_PERMISSIONS_REQUEST_WAKE_LOCK);
    }

    void setWakeLockSelfPermissionCompleteHandler(Handler handler)
    {
        _wakeLockSelfPermissionCompleteHandler = handler;
    }

    /**
     * True only when both fine and coarse location are held.
     */
    boolean checkAccessLocationSelfPermission()
    {
        return (checkAccessFineLocationSelfPermission() && checkAccessCoarseLocationSelfPermission());
    }

    private boolean checkAccessFineLocationSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessCoarseLocationSelfPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(_activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for fine and coarse location together under one request code when either is missing.
     * Only the fine-location result decides the message, since sendMessage reads the first entry.
     */
    void getAccessLocationSelfPermission()
    {
        boolean permissionCheck = checkAccessLocationSelfPermission();

        // 퍼미션이 등록 안되었으면 권한 요청
        if (!permissionCheck)
        {
            // Activity.requestPermissions exists only from API 23, so older devices go through the
            // compat call. Both branches use the same permissions and the same code.
            if (Build.VERSION.SDK_INT >= 23)
                _activity.requestPermissions(new String[]
                                {android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
            else
                ActivityCompat.requestPermissions(_activity,
                        new String[]
                                {android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
        }
    }

    /**
     * Receives the location outcome from onRequestPermissionsResult. Results that arrive while it
     * is null are dropped.
     */
    void setAccessLocationSelfPermissionCompleteHandler(Handler handler)
    {
        _accessLocationSelfPermissionCompleteHandler = handler;
    }
}
