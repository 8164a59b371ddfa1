/*
 * Card reader stand-in (stubs/): the layout of the gas card, written down once for the card model
 * (Card, which lays out a card from stubs/data/reader.properties) and the replacement server's
 * card logic (stub.backend.CardOperations, which reads and writes it through the reader).
 *
 * A gas card is an SLE4442 logic card (type 0x81). Zone 0 is its 256-byte main memory:
 *   0x20..0x29  card number, 10 ASCII digits
 *   0x30..0x33  gas value in tenths of a litre, unsigned, high byte first
 * Writing main memory needs the card's PSC (3 bytes), carried in the frame's password field.
 * Frames address memory with 2 bytes, low byte first, as they carry lengths.
 */
package stub.reader;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CardLayout {

    public static final byte CARD_TYPE = (byte) 0x81;
    public static final byte ZONE = 0;
    public static final int CARD_NO = 0x20, CARD_NO_LENGTH = 10;
    public static final int GAS = 0x30, GAS_LENGTH = 4;
    public static final byte[] PSC = {(byte) 0x5A, (byte) 0x3C, (byte) 0x96};

    private CardLayout() {
    }

    /** A gas value as the card holds it ("52.5" gives 525, as 4 bytes). */
    public static byte[] gasBytes(BigDecimal litres) {
        long tenths = litres.movePointRight(1).setScale(0, RoundingMode.HALF_UP).longValueExact();
        return new byte[] {(byte) (tenths >> 24), (byte) (tenths >> 16), (byte) (tenths >> 8), (byte) tenths};
    }

    /** The gas value of the card's bytes, in litres with one decimal ("52.5"). */
    public static String gasValue(byte[] bytes) {
        long tenths = 0;
        for (byte b : bytes) tenths = tenths << 8 | (b & 0xff);
        return BigDecimal.valueOf(tenths, 1).toPlainString();
    }
}
