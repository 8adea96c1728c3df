/*
 * Declares five page-service calls and the binder plumbing that carries them between processes.
 * Stub.asInterface returns the service object itself when the binder lives in this process.
 * Otherwise it wraps the binder in Proxy, which writes the interface token and the arguments into
 * a parcel, transacts with the call's code and reads the reply. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes its result. Both sides must therefore keep the same codes and the same
 * argument order for each call.
 */
package com.c.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The remote page service that the client binds (AIDL style): a local service is called
 * directly, another process's through its binder.
 */
public interface IPageService extends IInterface {

	String DESCRIPTOR = "com.c.remote.IPageService";

	Map fetchPages(List<String> pageList, String pageNames) throws RemoteException;

	boolean isCached(String pageId) throws RemoteException;

	void unregister(IResultCallback callback) throws RemoteException;

	boolean isEnabled() throws RemoteException;

	int getCount() throws RemoteException;

	abstract class Stub extends Binder implements IPageService {

		/**
		 * The five codes are consecutive from FIRST_CALL_TRANSACTION, so onTransact can test the
		 * range FETCH_PAGES..GET_COUNT with a single comparison; a new call has to keep the codes
		 * contiguous.
		 */
		static final int FETCH_PAGES = FIRST_CALL_TRANSACTION;
		static final int IS_CACHED = FIRST_CALL_TRANSACTION + 1;
		static final int UNREGISTER = FIRST_CALL_TRANSACTION + 2;
		static final int IS_ENABLED = FIRST_CALL_TRANSACTION + 3;
		static final int GET_COUNT = FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it for a caller in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IPageService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A local service is called directly, with no parceling; any other binder, including
			// one from another process, gets a Proxy.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPageService) {
				return (IPageService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Codes outside the range, such as the framework's own interface query, go to Binder's
			// default handling.
			if (code < FETCH_PAGES || code > GET_COUNT) {
				return super.onTransact(code, data, reply, flags);
			}
			// Rejects a parcel that lacks the token that Proxy.request writes first.
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			switch (code) {
				case FETCH_PAGES:
					reply.writeMap(fetchPages(data.createStringArrayList(), data.readString()));
					break;
				case IS_CACHED:
					reply.writeInt(isCached(data.readString()) ? 1 : 0);
					break;
				case UNREGISTER:
					// The callback's binder is wrapped in an IResultCallback whose asBinder
					// returns it; a null binder is passed on as a null callback.
					final IBinder callback = data.readStrongBinder();
					unregister(callback == null ? null : new IResultCallback() {
						public IBinder asBinder() {
							return callback;
						}
					});
					break;
				case IS_ENABLED:
					reply.writeInt(isEnabled() ? 1 : 0);
					break;
				// Only GET_COUNT reaches this branch, because the range check above has already
				// limited the code.
				default:
					reply.writeInt(getCount());
					break;
			}
			return true;
		}

		private static class Proxy implements IPageService {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Transacts synchronously (flags 0), and readException rethrows any exception that the
			 * service wrote. The request parcel is recycled in every case, and the caller reads
			 * and then recycles the reply.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			private Parcel request() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public Map fetchPages(List<String> pageList, String pageNames) throws RemoteException {
				Parcel data = request();
				data.writeStringList(pageList);
				data.writeString(pageNames);
				Parcel reply = call(FETCH_PAGES, data);
				// Values in the map are unparcelled with this class's class loader.
				Map pages = reply.readHashMap(getClass().getClassLoader());
				reply.recycle();
				return pages;
			}

			@Override
			public boolean isCached(String pageId) throws RemoteException {
				Parcel data = request();
				data.writeString(pageId);
				Parcel reply = call(IS_CACHED, data);
				boolean cached = reply.readInt() != 0;
				reply.recycle();
				return cached;
			}

			@Override
			public void unregister(IResultCallback callback) throws RemoteException {
				Parcel data = request();
				data.writeStrongBinder(callback == null ? null : callback.asBinder());
				call(UNREGISTER, data).recycle();
			}

			@Override
			public boolean isEnabled() throws RemoteException {
				Parcel reply = call(IS_ENABLED, request());
				boolean enabled = reply.readInt() != 0;
				reply.recycle();
				return enabled;
			}

			@Override
			public int getCount() throws RemoteException {
				Parcel reply = call(GET_COUNT, request());
				int count = reply.readInt();
				reply.recycle();
				return count;
			}
		}
	}
}
