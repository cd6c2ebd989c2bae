/*
 * Checks and requests Android runtime permissions for one Activity and reports each outcome to a
 * handler the caller registers, as a message whose what is PERMISSION_GRANTED or
 * PERMISSION_DENIED. Every check returns true below API 23 and otherwise asks the platform about
 * the stored Activity, so setActivity must come first. Each request carries a distinct request
 * code, and onRequestPermissionsResult maps that code back to a handler through sendMessage.
 * Storage and Bluetooth need two permissions asked one after the other: an internal handler
 * receives the first result and then requests the second or reports to the caller.
 */
package com.talnelia.ssa.managers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.talnelia.ssa.lib.events.Handler;
import com.talnelia.ssa.lib.events.Message;

public class PermissionManager {

    //region Private attribute
    private static PermissionManager _instance;
    /**
     * Context for every check and request; null until setActivity is called.
     */
    private Activity _activity;

    /**
     * Caller-supplied handlers, one per permission group, each receiving the final outcome for its
     * group; a null handler means that result is dropped.
     */
    private Handler _commonBluetoothSelfPermissionCompleteHandler;
    private Handler _externalStorageSelfPermissionCompleteHandler;
    private Handler _getAccountsSelfPermissionCompleteHandler;
    private Handler _internetSelfPermissionCompleteHandler;
    private Handler _wakeLockSelfPermissionCompleteHandler;
    private Handler _accessLocationSelfPermissionCompleteHandler;
//endregion

    //region Public attribute
    public final static int PERMISSION_GRANTED = 0;
    /**
     * With PERMISSION_GRANTED, the only what codes this class sends to any handler.
     */
    public final static int PERMISSION_DENIED  = 1;

    //endregion

    private final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 0;
    /**
     * Request codes must stay distinct, since onRequestPermissionsResult uses the code alone to
     * pick the handler that gets the result.
     */
    private final int MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN = 1;

    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    private final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 4;
    private final int MY_PERMISSIONS_REQUEST_INTERNET = 5;
    private final int MY_PERMISSIONS_REQUEST_WAKE_LOCK = 6;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_LOCATION = 7;

    /**
     * Lazily created on first call and shared, with its Activity and handlers, by every caller.
     */
    public static PermissionManager getInstance() {
        if (_instance == null) {
            _instance = new PermissionManager();
        }

        return _instance;
    }

    /**
     * Must be called before any check or request, since each of them passes this Activity to the
     * platform.
     */
    public void setActivity(Activity pValue){
        _activity = pValue;
    }

