package com.velnedex.satscada.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.apache.commons.configuration.PropertiesConfiguration;

import stubs.device.TerminalStub;

/**
 * Test helpers: start the program's window once, find its components, wait for its threads.
 */
class Ui {

	/** Starts SatScadaUI as main does, with the given options, keeping satscada.properties unsaved. */
	static synchronized void start(String... args) throws Exception {
		if (SatScadaUI.frame == null) {
			SatScadaUI.main(args);
			edt(() -> {});
			SatScadaUI.props.setAutoSave(false);
		}
	}

	/** The window, and the terminal stand-in with its SSH console on a free port; serialLink may be null. */
	static TerminalStub startWithTerminal(String serialLink) throws Exception {
		start();
		TerminalStub stub = new TerminalStub();
		stub.setConsolePort(0);
		stub.setShellPort(-1);
		stub.setSerialLink(serialLink);
		stub.setAppVersion("1.4.5");
		stub.start();
		return stub;
	}

	/** Device > Connect > SSH to the stand-in's console as admin, waiting for the version read. */
	static void connectSsh(TerminalStub stub) throws Exception {
		SatScadaUI.props.setProperty("ssh.username", "admin");
		SatScadaUI.props.setProperty("ssh.host", "127.0.0.1");
		SatScadaUI.sshPassword = "terminal".toCharArray();
		edt(StatusBar::clear);
		menuLater("Device", "Connect", "SSH");
		JDialog d = dialog("SSH Connect");
		// user name, password, address, port: the dialog offers the saved port, else 22
		java.util.List<JTextField> fields = all(d.getContentPane(), JTextField.class);
		assertEquals("127.0.0.1", fields.get(2).getText());
		edt(() -> fields.get(3).setText(String.valueOf(stub.getConsolePort())));
		click(d.getContentPane(), "OK");
		assertTrue(until(() -> status().startsWith("Completed reading version"), 20000));
		assertEquals("127.0.0.1", SatScadaUI.connectPort.getText());
	}

	/** A fresh copy of the shipped satscada.properties that is never written back. */
	static PropertiesConfiguration props() throws Exception {
		PropertiesConfiguration p = new PropertiesConfiguration("satscada.properties");
		p.setAutoSave(false);
		return p;
	}

	static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** The first component of the type whose text is text (null: any), menus included. */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** All components of the type, in layout order. */
	static <T extends Component> java.util.List<T> all(Container root, Class<T> type) {
		java.util.List<T> list = new java.util.ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			else if (c instanceof Container)
				list.addAll(all((Container) c, type));
		}
		return list;
	}

	/** Clicks the button or menu item with this text in the card or frame. */
	static void click(Container root, String text) throws Exception {
		AbstractButton b = find(root, AbstractButton.class, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		edt(b::doClick);
	}

	/** Clicks a menu item by its path from the menu bar, e.g. "Device", "Config", "Read". */
	static void menu(String... path) throws Exception {
		Container c = SatScadaUI.frame.getJMenuBar();
		for (int i = 0; i < path.length - 1; i++)
			c = find(c, JMenu.class, path[i]);
		click(c, path[path.length - 1]);
	}

	/** Clicks a menu item that opens a modal dialog, without waiting for the dialog to close. */
	static void menuLater(String... path) {
		later(() -> menu(path));
	}

	/** Clicks a button that opens a modal dialog, without waiting for the dialog to close. */
	static void clickLater(Container root, String text) {
		later(() -> click(root, text));
	}

	private interface Action {
		void run() throws Exception;
	}

	private static void later(Action a) {
		new Thread(() -> {
			try {
				a.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/** Waits for the showing dialog with this title. */
	static JDialog dialog(String title) throws InterruptedException {
		JDialog[] found = new JDialog[1];
		until(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					found[0] = (JDialog) w;
			return found[0] != null;
		}, 10000);
		if (found[0] == null)
			throw new AssertionError("no dialog " + title);
		return found[0];
	}

	/** A showing window of the type, or null. */
	static <T extends Window> T window(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	static String status() {
		return SatScadaUI.statusBar.getText() == null ? "" : SatScadaUI.statusBar.getText();
	}
}
