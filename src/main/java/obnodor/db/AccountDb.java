/*
 * Stores and reads Account rows in the SQLite accounts table, with one method per query or update.
 * Every public method follows the same pattern: openConnection fills the shared con field from
 * Database.connect, one statement runs with bound parameters, and the finally block closes the
 * result set, then the statement, then the connection, so nothing stays open between calls.
 * Exceptions from the database are logged through Util.logger rather than thrown. Each method then
 * turns the failure into false, null or a plain return.
 */
package obnodor.db;

import obnodor.models.Account;
import obnodor.util.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AccountDb {

    /**
     * Shared by every method of this instance; openConnection reopens it on demand and each call
     * closes it again at the end.
     */
    Connection con = null;

    private void openConnection() {
        try {
            // Reconnects only when there is no connection yet or an earlier call closed it. If
            // Database.connect fails it returns null, so con stays null and the caller's next use
            // of con throws, which lands in that caller's catch block.
            if (con == null || con.isClosed()) {
                con = Database.connect();
            }
        }catch(SQLException e){
            Util.logger(getClass().getName(), e);
        }
    }

    private void closeConnection() {
        try {
            if (con != null) {
                // Closing does not reset con to null; openConnection relies on isClosed to see
                // that a new connection is needed.
                con.close();
            }
        }catch (Exception e){
            Util.logger(getClass().getName(), e);
        }
    }

    /**
     * Declares no out_id column, yet insert, getAccounts, getByOutId and updateOutId all use out_id.
     * A table created only by this statement makes those calls fail into their catch blocks.
     */
    private void createTable() {
        Statement stmt = null;
        try {
            openConnection();
            stmt = con.createStatement();
            String sql = "CREATE TABLE IF NOT EXISTS accounts " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "app_name     CHAR(250)," +
                    "access_token CHAR(250)," +
                    "modified     CHAR(20)," +
                    "logo         CHAR(250)," +
                    "account_type INT);";

            // IF NOT EXISTS makes this a no-op when a table named accounts is already there,
            // whatever columns it has.
            stmt.executeUpdate(sql);

        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
    }

    /**
     * Returns false when any step throws and true otherwise. The row id is left to AUTOINCREMENT
     * and is not read back into account.
     */
    public boolean insert(Account account){
        PreparedStatement stmt = null;
        try {

            openConnection();

            // Placeholder order must match the setter indices below: logo is third and modified is
            // fourth, unlike the column order in createTable.
            String sql = "INSERT INTO accounts (app_name, access_token, logo, modified, account_type, out_id) VALUES(?, ?, ?, ?, ?, ?)";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, account.getAppName());
            stmt.setString(2, account.getAccessToken());
            stmt.setString(3, account.getLogo());
            stmt.setString(4, account.getModified());
            stmt.setInt(5, account.getAccountType());
            stmt.setInt(6, account.getOutId());

            stmt.executeUpdate();

        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
            // The finally block still runs after this return, so the statement and connection are
            // closed on the failure path too.
            return false;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
        return true;
    }

    /**
     * Rewrites every column except modified and out_id for the row whose id equals
     * account.getId(). It returns true even when no row matches, because the update count is not
     * checked.
     */
    public boolean update(Account account){
        PreparedStatement stmt = null;
        try {
            openConnection();

            String sql = "UPDATE accounts SET app_name = ?, access_token = ?, logo = ?, account_type = ? WHERE id = ?;";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, account.getAppName());
            stmt.setString(2, account.getAccessToken());
            stmt.setString(3, account.getLogo());
            stmt.setInt(4, account.getAccountType());
            stmt.setInt(5, account.getId());

            stmt.executeUpdate();

        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
            return false;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
        return true;
    }

    /**
     * Returns every row in a new list, in the order SQLite yields them. The list is empty when the
     * table has no rows, and the method returns null when the query or any column read fails.
     */
    public List<Account> getAccounts(){
        Statement stmt = null;
        ResultSet res = null;
        try {
            openConnection();

            List<Account> list = new ArrayList<>();

            String sql = "SELECT * FROM accounts";
            stmt = con.createStatement();
            res = stmt.executeQuery(sql);

            while (res.next()){

                Account account = new Account();

                account.setAccessToken(res.getString("access_token"));
                account.setAppName(res.getString("app_name"));
                account.setModified(res.getString("modified"));
                account.setId(res.getInt("id"));
                account.setLogo(res.getString("logo"));
                account.setAccountType(res.getInt("account_type"));
                account.setOutId(res.getInt("out_id"));
                list.add(account);

            }
            // The list is already chosen as the result before finally runs, so closing the result
            // set afterwards does not change it.
            return list;
        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
        } finally {
            try {
                if(res != null) {
                    res.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
        return null;
    }

    /**
     * Reads only the first row whose out_id equals outId. When no row matches, it still returns a
     * fresh Account on which no setter was called, so a miss is not signalled by null. Null means
     * the query failed.
     */
    public Account getByOutId(int outId){
        PreparedStatement stmt = null;
        ResultSet res = null;
        try {
            openConnection();

            String sql = "SELECT * FROM accounts WHERE out_id = ?";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, outId);
            res = stmt.executeQuery();

            Account account = new Account();

            if (res.next()){

                account.setAccessToken(res.getString("access_token"));
                account.setAppName(res.getString("app_name"));
                account.setModified(res.getString("modified"));
                account.setId(res.getInt("id"));
                account.setLogo(res.getString("logo"));
                account.setAccountType(res.getInt("account_type"));
                account.setOutId(res.getInt("out_id"));

            }
            return account;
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
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
        return null;
    }

    /**
     * Sets only the modified text of one row, in whatever format the caller passes; a failure is
     * logged and the caller is not told.
     */
    public void updateModified(String modified, int id){
        PreparedStatement stmt = null;
        try {
            openConnection();

            String sql = "UPDATE accounts SET modified = ? WHERE id = ?";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, modified);
            stmt.setInt(2, id);
            stmt.executeUpdate();

        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
    }

    /**
     * Stores outId on the row with this id; a missing row or a failed update leaves no trace
     * except the log.
     */
    public void updateOutId(int outId, int id){
        PreparedStatement stmt = null;
        try {
            openConnection();

            String sql = "UPDATE accounts SET out_id = ? WHERE id = ?";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, outId);
            stmt.setInt(2, id);
            stmt.executeUpdate();

        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                Util.logger(getClass().getName(), e);
            }
            closeConnection();
        }
    }

    /**
     * Returns true even when no row had this id, since only an exception makes it return false.
     */
    public boolean deleteAccount(int accountId) {
        PreparedStatement stmt = null;
        try {
            openConnection();

            String sql = "DELETE FROM accounts WHERE id = ?;";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, accountId);
            stmt.executeUpdate();

        } catch (Exception e) {
            Util.logger(getClass().getName(), e);
            return false;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    Util.logger(getClass().getName(), e);
                }
            }
            closeConnection();
        }
        return true;
    }

    /**
     * Matches the token exactly as stored. Any exception is logged and reported as false, the same
     * answer as for a token that has no rows.
     */
    public boolean accountExists(String accessToken){
        PreparedStatement stmt = null;
        ResultSet res = null;
        try {
            openConnection();

            String sql = "SELECT COUNT(*) AS total FROM accounts WHERE access_token = ?;";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, accessToken);
            res = stmt.executeQuery();
            return res.getInt("total") > 0;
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
        return false;
    }

}
