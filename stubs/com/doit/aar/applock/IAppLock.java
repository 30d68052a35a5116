// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: its binder
// interface, with no calls of its own.
package com.doit.aar.applock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAppLock extends IInterface {

    abstract class Stub extends Binder implements IAppLock {
        private static final String DESCRIPTOR = "com.doit.aar.applock.IAppLock";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppLock asInterface(IBinder binder) {
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppLock) {
                return (IAppLock) local;
            }
            return new IAppLock() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
