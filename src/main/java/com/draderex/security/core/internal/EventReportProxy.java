/*
 * Client side of the IEventReport Binder interface: each method packs its arguments into a Parcel
 * and blocks on a two-way transaction to the remote stub, then returns the stub's int result. A
 * request starts in begin, which writes the token and the sessionId and uid that every event
 * shares. Each method then appends its own fields and hands the parcel to call, which takes
 * ownership of it and recycles it. registerCallback is the one request that skips begin, because
 * it carries no session or uid. The only state is the remote binder, which is fixed at
 * construction.
 */
package com.draderex.security.core.internal;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends each IEventReport call as the two-way transaction that EventReportStub.onTransact reads:
 * the same code, the interface token, then the fields in the stub's read order. A nullable
 * parcelable travels as a presence int (0 for null, 1 followed by the object).
 */
class EventReportProxy implements IEventReport {

	/**
	 * Every transaction goes to this binder, and asBinder returns it.
	 */
	private IBinder mRemote;

	EventReportProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * Starts a request with the token and the sessionId and uid that every event carries.
	 */
	private Parcel begin(int sessionId, int uid) {
		Parcel data = Parcel.obtain();
		// The stub reads the token, sessionId and uid in this order, so any change here must be
		// made in EventReportStub.onTransact too.
		data.writeInterfaceToken(EventReportStub.DESCRIPTOR);
		data.writeInt(sessionId);
		data.writeInt(uid);
		return data;
	}

