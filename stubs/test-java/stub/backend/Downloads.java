/*
 * Replacement backend (stubs/): what the replacement server offers for update. The latest
 * versions come from stubs/data/downloads.properties: the app's (versionType 1, its package file
 * in stubs/data served by androidDownload) and the reader firmware's (versionType 2). The reader
 * images A and B (machineDownload?softType=a|b) are built at start, with the OAD image header
 * that DeviceUpdateAction reads: bytes 4-5 the version, little-endian, whose low bit is the image
 * type (0 A, 1 B); bytes 6-7 the length in 4-byte words; bytes 8-11 the uid ("AAAA" or "BBBB").
 */
package stub.backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Downloads {

    static final String APP = "androidDownload";
    static final String READER = "machineDownload";

    private final Properties versions = new Properties();
    private final byte[] app;
    private final byte[] imageA;
    private final byte[] imageB;

    Downloads(Path dataDir) throws IOException {
        try (Reader in = Files.newBufferedReader(dataDir.resolve("downloads.properties"), StandardCharsets.UTF_8)) {
            versions.load(in);
        }
        app = Files.readAllBytes(dataDir.resolve(versions.getProperty("app.file")));
        int size = Integer.parseInt(versions.getProperty("reader.size"));
        imageA = image(false, size);
        imageB = image(true, size);
    }

    /** The latest version held for the app (type "1") or the reader firmware (type "2"). */
    public String latest(String versionType) {
        String version = versions.getProperty("1".equals(versionType) ? "app.version"
                : "2".equals(versionType) ? "reader.version" : "none");
        if (version == null) throw new IllegalArgumentException("unknown versionType " + versionType);
        return version;
    }

    /** Makes the given version the latest of the app (type "1") or the reader firmware (type "2"). */
    public void latest(String versionType, String version) {
        versions.setProperty("1".equals(versionType) ? "app.version" : "reader.version", version);
    }

    /** The operation that serves the given version type's file. */
    static String operation(String versionType) {
        return "1".equals(versionType) ? APP : READER;
    }

    /** The file an operation serves (null for none): the app package, or reader image a or b. */
    public byte[] file(String operation, String softType) {
        if (APP.equals(operation)) return app.clone();
        if (!READER.equals(operation) || softType == null) return null;
        return softType.equals("a") ? imageA.clone() : softType.equals("b") ? imageB.clone() : null;
    }

    /** True when the given version is older than the latest, their last dotted numbers compared number by number ("RW001 V1.0" < "1.1"). */
    static boolean older(String given, String latest) {
        long[] a = numbers(given), b = numbers(latest);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static long[] numbers(String version) {
        List<Long> found = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(version == null ? "" : version.replaceAll(".*?(\\d+(\\.\\d+)*)\\D*$", "$1"));
        while (m.find()) found.add(Long.valueOf(m.group()));
        return found.stream().mapToLong(Long::longValue).toArray();
    }

    /** A reader image of size bytes (a multiple of the 16-byte block): header, then its text. */
    private byte[] image(boolean isImageB, int size) {
        int ver = (Integer.parseInt(versions.getProperty("reader.version").replaceAll("\\D", "")) << 1) | (isImageB ? 1 : 0);
        byte[] body = ("RW001 firmware " + versions.getProperty("reader.version") + " image " + (isImageB ? "B" : "A") + "\n")
                .getBytes(StandardCharsets.US_ASCII);
        byte[] img = new byte[size];
        for (int i = 12; i < size; i++) img[i] = body[(i - 12) % body.length];
        Arrays.fill(img, 0, 4, (byte) 0xFF);
        img[4] = (byte) ver;
        img[5] = (byte) (ver >> 8);
        img[6] = (byte) (size / 4);
        img[7] = (byte) (size / 4 >> 8);
        Arrays.fill(img, 8, 12, (byte) (isImageB ? 'B' : 'A'));
        return img;
    }
}
