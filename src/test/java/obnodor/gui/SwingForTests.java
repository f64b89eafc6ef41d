package obnodor.gui;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obnodor.MainGuiForTests;

/**
 * Test helper: looks components up in the windows on screen and answers the modal dialogs the
 * program opens, all on the event thread.
 */
public final class SwingForTests {

	private SwingForTests() {
	}

	public static <T> T onEdt(Callable<T> callable) throws Exception {
		// The result and the exception are carried out of invokeAndWait. An exception from the
		// callable is rethrown as it is, not wrapped. This must not be called on the event thread,
		// where invokeAndWait throws.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		// Null when the callable returns null.
		return result.get();
	}

	public static <T> T onEdtUnchecked(Callable<T> callable) {
		try {
			return onEdt(callable);
		} catch (Exception e) {
			// For lambdas that cannot throw checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	/** Every component under root, depth first, in the order the containers hold them. */
	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Only children of containers are searched. A window's owned dialogs are not its
		// components and are not found.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				// A container is added before its children, which gives the depth-first order
				// buttonOfAccount relies on.
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
		AtomicReference<T> window = new AtomicReference<>();
		MainGuiForTests.waitFor(() -> {
			try {
				window.set(onEdt(() -> {
					for (Window w : Window.getWindows()) {
						// Window.getWindows also lists hidden windows, so only a showing one is
						// taken.
						if (type.isInstance(w) && w.isShowing()) {
							return type.cast(w);
						}
					}
					return null;
				}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return window.get() != null;
		}, 30);
		assertNotNull("nenhuma janela " + type.getSimpleName() + " apareceu", window.get());
		return window.get();
	}

	/** The message or confirmation on screen, or null. */
	public static JOptionPane showingOptionPane() throws Exception {
		return onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// The first showing window that holds a pane is used.
				if (w.isShowing() && w instanceof Container && !find((Container) w, JOptionPane.class).isEmpty()) {
					return find((Container) w, JOptionPane.class).get(0);
				}
			}
			return null;
		});
	}

	/** Waits for a message or confirmation on screen, answers it and returns its text. */
	public static String answerOptionPane(Object answer) throws Exception {
		AtomicReference<JOptionPane> pane = new AtomicReference<>();
		MainGuiForTests.waitFor(() -> {
			try {
				pane.set(showingOptionPane());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return pane.get() != null;
		}, 30);
		assertNotNull("nenhuma mensagem apareceu", pane.get());
		return onEdt(() -> {
			// The message is read before setValue closes the dialog.
			String message = String.valueOf(pane.get().getMessage());
			// Setting the value closes the dialog and returns it to the code that opened it.
			pane.get().setValue(answer);
			return message;
		});
	}
}
