/*
 * Checks that an ICCardFrameCollection survives toBytes then fromBytes: a card type and two
 * GeneralCardFrames with distinct addresses and data are serialized and parsed back, and the card
 * type, frame count, operate code, address and data must all match.
 */
package com.ls.artemis.mobile.iccard.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ICCardFrameCollectionTest {

    @Test
    public void framesSurviveToBytesAndFromBytes() {
        ICCardFrameCollection sent = new ICCardFrameCollection((byte) 0x81);
        for (int i = 0; i < 2; i++) {
            GeneralCardFrame frame = new GeneralCardFrame((byte) 3);
            // Frame 1 gets address {0x20, 0} and data {1, 7}, unlike frame 0, so frames returned
            // in another order fail the checks.
            frame.setZone((byte) i);
            frame.setAddress(new byte[] {(byte) (0x20 * i), 0});
            frame.setData(new byte[] {(byte) i, 7});
            sent.addFrame(frame);
        }
        ICCardFrameCollection received = new ICCardFrameCollection();
        received.fromBytes(sent.toBytes());

        assertEquals((byte) 0x81, received.getCardType());
        assertEquals(2, received.size());
        for (int i = 0; i < 2; i++) {
            // Operate 3 is compared for every frame; zone is set but not compared.
            assertEquals(3, received.getFrame(i).getOperate());
            assertArrayEquals(sent.getFrame(i).getAddress(), received.getFrame(i).getAddress());
            assertArrayEquals(new byte[] {(byte) i, 7}, received.getFrame(i).getData());
        }
    }
}