    /**
     * Forwards the grant results of a finished request to the handler matching its code; codes
     * outside 0 to 7 are ignored. The first step of each two-step group goes to an internal
     * handler that continues the chain.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            // First Bluetooth step goes to the internal handler, which may then request
            // BLUETOOTH_ADMIN.
            case MY_PERMISSIONS_REQUEST_BLUETOOTH: {
                sendMessage(_getBluetoothSelfPermissionCompleteHandlerHandler, grantResults);
            }
            break;
            // Second Bluetooth step reports straight to the caller's handler.
            case MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN: {
                sendMessage(_commonBluetoothSelfPermissionCompleteHandler, grantResults);
            }
            break;
            // The read result continues the storage chain internally; the write result in the next
            // case goes to the caller.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                sendMessage(_getReadExternalStorageSelfPermissionCompleteHandlerHandler, grantResults);
            }
            break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                sendMessage(_externalStorageSelfPermissionCompleteHandler, grantResults);
            }
            break;
            case MY_PERMISSIONS_REQUEST_GET_ACCOUNTS:{
                sendMessage(_getAccountsSelfPermissionCompleteHandler, grantResults);
            }
            break;
            case MY_PERMISSIONS_REQUEST_INTERNET:{
                sendMessage(_internetSelfPermissionCompleteHandler, grantResults);
            }
            break;
            case MY_PERMISSIONS_REQUEST_WAKE_LOCK:{
                sendMessage(_wakeLockSelfPermissionCompleteHandler, grantResults);
            }
            break;
            // Both location permissions return under this one code, and sendMessage judges only
            // the first entry, the fine-location result, because results follow the requested
            // order.
            case MY_PERMISSIONS_REQUEST_ACCESS_LOCATION:{
                sendMessage(_accessLocationSelfPermissionCompleteHandler, grantResults);
            }
            break;
        }

    }

    /**
     * Turns grant results into one message: the first entry decides, and anything other than
     * PackageManager.PERMISSION_GRANTED becomes PERMISSION_DENIED. Example: results {GRANTED,
     * DENIED} send PERMISSION_GRANTED. A null handler drops the result without notice.
     */
    private void sendMessage(Handler pHandler, int[] grantResults){
        if (pHandler != null) {
            // An empty result array means the request was cancelled.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Both int arguments are -1 and the object is null, so the outcome travels only in
                // what.
                pHandler.obtainMessage(PERMISSION_GRANTED,-1,-1,null).sendToTarget();
            } else {
                pHandler.obtainMessage(PERMISSION_DENIED,-1,-1,null).sendToTarget();
            }
        }
    }

    //region getAccountsSelfPermission

    boolean checkGetAccountsSelfPermission() {
        // Starts true so API levels below 23, where permissions are granted at install, report
        // GET_ACCOUNTS as held.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            // Any platform answer other than PERMISSION_GRANTED gives false.
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.GET_ACCOUNTS);
            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * Requests GET_ACCOUNTS only when missing; when it is already held nothing reaches the
     * registered handler, so AccountManager checks first.
     */
    void getGetAccountsSelfPermission() {
        boolean granted = checkGetAccountsSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
        }
    }

    /**
     * AccountManager registers its handler here before a request and clears it with null once a
     * result arrives.
     */
    void setGetAccountsSelfPermissionCompleteHandler(Handler pHandler) {
        _getAccountsSelfPermissionCompleteHandler = pHandler;
    }
    //endregion

    //region External storage self permission
    public boolean checkExternalStorageSelfPermission() {
        // True only when both read and write are held; the read check runs first and
        // short-circuits.
        return checkReadExternalStorageSelfPermission() && checkWriteExternalStorageSelfPermission();
    }


    private boolean checkReadExternalStorageSelfPermission(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.READ_EXTERNAL_STORAGE);

            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }
    private boolean checkWriteExternalStorageSelfPermission(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * Asks for read first and for write only once read is held; when both are already held no
     * request is made and no message is sent.
     */
    public void getExternalStorageSelfPermission() {
        boolean granted = checkReadExternalStorageSelfPermission();
        if (!granted) {
            getReadExternalStorageSelfPermission();
        } else {
            granted = checkWriteExternalStorageSelfPermission();
            if (!granted) {
                getWriteExternalStorageSelfPermission();
            }
        }


    }
    /**
     * The result returns under code 2 and goes to
     * _getReadExternalStorageSelfPermissionCompleteHandlerHandler.
     */
    private void getReadExternalStorageSelfPermission() {
        boolean granted = checkReadExternalStorageSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }
    /**
     * The result returns under code 3 and goes directly to the caller's storage handler.
     */
    private void getWriteExternalStorageSelfPermission() {
        boolean granted = checkWriteExternalStorageSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * Receives the final storage outcome, from either the write request or the read-step handler.
     */
    public void setExternalStorageSelfPermissionCompleteHandler(Handler pHandler) {
        _externalStorageSelfPermissionCompleteHandler = pHandler;
    }

    /**
     * Continues the storage chain once read is answered: a grant leads to a write request, or to
     * an immediate PERMISSION_GRANTED when write is already held. A denial ends the chain with
     * PERMISSION_DENIED and write is never asked.
     */
    private Handler _getReadExternalStorageSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case PERMISSION_GRANTED:
                    boolean granted = checkWriteExternalStorageSelfPermission();
                    if (!granted){
                        getWriteExternalStorageSelfPermission();
                    } else {
                        if (_externalStorageSelfPermissionCompleteHandler != null){
                            _externalStorageSelfPermissionCompleteHandler.obtainMessage(PermissionManager.PERMISSION_GRANTED,-1,-1,null).sendToTarget();
                        }
                    }
                    break;
                case PERMISSION_DENIED:
                    if (_externalStorageSelfPermissionCompleteHandler != null){
                        _externalStorageSelfPermissionCompleteHandler.obtainMessage(PermissionManager.PERMISSION_DENIED,-1,-1,null).sendToTarget();
                    }
                    break;
            }
            return true;
        }
    });
    //endregion

    //region Bluetooth self permission
    public boolean checkCommonBluetoothSelfPermission() {
        // Both Bluetooth permissions must be held; BLUETOOTH is checked first.
        return checkBluetoothSelfPermission() && checkBluetoothAdminSelfPermission();
    }


    private boolean checkBluetoothSelfPermission(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.BLUETOOTH);

            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }
    private boolean checkBluetoothAdminSelfPermission(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.BLUETOOTH_ADMIN);

            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * Same two-step order as storage: BLUETOOTH first and BLUETOOTH_ADMIN only after it is held;
     * nothing is requested or reported when both are held.
     */
    public void getCommonBluetoothSelfPermission() {
        boolean granted = checkBluetoothSelfPermission();
        if (!granted) {
            getBluetoothSelfPermission();
        } else {
            granted = checkBluetoothAdminSelfPermission();
            if (!granted) {
                getBluetoothAdminSelfPermission();
            }
        }


    }
    /**
     * The result returns under code 0 to _getBluetoothSelfPermissionCompleteHandlerHandler.
     */
    private void getBluetoothSelfPermission() {
        boolean granted = checkBluetoothSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.BLUETOOTH},
                    MY_PERMISSIONS_REQUEST_BLUETOOTH);
        }
    }
    /**
     * The result returns under code 1 straight to the caller's Bluetooth handler.
     */
    private void getBluetoothAdminSelfPermission() {
        boolean granted = checkBluetoothAdminSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                    MY_PERMISSIONS_REQUEST_BLUETOOTH_ADMIN);
        }
    }


    /**
     * Caller's handler for the final Bluetooth outcome, reached either from the admin request or
     * from the first-step handler.
     */
    public void setCommonBluetoothSelfPermissionCompleteHandler(Handler pHandler) {
        _commonBluetoothSelfPermissionCompleteHandler = pHandler;
    }



    /**
     * Continues the Bluetooth chain after BLUETOOTH is answered, as the storage handler does for
     * read and write: a grant asks for BLUETOOTH_ADMIN or reports success if it is held, and a
     * denial ends the chain.
     */
    private Handler _getBluetoothSelfPermissionCompleteHandlerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case PERMISSION_GRANTED:
                    boolean granted = checkBluetoothAdminSelfPermission();
                    if (!granted){
                        getBluetoothAdminSelfPermission();
                    } else {
                        if (_commonBluetoothSelfPermissionCompleteHandler != null){
                            _commonBluetoothSelfPermissionCompleteHandler.obtainMessage(PermissionManager.PERMISSION_GRANTED,-1,-1,null).sendToTarget();
                        }
                    }
                    break;
                case PERMISSION_DENIED:
                    if (_commonBluetoothSelfPermissionCompleteHandler != null){
                        _commonBluetoothSelfPermissionCompleteHandler.obtainMessage(PermissionManager.PERMISSION_DENIED,-1,-1,null).sendToTarget();
                    }
                    break;
            }
            return true;
        }
    });
