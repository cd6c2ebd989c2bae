/*
 * Keeps a list of markers guarded by one lock object. A Timer started in the constructor calls
 * removeOldData on every marker, once at once and then every second. addMarker gives each new
 * marker an id one above the current highest. removeMarker can renumber the remaining markers to
 * 0..n-1 in ascending id order before re-sorting the list with MarkerComparator. getMinMarkerId
 * and getNextMarkerId together give an ascending walk over the ids.
 */
package com.talnelia.ssa.lib.managers;

import com.talnelia.ssa.lib.drawing.data.Marker;
import com.talnelia.ssa.lib.utils.comparators.MarkerComparator;
import com.talnelia.ssa.lib.utils.comparators.MarkerIdComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

class MarkersManager {

    /**
     * Period in milliseconds passed to Timer.schedule, so old data is cleared once per second.
     */
    private final static long REMOVE_OLD_DATA_TASK_TIME_OUT = 1000;

    /**
     * Bit set read by removeMarker to decide whether to renumber; it is read and written without
     * the lock.
     */
    private int _markerType;

    /**
     * Every method that changes or scans _markers synchronizes on this object, including the timer
     * thread.
     */
    private final Object _markersLock;
    private final ArrayList<Marker> _markers;

    MarkersManager(){
        this._markersLock = new Object();
        this._markers = new ArrayList<>();

        // The Timer runs its task on its own background thread; a delay of 0 means the first run
        // happens at once.
        Timer removeOldDataTimer = new Timer();

        TimerTask _removeOldDataTask = new TimerTask() {
            @Override
            public void run() {
                removeOldData();
            }
        };

        removeOldDataTimer.schedule(_removeOldDataTask, 0, REMOVE_OLD_DATA_TASK_TIME_OUT);
    }

    void setMarkerType(int value){
        _markerType = value;
    }

    int getMarkerType(){
        return _markerType;
    }

    /**
     * Returns the internal list itself, not a copy, and does not take the lock.
     */
    public ArrayList<Marker> getMarkers() {
        return _markers;
    }

    void clearMarkers(){
        synchronized(_markersLock) {
            this._markers.clear();
        }
    }

    void addMarker(Marker marker){
        synchronized (_markersLock) {
            // The new id is the highest existing id plus one; for ids 0, 2 and 5 it is 6, and for
            // an empty list it is 0. Gaps in the ids are left in place.
            int maxId = -1;

            for (int i = 0; i < this._markers.size(); i++) {
                Marker currentMarker = _markers.get(i);

                if (maxId < currentMarker.id) {
                    maxId = currentMarker.id;
                }
            }

            marker.id = maxId + 1;

            this._markers.add(marker);
        }
    }

    void removeMarker(Marker marker){
        synchronized(_markersLock) {
            // A marker not in the list (matched by equals) returns early, with no renumbering and
            // no sort.
            if (this._markers.indexOf(marker) == -1) {
                return;
            }

            this._markers.remove(marker);

            // Renumber the remaining markers consecutively for marker types 1 and 2
            if ((_markerType & 1) != 0 || (_markerType & 2) != 0) {
                int currentId = 0;

                // Walks the ids in ascending order; Integer.MAX_VALUE is the marker for no more
                // ids. For example, ids 1, 4 and 7 become 0, 1 and 2. The helper calls lock
                // _markersLock again, which works because Java monitors are reentrant.
                int markerId = getMinMarkerId();

                while (markerId != Integer.MAX_VALUE) {
                    Marker currentMarker = getMarkerById(markerId);

                    markerId = getNextMarkerId(markerId);

                    currentMarker.id = currentId++;
                }
            }
        }

        // Runs after the lock is released; sortMarkers takes the lock again itself.
        sortMarkers();
    }

    void sortMarkers(){
        synchronized(_markersLock) {
            Collections.sort(this._markers, new MarkerComparator());
        }
    }

    /**
     * Sorts the list passed in, not _markers, while still holding the _markers lock.
     */
    void sortMarkersById(ArrayList<Marker> markers){
        synchronized(_markersLock) {
            Collections.sort(markers, new MarkerIdComparator());
        }
    }

    /**
     * Returns Integer.MAX_VALUE when the list is empty, the same value getNextMarkerId uses for no
     * result.
     */
    int getMinMarkerId(){
        int minMarkerId = Integer.MAX_VALUE;

        synchronized(_markersLock) {
            for (int i = 0; i < _markers.size(); i++) {
                Marker marker = _markers.get(i);

                if (minMarkerId > marker.id) {
                    minMarkerId = marker.id;
                }
            }
        }

        return minMarkerId;
    }

    /**
     * Returns the smallest id strictly greater than id, or Integer.MAX_VALUE if there is none; for
     * ids 0, 3 and 5, an id of 3 gives 5.
     */
    int getNextMarkerId(int id){
        int markerId = Integer.MAX_VALUE;

        synchronized(_markersLock) {
            for (int i = 0; i < _markers.size(); i++) {
                Marker marker = _markers.get(i);

                if (markerId > marker.id && marker.id > id) {
                    markerId = marker.id;
                }
            }
        }

        return markerId;
    }

    /**
     * Returns the first marker with the given id, or null if none has it; the loop stops at the
     * first match.
     */
    Marker getMarkerById(int id){
        Marker result = null;

        synchronized(_markersLock) {
            for (int i = 0; i < _markers.size() && result == null; i++) {
                Marker marker = _markers.get(i);

                if (marker.id == id) {
                    result = marker;
                }
            }
        }

        return result;
    }

    /**
     * Runs on the timer thread every second, under the same lock as all other access to the list.
     */
    private void removeOldData(){
        synchronized(_markersLock) {
            if(_markers.size() != 0){
                for(int i = 0; i < _markers.size(); i++){
                    Marker marker = _markers.get(i);

                    marker.removeOldData();
                }
            }
        }
    }
}
