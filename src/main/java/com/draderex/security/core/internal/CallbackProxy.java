/*
 * Sends ICallback calls across a Binder to the object behind mRemote, one synchronous transaction
 * per method. Each method packs the interface token and its arguments into pooled Parcels and
 * calls transact with the code CallbackStub assigns to that method. It then rethrows any exception
 * the other side wrote into the reply. Argument order and codes must match what
 * CallbackStub.onTransact reads, because the two sides share no other schema.
 */
package com.draderex.security.core.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CallbackProxy implements ICallback {

	/**
	 * Binder the proxy forwards every call to, set once by the constructor and returned by
	 * asBinder.
	 */
	private IBinder mRemote;

	CallbackProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public void setState(int state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			data.writeInt(state);
			mRemote.transact(CallbackStub.TRANSACTION_setState, data, reply, 0);
			// Rethrows an exception recorded in the remote reply, so a failure there surfaces to
			// the caller here; both parcels are still recycled in finally.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setRange(int min, int max, int value) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			data.writeInt(min);
			data.writeInt(max);
			data.writeInt(value);
			mRemote.transact(CallbackStub.TRANSACTION_setRange, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setFlag(int flag, boolean state) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			data.writeInt(flag);
			// Booleans travel as 1 or 0 ints, and the stub treats any nonzero int as true.
			data.writeInt(state ? 1 : 0);
			mRemote.transact(CallbackStub.TRANSACTION_setFlag, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setMessage(String msg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			data.writeString(msg);
			// setMessage goes out under the showMessage code, which the stub maps back to
			// setMessage.
			mRemote.transact(CallbackStub.TRANSACTION_showMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void setActive(boolean active) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(CallbackStub.DESCRIPTOR);
			data.writeInt((active ? 1 : 0));
			mRemote.transact(CallbackStub.TRANSACTION_setActive, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
