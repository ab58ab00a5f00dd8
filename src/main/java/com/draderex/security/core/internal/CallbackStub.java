/*
 * Receives ICallback calls on the Binder side and dispatches them to a subclass, and wraps a
 * foreign binder in a CallbackProxy for the calling side. onTransact checks the interface token,
 * unpacks arguments in the order CallbackProxy writes them, calls the matching abstract method and
 * writes an empty success reply.
 */
package com.draderex.security.core.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStub extends Binder implements ICallback {

	static final String DESCRIPTOR = "com.draderex.security.core.internal.ICallback";

	public CallbackStub() {
	}

	/**
	 * Returns null for a null binder, the local object when queryLocalInterface yields an
	 * ICallback, and a new CallbackProxy otherwise.
	 */
	public static ICallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);

		if (iin != null && iin instanceof ICallback) {
			return (ICallback) iin;
		}

		return new CallbackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_showMessage:
			data.enforceInterface(DESCRIPTOR);
			this.setMessage(data.readString());
			reply.writeNoException();
			return true;
		case TRANSACTION_setRange:
			data.enforceInterface(DESCRIPTOR);
			// p1 is declared in this unbraced case, so its scope is the whole switch; the setFlag
			// case below reuses it by assignment.
			int p1 = data.readInt();
			int p2 = data.readInt();
			int p3 = data.readInt();
			this.setRange(p1, p2, p3);
			reply.writeNoException();
			return true;
		case TRANSACTION_setState:
			data.enforceInterface(DESCRIPTOR);
			this.setState(data.readInt());
			reply.writeNoException();
			return true;
		case TRANSACTION_setFlag:
			data.enforceInterface(DESCRIPTOR);
			p1 = data.readInt();
			boolean bp1 = data.readInt() != 0;
			this.setFlag(p1, bp1);
			reply.writeNoException();
			return true;
		case TRANSACTION_setActive:
			data.enforceInterface(DESCRIPTOR);
			this.setActive(data.readInt() != 0);
			reply.writeNoException();
			return true;
		}

		return super.onTransact(code, data, reply, flags);
	}

	static final int TRANSACTION_setState = (IBinder.FIRST_CALL_TRANSACTION + 1);
	
	static final int TRANSACTION_setRange = (IBinder.FIRST_CALL_TRANSACTION + 3);
	
	static final int TRANSACTION_setFlag = (IBinder.FIRST_CALL_TRANSACTION + 4);
	
	static final int TRANSACTION_showMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);

	/**
	 * Codes run from FIRST_CALL_TRANSACTION + 0 to + 4, each used once, and CallbackProxy sends
	 * these same constants.
	 */
	static final int TRANSACTION_setActive = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
