/*
 * Edits the carrier-monitor email settings: the master switch, the mail server and port, the
 * authentication style with separate SSL and TLS credentials, the sender, and a table of
 * recipients. init copies the EmailModel into the widgets and the recipient table. Edits then live
 * only in those widgets and in _dtm until OK builds new MailServer, MailAuthentication, From and
 * Recipients objects, writes them into the model and hides the edit layer. Send Test mails a fixed
 * message to the selected recipient on a separate thread. enableDisable keeps the row buttons and
 * credential fields in step with the table selection and the chosen radio button.
 */
package com.pellevex.decimator.view.menu.carriermonitor;

import com.pellevex.decimator.controller.Decimator;
import com.pellevex.decimator.controller.carriermonitor.email.JavaMail;
import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.carriermonitor.email.AuthenticationStyle;
import com.pellevex.decimator.model.carriermonitor.email.EmailModel;
import com.pellevex.decimator.model.carriermonitor.email.From;
import com.pellevex.decimator.model.carriermonitor.email.MailAuthentication;
import com.pellevex.decimator.model.carriermonitor.email.MailServer;
import com.pellevex.decimator.model.carriermonitor.email.Recipient;
import com.pellevex.decimator.model.carriermonitor.email.RecipientStyle;
import com.pellevex.decimator.model.carriermonitor.email.Recipients;
import com.pellevex.decimator.model.types.SessionId;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.menu.DisplayPanel;
import com.pellevex.decimator.view.menu.EntryTextField;
import com.pellevex.decimator.view.screen.LayeredGridPanel;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;
import com.pellevex.decimator.view.ui.DecimatorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class EmailEditPanel extends DisplayPanel
{
	private static final long serialVersionUID = 7383128320320799874L;
	
	/**
	 * Column indices into _dtm. They must match the order of the addColumn calls in
	 * addRecipientsComponents: Email, then Name, then Style.
	 */
	private static final int EMAIL_COLUMN = 0, NAME_COLUMN = 1, TYPE_COLUMN = 2;
	
	private JCheckBox _masterSwitchCheckbox = new JCheckBox("Master Switch");
	
	private EntryTextField _mailServerNameValue, _mailServerPortValue;
	
	private JRadioButton 
		_noneAuthenticationRadioButton, 
		_sslAuthenticationRadioButton, 
		_tlsAuthenticationRadioButton; 

	private JLabel _userNameSSLLabel, _passwordSSLLabel, _userNameTLSLabel, _passwordTLSLabel;
	
	private EntryTextField _sslUserNameValue, _tlsUserNameValue;
	
	private JPasswordField _sslPasswordValue, _tlsPasswordValue;
	
	private EntryTextField _fromEmailValue, _fromNameValue;
	
	private EntryTextField _recipientsEmailValue, _recipientsNameValue;
	
	/**
	 * Offers the two RecipientStyle values for a recipient before it is added. init resets it to
	 * SIMPLE_TEXT.
	 */
	private JComboBox _recipientsStyle;
	
	/**
	 * Read by init to fill the widgets and written by the OK handler. Nothing in between touches
	 * the model.
	 */
	private DecimatorModel _decimatorModel;
	
	private JButton _addButton = new JButton("Add >"), _modifyButton = new JButton("< Modify"), _deleteButton = new JButton("Delete");
	
	/**
	 * Working copy of the recipients. Each row is {String email, String name, RecipientStyle
	 * style}. OK and Send Test read it directly.
	 */
	private DefaultTableModel _dtm = new DefaultTableModel();
	
	private JTable _recipientTable = new JTable(_dtm);
	
	private JButton _testButton = new JButton("Send Test");
	
	/**
	 * _panel holds every setting below the master switch and is shown only while the switch is
	 * checked. _authenticationPanel is a nested grid placed as a single cell of _panel.
	 */
	private JPanel _panel = new JPanel(new GridBagLayout()), _authenticationPanel = new JPanel(new GridBagLayout()); 
	
	protected static Logger _logger = DecimatorLogger.getLogger(EmailEditPanel.class.getName());
	
	private final ExecutorService _cachedThreadPoolExecutorService = Executors.newCachedThreadPool();
	

	/**
	 * Builds the panel in a fixed order, because one GridBagConstraints object is passed from
	 * section to section and each section places its rows relative to where the previous one
	 * stopped.
	 */
	public EmailEditPanel(String title, DecimatorPanel parent, LayeredGridPanel layeredGridPanel, Decimator decimator, DecimatorModel decimatorModel, SessionId sessionId)
	{
		super(title, layeredGridPanel, decimator, decimatorModel.getDesiredSettings(), decimatorModel.getActualSettings(), sessionId);
		_panel.setMinimumSize(new Dimension(1000, 600));
		
		_decimatorModel = decimatorModel;
		
		GridBagConstraints c = new GridBagConstraints();		
		
		layoutTopComponents(title);
		
		c = new GridBagConstraints();
		addMasterSwitchCheckBox(c);
		
		configureCenterPanel(c);
		
		// Fresh constraints for _panel. Traced through the builders, the rows are: mail server
		// 1–3, authentication panel 4, From 5–7, Recipients label 8, entry rows and buttons 9–11,
		// table 9–12, Send Test 13.
		c = new GridBagConstraints();
		addMailServerComponents(layeredGridPanel, c);
		addAuthenticationPanel(layeredGridPanel, c);
		addFromComponents(layeredGridPanel, c);
		addRecipientsComponents(layeredGridPanel, c);
		addTestButton(c);
		
		// Starts hidden. init's setSelected on the master switch fires the ItemListener only when
		// the state actually changes, so a model with the switch off must find the panel already
		// hidden.
		_panel.setVisible(false);
		// Added last so it reuses c. It overrides gridx and gridy and lands in _centerPanel on the
		// master switch's row, not in _panel.
		addOKButton(c);
		
		// No row is selected yet, so Modify, Delete and Send Test start disabled. The pre-selected
		// None radio also disables all four credential fields.
		enableDisable();
	}

	
	/**
	 * Puts _panel at row 2 of _centerPanel, spanning the same 6 columns as the title row. Weights
	 * of 1.0 make it take all the spare space below the title and the master switch.
	 */
	protected void configureCenterPanel(GridBagConstraints c)
	{
		_panel.setOpaque(true);
		// Opaque with an alpha-zero colour, so the component paints a fully transparent
		// background. The same pattern is repeated for every label and radio button below.
		_panel.setBackground(new Color(0, 0, 0, 0));

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 6;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		_centerPanel.add(_panel, c);
	}


	/**
	 * The title covers columns 0–4 of row 0 and the close label takes column 5, giving the six
	 * columns that the settings panel below spans.
	 */
	protected void layoutTopComponents(String title)
	{
		GridBagConstraints c = new GridBagConstraints();
		
		_titleLabel.setText(title);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 5;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		_centerPanel.add(_titleLabel, c);
		
		c = new GridBagConstraints();
		c.gridx = 5;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		_centerPanel.add(_xLabel, c);
	}


	/**
	 * Places the master switch at row 1, columns 0–4, leaving column 5 of that row for the OK
	 * button.
	 */
	protected void addMasterSwitchCheckBox(GridBagConstraints c)
	{
		_masterSwitchCheckbox.setOpaque(true);
		_masterSwitchCheckbox.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 5;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		_centerPanel.add(_masterSwitchCheckbox, c);
		
		_masterSwitchCheckbox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Showing or hiding the whole settings panel is the only effect of the switch in
				// the view. The switch's state reaches the model only when OK is pressed.
				if (_masterSwitchCheckbox.isSelected())
				{
					_panel.setVisible(true);
				}
				else
				{
					_panel.setVisible(false);
				}

				// Changing a child's visibility changes the grid's layout. revalidate makes the
				// layout manager recompute it, and repaint clears the area the hidden panel
				// occupied.
				_centerPanel.invalidate();
				_centerPanel.revalidate();
				_centerPanel.repaint();
			}
		});

	}
	
	
	/**
	 * The OK handler rebuilds every model part from the current widgets rather than patching the
	 * existing objects. Whatever is on screen, including the hidden panel's contents, replaces the
	 * stored settings.
	 */
	protected void addOKButton(GridBagConstraints c)
	{
		c.gridx = 5;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5, 5, 5, 0);
		_centerPanel.add(_okButton, c);
		
		_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				EmailModel emailModel = _decimatorModel.getCarrierMonitorModel().getEmailModel();

				// Port text is read as a Double and truncated by intValue. For example, "587"
				// becomes 587.0 and then 587.
				MailServer mailServer = new MailServer(_mailServerNameValue.getText(), _mailServerPortValue.getDouble().intValue());
				
				// NONE is the fallback whenever neither SSL nor TLS is selected.
				AuthenticationStyle authenticationStyle = AuthenticationStyle.NONE;

				if (_sslAuthenticationRadioButton.isSelected())
				{
					authenticationStyle = AuthenticationStyle.SSL;
				}
				else if (_tlsAuthenticationRadioButton.isSelected())
				{
					authenticationStyle = AuthenticationStyle.TLS;
				}

				// Both credential pairs are stored whatever style is chosen, so switching from SSL
				// to TLS and back keeps the SSL username and password.
				MailAuthentication mailAuthentication = new MailAuthentication(authenticationStyle, _sslUserNameValue.getText(), new String(_sslPasswordValue.getPassword()), _tlsUserNameValue.getText(), new String(_tlsPasswordValue.getPassword()));
				
				From from = new From(_fromNameValue.getText(), _fromEmailValue.getText());
				
				Recipients recipients = new Recipients();
				
				// Recipients are rebuilt in table order, so an empty table yields an empty
				// Recipients object.
				for (int row = 0; row < _dtm.getRowCount(); row++)
				{
					String emailAddress = _dtm.getValueAt(row, EMAIL_COLUMN).toString();
					String name = _dtm.getValueAt(row, NAME_COLUMN).toString();
					// The cast relies on the Style column holding RecipientStyle values. Add, init
					// and the combo cell editor are the only writers of that column.
					RecipientStyle recipientStyle = (RecipientStyle) _dtm.getValueAt(row, TYPE_COLUMN);
					
					recipients.add(new Recipient(emailAddress, name, recipientStyle));
				}
				
				// All five setters run before the layer is hidden, so the model holds the complete
				// new configuration once the editor closes.
				emailModel.setMasterSwitchEnabled(_masterSwitchCheckbox.isSelected());
				
				emailModel.setMailServer(mailServer);
				
				emailModel.setMailAuthentication(mailAuthentication);
				
				emailModel.setFrom(from);
				
				emailModel.setRecipients(recipients);
				
				_layeredGridPanel.hideEditLayer();
			}
		});
	}


	/**
	 * The test button goes at row 13, column 3, under the recipient table. gridy was 9 after the
	 * scroll pane was placed, and 9 + 4 = 13. Its weights stay at 1.0 because they carry over from
	 * the scroll pane's constraints.
	 */
	protected void addTestButton(GridBagConstraints c)
	{
		c.gridx = 3;
		c.gridy += 4;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 5, 0);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(_testButton, c);
		
		_testButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The table allows a single selection, so this is the one chosen recipient, or
					// -1 when none is selected and the click does nothing.
					int row = _recipientTable.getSelectedRow();
					
					if (row != -1)
					{
						String mailServer = _mailServerNameValue.getText();
						// Unlike OK, which reads the port through getDouble, the test reads it
						// with getInteger.
						int mailServerPort = _mailServerPortValue.getInteger();
						String from = _fromEmailValue.getText();
						String to = _dtm.getValueAt(row, EMAIL_COLUMN).toString();
						// The name is read but not used in the test message
						_dtm.getValueAt(row, NAME_COLUMN).toString();
						
						// A fixed plain-text body. It does not depend on the recipient's
						// RecipientStyle.
						StringBuffer sb = new StringBuffer();
						sb.append("CONGRATULATIONS!");
						sb.append("\n");
						sb.append("\n");
						sb.append("You have successfully configured the email for the Decimator.");
						sb.append("\n");
						sb.append("\n");
						sb.append("Now is a good time to save your settings in a project file by selecting the ");
						sb.append("\n");
						sb.append("\n");
						sb.append("      \"SAVE/OPEN | Save Project\"");
						sb.append("\n");
						sb.append("\n");
						sb.append("menu item.");
						
						String text = sb.toString();
						
						// After construction the ButtonGroup always has one radio selected, so
						// exactly one of these three branches runs. Each passes only the
						// credentials belonging to its own style.
						if (_noneAuthenticationRadioButton.isSelected())
						{
							sendNonSecureEmailOnAThread(mailServer, mailServerPort, from, to, "SUCCESS - Decimator Test", text);
						}
						else if (_sslAuthenticationRadioButton.isSelected())
						{
							sendSslEmailOnAThread(mailServer, mailServerPort, _sslUserNameValue.getText(), new String(_sslPasswordValue.getPassword()), from, to, "SUCCESS - Decimator Test", text);
						}
						else if (_tlsAuthenticationRadioButton.isSelected())
						{
							sendTlsEmailOnAThread(mailServer, mailServerPort, _tlsUserNameValue.getText(), new String(_tlsPasswordValue.getPassword()), from, to, "SUCCESS - Decimator Test", text);
						}
					}
				}
				catch (Exception e)
				{
					// Reports only failures that happen on the event thread while gathering
					// values. Send failures happen on the worker threads and are reported there.
					_logger.log(Level.SEVERE, e.getMessage(), e);
					
					JOptionPane.showMessageDialog(_testButton, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}


		});
	}


	/**
	 * Runs the send on a new thread so the SMTP exchange does not freeze the Swing event thread.
	 * Every click starts its own thread.
	 */
	private void sendNonSecureEmailOnAThread(final String mailServer, final int port, final String from, final String to, final String title, final String text)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// Wraps the single test address in a one-element ArrayList, the list form the
					// JavaMail helper takes for recipients.
					JavaMail.sendNonSecureMail(mailServer, port, from, new ArrayList<String>(Arrays.asList(new String[] {to})), title, text);
				}
				catch (final MessagingException e)
				{
					_logger.log(Level.SEVERE, e.getMessage(), e);
					
					// The worker thread must not touch Swing directly, so the error dialog is
					// posted back to the event thread. The exception is final so that the
					// anonymous Runnable can capture it.
					SwingUtilities.invokeLater(
                        new Runnable()
                        {
                        	public void run()
                        	{
                        		JOptionPane.showMessageDialog(_testButton, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        	}
                        });
				}
			}
		}.start();
	}
	
	
	/**
	 * Same threading and error reporting as the non-secure variant. It adds the SSL username and
	 * password read at click time.
	 */
	private void sendSslEmailOnAThread(final String mailServer, final int port, final String username, final String password, final String from, final String to, final String title, final String text)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					JavaMail.sendSSLMail(mailServer, port, username, password, from, new ArrayList<String>(Arrays.asList(new String[] {to})), title, text);
				}
				catch (final MessagingException e)
				{
					_logger.log(Level.SEVERE, e.getMessage(), e);
					
					SwingUtilities.invokeLater(
                        new Runnable()
                        {
                        	public void run()
                        	{
                        		JOptionPane.showMessageDialog(_testButton, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        	}
                        });
				}
			}
		}.start();
	}
	
	
	/**
	 * Same threading and error reporting as the non-secure variant. It adds the TLS username and
	 * password read at click time.
	 */
	private void sendTlsEmailOnAThread(final String mailServer, final int port, final String username, final String password, final String from, final String to, final String title, final String text)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					JavaMail.sendTLSMail(mailServer, port, username, password, from, new ArrayList<String>(Arrays.asList(new String[] {to})), title, text);
				}
				catch (final MessagingException e)
				{
					_logger.log(Level.SEVERE, e.getMessage(), e);
					
					SwingUtilities.invokeLater(
                        new Runnable()
                        {
                        	public void run()
                        	{
                        		JOptionPane.showMessageDialog(_testButton, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        	}
                        });
				}
			}
		}.start();
	}
	
	
	/**
	 * Lays out the recipient entry fields in column 1, the Add, Modify and Delete buttons in
	 * column 2, and the table in columns 3–4. It then wires the buttons to edit _dtm.
	 */
	protected void addRecipientsComponents(LayeredGridPanel layeredGridPanel, GridBagConstraints c)
	{
		JLabel recipientsLabel = new JLabel("Recipients");
		recipientsLabel.setOpaque(true);
		recipientsLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		// Continues from the From section's last row, 7, so the Recipients label sits at row 8 and
		// the Email, Name and Style rows follow at 9, 10 and 11.
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(10, 5, 0, 5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(recipientsLabel, c);

		JLabel emailAddLabel = new JLabel("Email :");
		emailAddLabel.setOpaque(true);
		emailAddLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(emailAddLabel, c);

		_recipientsEmailValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_recipientsEmailValue);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		_panel.add(_recipientsEmailValue, c);
		
		JLabel nameLabel = new JLabel("Name :");
		nameLabel.setOpaque(true);
		nameLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(nameLabel, c);
		
		_recipientsNameValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_recipientsNameValue);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 0, 0);
		_panel.add(_recipientsNameValue, c);

		JLabel styleLabel = new JLabel("Style :");
		styleLabel.setOpaque(true);
		styleLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(styleLabel, c);
		
		_recipientsStyle = new JComboBox<RecipientStyle>();
		_recipientsStyle.addItem(RecipientStyle.SIMPLE_TEXT);
		_recipientsStyle.addItem(RecipientStyle.RICH_HTML_REPORT);
		
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 0, 0);
		_panel.add(_recipientsStyle, c);

		
		c.gridx = 2;
		// Steps back from the Style row, 11, to the Email row, 9. This puts Add, Modify and Delete
		// beside the three entry rows at 9, 10 and 11.
		c.gridy -= 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		_panel.add(_addButton, c);
		
		c.gridx = 2;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		_panel.add(_modifyButton, c);
		
		c.gridx = 2;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		_panel.add(_deleteButton, c);

		JScrollPane scrollPane = new JScrollPane(_recipientTable);
		c.gridx = 3;
		// Back from Delete's row, 11, to 9. The table then spans rows 9–12 and columns 3–4, and
		// its weights let it absorb spare space.
		c.gridy -= 2;
		c.gridwidth = 2;
		c.gridheight = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		_panel.add(scrollPane, c);
		
		// The table was built on the empty _dtm, and each addColumn makes it recreate its columns.
		// The three columns must exist before getColumn(TYPE_COLUMN) can fetch index 2.
		_dtm.addColumn("Email");
		_dtm.addColumn("Name");
		_dtm.addColumn("Style");
		// Lets the Style cell be changed in place from the same two values the entry combo offers,
		// keeping RecipientStyle objects in that column.
		JComboBox<RecipientStyle> styleEditor = new JComboBox<RecipientStyle>(new RecipientStyle[] {RecipientStyle.SIMPLE_TEXT, RecipientStyle.RICH_HTML_REPORT});
		_recipientTable.getColumnModel().getColumn(TYPE_COLUMN).setCellEditor(new DefaultCellEditor(styleEditor));

		_addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Add works as an upsert keyed on the exact email string. A matching row gets a
				// new name and style, and any other address is appended.
				String emailAddress = _recipientsEmailValue.getText();
				String name = _recipientsNameValue.getText();
				RecipientStyle recipientStyle = (RecipientStyle) _recipientsStyle.getSelectedItem();
			
				int selectedrowToEdit = -1;
				for (int row = 0; row < _dtm.getRowCount(); row++)
				{
					if (emailAddress.equals(_dtm.getValueAt(row, EMAIL_COLUMN).toString()))
					{
						selectedrowToEdit = row;
						break;
					}
				}
				
				if (selectedrowToEdit == -1)
				{
					_dtm.addRow(new Object[] {emailAddress, name, recipientStyle});
				}
				else
				{
					_dtm.setValueAt(name, selectedrowToEdit, NAME_COLUMN);
					_dtm.setValueAt(recipientStyle, selectedrowToEdit, TYPE_COLUMN);
				}
				
				enableDisable();
			}
		});
		
		_modifyButton.addActionListener(new ActionListener()
		{
			// Modify never changes the table itself. It copies the selected row into the entry
			// fields, and the user edits them and presses Add, which updates the row with the same
			// email.
			public void actionPerformed(ActionEvent ae)
			{
				int row = _recipientTable.getSelectedRow();
				
				if (row != -1)
				{
					// If the user changes the email before pressing Add, no row matches it. A new
					// row is appended and the original row stays in the table.
					String email = _dtm.getValueAt(row, EMAIL_COLUMN).toString();
					String name = _dtm.getValueAt(row, NAME_COLUMN).toString();
					RecipientStyle recipientStyle = (RecipientStyle) _dtm.getValueAt(row, TYPE_COLUMN);
					
					_recipientsEmailValue.setText(email);
					_recipientsNameValue.setText(name);
					_recipientsStyle.setSelectedItem(recipientStyle);
					
					enableDisable();
				}
			}
		});
		
		_deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Deleting affects only _dtm. The model keeps the row until OK writes the table
				// back.
				int row = _recipientTable.getSelectedRow();
				
				if (row != -1)
				{
					_dtm.removeRow(row);
					_dtm.fireTableRowsDeleted(row, row);
					
					enableDisable();
				}
			}
		});
		
		// Single selection is what lets the handlers treat getSelectedRow as the one selected
		// recipient.
		_recipientTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_recipientTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				// Every selection change, including the selection being cleared, re-runs
				// enableDisable so that Modify, Delete and Send Test follow the selection.
				enableDisable();
			}
		});

	}
	

	/**
	 * Continues from the authentication panel's row, 4, placing the From label at row 5 and the
	 * Email and Name fields at rows 6 and 7.
	 */
	protected void addFromComponents(LayeredGridPanel layeredGridPanel, GridBagConstraints c)
	{
		JLabel fromLabel = new JLabel("From");
		fromLabel.setOpaque(true);
		fromLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(10, 5, 0, 5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(fromLabel, c);

		JLabel emailAddLabel = new JLabel("Email :");
		emailAddLabel.setOpaque(true);
		emailAddLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(emailAddLabel, c);

		_fromEmailValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_fromEmailValue);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		_panel.add(_fromEmailValue, c);
		
		JLabel nameLabel = new JLabel("Name :");
		nameLabel.setOpaque(true);
		nameLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(nameLabel, c);
		
		_fromNameValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_fromNameValue);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 0, 0);
		_panel.add(_fromNameValue, c);
	}
	
	
	/**
	 * Sets gridy to 1 outright, so the mail server section starts at the top of _panel whatever c
	 * held before. Name and Port then follow at rows 2 and 3.
	 */
	protected void addMailServerComponents(LayeredGridPanel layeredGridPanel, GridBagConstraints c)
	{
		JLabel mailServerLabel = new JLabel("Mail Server");
		mailServerLabel.setOpaque(true);
		mailServerLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 5);
		c.anchor = GridBagConstraints.WEST;
		_panel.add(mailServerLabel, c);
		
		JLabel nameLabel = new JLabel("Name :");
		nameLabel.setOpaque(true);
		nameLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		_panel.add(nameLabel, c);
		
		_mailServerNameValue = new EntryTextField(22, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_mailServerNameValue);
		// GridBagLayout falls back to minimum sizes when the panel is narrower than preferred. The
		// 200-pixel minimum keeps the server field usable rather than shrinking to almost nothing.
		_mailServerNameValue.setMinimumSize(new Dimension(200, _mailServerNameValue.getPreferredSize().height));
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 0, 0);
		_panel.add(_mailServerNameValue, c);

		JLabel portLabel = new JLabel("Port :");
		portLabel.setOpaque(true);
		portLabel.setBackground(new Color(0, 0, 0, 0));
		
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(portLabel, c);
		
		_mailServerPortValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_mailServerPortValue);
		c.gridx = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = new Insets(5, 5, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		_panel.add(_mailServerPortValue, c);
	}
	
	
	/**
	 * Builds the nested authentication grid with its own constraints, pc. Its rows are: label 0,
	 * None 1, SSL 2, SSL user 3, SSL password 4, TLS 5, TLS user 6, TLS password 7. The radios sit
	 * in column 1, the labels in column 2 and the fields in column 3.
	 */
	protected void addAuthenticationPanel(LayeredGridPanel layeredGridPanel, GridBagConstraints c)
	{
		// The group makes the three radios mutually exclusive. Selecting one deselects the others.
		ButtonGroup buttonGroup = new ButtonGroup();

		GridBagConstraints pc = new GridBagConstraints();
		
		_authenticationPanel.setOpaque(true);
		_authenticationPanel.setBackground(new Color(0, 0, 0, 0));
		
		JLabel authenticationLabel = new JLabel("Authentication");
		authenticationLabel.setOpaque(true);
		authenticationLabel.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 0;
		// A new GridBagConstraints has gridy set to RELATIVE, which is -1, so this increment
		// yields row 0.
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(10, 5, 0, 5);
		pc.anchor = GridBagConstraints.WEST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(authenticationLabel, pc);
		
		_noneAuthenticationRadioButton = new JRadioButton("None");
		// A user click on any radio re-applies which credential fields are editable.
		_noneAuthenticationRadioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				enableDisableAuthenticationComponents();
			}
		});
		buttonGroup.add(_noneAuthenticationRadioButton);
		
		_noneAuthenticationRadioButton.setOpaque(true);
		_noneAuthenticationRadioButton.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 1;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.WEST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_noneAuthenticationRadioButton, pc);
		
		_sslAuthenticationRadioButton = new JRadioButton("SSL");
		_sslAuthenticationRadioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				enableDisableAuthenticationComponents();
			}
		});
		buttonGroup.add(_sslAuthenticationRadioButton);
		
		_sslAuthenticationRadioButton.setOpaque(true);
		_sslAuthenticationRadioButton.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 1;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.WEST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_sslAuthenticationRadioButton, pc);
		
		_userNameSSLLabel = new JLabel("User name :");
		_userNameSSLLabel.setOpaque(true);
		_userNameSSLLabel.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 2;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.EAST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_userNameSSLLabel, pc);
		
		_sslUserNameValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_sslUserNameValue);
		_sslUserNameValue.setMinimumSize(new Dimension(200, _sslUserNameValue.getPreferredSize().height));
		pc.gridx = 3;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.CENTER;
		pc.fill = GridBagConstraints.HORIZONTAL;
		_authenticationPanel.add(_sslUserNameValue, pc);

		_passwordSSLLabel = new JLabel("Password :");
		_passwordSSLLabel.setOpaque(true);
		_passwordSSLLabel.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 2;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.EAST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_passwordSSLLabel, pc);
		
		// The password fields are plain JPasswordFields rather than EntryTextFields. Their char[]
		// contents are turned into Strings by the OK and Send Test handlers.
		_sslPasswordValue = new JPasswordField(18);
		VirtualKeyboard.addMouseListenerToJTextComponent(_sslPasswordValue);
		_sslPasswordValue.setMinimumSize(new Dimension(200, _sslPasswordValue.getPreferredSize().height));
		pc.gridx = 3;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.CENTER;
		pc.fill = GridBagConstraints.HORIZONTAL;
		_authenticationPanel.add(_sslPasswordValue, pc);

		_tlsAuthenticationRadioButton = new JRadioButton("TLS");
		_tlsAuthenticationRadioButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				enableDisableAuthenticationComponents();
			}
		});
		buttonGroup.add(_tlsAuthenticationRadioButton);
		
		_tlsAuthenticationRadioButton.setOpaque(true);
		_tlsAuthenticationRadioButton.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 1;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.WEST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_tlsAuthenticationRadioButton, pc);
		
		_userNameTLSLabel = new JLabel("User name :");
		_userNameTLSLabel.setOpaque(true);
		_userNameTLSLabel.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 2;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.EAST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_userNameTLSLabel, pc);
		
		_tlsUserNameValue = new EntryTextField(18, layeredGridPanel, _okButton);
		VirtualKeyboard.addMouseListenerToJTextComponent(_tlsUserNameValue);
		_tlsUserNameValue.setMinimumSize(new Dimension(200, _tlsUserNameValue.getPreferredSize().height));
		pc.gridx = 3;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.CENTER;
		pc.fill = GridBagConstraints.HORIZONTAL;
		_authenticationPanel.add(_tlsUserNameValue, pc);

		_passwordTLSLabel = new JLabel("Password :");
		_passwordTLSLabel.setOpaque(true);
		_passwordTLSLabel.setBackground(new Color(0, 0, 0, 0));
		
		pc.gridx = 2;
		pc.gridy++;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.EAST;
		pc.fill = GridBagConstraints.NONE;
		_authenticationPanel.add(_passwordTLSLabel, pc);
		
		_tlsPasswordValue = new JPasswordField(18);
		VirtualKeyboard.addMouseListenerToJTextComponent(_tlsPasswordValue);
		_tlsPasswordValue.setMinimumSize(new Dimension(200, _tlsPasswordValue.getPreferredSize().height));
		pc.gridx = 3;
		pc.gridwidth = 1;
		pc.gridheight = 1;
		pc.insets = new Insets(5, 5, 0, 0);
		pc.anchor = GridBagConstraints.CENTER;
		pc.fill = GridBagConstraints.HORIZONTAL;
		_authenticationPanel.add(_tlsPasswordValue, pc);

		// Places the whole nested panel as one cell of _panel at row 4, spanning 4 columns and
		// aligned left without stretching.
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 4;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		_panel.add(_authenticationPanel, c);
		
		// Making None the initial choice guarantees that one radio is always selected. setSelected
		// fires no ActionEvent, so the credential fields are disabled later by the constructor's
		// enableDisable.
		_noneAuthenticationRadioButton.setSelected(true);
	}
	
	
	/**
	 * Only the input fields are toggled, and the labels stay enabled. If no radio were selected,
	 * every field would keep its current state.
	 */
	private void enableDisableAuthenticationComponents()
	{
		if (_noneAuthenticationRadioButton.isSelected())
		{
			_sslUserNameValue.setEnabled(false);
			_sslPasswordValue.setEnabled(false);
			_tlsUserNameValue.setEnabled(false);
			_tlsPasswordValue.setEnabled(false);
		}
		else if (_sslAuthenticationRadioButton.isSelected())
		{			
			_sslUserNameValue.setEnabled(true);
			_sslPasswordValue.setEnabled(true);
			_tlsUserNameValue.setEnabled(false);
			_tlsPasswordValue.setEnabled(false);
		}
		else if (_tlsAuthenticationRadioButton.isSelected())
		{			
			_sslUserNameValue.setEnabled(false);
			_sslPasswordValue.setEnabled(false);
			_tlsUserNameValue.setEnabled(true);
			_tlsPasswordValue.setEnabled(true);
		}
	}
	
	   /**
	    * Loads the stored email settings into every widget and replaces the table contents. Any
	    * unsaved edits from a previous visit are discarded.
	    */
	   @Override
	   public void init()
	   {
		   EmailModel emailModel = _decimatorModel.getCarrierMonitorModel().getEmailModel();
		   
		   // If this changes the checkbox state, the ItemListener fires and shows or hides the
		   // settings panel to match.
		   _masterSwitchCheckbox.setSelected(emailModel.isMasterSwitchEnabled());
		   
		   MailServer mailServer = emailModel.getMailServer();
		   _mailServerNameValue.setText(mailServer.getName());
		   _mailServerPortValue.setText(String.valueOf(mailServer.getPort()));
		   
		   MailAuthentication mailAuthentication = emailModel.getMailAuthentication();
		   
		   AuthenticationStyle authenticationStyle = mailAuthentication.getAuthenticationStyle();
		   // A style other than these three leaves whichever radio was already selected.
		   if (authenticationStyle == AuthenticationStyle.NONE)
		   {
			   _noneAuthenticationRadioButton.setSelected(true);
		   }
		   else if (authenticationStyle == AuthenticationStyle.SSL)
		   {
			   _sslAuthenticationRadioButton.setSelected(true);
		   }
		   else if (authenticationStyle == AuthenticationStyle.TLS)
		   {
			   _tlsAuthenticationRadioButton.setSelected(true);
		   }
		   
		   // All four credential fields are filled whatever style is active, matching how OK saves
		   // both pairs.
		   _sslUserNameValue.setText(mailAuthentication.getSslUsername());
		   _sslPasswordValue.setText(mailAuthentication.getSslPassword());
		   _tlsUserNameValue.setText(mailAuthentication.getTlsUsername());
		   _tlsPasswordValue.setText(mailAuthentication.getTlsPassword());
		   
		   From from = emailModel.getFrom();
		   _fromEmailValue.setText(from.getEmail());
		   _fromNameValue.setText(from.getName());

		   // Clears the entry row so that a new recipient starts blank with the default style.
		   _recipientsEmailValue.setText("");
		   _recipientsNameValue.setText("");
		   _recipientsStyle.setSelectedItem(RecipientStyle.SIMPLE_TEXT);
		   
		   // Removing row 0 until none remain empties the table one row at a time. Recipients are
		   // then re-added in the model's order.
		   while (_dtm.getRowCount() > 0)
		   {
			   _dtm.removeRow(0);
		   }
		   
		   Recipients recipients = emailModel.getRecipients();
		   for (Recipient recipient : recipients.getRecipients())
		   {
			   _dtm.addRow(new Object[] {recipient.getEmailAddress(), recipient.getName(), recipient.getRecipientStyle()});
		   }
		   
		   // Programmatic setSelected on the radios fires no action event, so this call is what
		   // brings the credential fields and the row buttons in line with the loaded data.
		   enableDisable();
	   }

	/**
	 * Deferred with invokeLater so the focus request runs after the current event has finished.
	 * selectAll means typing replaces the existing server name.
	 */
	@Override
	public void initializeFocus()
	{
        SwingUtilities.invokeLater(
            new Runnable()
            {
            	public void run()
            	{
        			_mailServerNameValue.requestFocus();
        			_mailServerNameValue.selectAll();
            	}
            });
	}
	
	
	/**
	 * Modify, Delete and Send Test all act on the selected row, so they are enabled only while a
	 * row is selected. The call then re-syncs the credential fields with the radio buttons.
	 */
	private void enableDisable()
	{
		boolean selectionExists = _recipientTable.getSelectedRowCount() > 0;
		
		_modifyButton.setEnabled(selectionExists);
		_deleteButton.setEnabled(selectionExists);
		_testButton.setEnabled(selectionExists);
		
		enableDisableAuthenticationComponents();
	}
	
	
	
}
