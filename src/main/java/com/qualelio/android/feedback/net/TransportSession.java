/*
 * Keeps one shared connection and lets at most one request wait for its reply at a time. Callers
 * put a handler in GlobalVars.connectHandler and then call open(). The Transport calls back
 * onConnect, which marks the session open and posts MSG_CONNECT_SUC to that handler. send() writes
 * on a new thread and fills the single request slot. onData or onDisconnect then frees the slot
 * and calls the stored ResponseHandler. Sending before the connect message arrives fails at once,
 * because send refuses when the session is not open.
 */
package com.qualelio.android.feedback.net;

import android.os.Handler;
import android.os.Message;

import com.qualelio.android.feedback.common.GlobalVars;

import java.nio.ByteBuffer;

public class TransportSession implements TransportHandler {
    /**
     * Public so that MainService.cancelFeedback can close it and drop it; the next defaultSession
     * call then builds a fresh session that is closed until opened.
     */
    public static TransportSession sSession = null;

    /**
     * Returns the shared session, creating it on first use; a new session reports closed until
     * open() has led to onConnect.
     */
    public static TransportSession defaultSession() {
        if (sSession != null) {
            return sSession;
        }

        sSession = new TransportSession();
        return sSession;
    }
    /**
     * Set only by onConnect and cleared by close or an open-connection drop; isOpen also needs a
     * transport, so a session that was never opened is closed.
     */
    private boolean mIsOpen = false;
    public boolean isOpen() {
        return (mTransport != null) && mIsOpen;
    }
    private Transport mTransport;
    private BaseRequest mRequest;
    private ResponseHandler mHandler;

    public void open() {
        // Every call builds a new Transport, even when one already exists; the flag stays false
        // until that transport calls onConnect.
        mTransport = new Transport(this);
        mTransport.start();
    }

    public void close() {
        // The flag is cleared before the cancel, so any send made after close fails right away.
        mIsOpen = false;
        if (mTransport != null) {
            mTransport.cancel();
        }
    }

    /**
     * Returns at once. The handler is called later: from the writer thread on refusal or write
     * error, or from onData or onDisconnect. For example, a second send while the first awaits its
     * reply finds mRequest set and gets onFailed(null), and the first request is left untouched.
     */
    public void send(final BaseRequest request, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked and stored under one lock, so that of two sends at once only one goes out.
                synchronized (TransportSession.this) {
                    if (mRequest != null || !isOpen()) {
                        if (handler != null) {
                            handler.onFailed(null);
                        }
                        return;
                    }
                    mRequest = request;
                    mHandler = handler;
                }

                // The write runs outside the lock; the slot stays taken until a reply, a
                // disconnect or a write error frees it.
                try {
                    byte[] data = request.toByte();
                    mTransport.getOutputStream().write(data);
                } catch (Exception e) {
                    // Frees the slot after a failed write so the next send is not refused.
                    mRequest = null;
                    mHandler = null;
                    if (handler != null) {
                        handler.onFailed(null);
                    }
                }

            }
        }).start();

    }

    private Handler connectHandler;

    @Override
    public void onConnect(Transport transport) {
        // Set before posting, so a receiver that sends straight away finds the session open.
        mIsOpen = true;
        Message msg = new Message();
        msg.what = GlobalVars.MSG_CONNECT_SUC;
        GlobalVars.connectHandler.sendMessage(msg);
    }

    @Override
    public void onDisconnect(Transport transport){
        // A disconnect while not open is reported as a failed connection (2). A drop of an open
        // connection clears the flag and fails the request whose reply is pending, if any.
        if(!mIsOpen){
            Message msg = new Message();
            msg.what = GlobalVars.MSG_CONNECT_FAIL;
            GlobalVars.connectHandler.sendMessage(msg);
        }else{
            mIsOpen = false;
            // The handler is copied out and the slot freed before the callback, so the callback
            // can send the next request without being refused.
            ResponseHandler handle = mHandler;
            mRequest = null;
            mHandler = null;
            if (handle != null) {
                handle.onFailed(null);
            }
        }

    }

    @Override
    public void onData(ByteBuffer buf) {
        // Any incoming data is given to whichever handler is stored; nothing here matches a reply
        // to its request.
        ResponseHandler handle = mHandler;
        mRequest = null;
        mHandler = null;
        // A null result from unpack is reported as onFailed(null), with the slot already freed.
        BaseResponse response = BaseResponse.unpack(buf);

        if (response != null) {
            if (handle != null) {
                handle.onFinish(response);

            }
        } else {
            if (handle != null) {
                handle.onFailed(null);
            }
        }

    }


    public void setConnectHandler(Handler connectHandler) {
        this.connectHandler = connectHandler;
    }
}
