/*
 * Declares the events reported over Binder through EventReportStub: a message, callback
 * registration, and operation reports. Each operation report carries a sessionId and uid and
 * returns an int that the stub writes into the reply.
 */
package com.draderex.security.core.internal;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEventReport extends IInterface {
	/**
	 * showMessage and registerCallback return nothing, so their replies carry only the exception
	 * header.
	 */
	void showMessage(int sessionId, int uid, String msg) throws RemoteException;
	void registerCallback(ICallback callback) throws RemoteException;
	int onConnect(int sessionId, int uid, int protocol, String host, int port) throws RemoteException;
	/**
	 * buffer arrives as a full copy of the sent array, and offset and size are passed along as
	 * sent.
	 */
	int onWrite(int sessionId, int uid, int fd, byte[] buffer, int offset, int size) throws RemoteException;
	int onRead(int sessionId, int uid, int fd, byte[] buffer, int offset, int size) throws RemoteException;
	int onClose(int sessionId, int uid, int fd) throws RemoteException;
	int onGetProvider(int sessionId, int uid, String provider) throws RemoteException;
	int onPhoneCall(int sessionId, int uid, String number) throws RemoteException;
	int onBrowseUrl(int sessionId, int uid, Uri url) throws RemoteException;
	/**
	 * data here, the Uri in onBrowseUrl and the Notification in onNotification may be null when
	 * the sender marks them absent.
	 */
	int onSmsRecv(int sessionId, int uid, Intent data, boolean abort) throws RemoteException;
	int onPhoneGetInfo(int sessionId, int uid, String field) throws RemoteException;
	int onPhoneListen(int sessionId, int uid, String field, int state) throws RemoteException;
	int onGetLocation(int sessionId, int uid) throws RemoteException;
	int onSmsSendData(int sessionId, int uid, int flags, String number, String serviceCenter, int port, byte[] data) throws RemoteException;
	int onSmsSendText(int sessionId, int uid, int flags, String number, String serviceCenter, String text) throws RemoteException;
	int onSmsSendRaw(int sessionId, int uid, int flags, byte[] pdu, byte[] smsc) throws RemoteException;
	int onNotification(int sessionId, int uid, String tag, String pkgName, int id, Notification data) throws RemoteException;
	int onOpenCamera(int sessionId, int uid, int cameraId) throws RemoteException;
	int onOpenFile(int sessionId, int uid, String fileName, boolean readonly) throws RemoteException;
}
