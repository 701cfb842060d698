/*
 * Binder-style interface, extending IInterface, through which flag values are read by name,
 * default and id; every call may throw RemoteException, and init() takes setup parameters.
 */
package app.flags;

import android.os.IInterface;
import android.os.RemoteException;

import params.FlagInitParams;

public interface FlagProvider extends IInterface {
    boolean getBooleanFlagValue(String flagName, boolean defaultValue, int flagId) throws RemoteException;

    int getIntFlagValue(String flagName, int defaultValue, int flagId) throws RemoteException;

    long getLongFlagValue(String flagName, long defaultValue, int flagId) throws RemoteException;

    String getStringFlagValue(String flagName, String defaultValue, int flagId) throws RemoteException;

    void init(FlagInitParams flagInitParams) throws RemoteException;
}
