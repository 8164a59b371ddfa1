/*
 * Round-trips data through JsonFormatter and XmlFormatter. The JSON tests write a public-field
 * bean, maps and lists and read them back, including a ListType subclass that fixes the element
 * class. They also check that brackets and quotes inside strings do not break the parse. The XML
 * tests use an XmlSerializationDescribeProvider that names the root tag "names", and they cover
 * escaping, arrays written through an XmlArrayHandler, and the exception for a type with no
 * registered handler. Handlers are looked up by type and by the name "default".
 */
package com.selmenix.mobile.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selmenix.mobile.serialization.json.JsonFormatter;
import com.selmenix.mobile.serialization.xml.XmlArrayHandler;
import com.selmenix.mobile.serialization.xml.XmlFormatter;
import com.selmenix.mobile.serialization.xml.XmlSerializationDescribeProvider;
import com.selmenix.mobile.utils.ListMapType;
import com.selmenix.mobile.utils.ListType;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Beans, arrays, lists and maps to JSON and back; values and arrays to XML and back. */
public class SerializationFormatterTest {
    /**
     * Only public fields are used, and they appear in declaration order, as the expected JSON
     * below shows.
     */
    public static class Card {
        public String no;
        public int balance;
        public String[] trades;
        /**
         * Holds untyped values; the test fills a LinkedHashMap so "kind" is written before
         * "level".
         */
        public Map<String, Object> extra;
    }

    /**
     * Binds ListType to Card, so a JSON array read as Cards becomes a list of Card objects instead
     * of maps.
     */
    public static class Cards extends ListType {
        public Cards() {
            super(Card.class);
        }
    }

    @Test
    public void jsonCarriesBeansArraysListsAndMaps() throws Exception {
        JsonFormatter f = new JsonFormatter();
        Card card = new Card();
        card.no = "c-1";
        card.balance = 42;
        card.trades = new String[]{"t1", "t2"};
        card.extra = new LinkedHashMap<>();
        card.extra.put("kind", "gas");
        card.extra.put("level", 3);
        String json = f.serialize(card, Card.class);
        // The int comes out as a bare 42, the String[] as a JSON array and the map as a nested
        // object.
        assertEquals("{\"no\":\"c-1\",\"balance\":42,\"trades\":[\"t1\",\"t2\"],\"extra\":{\"kind\":\"gas\",\"level\":3}}", json);
        Card back = (Card) f.deserialize(json, Card.class);
        assertEquals("c-1 42", back.no + " " + back.balance);
        assertArrayEquals(card.trades, back.trades);
        // Map equality compares values with equals, so level must come back as the Integer 3, not
        // as a Long or a Double.
        assertEquals(card.extra, back.extra);

        // ListMapType turns each object in the array into a map, one list element per object.
        List<?> rows = (List<?>) f.deserialize("[{\"a\":\"x\"},{\"b\":2}]", ListMapType.class);
        assertEquals("[{a=x}, {b=2}]", rows.toString());
        assertEquals("[{\"a\":\"x\"},{\"b\":2}]", f.serialize(rows, ListMapType.class));
        // A plain List keeps strings, numbers and booleans as Java values.
        assertEquals("[x, 1, true]", f.deserialize("[\"x\",1,true]", List.class).toString());
        // The JSON literal null reads back as null for a bean type.
        assertNull(f.deserialize("null", Card.class));
    }

    @Test
    public void jsonSplitsOutsideStringsAndKeepsUntypedValues() throws Exception {
        JsonFormatter f = new JsonFormatter();
        // The "]" inside the first string must not end the array; elements are split only outside
        // quoted text.
        assertArrayEquals(new String[]{"x]", "y"}, (Object[]) f.deserialize("[\"x]\",\"y\"]", String[].class));
        // An escaped quote must not end the first string, so the array still has two elements and
        // the second is "y".
        String[] escaped = (String[]) f.deserialize("[\"x\\\"\",\"y\"]", String[].class);
        assertEquals(2, escaped.length);
        assertEquals("y", escaped[1]);

        Map<String, Object> note = new HashMap<>();
        note.put("note", "say \"hi\"");
        // A value containing double quotes must survive being written and read back.
        assertEquals(note, f.deserialize(f.serialize(note, Map.class), Map.class));
        // With no declared type, 12.5 stays a decimal number.
        assertEquals("{price=12.5}", f.deserialize("{\"price\":12.5}", Map.class).toString());
    }

