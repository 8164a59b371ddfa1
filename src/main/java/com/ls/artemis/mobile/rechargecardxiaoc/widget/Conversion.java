/*
 * Splits a 16-bit value into its high and low bytes and joins them back.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.widget;

/**
 * 16位无符号数与高低字节之间的转换
 */
public class Conversion {

    public static short buildUint16(byte hi, byte lo) {
        // lo is masked so a negative low byte can't sign-extend over the high byte; hi 0x12, lo
        // 0xF0 gives 0x12F0.
        return (short) ((hi << 8) | (lo & 0xff));
    }

    public static byte loUint16(short v) {
        return (byte) (v & 0xff);
    }

    public static byte hiUint16(short v) {
        return (byte) (v >> 8);
    }
}
