/*
 * Builds an undecorated 450 by 300 window, centred on screen, with a top label above a scrolled,
 * read-only, word-wrapping status area. The label shows the application logo when ImageLoader
 * finds one, and otherwise the application name in bold 28-point text. Callers either replace all
 * the status text or append lines to it. Appending keeps the newest line in view.
 */
package com.pellevex.decimator.view.ui;

import com.pellevex.decimator.DecimatorApp;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.view.image.AppLogoOrAppName;
import com.pellevex.decimator.view.image.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Splash window shown while the application starts: the application logo or name above a text
 * area that lists the startup steps.
 */
public class DecimatorSplashScreenFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	private JTextArea _statusTextArea = new JTextArea();

	public DecimatorSplashScreenFrame()
	{
		setIconImage(new ImageIcon(DecimatorApp.class.getClassLoader().getResource("com/pellevex/decimator/view/decimatorIcon.png")).getImage());
		setTitle(CurrentProduct.instance().getAppNameSimpleText());
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());

		// Logo or application name
		JLabel appLabel = new JLabel();
		appLabel.setHorizontalAlignment(SwingConstants.CENTER);
		appLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The icon is null when the appLogo property is empty or its resource cannot be loaded,
		// which selects the text branch below.
		AppLogoOrAppName appLogoOrAppName = ImageLoader.getAppLogoOrAppName();
		if (appLogoOrAppName.getImageIcon() != null)
		{
			appLabel.setIcon(appLogoOrAppName.getImageIcon());
		}
		else
		{
			Font font = appLabel.getFont();
			// Keeps the label's default font family and changes only the style and size.
			appLabel.setFont(new Font(font.getName(), Font.BOLD, 28));
			appLabel.setText(appLogoOrAppName.getAppName());
		}
		getContentPane().add(appLabel, BorderLayout.NORTH);

		// Status lines
		_statusTextArea.setEditable(false);
		_statusTextArea.setLineWrap(true);
		_statusTextArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(_statusTextArea);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		setSize(new Dimension(450, 300));
		// A null component centres the window on the screen.
		setLocationRelativeTo(null);
	}

	/**
	 * Replaces all status text.
	 */
	public void setStatusText(String text)
	{
		_statusTextArea.setText(text);
	}

	/**
	 * Adds a line below the status text and scrolls to it.
	 */
	public void appendStatusText(String text)
	{
		// A separator is added only when text already exists, so the first line has no leading
		// blank line. For example, appending "a" and then "b" gives "a\nb".
		if (_statusTextArea.getDocument().getLength() > 0)
		{
			_statusTextArea.append("\n");
		}
		_statusTextArea.append(text);
		// Moving the caret to the end makes the scroll pane follow the newest line.
		_statusTextArea.setCaretPosition(_statusTextArea.getDocument().getLength());
	}
}
