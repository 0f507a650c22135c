/*
 * Holds one process-wide application Context in a static field; setApplicationContext must run
 * before any caller of getApplicationContext, such as ApkUtils, DeviceInfo or FileUtils, or those
 * callers get null.
 */
package com.bridania.master.util;

import android.app.Application;
import android.content.Context;

public class ContextHelper
{

    /*-------------------------------------
	* 	CLASS PARAMS
	--------------------------------------*/

    private static Context applicationContext;

    /*-------------------------------------
    *	CLASS LIFECYCLE
   --------------------------------------*/

    public synchronized static void setApplicationContext(Application application)
    {
        // Storing the Application rather than an Activity keeps the reference valid for the life
        // of the process.
        applicationContext = application;
    }
    

    /*-------------------------------------
     *	PUBLIC METHODS
    --------------------------------------*/

    public static Context getApplicationContext()
    {
        return applicationContext;
    }


}
