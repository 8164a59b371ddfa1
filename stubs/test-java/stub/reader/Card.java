/*
 * Card reader stand-in (stubs/): the IC card a stand-in reader holds (the BLE reader BleReader, and
 * any other reader stand-in: one card model for all). It answers what a reader passes on to the
 * card: the reset, and an operate payload, which is a frame collection as the app's
 * com.ls.artemis.mobile.iccard.frame writes it ([type, count, then per frame: its length (2), operate,
 * zone, address (2), password (3), data length (2), data], 2-byte numbers low byte first), answered
 * as the same collection with the data read filled in; or, for a CPU card, [0x40, 0, APDU],
 * answered with the response APDU.
 * Memory cards: SLE4442 (0x81): zone 0 main memory, zone 1 security memory (tries, then the PSC once
 * presented); writes need the PSC, a frame carrying a password presents it, each wrong one costs
 * one of 3 tries and none left locks the card. Other logic cards (0x8x) and data cards (0xCx):
 * plain memory. Operates: 3 read, 4 write, 5 change the PSC (data: the new one), 6 tries left.
 * CPU card (0x40): SELECT, READ BINARY and UPDATE BINARY on one 256-byte file.
 * A failure is the reader's status code (the app shows 10000 + code).
 */
package stub.reader;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

public class Card {

    public static final int NO_CARD = 1, WRONG_TYPE = 4, BAD_PARAMETER = 5, BAD_PASSWORD = 6,
            UNSUPPORTED = 7, LOCKED = 8;
    private static final byte SLE4442 = (byte) 0x81, CPU = 0x40;

    /** A reader status other than success: the code the reader answers. */
    public static class Error extends Exception {
        public final int code;

        public Error(int code) {
            super("reader status " + code);
            this.code = code;
        }
    }

    public final byte type;
    private final byte[] memory;
    private byte[] psc = CardLayout.PSC.clone();
    private int tries = 3;
    private boolean verified;

    /** A blank card of the type: 128 bytes for an AT24C01, 2048 for an AT24C16, else 256. */
    public Card(byte type) {
        this.type = type;
        memory = new byte[type == (byte) 0xC1 ? 128 : type == (byte) 0xC4 ? 2048 : 256];
    }

    /** A gas card laid out as CardLayout says. */
    public static Card gasCard(String cardNo, String litres) {
        Card card = new Card(CardLayout.CARD_TYPE);
        card.write(CardLayout.CARD_NO, cardNo.getBytes(StandardCharsets.US_ASCII));
        card.write(CardLayout.GAS, CardLayout.gasBytes(new BigDecimal(litres)));
        return card;
    }

    /** The gas card of the settings card.number and card.gas (stubs/data/reader.properties). */
    public static Card fromData(Properties data) {
        return gasCard(data.getProperty("card.number"), data.getProperty("card.gas"));
    }

    /** The memory's bytes at the address, as a test reads them back. */
    public synchronized byte[] read(int address, int length) {
        return Arrays.copyOfRange(memory, address, address + length);
    }

    /** Puts bytes into the memory, as the card's issuer does. */
    public synchronized void write(int address, byte[] data) {
        System.arraycopy(data, 0, memory, address, data.length);
    }

    /** Powers the card up: its type, then its answer to reset. A presented PSC is forgotten. */
    public synchronized byte[] reset() {
        verified = false;
        return type == SLE4442 ? new byte[] {type, (byte) 0xA2, 0x13, 0x10, (byte) 0x91} : new byte[] {type};
    }

