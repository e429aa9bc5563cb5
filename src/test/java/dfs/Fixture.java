package dfs;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.gui.MmoTable;
import dfs.mmo.gui.MmoTree;
import dfs.mmo.gui.OptionsDlg;
import dfs.mmo.gui.PictureDlg;
import dfs.mmo.gui.TableToolbar;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.Options;
import dfs.mws.MwsFrame;
import dfs.mws.gui.MwsTree;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Test helper: builds the programs' windows as their main methods do after the licence check, makes
 * folders and files, and answers the modal questions.
 */
public final class Fixture {

	public static final String YES = UIManager.getString("OptionPane.yesButtonText");
	public static final String NO = UIManager.getString("OptionPane.noButtonText");
	public static final String OK = UIManager.getString("OptionPane.okButtonText");
	public static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");

	private Fixture() {
	}

	public static File tempDir(String name) throws IOException {
		File dir = new File(Files.createTempDirectory("mmo").toFile(), name);
		dir.mkdirs();
		return dir;
	}

	/** Sets the MyMedia root and builds the main frame as MmoFrame.main does after the check. */
	public static MmoFrame startMmo(File myMedia) throws Exception {
		MyMediaIndex.MYMEDIA_PATH = myMedia.getPath() + File.separator;
		MyMediaIndex.MYMEDIA_ROOT = new File(MyMediaIndex.MYMEDIA_PATH);
		List<MmoFrame> frame = new ArrayList<>();
		edt(() -> {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Const.setPlafProperties();
			Constructor<MmoFrame> c = MmoFrame.class.getDeclaredConstructor();
			c.setAccessible(true);
			frame.add(c.newInstance());
			setStatic(MmoFrame.class, "instance", frame.get(0));
			set(frame.get(0), "pictureDlg", PictureDlg.getInstance());
			OptionsDlg.setOptions(new Options());
			frame.get(0).setSize(1000, 700);
			TableToolbar.setSelectedIndex(-1);
			PictureDlg.getInstance().setSize(PictureDlg.getInstance().getFullSize());
			PictureDlg.getInstance().setWxHList(null);
			frame.get(0).setVisible(true);
		});
		return frame.get(0);
	}

	/** Sets the data folder and builds the main frame as MwsFrame.main does after the check. */
	public static MwsFrame startMws(File dataDir) throws Exception {
		MwsTree.DFS_PATH = dataDir.getPath() + File.separator;
		MwsTree.DFS_ROOT = dataDir;
		List<MwsFrame> frame = new ArrayList<>();
		edt(() -> {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			dfs.mws.Const.setPlafProperties();
			Constructor<MwsFrame> c = MwsFrame.class.getDeclaredConstructor();
			c.setAccessible(true);
			frame.add(c.newInstance());
			setStatic(MwsFrame.class, "instance", frame.get(0));
			frame.get(0).setSize(590, 430);
			frame.get(0).setVisible(true);
		});
		return frame.get(0);
	}

