/*
 * On each connectivity broadcast, checks the current network state and posts either an online or
 * an offline CommandEvent on the default EventBus for subscribers to handle.
 */
package com.dorderio.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderio.app.model.CommandEvent;
import com.dorderio.core.util.Connectivity;

import de.greenrobot.event.EventBus;

public class ConnectivityChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( Connectivity.isConnected( context ) )
            EventBus.getDefault().post( new CommandEvent( "cmdWentOnline" ) );
        else
            EventBus.getDefault().post( new CommandEvent( "cmdWentOffline" ) );
    }
}
