/*
 * Main application window: the caller's panel fills the center, and a status bar at the bottom
 * shows the connection's address, the UI version read from uiVersion.txt in the jar directory, and
 * the device's software version. The constructor only sets the icon, the layout and the close
 * behaviour; init does the rest. init builds the status bar before registering the frame as a
 * model listener. After that, each settings update that carries a STATUS entry rewrites the
 * software version and status text, and all other model callbacks do nothing.
 */
package com.pellevex.decimator.view.ui;

import com.pellevex.decimator.DecimatorApp;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.DecimatorModelListener;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.model.settings.DecimatorStatus;
import com.pellevex.decimator.model.settings.Setting;
import com.pellevex.decimator.model.settings.SettingKey;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DecimatorFrame extends JFrame implements DecimatorModelListener
{
	private static final long serialVersionUID = 1L;
	private static Logger _logger = DecimatorLogger.getLogger(DecimatorFrame.class.getName());
		
	private CardId _cardId;
	private JLabel swVersionLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	private String uiVersion = "";
	private String swVersion = "";
				
	public DecimatorFrame()
	{
		// Load the icon through the classloader
		Image image = new ImageIcon(DecimatorApp.class.getClassLoader().getResource("com/pellevex/decimator/view/decimatorIcon.png")).getImage();
		setIconImage(image);
		getContentPane().setLayout(new BorderLayout());
		
		// Don't close on exit
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	}
	
	public void init(DecimatorPanel panel, CardId cardId)
	{
		// Save the card ID
		_cardId = cardId;
		
		// 1200x800 becomes the frame's normal size when it is un-maximized; MAXIMIZED_BOTH then
		// makes it fill the screen.
		setSize(new Dimension(1200, 800));
		
		setExtendedState(JFrame.MAXIMIZED_BOTH);
						
		// Add the decimator panel to the frame
		getContentPane().add(panel, BorderLayout.CENTER);
		
		// Add a status panel at the bottom of the window
		createAndAddStatusPanel(cardId, panel.getDecimatorModel());
				
		// Set titlebar text		
		setTitle(CurrentProduct.instance().getAppNameSimpleText());
		
		// Listen to settings (to get the Software Version)
		panel.getDecimatorModel().addDecimatorModelListener(this);
	}
	
	private void createAndAddStatusPanel(CardId cardId, DecimatorModel model)
	{
		// Create panel with border layout
		JPanel superStatusPanel = new JPanel(new BorderLayout());
		// In the frame's BorderLayout south slot only the 25-pixel height is used, and the width
		// is stretched to the frame.
		superStatusPanel.setPreferredSize(new Dimension(100, 25));
		superStatusPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		// Create panel for IP Address
		JPanel ipAddressPanel = new JPanel();
		ipAddressPanel.setLayout(new BoxLayout(ipAddressPanel, BoxLayout.X_AXIS));		
		JLabel ipAddressLabel = new JLabel("IP Address: " + cardId.getIpAddress());
		// The port appears only as the tooltip of the address label.
		ipAddressLabel.setToolTipText("Communication Port: " + String.valueOf(cardId.getPort()));
		ipAddressPanel.add(ipAddressLabel);
		ipAddressPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
		// Put the IP Address on the West side
		superStatusPanel.add(ipAddressPanel, BorderLayout.WEST);
		
		// Create panel for Versions
		JPanel versionsPanel = new JPanel();
		versionsPanel.setLayout(new BoxLayout(versionsPanel, BoxLayout.X_AXIS));
		
		// UI Version
		uiVersion = getUiVersion();
		// The UI version is read from disk once, when the status bar is built. An empty string
		// means the file was missing, blank or unreadable.
		JLabel uiVersionLabel = new JLabel("UI Version: " + uiVersion);
		versionsPanel.add(uiVersionLabel);
		versionsPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		
		// Status Label
		statusLabel.setOpaque(true);
		versionsPanel.add(statusLabel);
		versionsPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		
		// SW Version
		DecimatorStatus actualStatus = (DecimatorStatus)model.getActualSettings().getSetting(SettingKey.STATUS);
		// The model may already hold a status before this frame registers as a listener, so any
		// existing value is shown right away rather than waiting for the next update.
		if (actualStatus != null)
		{
			updateSwVersionLabel(actualStatus);
		}
		else
		{
			// Initial setting
			swVersionLabel.setText("SW Version:             ");
		}
		// Until a version arrives, the padded placeholder text gives the label some width.
		versionsPanel.add(swVersionLabel);
		versionsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		
		// Add Versions panel on East side of superStatusPanel
		superStatusPanel.add(versionsPanel, BorderLayout.EAST);
		
		// Add the status panel to the bottom of the DecimatorFrame
		getContentPane().add(superStatusPanel, BorderLayout.SOUTH);		
	}
	
	/**
	 * Returns the first non-blank line of uiVersion.txt, trimmed. It returns an empty string if
	 * the file is missing, holds only blank lines or fails to read. A missing file is logged as a
	 * warning and a read failure as severe.
	 */
	public static String getUiVersion()
	{
		String version = "";
		
		FileInputStream fis = null;
		BufferedReader br = null;
		try
		{						
			File uiVersionFile = getUiVersionFile();
			System.out.println(uiVersionFile.getAbsolutePath());
			if (uiVersionFile.exists())
			{
				fis = new FileInputStream(uiVersionFile);	
				br = new BufferedReader(new InputStreamReader(fis));
				
				String line = null;
				while ((line = br.readLine()) != null)
				{					
					line = line.trim();
					
					if (line.length() > 0)
					{
						version = line;
						System.out.println(version);
						break;
					}
				}
			}
			else
			{
				_logger.warning("Version file: " + uiVersionFile.getAbsolutePath() + " does not exist!");
			}
		}
		catch(Exception e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (Exception e){}
			
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (Exception e){}
		}
		
		return version;
	}
	
	private static File getUiVersionFile()
	{		
		return new File(DecimatorLogger.getJarDir().getAbsolutePath(), "uiVersion.txt");		
	}

	/**
	 * Of the model callbacks, only settingsRxd does anything; this and the other empty ones ignore
	 * their events.
	 */
	@Override
	public void connectionLost(String ipAddress)
	{
	}

	@Override
	public void connected()
	{
	}

	@Override
	public void licensedFeaturesRxd()
	{
	}

	@Override
	public void settingsRxd(List<Setting> settings)
	{	
		for (Setting setting : settings)
		{
			// Every STATUS entry in the batch is applied in order, so the last one wins. The cast
			// assumes each STATUS setting is a DecimatorStatus.
			if (setting.getKey().equals(SettingKey.STATUS))
			{
				DecimatorStatus status = (DecimatorStatus)setting;
				updateSwVersionLabel(status);
			}
		}
	}
	
	private void updateSwVersionLabel(DecimatorStatus status)
	{
		swVersion = status.getSoftwareVersion();
		swVersionLabel.setText("SW Version: " + swVersion);
		statusLabel.setText("is connected to Decimator running");
		statusLabel.invalidate();
		// The new text changes the labels' preferred widths in the BoxLayout row, so revalidate
		// re-lays the row out, and repaint then redraws the label.
		statusLabel.revalidate();
		statusLabel.repaint();
	}

	@Override
	public void traceChanged()
	{
	}

	@Override
	public void rxError(String ipAddress)
	{
	}

	@Override
	public void locked(String username)
	{
	}

	@Override
	public void unlocked()
	{
	}	

	@Override
	public void traceAcquisitionTimedOut()
	{
	}

	@Override
	public void traceBeingAcquired(long traceAcquisitionTime)
	{
	}
}
