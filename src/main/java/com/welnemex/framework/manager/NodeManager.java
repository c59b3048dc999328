package com.welnemex.framework.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welnemex.framework.node.NodeDevice;
import com.welnemex.framework.node.interfaces.CommunicationController;

import java.util.ArrayList;
import java.util.List;

 public class NodeManager extends DeviceManager<NodeDevice>
{
     /**
      *
      * @param associatedChannel the bluetooth communications used for the connection
      * @param connectionHandle  the bluetooth handle for the connection
      * @return the {@link NodeDevice nodeDevice} whose connection handle matches the handle passed or {@code null}
      */
     @Nullable
    public NodeDevice findFromConnectionHandle( CommunicationController associatedChannel, Integer connectionHandle)
    {
        NodeDevice node = null;

        // Iterating a copy avoids holding the set lock while looping over its contents.
        for(NodeDevice device : this.deviceSet())
        {
            // The handle is compared first with equals, so a null handle on a device throws. Both
            // the handle and the channel must match.
            if(device.getConnectionHandle().equals(connectionHandle) && device.getCommunicationController().equals(associatedChannel))
            {
                node = device;
                break;
            }
        }
        return node;
    }

     @NonNull
     public List<NodeDevice> findAllConnected( CommunicationController unit )
     {
         List<NodeDevice> nodes = findByConnectionStatus(true);
         List<NodeDevice> nodesFound = new ArrayList<>( );

         for(NodeDevice entry : nodes)
         {
             // The controller is compared by reference here, whereas findFromChannel uses equals.
             if( entry.getCommunicationController() == unit)
             {
                 nodesFound.add( entry );
             }
         }
         return nodesFound;
     }

}
