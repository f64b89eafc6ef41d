/*
 * Stores and loads printer settings in the printers table: insert, update, delete, the full list
 * and the list of enabled printers. Each public method opens the shared connection, runs one
 * statement and closes the connection in finally. The thirteen settings columns are the ones
 * Migrate creates and adds, so these queries need the migration chain to be complete. Failures are
 * logged and reported as false or an empty list, not thrown.
 */
package obnodor.db;

import obnodor.models.Printer;
import obnodor.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class PrinterDb {
	Connection con = null;
	
	private void openConnection() {
		 try {
			if(con == null || con.isClosed())
				 con = Database.connect();
		} catch (SQLException e) {
			Util.logger(getClass().getName(), e);
		}		 
	}
	
	private void closeConnection() {
		 try {
			if(con != null)
				con.close();
		} catch (Exception e) {
			Util.logger(getClass().getName(), e);
		}		 
	}
	
	private void createTable() {
		Statement stmt = null;
		try {
			openConnection();
			stmt = con.createStatement();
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
			try {
				if(stmt != null)
					stmt.close();
			}catch (SQLException e) {
				Util.logger(getClass().getName(), e);
			}
			closeConnection();
		}
	}
	
	public boolean insert(Printer printer) {		
	    PreparedStatement stmt = null;
	    
	    try {
	    	openConnection();
	    	
	    	// id is left out so that AUTOINCREMENT assigns it, and the printer object's own id is
	    	// neither read nor set here. Placeholder indexes follow this column list, where
	    	// auto_printer comes before columns, while update uses the reverse order, so each
	    	// method's setter indexes must match its own SQL.
	    	String sql = "INSERT INTO printers (name, auto_printer, columns, enable, print_ref, print_mode, print_signature, model_id, should_buzz, complementos_gerais_no_topo, negritar_comanda, print_store_cnpj, print_store_address) "
	    			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	    	stmt = con.prepareStatement(sql);
	    	stmt.setString(1, printer.getName());
	    	stmt.setBoolean(2, printer.isAutoPrinter());
	    	stmt.setInt(3, printer.getColumns());
	    	stmt.setBoolean(4, printer.isEnable());
	    	stmt.setBoolean(5, printer.isPrintRef());
	    	stmt.setInt(6, printer.getPrintMode());
	    	stmt.setBoolean(7, printer.isPrintSignature());
	    	stmt.setInt(8, printer.getModelId());
	    	stmt.setBoolean(9, printer.shouldBuzz());
	    	stmt.setBoolean(10, printer.getComplementosGeraisNoTopo());
	    	stmt.setBoolean(11, printer.isNegritarComanda());
	    	stmt.setBoolean(12, printer.isPrintStoreCnpj());
	    	stmt.setBoolean(13, printer.isPrintStoreAddress());
	    	stmt.executeUpdate();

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
	    	closeConnection();
	    }

	    return true;

	}
	
	/**
	 * The row is chosen by the id in the last placeholder; an id that matches no row still returns
	 * true, because the update count is not checked.
	 */
	public boolean update(Printer printer){
		PreparedStatement stmt = null;
		
		try{
			openConnection();
			
			String sql = "UPDATE printers SET name = ?, columns = ?, auto_printer = ?, enable = ?, print_ref = ?, print_mode = ?, print_signature = ?, model_id = ?, should_buzz = ?, complementos_gerais_no_topo = ?, negritar_comanda = ?, print_store_cnpj = ?, print_store_address = ? WHERE id = ?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, printer.getName());
			stmt.setInt(2, printer.getColumns());
			stmt.setBoolean(3, printer.isAutoPrinter());
			stmt.setBoolean(4, printer.isEnable());
			stmt.setBoolean(5, printer.isPrintRef());
			stmt.setInt(6, printer.getPrintMode());
			stmt.setBoolean(7, printer.isPrintSignature());
			stmt.setInt(8, printer.getModelId());
			stmt.setBoolean(9, printer.shouldBuzz());
			stmt.setBoolean(10, printer.getComplementosGeraisNoTopo());
			stmt.setBoolean(11, printer.isNegritarComanda());
			stmt.setBoolean(12, printer.isPrintStoreCnpj());
			stmt.setBoolean(13, printer.isPrintStoreAddress());
			stmt.setInt(14, printer.getId());
			stmt.executeUpdate();
			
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
			closeConnection();
		}
		
		return true;
	}

	public List<Printer> getPrinters() {
	    Statement stmt = null;
	    ResultSet res = null;
		
		try {
			openConnection();
			List<Printer> list = new ArrayList<Printer>();

			String sql = "SELECT * FROM printers";
			stmt = con.createStatement();

			res = stmt.executeQuery(sql);

			// Each field is read by column name, so the column order that SELECT * returns does
			// not matter.
			while(res.next()) {
				Printer printer = new Printer();
				printer.setName(res.getString("name"));
				printer.setAutoPrinter(res.getBoolean("auto_printer"));
				printer.setColumns(res.getInt("columns"));
				printer.setId(res.getInt("id"));
				printer.setEnable(res.getBoolean("enable"));
				printer.setPrintRef(res.getBoolean("print_ref"));
				printer.setPrintMode(res.getInt("print_mode"));
				printer.setPrintSignature(res.getBoolean("print_signature"));
				printer.setModelId(res.getInt("model_id"));
				printer.setShouldBuzz(res.getBoolean("should_buzz"));
				printer.setComplementosGeraisNoTopo(res.getBoolean("complementos_gerais_no_topo"));
				printer.setNegritarComanda(res.getBoolean("negritar_comanda"));
				printer.setPrintStoreCnpj(res.getBoolean("print_store_cnpj"));
				printer.setPrintStoreAddress(res.getBoolean("print_store_address"));
				
				list.add(printer);
			}
			return list;

		}catch ( Exception e) {
			// On any exception a partly built list is dropped and an empty list is returned, which
			// a caller cannot tell apart from a table with no printers.
			Util.logger(getClass().getName(), e);
		}finally {
			try {
				if(stmt != null)
					stmt.close();
				if(res != null)
					res.close();
				
			}catch (SQLException e) {
				Util.logger(getClass().getName(), e);
			}
			closeConnection();
		}
		return new ArrayList<Printer>();
	}
	
	/**
	 * Returns true even when no row had this id, because the delete count is not checked.
	 */
	public boolean delete(int printerId){
		PreparedStatement stmt = null;
		
		try{
			openConnection();
			
			String sql = "DELETE FROM printers WHERE id = ?;";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, printerId);
			stmt.executeUpdate();
			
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
			closeConnection();
		}
		
		return true;
	}
	
	public List<Printer> getAvailablePrinters(){
	    PreparedStatement stmt = null;
	    ResultSet res = null;
		
		try {
			openConnection();
			List<Printer> list = new ArrayList<Printer>();

			// SQLite has no boolean type, so a row matches when enable holds the same value the
			// driver binds for true; insert and update also write enable through setBoolean.
			String sql = "SELECT * FROM printers WHERE enable = ?;";
			stmt = con.prepareStatement(sql);
			stmt.setBoolean(1, true);
			res = stmt.executeQuery();

			while(res.next()) {
				Printer printer = new Printer();
				printer.setName(res.getString("name"));
				printer.setAutoPrinter(res.getBoolean("auto_printer"));
				printer.setColumns(res.getInt("columns"));
				printer.setId(res.getInt("id"));
				printer.setEnable(res.getBoolean("enable"));
				printer.setPrintRef(res.getBoolean("print_ref"));
				printer.setPrintMode(res.getInt("print_mode"));
				printer.setPrintSignature(res.getBoolean("print_signature"));
				printer.setModelId(res.getInt("model_id"));
				printer.setShouldBuzz(res.getBoolean("should_buzz"));
				printer.setComplementosGeraisNoTopo(res.getBoolean("complementos_gerais_no_topo"));
				printer.setNegritarComanda(res.getBoolean("negritar_comanda"));
				printer.setPrintStoreCnpj(res.getBoolean("print_store_cnpj"));
				printer.setPrintStoreAddress(res.getBoolean("print_store_address"));
				
				list.add(printer);
			}
			return list;

		}catch ( Exception e) {
			Util.logger(getClass().getName(), e);
		}finally {
			try {
				if(stmt != null)
					stmt.close();
				if(res != null)
					res.close();
				// If one of the closes above throws, this call is skipped and the close after the
				// catch still closes the connection.
				closeConnection();
				
			}catch (SQLException e) {
				Util.logger(getClass().getName(), e);
			}
			closeConnection();
		}
		return new ArrayList<Printer>();
	}
}
