/*
 * Checks the selmenix persistence layer against a real SQLite file under Robolectric: DBUtils for
 * parameterised statements and queries, and EntityEngine with SimpleEntityMapping and
 * SimpleClassifiedMapping for create, load, update and delete of whole entities. Before each test
 * a t.db file is made in the app's database directory with ACCOUNT and METER tables; tests needing
 * more tables create them. Mappings are registered by class name with the singleton
 * EntityProviderManager, so a test registers before building its EntityEngine. The nested classes
 * are public-field entities whose field names match the property names in the mappings.
 */
package com.selmenix.mobile.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.selmenix.mobile.database.DBUtils;
import com.selmenix.mobile.database.ResultSet;
import com.selmenix.mobile.entity.provider.EntityProviderManager;
import com.selmenix.mobile.entity.simple.SimpleClassifiedLoader;
import com.selmenix.mobile.entity.simple.SimpleClassifiedMapping;
import com.selmenix.mobile.entity.simple.SimpleEntityLoader;
import com.selmenix.mobile.entity.simple.SimpleEntityMapping;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parameterised SQL through DBUtils, and entities created, loaded, updated and deleted through EntityEngine. */
@RunWith(RobolectricTestRunner.class)
public class EntityEngineTest {
    /**
     * Mapped to ACCOUNT with id as key; owner and balance map by position to OWNER and BALANCE.
     */
    public static class Account implements Entity {
        public String id;
        public String owner;
        public int balance;
        public void clone(Entity entity) {}
    }

    /**
     * Stored in METER; rows with KIND water load as Meter and gas as GasMeter.
     */
    public static class Meter implements Entity {
        public String id;
        public String kind;
        public void clone(Entity entity) {}
    }

    /**
     * valve is filled from the VALVE column only for gas rows.
     */
    public static class GasMeter extends Meter {
        public String valve;
    }

    /**
     * Not registered itself; created with kind gas, it must load back as a GasMeter carrying its
     * valve.
     */
    public static class ValveMeter extends GasMeter implements java.io.Serializable {
    }

    /**
     * Keyed by station and grade together.
     */
    public static class Price implements Entity {
        public String station;
        public int grade;
        public String amount;
        public void clone(Entity entity) {}
    }

    /**
     * Its only column is its key.
     */
    public static class Tag implements Entity {
        public String name;
        public void clone(Entity entity) {}
    }

    private String db;

