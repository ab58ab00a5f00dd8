/*
 * Server side of IEventReport over Binder. The constructor attaches this object under DESCRIPTOR,
 * so asInterface hands in-process callers the object itself and wraps any other binder in an
 * EventReportProxy. onTransact maps each transaction code to one abstract method: it checks the
 * interface token, reads the arguments in a fixed order and calls the method. The reply holds a
 * no-exception header, followed by the method's int result for every method except showMessage and
 * registerCallback. Nullable Parcelable arguments arrive behind an int marker, and
 * registerCallback turns a received binder into an ICallback through CallbackStub.asInterface.
 */
package com.draderex.security.core.internal;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EventReportStub extends Binder implements IEventReport {

	static final String DESCRIPTOR = "com.draderex.security.core.internal.IEventReport";

	public EventReportStub() {
		// Without this attachment, queryLocalInterface on this binder would return null even
		// in-process.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IEventReport asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);

		if (iin != null && iin instanceof IEventReport) {
			return (IEventReport) iin;
		}

		return new EventReportProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers the descriptor query with DESCRIPTOR, before any interface token check.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_showMessage:
			// enforceInterface throws SecurityException when the token in the parcel is not
			// DESCRIPTOR, so no argument is read from a parcel meant for another interface.
			data.enforceInterface(DESCRIPTOR);
			// p1 and p2 are declared in this unbraced case, so their scope is the whole switch.
			// Later cases such as onConnect, onWrite, onRead and onBrowseUrl assign to them
			// instead of declaring their own, and bracing this case would stop those cases
			// compiling.
			int p1 = data.readInt();
			int p2 = data.readInt();
			String msg = data.readString();
			showMessage(p1, p2, msg);
			reply.writeNoException();
			return true;
		case TRANSACTION_registerCallback:
			data.enforceInterface(DESCRIPTOR);
			// A null binder from readStrongBinder makes CallbackStub.asInterface return null,
			// which is passed to registerCallback as is.
			ICallback callback = CallbackStub.asInterface(data.readStrongBinder());
			registerCallback(callback);
			reply.writeNoException();
			return true;
		case TRANSACTION_onConnect: {
			data.enforceInterface(DESCRIPTOR);
			// Fields arrive as sessionId, uid, protocol, host and port, matching the onConnect
			// parameter order; for example, p5 carries sessionId and p1 carries uid.
			int p5 = data.readInt();
			p1 = data.readInt();
			p2 = data.readInt();
			String p3 = data.readString();
			int p4 = data.readInt();
			int result = onConnect(p5, p1, p2, p3, p4);
			reply.writeNoException();
			// The result follows writeNoException, so the caller reads the exception header first
			// and then this int.
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onWrite: {
			data.enforceInterface(DESCRIPTOR);
			int p5 = data.readInt();
			p1 = data.readInt();
			p2 = data.readInt();
			// createByteArray returns null when the sender wrote a null array. Otherwise the whole
			// array is copied across, and the offset and size read next are passed through as
			// sent.
			byte[] p3 = data.createByteArray();
			int p4 = data.readInt();
			int p6 = data.readInt();
			int result = onWrite(p5, p1, p2, p3, p4, p6);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onRead: {
			data.enforceInterface(DESCRIPTOR);
			int p5 = data.readInt();
			p1 = data.readInt();
			p2 = data.readInt();
			byte[] p3 = data.createByteArray();
			int p4 = data.readInt();
			int p6 = data.readInt();
			int result = onRead(p5, p1, p2, p3, p4, p6);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onClose: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			int p5 = data.readInt();
			int result = onClose(p1_, p2_, p5);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onGetProvider: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			String p3 = data.readString();
			int result = onGetProvider(p1_, p2_, p3);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onPhoneCall: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			String p3 = data.readString();
			int result = onPhoneCall(p1_, p2_, p3);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onBrowseUrl: {
			data.enforceInterface(DESCRIPTOR);
			p1 = data.readInt();
			p2 = data.readInt();
			// A nonzero int marker means a Uri follows; a zero marker leaves uri null, and
			// onBrowseUrl receives null.
			Uri uri = null;
			if (data.readInt() != 0) {
				uri = android.net.Uri.CREATOR.createFromParcel(data);
			}
			int result = onBrowseUrl(p1, p2, uri);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onSmsRecv: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			Intent intent = null;
			if (data.readInt() != 0) {
				intent = android.content.Intent.CREATOR.createFromParcel(data);
			}
			// The abort flag comes after the optional Intent, so the marker and any Intent must be
			// consumed first for this int to line up.
			boolean abort_ = data.readInt() != 0;
			int result = onSmsRecv(p1_, p2_, intent, abort_);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onPhoneGetInfo: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			String p3 = data.readString();
			int result = onPhoneGetInfo(p1_, p2_, p3);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onPhoneListen: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			String p3 = data.readString();
			int p5 = data.readInt();
			int result = onPhoneListen(p1_, p2_, p3, p5);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onGetLocation: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			int result = onGetLocation(p1_, p2_);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onSmsSendData: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			int p3 = data.readInt();
			String p4 = data.readString();
			String p5 = data.readString();
			int p6 = data.readInt();
			// The byte array comes last here, after port, and the sender must write the fields in
			// exactly this order.
			byte[] p7 = data.createByteArray();
			int result = onSmsSendData(p1_, p2_, p3, p4, p5, p6, p7);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onSmsSendText: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			int p3 = data.readInt();
			String p4 = data.readString();
			String p5 = data.readString();
			String p6 = data.readString();
			int result = onSmsSendText(p1_, p2_, p3, p4, p5, p6);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onSmsSendRaw: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			int p3 = data.readInt();
			// Two arrays follow in sequence, pdu and then smsc, and either one may arrive as null.
			byte[] p4 = data.createByteArray();
			byte[] p5 = data.createByteArray();
			int result = onSmsSendRaw(p1_, p2_, p3, p4, p5);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onNotification: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			String tag = data.readString();
			String pkgName = data.readString();
			int id = data.readInt();
			Notification notify = null;
			// Uses the same presence-marker scheme as onBrowseUrl: the Notification is unparcelled
			// only after a nonzero int.
			if (data.readInt() != 0) {
				notify = android.app.Notification.CREATOR.createFromParcel(data);
			}
			
			int result = onNotification(p1_, p2_, tag, pkgName, id, notify);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onOpenCamera: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			int cameraId = data.readInt();
			
			int result = onOpenCamera(p1_, p2_, cameraId);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		case TRANSACTION_onOpenFile: {
			data.enforceInterface(DESCRIPTOR);
			int p1_ = data.readInt();
			int p2_ = data.readInt();
			String fileName = data.readString();
			// readonly travels as an int, and any nonzero value counts as true.
			boolean readonly = data.readInt() != 0;
			
			int result = onOpenFile(p1_, p2_, fileName, readonly);
			reply.writeNoException();
			reply.writeInt(result);
		}
			return true;
		}

		// Codes not listed above fall back to Binder's own handling.
		return super.onTransact(code, data, reply, flags);
	}

	final static int TRANSACTION_showMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);

	final static int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

	final static int TRANSACTION_onConnect = (IBinder.FIRST_CALL_TRANSACTION + 2);

	final static int TRANSACTION_onWrite = (IBinder.FIRST_CALL_TRANSACTION + 3);

	final static int TRANSACTION_onRead = (IBinder.FIRST_CALL_TRANSACTION + 4);

	final static int TRANSACTION_onClose = (IBinder.FIRST_CALL_TRANSACTION + 5);

	final static int TRANSACTION_onGetProvider = (IBinder.FIRST_CALL_TRANSACTION + 6);

	final static int TRANSACTION_onPhoneCall = (IBinder.FIRST_CALL_TRANSACTION + 7);

	final static int TRANSACTION_onBrowseUrl = (IBinder.FIRST_CALL_TRANSACTION + 8);

	final static int TRANSACTION_onSmsRecv = (IBinder.FIRST_CALL_TRANSACTION + 9);

	final static int TRANSACTION_onPhoneGetInfo = (IBinder.FIRST_CALL_TRANSACTION + 10);

	final static int TRANSACTION_onPhoneListen = (IBinder.FIRST_CALL_TRANSACTION + 11);

	final static int TRANSACTION_onGetLocation = (IBinder.FIRST_CALL_TRANSACTION + 12);

	final static int TRANSACTION_onSmsSendData = (IBinder.FIRST_CALL_TRANSACTION + 13);
	
	final static int TRANSACTION_onSmsSendText = (IBinder.FIRST_CALL_TRANSACTION + 14);
	
	final static int TRANSACTION_onSmsSendRaw = (IBinder.FIRST_CALL_TRANSACTION + 15);
	
	final static int TRANSACTION_onNotification = (IBinder.FIRST_CALL_TRANSACTION + 16);
	
	final static int TRANSACTION_onOpenCamera = (IBinder.FIRST_CALL_TRANSACTION + 17);
	
	/**
	 * Codes span FIRST_CALL_TRANSACTION + 0 to + 18, each used once, with registerCallback at + 0
	 * and showMessage at + 1. A peer must use the same numbers for the same methods.
	 */
	final static int TRANSACTION_onOpenFile = (IBinder.FIRST_CALL_TRANSACTION + 18);
	
}
