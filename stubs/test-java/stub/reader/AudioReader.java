/*
 * Card reader stand-in (stubs/): the audio-jack card reader, which this machine lacks, on
 * Robolectric's audio shadows. attach() plugs it in (the headset plug broadcast, state 1; detach()
 * sends state 0): from then on what the app plays on an AudioTrack reaches it (ShadowAudioTrack's
 * audio data listeners; the shadow Track below also hands on the 16-bit sample writes SinWave makes,
 * which the stock shadow drops), and what the app's AudioRecord reads is its answer
 * (ShadowAudioRecord's source provider). Tests that use it run with @Config(shadows = AudioReader.Track.class).
 * It hears a request as SinWave plays it at 44100 Hz: two 250 Hz periods, each byte's bits, low bit
 * first, one period a bit (2000 Hz a 1, 1000 Hz a 0), then two 500 Hz periods. Request frame:
 * 3A | length (2, low first) | opcode | payload | sum8 | 21; ops 1 version, 2 state (ICCardState
 * STATE_IC_IN or STATE_IC_OUT), 0 with [type, 1] reset, [type, 2] release, any other payload passed
 * on to the card (Card). Answer frame: 3A | length (2) | status (0, or the error code) | data | sum8 | 21,
 * sent as SinWaveDecode hears it: a lead-in, half-waves of 3 samples (8 kHz), then each bit, low bit
 * first, as two half-waves of 11 samples (a 1) or 22 (a 0), and a tail. The answer is heard once the
 * request has played out; with no answer due, a read hears half a second of silence.
 * Its version and the card it holds at start come from stubs/data/reader.properties.
 */
package stub.reader;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;

import com.ls.pegasus.optimus.api.ICCardState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class AudioReader extends CardSlot {

    private static final int RATE = 44100;
    public final String version;
    private Context context;
    private final ScheduledExecutorService chip = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "AudioReader");
        thread.setDaemon(true);
        return thread;
    });
    private final BlockingQueue<short[]> line = new LinkedBlockingQueue<>();
    private short[] sound;
    private int soundAt;
    private final ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, pcm, format) -> heard(pcm);

    /** The reader of the setting audio.version, with the card of card.* (no card.number: none inserted). */
    public AudioReader(Properties data) {
        super(data);
        version = data.getProperty("audio.version");
    }

    /** The reader of stubs/data/reader.properties. */
    public static AudioReader fromData() throws IOException {
        return new AudioReader(readerData());
    }

    /** Plugs the reader into the headset jack of the context's device. */
    public AudioReader attach(Context context) {
        this.context = context;
        ShadowAudioTrack.addAudioDataListener(ear);
        ShadowAudioRecord.setSourceProvider(record -> mic);
        plug(1);
        return this;
    }

    /** Pulls the reader out of the jack. */
    public void detach() {
        ShadowAudioTrack.removeAudioDataListener(ear);
        ShadowAudioRecord.clearSource();
        chip.shutdownNow();
        plug(0);
    }

    private void plug(int state) {
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1));
    }

    /** A request played (16-bit PCM, low byte first): its answer is on the line once it has played out. */
    private void heard(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        byte[] request = listen(samples);
        if (request.length == 0) return;
        short[] answer = signal(answer(request));
        chip.schedule(() -> line.add(answer), samples.length * 1000L / RATE, TimeUnit.MILLISECONDS);
    }

    /** The bytes a SinWave signal carries: a period (from a rise through zero to the next) of 16..32 samples is a 1, 33..65 a 0. */
    static byte[] listen(short[] s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int bits = 0, n = 0, from = 0;
        for (int i = 1; i < s.length; i++) {
            if (s[i - 1] >= 0 || s[i] < 0) continue;
            int period = i - from, bit = period >= 16 && period < 33 ? 1 : period >= 33 && period < 66 ? 0 : -1;
            from = i;
            if (bit < 0 && n > 0) break;
            if (bit < 0) continue;
            bits |= bit << (n++ % 8);
            if (n % 8 == 0) bytes.write(bits);
            if (n % 8 == 0) bits = 0;
        }
        return bytes.toByteArray();
    }

    /** The answer frame to a request frame. */
    private byte[] answer(byte[] q) {
        int status = 0;
        byte[] data = new byte[0];
        try {
            int n = q[1] & 0xff | (q[2] & 0xff) << 8;
            byte op = q[3], sum = 0;
            for (int i = 0; i < n + 4; i++) sum += q[i];
            if (q[0] != 0x3A || q[n + 4] != sum || q[n + 5] != 0x21) throw new Card.Error(Card.BAD_PARAMETER);
            byte[] payload = Arrays.copyOfRange(q, 4, 4 + n);
            Card card = this.card;
            if (op == 1) data = version.getBytes(Charset.forName("GBK"));
            else if (op == 2) data = new byte[] {(byte) (card == null ? ICCardState.STATE_IC_OUT : ICCardState.STATE_IC_IN)};
            else if (op != 0) throw new Card.Error(Card.UNSUPPORTED);
            else if (card == null) throw new Card.Error(Card.NO_CARD);
            else if (n != 2) data = card.operate(payload);
            else if (payload[1] == 1) data = card.reset();
            else if (payload[1] != 2) throw new Card.Error(Card.UNSUPPORTED);
        } catch (Card.Error e) {
            status = e.code;
        } catch (RuntimeException e) {
            status = Card.BAD_PARAMETER;
        }
        byte[] p = new byte[data.length + 6];
        p[0] = 0x3A;
        p[1] = (byte) data.length;
        p[2] = (byte) (data.length >> 8);
        p[3] = (byte) status;
        System.arraycopy(data, 0, p, 4, data.length);
        for (int i = 0; i < data.length + 4; i++) p[data.length + 4] += p[i];
        p[data.length + 5] = 0x21;
        return p;
    }

    /** A frame as the microphone hears it: half-waves of alternating sign, then silence. */
    private static short[] signal(byte[] frame) {
        int[] halves = new int[4 + 32 + frame.length * 16 + 4];
        int h = 0;
        while (h < 4) halves[h++] = 22;
        while (h < 36) halves[h++] = 3;
        for (byte b : frame) {
            for (int bit = 0; bit < 16; bit++) halves[h++] = ((b >> (bit / 2)) & 1) == 1 ? 11 : 22;
        }
        while (h < halves.length) halves[h++] = 44;
        short[] s = new short[Arrays.stream(halves).sum() + 64];
        int at = 0, sign = 1;
        for (int n : halves) {
            for (int k = 0; k < n; k++) s[at++] = (short) (sign * 20000 * Math.sin(Math.PI * (k + 0.5) / n));
            sign = -sign;
        }
        return s;
    }

    /** The microphone: the answer on the line, read by piece, else silence after half a second. */
    private final ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            try {
                if (sound == null) soundAt = 0;
                if (sound == null) sound = line.poll(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (sound == null) Arrays.fill(buffer, offset, offset + size, (short) 0);
            if (sound == null) return size;
            int n = Math.min(size, sound.length - soundAt);
            System.arraycopy(sound, soundAt, buffer, offset, n);
            soundAt += n;
            if (soundAt == sound.length) sound = null;
            return n;
        }
    };

    /** ShadowAudioTrack, handing on 16-bit sample writes too, as little-endian PCM bytes. */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            ByteBuffer pcm = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
            pcm.asShortBuffer().put(data, offset, size);
            return native_write_byte(pcm.array(), 0, size * 2, format, blocking) / 2;
        }
    }
}
