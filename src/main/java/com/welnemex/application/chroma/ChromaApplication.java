/*
 * Holds process-wide state for the app: the active NodeDevice, which activities set and read
 * through the accessors. At startup it initializes NodeApplication with an app key and secret,
 * then registers an error listener on the shared DefaultNotifier that shows a long toast when a
 * web failure code arrives.
 */
package com.welnemex.application.chroma;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.welnemex.application.NodeApplication;
import com.welnemex.framework.chroma.service.ChromaServiceErrorListener;
import com.welnemex.framework.dispatcher.DefaultNotifier;
import com.welnemex.framework.node.NodeDevice;

public class ChromaApplication extends Application
{

    public NodeDevice mActiveNode;

    public void setActiveNode(NodeDevice node)
    {
        mActiveNode = node;
    }

    public NodeDevice getActiveNode()
    {
        return mActiveNode;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        NodeApplication.initialize(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");

        DefaultNotifier.instance().addChromaErrorListener(new ChromaServiceErrorListener()
        {
            @Override
            public void onError(int tagId, Bundle bundle)
            {
                // Only the web failure code is handled; any other tagId falls through the switch
                // and has no effect.
                switch(tagId)
                {
                    // web failure
                    case ChromaServiceErrorListener.Codes.WEB_FAILURE:

                        Toast.makeText(getApplicationContext(), "We have encountered a web failure.", Toast.LENGTH_LONG).show();

                }
            }
        });
    }
}