    /** Answers an operate payload (see the top of this file). */
    public synchronized byte[] operate(byte[] payload) throws Error {
        if (payload[0] >> 6 != type >> 6) throw new Error(WRONG_TYPE);
        if (type == CPU) return apdu(Arrays.copyOfRange(payload, 2, payload.length));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(payload, 0, 2);
        for (int i = 0, at = 2; i < payload[1]; i++) {
            int length = u16(payload, at);
            byte[] frame = Arrays.copyOfRange(payload, at + 2, at + 2 + length);
            at += 2 + length;
            byte[] data = frame(frame[0], frame[1], u16(frame, 2), Arrays.copyOfRange(frame, 4, 7),
                    u16(frame, 7), Arrays.copyOfRange(frame, 9, frame.length));
            byte[] answer = Arrays.copyOf(frame, 9 + data.length);
            Arrays.fill(answer, 4, 7, (byte) 0);
            answer[7] = (byte) data.length;
            answer[8] = (byte) (data.length >> 8);
            System.arraycopy(data, 0, answer, 9, data.length);
            out.write(answer.length);
            out.write(answer.length >> 8);
            out.write(answer, 0, answer.length);
        }
        return out.toByteArray();
    }

    private byte[] frame(int operate, int zone, int address, byte[] password, int length, byte[] data) throws Error {
        boolean sle = type == SLE4442;
        if (sle && !Arrays.equals(password, new byte[3])) verify(password);
        if (sle && (operate == 4 || operate == 5) && !verified) throw new Error(tries == 0 ? LOCKED : BAD_PASSWORD);
        if (operate == 6) return new byte[] {(byte) tries};
        if (operate == 5 && data.length == 3) {
            psc = data.clone();
            return data;
        }
        if (sle && zone == 1 && operate == 3 && address + length <= 4) {
            byte[] security = {(byte) ((1 << tries) - 1), 0, 0, 0};
            if (verified) System.arraycopy(psc, 0, security, 1, 3);
            return Arrays.copyOfRange(security, address, address + length);
        }
        if (sle && zone != 0 || operate != 3 && operate != 4) throw new Error(UNSUPPORTED);
        int end = address + (operate == 3 ? length : data.length);
        if (end > memory.length) throw new Error(BAD_PARAMETER);
        if (operate == 4) System.arraycopy(data, 0, memory, address, data.length);
        return Arrays.copyOfRange(memory, address, end);
    }

    private void verify(byte[] password) throws Error {
        if (tries == 0) throw new Error(LOCKED);
        verified = Arrays.equals(password, psc);
        tries = verified ? 3 : tries - 1;
        if (!verified) throw new Error(tries == 0 ? LOCKED : BAD_PASSWORD);
    }

    /** A CPU card command: SELECT, READ BINARY, UPDATE BINARY (offset P1 P2) on the card's file. */
    private byte[] apdu(byte[] c) {
        // Any class byte is accepted here, and P1 P2 is always read as one 16-bit offset. An ISO
        // 7816-4 card instead refuses a class it does not support with 6E00. When the top bit of
        // P1 is set, such a card reads P1 as a short file identifier and takes the offset from P2
        // alone.
        int ins = c[1] & 0xff, offset = (c[2] & 0xff) << 8 | c[3] & 0xff, n = c.length > 4 ? c[4] & 0xff : 0;
        // SELECT answers 9000 whatever file it names, where an ISO 7816-4 card answers 6A82 for a
        // file it lacks.
        if (ins == 0xA4) return new byte[] {(byte) 0x90, 0};
        if ((ins == 0xB0 || ins == 0xD6) && offset + n > memory.length) return new byte[] {0x6B, 0};
        if (ins == 0xD6) System.arraycopy(c, 5, memory, offset, n);
        if (ins == 0xD6) return new byte[] {(byte) 0x90, 0};
        if (ins != 0xB0) return new byte[] {0x6D, 0};
        // An Le byte of 0 reads no bytes in this stub, while ISO 7816-4 takes a short Le of 00 to
        // mean 256 bytes.
        byte[] answer = Arrays.copyOfRange(memory, offset, offset + n + 2);
        answer[n] = (byte) 0x90;
        answer[n + 1] = 0;
        return answer;
    }

    private static int u16(byte[] b, int at) {
        return b[at] & 0xff | (b[at + 1] & 0xff) << 8;
    }
}
