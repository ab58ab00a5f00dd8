/*
 * Declares the calls a remote side makes back to a client, sent by CallbackProxy and received by
 * CallbackStub under matching transaction codes.
 */
package com.draderex.security.core.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICallback extends IInterface {
	void setActive(boolean active) throws RemoteException;
	void setMessage(String msg) throws RemoteException;
	void setState(int state) throws RemoteException;
	void setRange(int min, int max, int val) throws RemoteException;
	void setFlag(int flag, boolean on) throws RemoteException;
}
