/*
 * Runs Migrate on an empty working directory and checks that the accounts, printers and
 * printed_orders tables end up with exactly the listed columns and that SQLite's schema_version
 * reaches 13. A second run must change neither.
 */
package obnodor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obnodor.db.Migrate;

/**
 * The DB migration job on a fresh obnodor.db in the working directory; any obnodor.db already there
 * is put aside and restored afterwards.
 */
public class MigrateTest {

	private final File db = new File("obnodor.db");
	private final File saved = new File("obnodor.db.migrate-test");

	@Before
	public void putAsideDatabase() {
		// A leftover backup is deleted first so the rename has a free target; when there is no
		// obnodor.db both calls just return false.
		saved.delete();
		db.renameTo(saved);
	}

	@After
	public void restoreDatabase() {
		// The test's database is removed before the rename back; when nothing was put aside, the
		// rename returns false and no database remains.
		db.delete();
		saved.renameTo(db);
	}

	private static String schema() throws Exception {
		List<String> lines = new ArrayList<>();
		try (Connection con = DriverManager.getConnection("jdbc:sqlite:obnodor.db");
				Statement stmt = con.createStatement()) {
			for (String table : new String[] { "accounts", "printers", "printed_orders" }) {
				List<String> columns = new ArrayList<>();
				try (ResultSet rs = stmt.executeQuery("PRAGMA table_info(" + table + ")")) {
					while (rs.next()) {
						columns.add(rs.getString("name"));
					}
				}
				lines.add(table + ": " + String.join(", ", columns));
			}
			// SQLite raises schema_version on each schema change, so a second run that alters
			// nothing must leave it equal.
			try (ResultSet rs = stmt.executeQuery("PRAGMA schema_version")) {
				lines.add("schema_version " + rs.getInt(1));
			}
		}
		return String.join("\n", lines);
	}

	@Test
	public void freshDatabaseGetsEveryTableAndColumnAndSecondRunChangesNothing() throws Exception {
		new Migrate().runMigration();
		String schema = schema();
		assertEquals("accounts: id, app_name, access_token, modified, logo, account_type, out_id\n"
				+ "printers: id, name, auto_printer, columns, enable, print_ref, print_mode, print_signature, model_id, "
				+ "should_buzz, complementos_gerais_no_topo, negritar_comanda, print_store_address, print_store_cnpj\n"
				+ "printed_orders: id, order_id\n"
				+ "schema_version 13", schema);
		new Migrate().runMigration();
		assertEquals(schema, schema());
	}
}
