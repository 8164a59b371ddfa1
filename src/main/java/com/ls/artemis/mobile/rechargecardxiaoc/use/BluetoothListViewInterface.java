/*
 * Declares no methods, so any class may implement it without adding code.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface BluetoothListViewInterface {
}