	/**
	 * Sends the request and, when the call has one, reads the int result after the no-exception
	 * marker. Both parcels are recycled even when transact or readException throws.
	 */
	private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flags 0 makes this a two-way call, so it returns only after the stub has written the
			// reply.
			mRemote.transact(code, data, reply, 0);
			// An exception that the remote side wrote into the reply is thrown here, before any
			// result is read.
			reply.readException();
			// Void calls still consume the no-exception marker, and their callers drop the 0
			// returned for them.
			return hasResult ? reply.readInt() : 0;
		} finally {
			// Both parcels are owned by this method, so callers must not touch data after passing
			// it in.
			reply.recycle();
			data.recycle();
		}
	}

	private static void writeOptional(Parcel data, android.os.Parcelable value) {
		// For example, a null Uri writes only the int 0, while a non-null one writes 1 and then
		// its own fields through writeToParcel with flags 0.
		if (value != null) {
			data.writeInt(1);
			value.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
	}

	@Override
	public void showMessage(int sessionId, int uid, String msg) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(msg);
		call(EventReportStub.TRANSACTION_showMessage, data, false);
	}

	@Override
	public void registerCallback(ICallback callback) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(EventReportStub.DESCRIPTOR);
		// A null callback is sent as a null binder, and IpcTest shows that the stub then receives
		// null.
		data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		call(EventReportStub.TRANSACTION_registerCallback, data, false);
	}

	@Override
	public int onConnect(int sessionId, int uid, int protocol, String host, int port) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(protocol);
		data.writeString(host);
		data.writeInt(port);
		return call(EventReportStub.TRANSACTION_onConnect, data, true);
	}

	/**
	 * onWrite and onRead send the same fields: fd, the whole buffer, offset and size.
	 */
	private int transfer(int code, int sessionId, int uid, int fd, byte[] buffer, int offset, int size) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(fd);
		// The whole array is sent, not only the range offset to offset+size, so offset and size
		// travel as separate ints. A null buffer is allowed and arrives as null.
		data.writeByteArray(buffer);
		data.writeInt(offset);
		data.writeInt(size);
		return call(code, data, true);
	}

	@Override
	public int onWrite(int sessionId, int uid, int fd, byte[] buffer, int offset, int size) throws RemoteException {
		return transfer(EventReportStub.TRANSACTION_onWrite, sessionId, uid, fd, buffer, offset, size);
	}

	@Override
	public int onRead(int sessionId, int uid, int fd, byte[] buffer, int offset, int size) throws RemoteException {
		return transfer(EventReportStub.TRANSACTION_onRead, sessionId, uid, fd, buffer, offset, size);
	}

	@Override
	public int onClose(int sessionId, int uid, int fd) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(fd);
		return call(EventReportStub.TRANSACTION_onClose, data, true);
	}

	@Override
	public int onGetProvider(int sessionId, int uid, String provider) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(provider);
		return call(EventReportStub.TRANSACTION_onGetProvider, data, true);
	}

	@Override
	public int onPhoneCall(int sessionId, int uid, String number) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(number);
		return call(EventReportStub.TRANSACTION_onPhoneCall, data, true);
	}

	@Override
	public int onBrowseUrl(int sessionId, int uid, Uri url) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		writeOptional(data, url);
		return call(EventReportStub.TRANSACTION_onBrowseUrl, data, true);
	}

	@Override
	public int onSmsRecv(int sessionId, int uid, Intent intent, boolean abort) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		// A null Intent costs only the presence int, so abort is still the next field the stub
		// reads.
		writeOptional(data, intent);
		// abort follows the optional Intent, as the stub reads it.
		data.writeInt(abort ? 1 : 0);
		return call(EventReportStub.TRANSACTION_onSmsRecv, data, true);
	}

	@Override
	public int onPhoneGetInfo(int sessionId, int uid, String field) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(field);
		return call(EventReportStub.TRANSACTION_onPhoneGetInfo, data, true);
	}

	@Override
	public int onPhoneListen(int sessionId, int uid, String field, int state) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(field);
		data.writeInt(state);
		return call(EventReportStub.TRANSACTION_onPhoneListen, data, true);
	}

	@Override
	public int onGetLocation(int sessionId, int uid) throws RemoteException {
		// No fields follow the common ones, so the parcel from begin goes straight to call, which
		// recycles it.
		return call(EventReportStub.TRANSACTION_onGetLocation, begin(sessionId, uid), true);
	}

	@Override
	public int onSmsSendData(int sessionId, int uid, int flags, String number, String serviceCenter, int port, byte[] payload) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(flags);
		data.writeString(number);
		data.writeString(serviceCenter);
		data.writeInt(port);
		// The payload goes last, after the port, in the order the stub reads it.
		data.writeByteArray(payload);
		return call(EventReportStub.TRANSACTION_onSmsSendData, data, true);
	}

	@Override
	public int onSmsSendText(int sessionId, int uid, int flags, String number, String serviceCenter, String text) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(flags);
		data.writeString(number);
		data.writeString(serviceCenter);
		data.writeString(text);
		return call(EventReportStub.TRANSACTION_onSmsSendText, data, true);
	}

	@Override
	public int onSmsSendRaw(int sessionId, int uid, int flags, byte[] pdu, byte[] smsc) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(flags);
		data.writeByteArray(pdu);
		data.writeByteArray(smsc);
		return call(EventReportStub.TRANSACTION_onSmsSendRaw, data, true);
	}

	@Override
	public int onNotification(int sessionId, int uid, String tag, String pkgName, int id, Notification notification) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(tag);
		data.writeString(pkgName);
		data.writeInt(id);
		// The notification goes last, as an optional parcelable, so the stub can read tag, pkgName
		// and id before the presence int.
		writeOptional(data, notification);
		return call(EventReportStub.TRANSACTION_onNotification, data, true);
	}

	@Override
	public int onOpenCamera(int sessionId, int uid, int cameraId) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeInt(cameraId);
		return call(EventReportStub.TRANSACTION_onOpenCamera, data, true);
	}

	@Override
	public int onOpenFile(int sessionId, int uid, String fileName, boolean readonly) throws RemoteException {
		Parcel data = begin(sessionId, uid);
		data.writeString(fileName);
		// The boolean is sent as an int, 1 for true and 0 for false, the same way as abort in
		// onSmsRecv.
		data.writeInt(readonly ? 1 : 0);
		return call(EventReportStub.TRANSACTION_onOpenFile, data, true);
	}
}
