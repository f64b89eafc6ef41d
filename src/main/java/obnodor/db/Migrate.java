/*
 * Brings the SQLite database schema up to date by reading SQLite's schema_version counter and
 * applying numbered steps in a fixed ascending chain. runMigration opens the shared connection,
 * then before each step re-reads the counter and runs the step only when the counter equals that
 * step's number, so each step's DDL has to leave the counter at exactly the next value checked.
 * The steps create the accounts, printers and printed_orders tables, then add columns to accounts
 * and printers, and two of them also set printer model ids by name. A single connection field is
 * shared from openConnection until closeConnection at the end of runMigration.
 */
package obnodor.db;

import obnodor.models.PrinterModel;
import obnodor.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migrate {
	/**
	 * Used by every step and by getDatabaseSchemaVersion; it is null until openConnection runs, so
	 * no step can run before runMigration opens it.
	 */
	private  Connection con = null;

	/**
	 * Reuses the current connection unless it is missing or already closed; a SQLException is only
	 * logged and con keeps its old value.
	 */
	private void openConnection() {
		 try {
			if(con == null || con.isClosed())
				 con = Database.connect();
		} catch (SQLException e) {
			Util.logger(getClass().getName(), e);
		}		 
	}
	
	/**
	 * Closes only the shared connection; a later runMigration reopens it because openConnection
	 * checks isClosed.
	 */
	private void closeConnection() {
		 try {
			if(con != null){
				con.close();
				System.out.println("Closed connection");
			}
		} catch (Exception e) {
			Util.logger(getClass().getName(), e);
		}		 
	}

	private void printSchemaVersion() {
		System.out.println("Schema: " + getDatabaseSchemaVersion());
	}

	/**
	 * The checks are separate ifs, not else-ifs, so one call can climb from a fresh database
	 * through every step: at 0 the accounts table is created, the counter is re-read, and if it
	 * now reads 1 the printers step runs, and so on. If a step fails or leaves the counter at any
	 * other value, no later check matches and the remaining steps are skipped on this run. Steps
	 * from model_id onward rethrow failures as RuntimeException, which propagates out of this
	 * method.
	 */
	public void runMigration () {

		openConnection();
		printSchemaVersion();

		// An empty SQLite database reports 0, and so does a failed read, because
		// getDatabaseSchemaVersion returns 0 on any error.
		if(getDatabaseSchemaVersion() == 0){
			createTableAccounts();
			printSchemaVersion();
		}

		if(getDatabaseSchemaVersion() == 1){
			createTablePrinters();
			printSchemaVersion();
		}

		if(getDatabaseSchemaVersion() == 2){
			createTablePrintedOrders();
			printSchemaVersion();
		}

		if(getDatabaseSchemaVersion() == 3){
			addColumnOutIdAccounts();	
			printSchemaVersion();
		}

		if(getDatabaseSchemaVersion() == 4){
			addColumnPrintRefToPrinters();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 5){
			addColumnPrintModeToPrinters();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 6){
			addColumnPrintSignatureToPrinters();	
			printSchemaVersion();
		}
		
		if(getDatabaseSchemaVersion() == 7){
			addColumnModelToPrintersAndSetModels();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 8){
			addColumnShouldBuzzToPrinters();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 9){
			addColumnComplementosGeraisNoTopoToPrinters();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 10){
			addColumnNegritarComandaToPrinters();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 11){
			addColumnPrintStoreAddressToPrinters();	
			printSchemaVersion();
		}
		if(getDatabaseSchemaVersion() == 12){
			addColumnPrintStoreCnpjToPrinters();	
			printSchemaVersion();
		}

		System.out.println("Schema after database changes: " + getDatabaseSchemaVersion());
		
		closeConnection();
	}


	/**
	 * SQLite changes this counter on schema changes such as CREATE TABLE and ALTER TABLE, not on
	 * row UPDATEs, so the model_id updates in the later steps do not move it. Returns 0 when the
	 * query throws or yields no row; if several rows came back, the last one wins.
	 */
	private int getDatabaseSchemaVersion() {
		int version = 0;
		Statement stmt = null;
		ResultSet res = null;
		try {
			String sql = "PRAGMA schema_version;";
			stmt = con.createStatement();
			
			res = stmt.executeQuery(sql);
			
			while(res.next()) {
				version = res.getInt("schema_version");	
			}			
			
		} catch (Exception e) {
			Util.logger(getClass().getName(), e);
		} finally {
			try {
				if(res != null)
					res.close();
				
				if(stmt != null)
					stmt.close();
			}catch (Exception e) {
				Util.logger(getClass().getName(), e);
			}
		}
		return version;
	}

	private void createTableAccounts() {
		Statement stmt = null;
		try {
			Util.logger(Migrate.class.getName(), "---- creating table accounts -----");
			
			stmt = con.createStatement();
			String sql = "CREATE TABLE IF NOT EXISTS accounts " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"app_name     CHAR(250)," +
					"access_token CHAR(250),"+
					"modified     CHAR(20),"+
					"logo         CHAR(250),"+ 
					"account_type INT);";					 

			// Any exception is only logged, so runMigration carries on and the re-read counter
			// decides whether the next step runs.
			stmt.executeUpdate(sql);
			
		} catch ( Exception e) {
			Util.logger(getClass().getName(), e);
		} finally {
			try {
				if(stmt != null)
					stmt.close();
				
			}catch (SQLException e) {
				Util.logger(getClass().getName(), e);
			}
		}
	}

	private void createTablePrinters() {
		
		Statement stmt = null;
		try {
			Util.logger(Migrate.class.getName(), "..... creating table printers .....");
			
			stmt = con.createStatement();
			// Later steps add print_ref, print_mode and the other settings columns to this table;
			// PrinterDb reads and writes all of them, so its queries depend on the whole chain
			// having run.
			String sql = "CREATE TABLE IF NOT EXISTS printers " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"name CHAR(250),"+
					"auto_printer BOOLEAN,"+
					"columns CHAR(20),"+
					"enable BOOLEAN);";

			stmt.executeUpdate(sql);
			
		} catch ( Exception e) {
			Util.logger(getClass().getName(), e);
		} finally {
			closeStmt(stmt);
		}
	}

	private void createTablePrintedOrders() {

		Statement stmt = null;
		try {
			Util.logger(Migrate.class.getName(), "..... creating table printedOrders .....");
			
			stmt = con.createStatement();
			// Same definition as PrintedOrderDb.createTable, so whichever runs first creates the
			// table and the other leaves it as it is.
			String sql = "CREATE TABLE IF NOT EXISTS printed_orders " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"order_id INT NOT NULL);";

			stmt.executeUpdate(sql);
			
		} catch ( Exception e) {
			Util.logger(getClass().getName(), e);
		} finally {
			try {
				if(stmt != null)
					stmt.close();
				
			}catch (SQLException e) {
				Util.logger(getClass().getName(), e);
			}
		}
	}

	/**
	 * runMigration ignores the returned flag and judges progress by re-reading the counter; a
	 * failure is logged and returns false.
	 */
	private boolean addColumnOutIdAccounts() {
		Statement stmt = null;		
		try{
			Util.logger(Migrate.class.getName(), "..... adding column out_id to accounts .....");
			
			// No default is given, so accounts that already exist get NULL in out_id.
			String sql = "ALTER TABLE accounts ADD COLUMN out_id INTEGER;";

			stmt = con.createStatement();		

			return stmt.execute(sql);	

		}catch(Exception e){
			Util.logger(getClass().getName(), e);
			return false;
		}finally{
			try{
				if(stmt != null)
					stmt.close();
			}catch(SQLException e){
				Util.logger(getClass().getName(), e);
			}
		}
	}
	
	private boolean addColumnPrintRefToPrinters() {
		Statement stmt = null;		
		try{
			Util.logger(Migrate.class.getName(), "..... adding column print_ref to printers .....");
			
			// The DEFAULT fills the new column in existing rows as well, so printers saved before
			// this step read print_ref as 0.
			String sql = "ALTER TABLE printers ADD COLUMN print_ref BOOLEAN DEFAULT 0;";
			stmt = con.createStatement();
			return stmt.execute(sql);	
						
		} catch(Exception e) {
			Util.logger(getClass().getName(), e);
			return false;
		} finally {
			if(stmt != null){
				try {
					stmt.close();
				}catch(SQLException e){
					Util.logger(getClass().getName(), e);
				}
			}
		}
		
	}
	
	private boolean addColumnPrintModeToPrinters() {
		Statement stmt = null;		
		try{
			Util.logger(Migrate.class.getName(), "..... adding column print_mode to printers .....");
			
			String sql = "ALTER TABLE printers ADD COLUMN print_mode INTEGER DEFAULT 1;";
			stmt = con.createStatement();
			return stmt.execute(sql);	
				
		}catch(Exception e){
			Util.logger(getClass().getName(), e);
			return false;
		}finally{
			closeStmt(stmt);
		}
		
	}
	
	private boolean addColumnPrintSignatureToPrinters() {
		Statement stmt = null;		
		try{
			Util.logger(Migrate.class.getName(), "..... adding column print_signature to printers .....");
			String sql = "ALTER TABLE printers ADD COLUMN print_signature BOOLEAN DEFAULT 1;";
			stmt = con.createStatement();
			return stmt.execute(sql);	
		}catch(Exception e){
			Util.logger(getClass().getName(), e);
			return false;
		}finally{
			closeStmt(stmt);
		}
		
	}
	
	/**
	 * SQLite needs a non-null default to add a NOT NULL column, so every existing printer starts
	 * at model_id 3 and is then reassigned by name. The statement is closed right after execute
	 * and again in finally, which JDBC treats as a no-op on a closed statement. Any SQLException
	 * is rethrown unchecked and ends runMigration.
	 */
	private void addColumnModelToPrintersAndSetModels() {
		PreparedStatement stmt = null;
		
		try {
			stmt = con.prepareStatement(
					"ALTER TABLE printers ADD COLUMN model_id INTEGER NOT NULL DEFAULT 3;");
			stmt.execute();
			
			closeStmt(stmt);
			
			// If one name contains both texts, the second update runs last and its model id is the
			// one kept for that row.
			updatePrintersModel(PrinterModel.BEMATECH_MP_4200_TH.getId(), "MP-4200 TH");
			updatePrintersModel(PrinterModel.DARUMA_DR_800.getId(), "DR800");
			
		} catch(SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			closeStmt(stmt);
		}
		
	}
	
	/**
	 * The model text is placed inside the LIKE pattern and only the id is bound, so every printer
	 * whose name contains the text is updated. For "DR800" the pattern is '%DR800%', which matches
	 * a printer named "Kitchen DR800 USB" and sets its model_id to DARUMA_DR_800's id; SQLite's
	 * LIKE ignores ASCII case, so "kitchen dr800" matches as well. The two fixed strings from the
	 * migration steps are the only values passed here.
	 */
	private void updatePrintersModel(int modelId, String model) throws SQLException {
		final PreparedStatement stmt =  con.prepareStatement(
				"UPDATE printers SET model_id = ? WHERE name LIKE '%" + model + "%';");
		try {
			stmt.setInt(1, modelId);
			stmt.execute();
		} finally {
			closeStmt(stmt);
		}
	}
	
	/**
	 * Besides adding should_buzz, this step repeats both name-based model_id updates, so a model
	 * that PrinterDb.update saved for a matching printer after the earlier step is overwritten
	 * again.
	 */
	private void addColumnShouldBuzzToPrinters() {
		PreparedStatement alterTableStmt = null;

		try {
			alterTableStmt = con.prepareStatement("ALTER TABLE printers ADD COLUMN should_buzz BOOLEAN NOT NULL DEFAULT 0;");
			alterTableStmt.execute();

			closeStmt(alterTableStmt);
			updatePrintersModel(PrinterModel.BEMATECH_MP_4200_TH.getId(), "MP-4200 TH");
			updatePrintersModel(PrinterModel.DARUMA_DR_800.getId(), "DR800");

		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			closeStmt(alterTableStmt);
		}
	}
	
	/**
	 * Same pattern as the later column steps: NOT NULL with a default so existing rows get a
	 * value, close after execute and again in finally, and any SQLException rethrown unchecked.
	 */
	private void addColumnComplementosGeraisNoTopoToPrinters(){
		PreparedStatement stmt = null;
		
		try{
			stmt = con.prepareStatement("ALTER TABLE printers ADD COLUMN complementos_gerais_no_topo BOOLEAN NOT NULL DEFAULT 1;");
			stmt.execute();
			
			closeStmt(stmt);
			
		}catch(SQLException e){
			throw new RuntimeException(e.getMessage(),e);
		}finally{
			closeStmt(stmt);
		}
	}
	
	private void addColumnNegritarComandaToPrinters(){
		PreparedStatement stmt = null;
		
		try{
			stmt = con.prepareStatement("ALTER TABLE printers ADD COLUMN negritar_comanda BOOLEAN NOT NULL DEFAULT 0;");
			stmt.execute();
			closeStmt(stmt);
		}catch(SQLException e){
			throw new RuntimeException(e.getMessage(),e);
		}finally{
			closeStmt(stmt);
		}
	
	}
	
	private void addColumnPrintStoreAddressToPrinters(){
		PreparedStatement stmt = null;
		
		try{
			stmt = con.prepareStatement("ALTER TABLE printers ADD COLUMN print_store_address BOOLEAN NOT NULL DEFAULT 0;");
			stmt.execute();
			closeStmt(stmt);
		}catch(SQLException e){
			throw new RuntimeException(e.getMessage(),e);
		}finally{
			closeStmt(stmt);
		}
	
	}
	
	private void addColumnPrintStoreCnpjToPrinters(){
		PreparedStatement stmt = null;
		
		try{
			stmt = con.prepareStatement("ALTER TABLE printers ADD COLUMN print_store_cnpj BOOLEAN NOT NULL DEFAULT 0;");
			stmt.execute();
			closeStmt(stmt);
		}catch(SQLException e){
			throw new RuntimeException(e.getMessage(),e);
		}finally{
			closeStmt(stmt);
		}
	
	}
	
	/**
	 * Null-safe close used by several steps, often twice on the same statement; a SQLException
	 * from close is only logged, so it never replaces the exception a step is already throwing.
	 */
	private void closeStmt(Statement stmt) {
		if(stmt != null) {
			try{
				stmt.close();
			}catch(SQLException e){
				Util.logger(getClass().getName(), e);
			}
		}
	}

	@SuppressWarnings("unused")
	private boolean addColumnEnableToAccounts() {
		Statement stmt = null;		
		try{
			
			Util.logger(Migrate.class.getName(), "..... adding column enable to accounts .....");
			
			String sql = "ALTER TABLE accounts ADD COLUMN enable BOOLEAN DEFAULT true;";

			stmt = con.createStatement();		

			return stmt.execute(sql);	

		}catch(Exception e){
			Util.logger(getClass().getName(), e);
			return false;
		}finally{
			closeStmt(stmt);
		}
	}
}
