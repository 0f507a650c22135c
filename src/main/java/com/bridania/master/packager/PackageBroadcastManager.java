/*
 * Tells a screen when a package update has finished. The receiver listens on the app-local
 * broadcast bus for the completion action that PackageFinishedAction sends, and then calls the
 * listener. Call register before the update can finish and unRegisterReceiver when done, on the
 * same instance, since both calls use the one receiver.
 */
package com.bridania.master.packager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class PackageBroadcastManager {

    private Context context;
    private BroadcastReceiver receiver;

    public interface PackageBroadcastListener{
        void onFinished();
    }

    public PackageBroadcastManager(Context context, final PackageBroadcastListener listener){
        this.context = context;

        receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                String action = intent.getAction();
                if(action.equals(PackageService.PACKAGE_DOWNLOADING_COMPLETE)){
                    listener.onFinished();
                }
            }
        };
    }

    public void register(){
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(PackageService.PACKAGE_DOWNLOADING_COMPLETE));
    }

    public void unRegisterReceiver(){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

}
