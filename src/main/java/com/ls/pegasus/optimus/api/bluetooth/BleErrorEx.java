/*
 * Checked exception carrying only a message; BleUtils catches and prints it around its BleCallback
 * calls.
 */
package com.ls.pegasus.optimus.api.bluetooth;

public class BleErrorEx extends Exception{
	private static final long serialVersionUID = -6476138167728322328L;

	public BleErrorEx(String errorMsg) {
		super(errorMsg);
	}
}