    @Before
    public void open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Opening and closing once makes the file exist, so getDatabasePath gives a path DBUtils
        // can open.
        context.openOrCreateDatabase("t.db", 0, null).close();
        db = context.getDatabasePath("t.db").getPath();
        DBUtils.executeUpdate(db, "create table ACCOUNT(ID text primary key, OWNER text, BALANCE integer)", new Object[0]);
        DBUtils.executeUpdate(db, "create table METER(ID text primary key, KIND text, VALVE text)", new Object[0]);
    }

    @Test
    public void dbUtilsBindsParametersAndRollsBackAFailedUpdate() throws Exception {
        // The apostrophe in O'Neil is bound as a parameter, not spliced into the SQL text.
        DBUtils.executeUpdate(db, "insert into ACCOUNT(ID, OWNER, BALANCE) values(?,?,?)", new Object[]{"a1", "Li", 42});
        DBUtils.executeUpdate(db, "insert into ACCOUNT(ID, OWNER, BALANCE) values(?,?,?)", new Object[]{"a2", "O'Neil", 7});
        try {
            // Reusing ID a1 breaks the primary key, and the SQLException must reach the caller.
            DBUtils.executeUpdate(db, "insert into ACCOUNT(ID, OWNER) values(?,?)", new Object[]{"a1", "again"});
            fail();
        } catch (android.database.SQLException expected) {
        }
        // Parameters are given as strings; ordering by ID puts a1 first.
        ResultSet rs = DBUtils.executeQuery(db, "select OWNER, BALANCE from ACCOUNT where BALANCE > ? order by ID", new String[]{"0"});
        rs.next();
        // Columns can be read by name in either case or by zero-based index, where 1 is BALANCE.
        assertEquals("Li 42", rs.getStringByName("owner") + " " + rs.getString(1));
        rs.next();
        assertEquals("O'Neil", rs.getStringByName("OWNER"));
        assertEquals(false, rs.next());
        // A query with no rows gives null, not an empty ResultSet.
        assertNull(DBUtils.executeQuery(db, "select * from ACCOUNT where ID=?", new String[]{"again"}));
        // A null parameter array is accepted for a statement with no placeholders.
        DBUtils.executeUpdate(db, "update ACCOUNT set BALANCE = BALANCE + 1", null);
        // Object parameters work for queries too; 42 plus 1 reads back as "43".
        rs = DBUtils.executeQuery(db, "select BALANCE from ACCOUNT where ID=?", new Object[]{"a1"});
        rs.next();
        assertEquals("43", rs.getString(0));
    }

    @Test
    public void engineCreatesLoadsUpdatesAndDeletesThroughTheMappings() throws Exception {
        EntityProviderManager providers = EntityProviderManager.getInstance();
        // Key columns come first, then property names and column names paired by position.
        providers.registerEntity(Account.class.getName(), new SimpleEntityLoader(), new SimpleEntityMapping("ACCOUNT",
                new String[]{"ID"}, new String[]{"id", "owner", "balance"}, new String[]{"ID", "OWNER", "BALANCE"}), null);
        // KIND is the classifier column; water and gas map by position to Meter and GasMeter.
        providers.registerEntity(Meter.class.getName(), new SimpleClassifiedLoader(), new SimpleClassifiedMapping("METER",
                new String[]{"ID"}, new String[]{"id", "kind", "valve"}, new String[]{"ID", "KIND", "VALVE"},
                "KIND", new String[]{"water", "gas"}, new Class[]{Meter.class, GasMeter.class}), null);
        EntityEngine engine = new EntityEngine(db);
        Account account = new Account();
        account.id = "a1";
        account.owner = "Li";
        account.balance = 42;
        engine.createEntity(account, null);
        account.owner = "Wang";
        engine.updateEntity(account, null);
        // A new object with only the key set is enough to load; the other fields are filled from
        // the row.
        Account key = new Account();
        key.id = "a1";
        Account loaded = (Account) engine.loadEntity(key, null);
        assertEquals("Wang 42", loaded.owner + " " + loaded.balance);
        engine.deleteEntity(key, null);
        // After delete, loading by the same key returns null.
        assertNull(engine.loadEntity(key, null));

        Meter water = new Meter();
        water.id = "m1";
        water.kind = "water";
        GasMeter gas = new GasMeter();
        gas.id = "m2";
        gas.kind = "gas";
        gas.valve = "open";
        engine.createEntity(water, null);
        engine.createEntity(gas, null);
        ValveMeter shut = new ValveMeter();
        shut.id = "m3";
        shut.kind = "gas";
        shut.valve = "shut";
        engine.createEntity(shut, null);
        // The pattern m% matches all three rows, and the assertions expect them in the order m1,
        // m2, m3.
        List<Entity> meters = engine.loadEntities(Meter.class, "ID like ?", new String[]{"m%"}, null);
        assertEquals(Meter.class, meters.get(0).getClass());
        assertEquals("open", ((GasMeter) meters.get(1)).valve);
        assertEquals("shut", ((GasMeter) meters.get(2)).valve);
        assertEquals(3, meters.size());
        engine.close();
    }

    @Test
    public void engineHandlesNumericCompositeAndSingleColumnKeys() throws Exception {
        // Composite key on STATION and GRADE, with GRADE an integer column.
        DBUtils.executeUpdate(db, "create table PRICE(STATION text, GRADE integer, AMOUNT text, primary key(STATION, GRADE))", new Object[0]);
        DBUtils.executeUpdate(db, "create table TAG(NAME text primary key)", new Object[0]);
        EntityProviderManager providers = EntityProviderManager.getInstance();
        providers.registerEntity(Price.class.getName(), new SimpleEntityLoader(), new SimpleEntityMapping("PRICE",
                new String[]{"STATION", "GRADE"}, new String[]{"station", "grade", "amount"}, new String[]{"STATION", "GRADE", "AMOUNT"}), null);
        providers.registerEntity(Tag.class.getName(), new SimpleEntityLoader(),
                new SimpleEntityMapping("TAG", new String[]{"NAME"}, new String[]{"name"}, new String[]{"NAME"}), null);
        EntityEngine engine = new EntityEngine(db);
        Price[] prices = new Price[2];
        for (int i = 0; i < 2; i++) {
            prices[i] = new Price();
            prices[i].station = "s1";
            // For i 0 and 1 this gives grades 92 and 95 with amounts 7.0 and 7.1.
            prices[i].grade = 92 + 3 * i;
            prices[i].amount = "7." + i;
            engine.createEntity(prices[i], null);
        }
        // Deleting by the composite key removes only the 92 row; the 95 row must still load with
        // its amount.
        engine.deleteEntity(prices[0], null);
        assertNull(engine.loadEntity(prices[0], null));
        Price loaded = (Price) engine.loadEntity(prices[1], null);
        assertEquals("95 7.1", loaded.grade + " " + loaded.amount);

        Tag tag = new Tag();
        tag.name = "vip";
        engine.createEntity(tag, null);
        // A mapping whose only column is its key must still round-trip.
        assertEquals("vip", ((Tag) engine.loadEntity(tag, null)).name);
        engine.close();
    }
}
