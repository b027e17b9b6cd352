/*
 * Stand-in: the toast library this program was written against is served by no registry.
 * This replacement holds only the members the program calls: it shows the message in a
 * small window for the given time and then closes it.
 */
package com.kingaspx.toast.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class Toast {

	/** milliseconds a short toast stays on screen */
	public static final int SHORT_DELAY = 2000;

	/** a toast that tells of an operation done: title, message, icon resource path, time on screen in ms */
	public static class ToastSuccessful extends JWindow {

		private static final long serialVersionUID = 1L;

		public ToastSuccessful(String title, String message, String icon, int delay) {
			JPanel panel = new JPanel(new BorderLayout(8, 4));
			panel.setBackground(new Color(220, 245, 220));
			panel.setBorder(BorderFactory.createLineBorder(new Color(40, 140, 40), 2));
			URL iconUrl = icon == null || icon.isEmpty() ? null : Toast.class.getResource(icon);
			if (iconUrl != null) {
				panel.add(new JLabel(new ImageIcon(iconUrl)), BorderLayout.WEST);
			}
			panel.add(new JLabel("<html><b>" + title + "</b><br>" + message + "</html>"), BorderLayout.CENTER);
			setContentPane(panel);
			pack();
			setSize(Math.max(getWidth() + 24, 240), getHeight() + 16);
			setLocation(Toolkit.getDefaultToolkit().getScreenSize().width - getWidth() - 20, 40);
			setAlwaysOnTop(true);
			setVisible(true);
			Timer timer = new Timer(delay, e -> dispose());
			timer.setRepeats(false);
			timer.start();
		}
	}
}
