/*
 * Runs a background loop that, while the notify flag is set, shows a tray icon with a new-order
 * balloon, plays a sound, then hides the icon again. Other threads turn the loop on and off
 * through startNotification and stopNotification. An active cycle takes about 8 seconds (3 shown,
 * 5 hidden), and an idle check also sleeps 8 seconds, so a start can take up to 8 seconds to be
 * noticed. Where the system tray is unsupported, systemTray and trayIcon are null and only the
 * sound plays. Clicking the icon clears filters, reloads the orders and restores the main window.
 */
package obnodor;

import obnodor.gui.MainGUI;
import obnodor.util.Util;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

public class NotificationTray implements Runnable {
 
	private String sistema = "Neemo Connect";
    private final AudioClip audioClip;
    private final SystemTray systemTray;
    /**
     * Written by other threads and read by this loop; a change may take a cycle to be seen.
     */
    private volatile boolean notify = false;
    private final TrayIcon trayIcon;
    
    private MainGUI mainGui;
    
    public NotificationTray(MainGUI gui){	
    	URL url = NotificationTray.class.getResource("sounds/success.wav");
    	audioClip = Applet.newAudioClip(url);
    	
    	mainGui = gui;
    	// Both final fields must be set on each branch, so the unsupported case sets them to null,
    	// and every tray call below checks systemTray first.
    	if (SystemTray.isSupported()) {
    		systemTray = SystemTray.getSystemTray();
        	Image image = Toolkit.getDefaultToolkit().createImage(getClass().getResource("images/icon.png"));
        	trayIcon = new TrayIcon(image);
        } else {
        	systemTray = null;
        	trayIcon = null;
        }
    }

    public void stopNotification(){
        notify = false;
    }
    
    public void startNotification(){
        notify = true;
    }

    @Override
    public void run() {
        try {
            // The loop has no normal exit; an interrupt or any other exception is logged and ends
            // the thread for good.
            while (true) {
                if(notify){
                	if (systemTray != null) {
                		addTrayIconToDisplayTray();
                		
                	} 
                	// The sound plays on every active cycle, even when there is no tray to show
                	// the icon in.
                	audioClip.play();
                    Thread.sleep(3000);
                    removeTrayIconFromDisplayTray();
                    Thread.sleep(5000);
                }else{
                    Thread.sleep(8000);
                }
            }     
        } catch (InterruptedException e) {
        	Util.logger(getClass().getName(), "Notification tray thread interrupted.");
        } catch (Exception e) {
        	Util.logger(getClass().getName(), e);
        }
    }

	private void removeTrayIconFromDisplayTray() {
		if (systemTray != null) {
			systemTray.remove(trayIcon);
		}
	}
    
    // shows the tray icon with the new order message
	private void addTrayIconToDisplayTray() {
		try {
			trayIcon.setImageAutoSize(true);
			trayIcon.setToolTip("Novo pedido");
			// The same icon is reused every cycle, and SystemTray.add rejects an icon that is
			// already added, so it is removed first; removing an icon that is absent does nothing.
			systemTray.remove(trayIcon);

			systemTray.add(trayIcon);

			// caption of popup
			trayIcon.displayMessage(mainGui.getTextNotification(), "Tem novo pedido!", TrayIcon.MessageType.INFO);
			
			// clicking the tray icon reloads the orders and restores the main window
			if (trayIcon.getActionListeners() == null || trayIcon.getActionListeners().length == 0) {
				// Only one listener is attached because the icon is reused; without the guard,
				// each cycle would add another, and a single click would reload the orders several
				// times.
				trayIcon.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						mainGui.clearFilters(false);
						mainGui.reloadOrders(1);
						mainGui.runRestoreFromTrayOnEventDispatchThread();
					}

				});
			}
			
			mainGui.createThreadWhichSleepsAndThenRestoresFromTrayIfNotExists();

		} catch (Exception e) {
			Util.logger(getClass().getName(), e);
		}
    }
}
