/*
 * Adds to the basic reader operations a call that sends raw commands to CPU cards.
 */
package com.ls.pegasus.optimus.api;

public interface ICCPUCardDevice extends ICCardDevice {
	
	/**
	 * control of cpu card
	 * @param cardType
	 * @param commond
	 * @return
	 * @throws ICCardException
	 */
	byte[] operateCPUCard(byte cardType,byte[] commond) throws ICCardException;

}