	/** A folder under the parent with the given files; picture files are real 40 x 20 images. */
	public static File folder(File parent, String name, String... files) throws IOException {
		File dir = new File(parent, name);
		dir.mkdirs();
		for (String f : files) {
			File file = new File(dir, f);
			if (f.endsWith(".jpg") || f.endsWith(".png"))
				ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), f.endsWith(".jpg") ? "jpg" : "png", file);
			else
				Files.write(file.toPath(), ("text of " + f).getBytes());
		}
		return dir;
	}

	public static void writeFile(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	/** Adds the folder to the archive as the new-folder action does, and shows its table. */
	public static MmoTable addAndSelect(File dir, String type) {
		MmoTree.addFolder(dir, type);
		return select(dir);
	}

	public static MmoTable select(File dir) {
		DefaultMutableTreeNode node = node(dir);
		MmoTree.getInstance().setSelectionPath(new TreePath(((DefaultTreeModel) MmoTree.getInstance().getModel()).getPathToRoot(node)));
		return MmoTree.getVisibleTable();
	}

	public static DefaultMutableTreeNode node(File dir) {
		for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions())
			if (new File(MyMediaIndex.MYMEDIA_ROOT, mmDef.getFolderpath()).equals(dir) || new File(mmDef.getFolderpath()).equals(dir))
				return MmoTree.getInstance().getNodeToDef(mmDef);
		return null;
	}

	/** Drags with the mouse from a point of one component to a point of another. */
	public static void drag(Component from, Point start, Component to, Point end) throws AWTException {
		Robot robot = new Robot();
		robot.setAutoDelay(15);
		robot.waitForIdle();
		Point a = from.getLocationOnScreen();
		Point b = to.getLocationOnScreen();
		a.translate(start.x, start.y);
		b.translate(end.x, end.y);
		robot.mouseMove(a.x, a.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	/**
	 * Waits in another thread for a question of JOptionPane, types the text into its field when one
	 * is given, and presses the button; returns the thread, whose end the test can wait for.
	 */
	public static Thread answer(String button, String text) {
		Thread t = new Thread(() -> {
			JOptionPane pane = waitForComponent(JOptionPane.class);
			edt(() -> {
				if (text != null)
					find(pane, JTextField.class).get(0).setText(text);
				for (AbstractButton b : find(pane, AbstractButton.class))
					if (button.equals(b.getText())) {
						b.doClick();
						return;
					}
				throw new AssertionError("no button " + button);
			});
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Presses the button of every question until the thread is interrupted. */
	public static Thread answerAll(String button) {
		Thread t = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted())
				try {
					JOptionPane pane = waitForComponent(JOptionPane.class);
					edt(() -> {
						for (AbstractButton b : find(pane, AbstractButton.class))
							if (button.equals(b.getText()) && pane.isShowing())
								b.doClick();
					});
				} catch (AssertionError stopped) {
					// interrupted or nothing asked for a while
				}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static Thread answer(String button) {
		return answer(button, null);
	}

	/** Runs the action in another thread once a showing window of the given class is there. */
	public static <W extends Window> Thread onWindow(Class<W> type, Consumer<W> action) {
		Thread t = new Thread(() -> {
			W w = waitForWindow(type);
			edt(() -> action.accept(w));
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	public static <W extends Window> W waitForWindow(Class<W> type) {
		List<W> found = new ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					found.add(type.cast(w));
					return true;
				}
			return false;
		});
		return found.get(0);
	}

	public static <C extends Component> C waitForComponent(Class<C> type) {
		List<C> found = new ArrayList<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					for (C c : find(w, type))
						if (c.isShowing()) {
							found.add(c);
							return true;
						}
			return false;
		});
		return found.get(0);
	}

	/** The button inside the container whose tooltip or, without one, text is the given one. */
	public static AbstractButton button(Container root, String label) {
		for (AbstractButton b : find(root, AbstractButton.class))
			if (label.equals(b.getToolTipText()) || b.getToolTipText() == null && label.equals(b.getText()))
				return b;
		throw new AssertionError(label);
	}

	public static <C> List<C> find(Container root, Class<C> type) {
		List<C> list = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(find((Container) c, type));
		}
		return list;
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}

	public static void join(Thread t) throws InterruptedException {
		t.join(10000);
		if (t.isAlive())
			throw new AssertionError("the dialog was not answered");
	}

	/** A piece of test code that may throw. */
	public interface Action {
		void run() throws Exception;
	}

	/** Runs the code on the event dispatch thread, where Swing must be used, and waits for it. */
	public static void edt(Action a) {
		Runnable r = () -> {
			try {
				a.run();
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (RuntimeException) e.getCause();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object obj, String name) {
		try {
			Field f = field(obj instanceof Class ? (Class<?>) obj : obj.getClass(), name);
			return (T) f.get(obj instanceof Class ? null : obj);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object obj, String name, Object value) throws ReflectiveOperationException {
		field(obj.getClass(), name).set(obj, value);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		field(type, name).set(null, value);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}
}
