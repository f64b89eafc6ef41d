package obnodor.db;

import obnodor.util.Util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.JDBC;

public class Database {

    private Connection con = null;
    /**
     * Set after the first successful registration so later calls to connect skip registering
     * again.
     */
    private static boolean driverRegistrado = false;

    public static Connection connect() {

        Connection con = null;

        try {

            if (!driverRegistrado) {
                DriverManager.registerDriver(new JDBC());
                driverRegistrado = true;
            }

            final String url = "jdbc:sqlite:obnodor.db";
            // The relative path puts the database file in the working directory, and SQLite
            // creates the file if it is absent. Any failure is logged and null is returned, so
            // callers get a null connection.
            con = DriverManager.getConnection(url);
            System.out.println("Opened database successfully");

        }catch (Exception e){
            Util.logger(Database.class.getName(), e);
        }
        return con;
    }

    private void openConnection() {
        try {
            if (con == null || con.isClosed()) {
                con = connect();
            }
        }catch(SQLException e){
            Util.logger(getClass().getName(), e);
        }
    }

    private void closeConnection() {
        try {
            if (con != null) {
                con.close();
            }
        }catch (Exception e){
            Util.logger(getClass().getName(), e);
        }
    }

    /**
     * The schema version is a integer that is automatically incremented whenever the database schema changes
     */
    public int getDatabaseSchemaVersion(){

        // Stays 0 when the query fails, so callers cannot tell an error from a real value of 0.
        int version = 0;

        Statement stmt = null;
        ResultSet res = null;

        try {

            openConnection();

            String sql = "PRAGMA schema_version;";
            stmt = con.createStatement();
            res = stmt.executeQuery(sql);

            while (res.next()){
                version = res.getInt("schema_version");
            }
        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
        } finally {
            try {
                if (res != null) {
                    res.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }

        return version;
    }

    /**
     * The user-version is an integer that is available to applications to use however they want
     */
    public int getDatabaseUserVersion(){

        // Returns 0 on failure, and also when no application has set the value, since SQLite
        // starts it at 0.
        int version = 0;

        Statement stmt = null;
        ResultSet res = null;

        try {

            openConnection();
            String sql = "PRAGMA user_version;";
            stmt = con.createStatement();
            res = stmt.executeQuery(sql);

            while (res.next()){
                version = res.getInt("user_version");
            }
        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
        } finally {
            try {
                if (res != null) {
                    res.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }

        return version;
    }

}
