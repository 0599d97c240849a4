/*
 * Lifecycle hooks that do nothing on the server side; ClientProxy extends this class and overrides
 * init.
 */
package com.norlevex.dbcorganicprogression;

public class CommonProxy {
    public void preInit() {
    }

    public void init() {
    }
}