//endregion

    //region InternetSelfPermission
    public boolean checkInternetSelfPermission() {
        // Below API 23 the method reports INTERNET as held without asking the platform.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.INTERNET);
            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * The outcome arrives under code 5 at the handler set through
     * setInternetSelfPermissionCompleteHandler; nothing is sent when the permission is already
     * held.
     */
    void getInternetSelfPermission() {
        boolean granted = checkInternetSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.INTERNET},
                    MY_PERMISSIONS_REQUEST_INTERNET);
        }
    }

    void setInternetSelfPermissionCompleteHandler(Handler pHandler) {
        _internetSelfPermissionCompleteHandler = pHandler;
    }

//endregion

    //region WakeLockSelfPermission
    boolean checkWakeLockSelfPermission() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.WAKE_LOCK);
            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * The outcome arrives under code 6 at the wake-lock handler; nothing is sent when the
     * permission is already held.
     */
    void getWakeLockSelfPermission() {
        boolean granted = checkWakeLockSelfPermission();
        if (!granted) {
            ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.WAKE_LOCK},
                    MY_PERMISSIONS_REQUEST_WAKE_LOCK);
        }
    }

    void setWakeLockSelfPermissionCompleteHandler(Handler pHandler) {
        _wakeLockSelfPermissionCompleteHandler = pHandler;
    }
//endregion

    //region AccessLocationSelfPermission
    public boolean checkAccessLocationSelfPermission() {
        // True only when both fine and coarse location are held.
        return checkAccessFineLocationSelfPermission() && checkAccessCoarseLocationSelfPermission();
    }


    private boolean checkAccessFineLocationSelfPermission(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_FINE_LOCATION);

            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }
    private boolean checkAccessCoarseLocationSelfPermission(){
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ActivityCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_COARSE_LOCATION);

            result = permissionCheck == PackageManager.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * Asks for fine and coarse location together in one request under code 7, so a single result
     * message covers both.
     */
    public void getAccessLocationSelfPermission() {
        boolean granted = checkAccessLocationSelfPermission();
        if (!granted) {
            // On API 23 and above the Activity's own requestPermissions is called directly; other
            // levels go through ActivityCompat.
            if (Build.VERSION.SDK_INT >= 23) {
                _activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);

            } else {
                ActivityCompat.requestPermissions(_activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_LOCATION);
            }

        }
    }

    /**
     * Receives one message for the combined location request, decided by the fine-location entry.
     */
    public void setAccessLocationSelfPermissionCompleteHandler(Handler pHandler) {
        _accessLocationSelfPermissionCompleteHandler = pHandler;
    }
//endregion

}
