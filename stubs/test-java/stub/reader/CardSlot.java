/*
 * Card reader stand-in (stubs/): the card slot any reader stand-in has: the card inserted (Card),
 * and the settings of stubs/data/reader.properties the readers and their card at start come from.
 */
package stub.reader;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

abstract class CardSlot {

    volatile Card card;

    /** The card of the settings card.* (no card.number: none inserted). */
    CardSlot(Properties data) {
        card = data.getProperty("card.number") == null ? null : Card.fromData(data);
    }

    /** The settings of stubs/data/reader.properties (or of the directory in system property stub.data). */
    static Properties readerData() throws IOException {
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("stub.data", "stubs/data"), "reader.properties"))) {
            data.load(in);
        }
        return data;
    }

    public void insert(Card card) {
        this.card = card;
    }

    public void remove() {
        card = null;
    }

    /** The card inserted, or null. */
    public Card card() {
        return card;
    }
}
