package com.talnelia.ssa.lib.events;

/**
 * A message for a Handler: a what code, two ints, an object and a data bundle. Messages are not
 * reused, so one may be kept and sent later.
 */
public class Message {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;

    /**
     * Never null: an empty bundle is made on the first call.
     */
    public Bundle getData() {
        if (_data == null) {
            _data = new Bundle();
        }
        return _data;
    }

    public void setData(Bundle data) {
        _data = data;
    }

    /**
     * Sends the message to the handler that made it.
     */
    public void sendToTarget() {
        _target.sendMessage(this);
    }

    Handler _target;
    private Bundle _data;
}
