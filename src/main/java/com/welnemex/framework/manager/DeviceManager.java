package com.welnemex.framework.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnemex.CollectionUtility;
import com.welnemex.framework.devices.VTDevice;
import com.welnemex.framework.node.interfaces.CommunicationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Default manager providing basic set operations acting upon Variable Technologies Devices
 * specified by the template configuration.
 */
public class DeviceManager< T extends VTDevice>{
    /**
     * Every access goes through a synchronized wrapper; iterating it, as the copies and the find
     * methods do, holds the set's own lock.
     */
    protected final Set<T> mDevices;

    /**
     * Being a HashSet, device identity and duplicate detection rest on the equals and hashCode of
     * T.
     */
    public DeviceManager() { mDevices = Collections.synchronizedSet( new HashSet<T>() ); }

    // **************************************
    // * Sets Management
    // **************************************
    @NonNull public Set<T> all(){
        // A copy is returned so callers can iterate or change it without touching the managed set.
        synchronized (mDevices) {
            return new HashSet<>(mDevices);
        }
    }

    /**
     * A null instance adds nothing and returns false.
     */
    public boolean add(@Nullable T instance)
    {
        boolean results = false;

        if( instance != null )
        {
            // The return value is true only when the instance was new; replacing an equal entry
            // still returns false.
            if( !mDevices.contains( instance )) results = mDevices.add( instance );
            else{
                //If we remove then re-add even if it is true the Set will not add it
                mDevices.remove( instance );
                // Removing first makes the set hold this object instead of the older equal one,
                // since add alone keeps the existing element.
                mDevices.add( instance );
            }
        }

        return results;
    }
    /**
     * Index order follows the hash set's iteration order, which is not insertion order. A negative
     * index is not rejected here.
     */
    @Nullable public T get( int index ){ synchronized (mDevices) { return ( index < mDevices.size() ) ? CollectionUtility.ElementAt( mDevices, index ) : null; } }
    @NonNull public T get( T element ){ synchronized (mDevices) { return CollectionUtility.GetElement( mDevices, element ); } }
    public int findFirstOccurrence( T instance ) { synchronized (mDevices) { return CollectionUtility.IndexOf( mDevices, instance ); } }

    /**
     * The same index check as get applies, so an index at or beyond size gives null.
     */
    @Nullable protected T removeAt( int index ){ synchronized (mDevices) { return ( index < mDevices.size() ) ? CollectionUtility.RemoveAt( mDevices, index ) : null; } }
    boolean remove(@Nullable T instance ) {
        boolean results = false;
        if( instance != null ) { results = mDevices.remove( instance ); }
        return results;
    }
    void clear()
    {
        // Removal runs from the last index down so each index stays valid as the set shrinks.
        for(int i = mDevices.size() - 1; i >= 0; i--)  removeAt( i );
    }


    /**
     *
     * @return a copied set of all found devices
     */
    @NonNull
    public Set<T> deviceSet()
    {
        synchronized (mDevices) {
            return new HashSet<>(this.mDevices);
        }
    }

    // **************************************
    // * Manager Methods
    // **************************************
    @NonNull
    public Set<T> findFromChannel(CommunicationController associatedChannel ) {
        Set<T> devicesFound = new HashSet<>();

        synchronized (mDevices) {
            for( T entry : mDevices )
            {
                // A device without a controller is skipped rather than compared.
                if( entry.getCommunicationController() != null && entry.getCommunicationController().equals(associatedChannel) )
                {
                    devicesFound.add( entry );
                }
            }
        }

        return devicesFound;
    }

    /**
     *
     * @return the number of devices found using this Manager
     */
    public int size()
    {
        return this.mDevices.size();
    }

    /**
     *
     * @param deviceName given by the advertising packet
     * @return the object that matches the name or null
     */
    @Nullable
    public T findFromName(String deviceName) {
        T foundDevice = null;
        synchronized (mDevices) {
            for (T entry : mDevices) {
                // The match is case sensitive, and a device whose name is null would throw here.
                if (entry.getName().equals(deviceName)) {
                    foundDevice = entry;
                    break;
                }
            }
        }
        return foundDevice;
    }

    /**
     *
     * @param deviceAddress MAC address of the device requested
     * @return the device matching the MAC address or null
     */
    @Nullable
    public T findFromAddress(String deviceAddress) {
        T foundDevice = null;
        synchronized (mDevices) {
            for (T entry : mDevices) {
                if (entry.getAddress().equals(deviceAddress)) {
                    foundDevice = entry;
                    break;
                }
            }
        }
        return foundDevice;
    }

    /**
     *  Fetches all devices matching the connected state provided
     * @param isConnected flag to include in search for connection
     * @return list consisting of devices which match connection state requested
     */
    @NonNull
    public List<T> findByConnectionStatus(boolean isConnected) {

        ArrayList<T> devices = new ArrayList<>();

        synchronized (mDevices) {
            for (T entry : mDevices) {
                if (entry.isConnected() == isConnected) {
                    devices.add(entry);
                }
            }
        }

        return devices;
    }
}
