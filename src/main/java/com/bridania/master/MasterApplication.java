package com.bridania.master;

/**
 * The Application that the manifest names: MyApplication as it is.
 */
public class MasterApplication extends MyApplication {
}
