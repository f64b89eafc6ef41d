/*
 * Records order ids in printed_orders once they have been printed and answers whether a given
 * order id is there. Each public call opens the connection, runs one statement and closes the
 * connection in finally, so no connection is kept between calls.
 */
package obnodor.db;

import obnodor.models.PrintedOrder;
import obnodor.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PrintedOrderDb {
	Connection con = null;

	private void openConnection(){
		try {
			if(con == null || con.isClosed())
				con = Database.connect();
		} catch (SQLException e) {
			Util.logger(getClass().getName(), e);
		}
	}

	private void closeConnection(){
		try{
			if(con != null)
				con.close();
		}catch(Exception e){
			Util.logger(getClass().getName(), e);
		}
	}

	private void createTable(){
		Statement stmt = null;

		try {
			openConnection();
			stmt = con.createStatement();
			String sql = "CREATE TABLE IF NOT EXISTS printed_orders " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"order_id INT NOT NULL);";

			stmt.executeUpdate(sql);

		} catch ( Exception e) {
			Util.logger(getClass().getName(), e);
		} finally {
			try{
				if(stmt != null)
					stmt.close();
			}catch (SQLException e) {
				Util.logger(getClass().getName(), e);
			}
			closeConnection();
		}
	}

	/**
	 * Returns true only when the insert raises nothing. The table has no unique constraint on
	 * order_id, so recording the same order twice adds a second row.
	 */
	public boolean insert(PrintedOrder po) {				
		PreparedStatement stmt = null;

		try{
			openConnection();

			String sql = "INSERT INTO printed_orders (order_id) "
					+ "VALUES(?)";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, po.getOrderId());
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

	public boolean isOrderPrinted(int orderId)
	{
		PreparedStatement stmt = null;

		try{
			openConnection();

			// COUNT(*) always gives exactly one row, so the total is 0 for an order never
			// recorded, 2 for one inserted twice, and any positive value counts as printed.
			String sql = "SELECT COUNT(*) AS total "
					+ "FROM printed_orders po "
					+ "WHERE po.order_id = ?;";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, orderId);
			// The result set is not closed on its own; JDBC closes it when its statement is closed
			// in finally.
			ResultSet res = stmt.executeQuery();

			if(res.getInt("total") > 0)
			{
				System.out.println("ja impresso");
				return true;
			}
			else
			{
				System.out.println("nao impresso");
			}

		}catch(Exception e){
			Util.logger(getClass().getName(), e);
			// A failure returns false, the same answer as "not printed".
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

		return false;
	}
}
