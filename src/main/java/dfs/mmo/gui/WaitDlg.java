package dfs.mmo.gui;

import dfs.mmo.MmoFrame;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * The dialogue to be showed while long running actions are performed.
 */
public class WaitDlg extends JDialog
	{
	// this class is singleton, to prevent multiple occurrences at one time
	private static WaitDlg instance;
	private JProgressBar pb;
	private Thread thread;

private WaitDlg ()
	{
	// Non-modal, so setVisible() in start() returns and the worker thread can be started.
	super(MmoFrame.getInstance(), false);
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
	createProgressBar();
	setResizable(false);
	}

private void createProgressBar ()
	{
	pb = new JProgressBar();
	pb.setPreferredSize(new Dimension(250, 20));
	pb.setStringPainted(true);
	getContentPane().add(pb);
	pack();
	}

public static void start (String title, Runnable action)
	{
	if (instance == null)
		instance = new WaitDlg();
	// Centered over the main frame; an offset stays 0 when the dialog is larger, e.g. frame 800
	// and dialog 270 wide give x = 265.
	int x = 0, y = 0;
	Dimension screen = MmoFrame.getInstance().getSize();
	Dimension size = instance.getSize();
	if (screen.width > size.width)
		x = (screen.width - size.width) / 2;
	if (screen.height > size.height)
		y = (screen.height - size.height) / 2;
	Point pos = MmoFrame.getInstance().getLocation();
	instance.setLocation(pos.x + x, pos.y + y);
	instance.setTitle(title);
	instance.setVisible(true);
	//
	instance.thread = new Thread (action);
	instance.thread.start();
	}

/**
 * Hides the dialogue once the action is done.
 */
public static void close ()
	{
	if (instance == null)
		return;
	// Only hidden, so start() reuses it.
	instance.setVisible(false);
	}

// called from the worker thread started in start(), no synchronization is done here
public static void setValue (int n)
	{
	instance.pb.setValue(n);
	}
	}