    @Test
    public void jsonListFactoriesKeepTheirOwnListType() throws Exception {
        JsonFormatter f = new JsonFormatter();
        SerializationHandlerFactory cards = f.getHandlerFactory(Cards.class);
        // Asking for ListMapType's factory after Cards' must not change the list type the Cards
        // handler produces, as the cast to Card below checks.
        f.getHandlerFactory(ListMapType.class);
        List<?> back = (List<?>) cards.getHandler("default").deserialize(f, new ByteArrayInputStream("[{\"no\":\"c-2\"}]".getBytes("utf-8")), "utf-8", null);
        assertEquals("c-2", ((Card) back.get(0)).no);
    }

    @Test
    public void xmlCarriesValuesAndArraysUnderTheDescribedRoot() throws Exception {
        XmlFormatter f = new XmlFormatter();
        // Handler name "default" and root tag "names"; the other arguments are passed as they
        // stand.
        XmlSerializationDescribeProvider root = new XmlSerializationDescribeProvider("default", "", "names", true, null, null);
        // Every written document starts with this declaration.
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>";
        String one = f.serialize("a<b", "default", "utf-8", root);
        // The "<" in the value is escaped as &lt; inside the root element, and reading it back
        // restores it.
        assertEquals(head + "<names>a&lt;b</names>", one);
        assertEquals("a<b", f.deserialize(one, String.class, "default", "utf-8", null));

        XmlArrayHandler handler = (XmlArrayHandler) f.getHandler(Integer[].class, "default");
        // Items are written as <n> elements under the root, so [7, 11] becomes <n>7</n><n>11</n>.
        handler.setTagName("n");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        handler.serialize(f, new Integer[]{7, 11}, os, "utf-8", root);
        assertEquals(head + "<names><n>7</n><n>11</n></names>", os.toString("utf-8"));
        Object back = f.deserialize(new ByteArrayInputStream(os.toByteArray()), Integer[].class, "default", "utf-8", null);
        assertArrayEquals(new Integer[]{7, 11}, (Object[]) back);

        try {
            // HashMap has no XML handler, so serialize throws a SerializationException that names
            // the class.
            f.serialize(new HashMap<String, String>(), "default", "utf-8", root);
            fail();
        } catch (SerializationFormatter.SerializationException e) {
            assertEquals("dont hava java.util.HashMap serialization handler,please first registry.", e.getMessage());
        }
        try {
            // The same exception comes from deserialize for long.class, which has no handler
            // either.
            f.deserialize("<n>1</n>", long.class, "default", "utf-8", null);
            fail();
        } catch (SerializationFormatter.SerializationException e) {
            assertEquals("dont hava long serialization handler,please first registry.", e.getMessage());
        }
    }

    @Test
    public void xmlReadsStreamsAndTextAsWritten() throws Exception {
        XmlFormatter f = new XmlFormatter();
        XmlSerializationDescribeProvider root = new XmlSerializationDescribeProvider("default", "", "names", true, null, null);
        byte[] ints = "<names><n>7</n><n>11</n></names>".getBytes("utf-8");
        // The overload without a handler name reads a document that has no XML declaration.
        Object back = f.deserialize(new BufferedInputStream(new ByteArrayInputStream(ints)), Integer[].class, "utf-8", null);
        assertArrayEquals(new Integer[]{7, 11}, (Object[]) back);
        byte[] one = "<n>1</n>".getBytes("utf-8");
        // The same bytes must give equal results whether read through a plain stream or a
        // PushbackInputStream.
        assertEquals(f.deserialize(new ByteArrayInputStream(one), "utf-8", null), f.deserialize(new PushbackInputStream(new ByteArrayInputStream(one)), "utf-8", null));

        SerializationHandlerFactory factory = f.getHandlerFactory(Integer[].class);
        // As with the JSON lists, requesting String[]'s factory later must not change what the
        // Integer[] handler reads back.
        f.getHandlerFactory(String[].class);
        back = factory.getHandler("default").deserialize(f, new ByteArrayInputStream(ints), "utf-8", null);
        assertArrayEquals(new Integer[]{7, 11}, (Object[]) back);

        // Double quotes in the text must round-trip, and reading with Object.class as the target
        // still returns the String.
        String quoted = f.serialize("say \"hi\"", "default", "utf-8", root);
        assertEquals("say \"hi\"", f.deserialize(quoted, String.class, "default", "utf-8", null));
        assertEquals("say \"hi\"", f.deserialize(quoted, Object.class, "default", "utf-8", null));
        assertEquals("a<b", f.deserialize(f.serialize("a<b", "default", "utf-8", root), Object.class, "default", "utf-8", null));
    }
}
