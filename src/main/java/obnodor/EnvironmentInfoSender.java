/*
 * Collects details about this machine and sends them to the server in one request, together with
 * the access tokens of every stored account. It reads the local IP address and the MAC address of
 * the interface bound to it, then adds the app, Java and OS versions and the screen size. If the
 * server accepts the data, it prints the collected entries. Nothing is sent when no accounts are
 * stored or the MAC address cannot be read.
 */
package obnodor;

import obnodor.db.AccountDb;
import obnodor.models.Account;
import obnodor.util.Util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentInfoSender implements Runnable {

    /**
     * Works as a marker value: macAddress keeps it unless the hardware address is read, and the
     * check below uses it to skip the send.
     */
    private static final String ERROR_MSG_READING_MAC_ADDRESS = "Erro";

    private final Map<String, String> stringEnvironmentInfo = new HashMap<>();

    private final Map<String, Integer> integerEnvironmentInfo = new HashMap<>();

    public EnvironmentInfoSender() {

    }

    @Override
    public void run() {
        final List<Account> accounts = new AccountDb().getAccounts();

        if (accounts == null || accounts.isEmpty()) {
            return;
        }

        String rawIpAddress = "";
        String macAddress = ERROR_MSG_READING_MAC_ADDRESS;
        try {
            InetAddress ipAsObject = InetAddress.getLocalHost();
            rawIpAddress = ipAsObject.getHostAddress();

            NetworkInterface network = NetworkInterface.getByInetAddress(ipAsObject);
            // getByInetAddress gives null when no interface has the address, and
            // getHardwareAddress can also give null. Either case leaves the marker value in place.
            byte[] macInBytes = network != null ? network.getHardwareAddress() : null;
            if (macInBytes != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < macInBytes.length; i++) {
                    // Each byte is printed as two upper-case hex digits joined by dashes; for
                    // example, bytes 0x0A and 0x1B give 0A-1B. A negative byte is formatted as
                    // unsigned, so -1 gives FF.
                    sb.append(String.format("%02X%s", macInBytes[i], (i < macInBytes.length - 1) ? "-" : ""));
                }
                macAddress = sb.toString();
            }
        } catch (UnknownHostException | SocketException ex) {
            Util.logger(EnvironmentInfoSender.class, ex);
        }

        // do not proceed sending if there is an error reading the hardware address
        if (ERROR_MSG_READING_MAC_ADDRESS.equals(macAddress)) {
            return;
        }

        // The maps are fields, so running the same instance again overwrites the same keys.
        this.stringEnvironmentInfo.put("mac_address", macAddress);
        this.stringEnvironmentInfo.put("ip_address", rawIpAddress);
        this.stringEnvironmentInfo.put("nc_version", Main.SYSTEM_VERSION);
        this.stringEnvironmentInfo.put("java_version", System.getProperty("java.runtime.version"));
        this.stringEnvironmentInfo.put("os_name", System.getProperty("os.name"));
        this.stringEnvironmentInfo.put("os_version", System.getProperty("os.version"));
        // Reports x64 whenever the ProgramFiles(x86) environment variable exists and x86 whenever
        // it is unset, on any OS.
        this.stringEnvironmentInfo.put("os_arch", is64bitWindows() ? "x64" : "x86");

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.integerEnvironmentInfo.put("screen_height", screenSize.height);
        this.integerEnvironmentInfo.put("screen_width", screenSize.width);

        try {
            // The client is built without a token; the account tokens travel as one
            // comma-separated string instead.
            boolean status = new HttpClient().sendEnvironmentInfo(
                    Account.convertAccessTokenListToCommaSeparatedString(accounts),
                    this.stringEnvironmentInfo,
                    this.integerEnvironmentInfo);

            if (status) {
                System.out.println("Informação enviada.");
                this.printEntries();
            }
        } catch (RuntimeException ex) {
            // A runtime failure of the request is printed and dropped, and the run simply ends.
            ex.printStackTrace();
        }
    }

    private boolean is64bitWindows() {
        if (System.getenv("ProgramFiles(x86)") != null) {
            return true;
        }

        return false;
    }

    private void printEntries() {
        for (Map.Entry<String, String> entry : this.stringEnvironmentInfo.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }

        for (Map.Entry<String, Integer> entry : this.integerEnvironmentInfo.entrySet()) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
        }
    }
}
