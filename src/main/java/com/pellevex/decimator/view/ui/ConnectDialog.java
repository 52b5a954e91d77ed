/*
 * Modal dialog that collects an IP address and a port, offering previously used pairs read from
 * recentConnections.txt in the jar directory. The constructor builds the input fields, then the
 * recent table, then the buttons, and finally packs and centers the dialog. A caller runs
 * showDialog, which blocks until OK or Exit hides the dialog, then reads clickedOK and getCardId.
 * saveRecentData rewrites the file with the chosen entry first. Selecting a table row copies it
 * into the text fields, and any edit of those fields clears the table selection.
 */
package com.pellevex.decimator.view.ui;

import com.pellevex.decimator.DecimatorApp;
import com.pellevex.decimator.model.settings.CardId;
import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.view.screen.virtualkeyboard.VirtualKeyboard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ConnectDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	private JTextField ipAddressTextField = new JTextField(10);
	private JButton ipAddressVirtualKeyboardButton = new JButton();
	
	private JTextField portTextField = new JTextField(10);
	private JButton portVirtualKeyboardButton = new JButton();
	
	private JTable recentTable;
	private JButton okButton = new JButton("OK");
	private JButton exitButton = new JButton("Exit");
	/**
	 * These hold the result of the latest showing. Only a successful OK sets them, and showDialog
	 * resets them.
	 */
	private CardId _cardId = null;
	private boolean _clickedOK = false;
	
	private static Logger _logger = DecimatorLogger.getLogger(ConnectDialog.class.getName());
	
	/**
	 * Any change to either field deselects the table row. Clearing the selection fires the
	 * selection listener with no selected row, and that listener then leaves the fields alone.
	 */
	private DocumentListener documentListener = new DocumentListener()
	{		
		@Override
		public void changedUpdate(DocumentEvent event)
		{
			recentTable.clearSelection();
		}

		@Override
		public void removeUpdate(DocumentEvent event)
		{
			recentTable.clearSelection();
		}

		@Override
		public void insertUpdate(DocumentEvent event)
		{
			recentTable.clearSelection();
		}};
	
	public ConnectDialog(JFrame frame)
	{
		// Passing true makes the dialog modal, so setVisible(true) in showDialog blocks its caller
		// until the dialog is hidden.
		super(frame, true);
		
		setTitle(CurrentProduct.instance().getAppNameSimpleText() + " Connection");
	
		layoutInputFields();

		// This must follow layoutInputFields, because it either selects row 0 or writes defaults
		// into the text fields. The fields' document listener also needs recentTable to exist
		// before any text changes.
		layoutTable();

		layoutButtonPanel();
					
		// Close handling
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// Size
		setPreferredSize(new Dimension(300, 350));
		pack();
		
		centerDialogOnScreen();
	}
	
	/**
	 * The previous result is cleared before showing. So after an earlier OK, leaving through Exit
	 * or the title bar reports clickedOK false and a null CardId, and HIDE_ON_CLOSE keeps the
	 * dialog reusable.
	 */
	public void showDialog()
	{
		_cardId = null;
		_clickedOK = false;
		setVisible(true);
	}
	
	public boolean clickedOK()
	{
		return _clickedOK;
	}
	
	public CardId getCardId()
	{
		return _cardId;
	}
	
	private void layoutInputFields()
	{
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is shared by every cell: each cell overwrites gridx and gridy.
        // gridwidth stays 1 until the separator sets it to 3 so it spans all three columns.
        c.insets = new Insets(5, 5, 0, 0);
                
        // IP Address
        JLabel ipAddressLbl = new JLabel("IP Address");
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        p.add(ipAddressLbl, c);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        ipAddressTextField.getDocument().addDocumentListener(documentListener);
        p.add(ipAddressTextField, c);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy = 0;
        ipAddressVirtualKeyboardButton.setPreferredSize(new Dimension(32, 32));
        ipAddressVirtualKeyboardButton.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent event)
			{
				VirtualKeyboard.forceShowVirtualKeyboard(ipAddressTextField);
			}
		});        
        // The icon is loaded once through the class loader and reused by both keyboard buttons.
        ImageIcon icon = new ImageIcon(DecimatorApp.class.getClassLoader().getResource("com/pellevex/decimator/view/ui/keyboard2.png"));
        ipAddressVirtualKeyboardButton.setIcon(icon);
        p.add(ipAddressVirtualKeyboardButton, c);       
        
        // Port
        JLabel portLbl = new JLabel("Port");
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        p.add(portLbl, c);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
		portTextField.getDocument().addDocumentListener(documentListener);
        p.add(portTextField, c);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy = 1;
        portVirtualKeyboardButton.setPreferredSize(new Dimension(32, 32));
        portVirtualKeyboardButton.addActionListener(new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent event)
			{
				VirtualKeyboard.forceShowVirtualKeyboard(portTextField);
			}
		});        
        portVirtualKeyboardButton.setIcon(icon);
        p.add(portVirtualKeyboardButton, c);        
                
        // Separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 3;
        JSeparator sep = new JSeparator();
        p.add(sep, c);
                
        // Add to dialog
        getContentPane().add(p, BorderLayout.NORTH);
	}
	
	private void layoutTable()
	{
        JPanel p = new JPanel(new BorderLayout());
        
        JLabel recentLbl = new JLabel("Recent:");
        recentLbl.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        p.add(recentLbl, BorderLayout.NORTH);
        
        // Rows come straight from the file as two-element String arrays, so both columns hold
        // Strings.
        Object[][] data = loadRecentData();
        String column[] = new String[2];
        column[0] = "IP Address";
        column[1] = "Port";
        
        DefaultTableModel model = new DefaultTableModel(data, column);
        recentTable = new JTable(model);
        JScrollPane sp = new JScrollPane(recentTable);   
        
		makeJTableNonEditable(recentTable); 
		
		// Only allow a single row to be selected
		recentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Make sure the text fields are populated with the selected row
		recentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{			
			@Override
			public void valueChanged(ListSelectionEvent event)
			{
				// This listener is registered before row 0 is selected below, so that initial
				// selection also fills the text fields.
				updateTextFieldsBasedOnTableSelection();
			}
		});
		
		recentTable.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// By default JTable uses Tab to move between cells. Consuming the key and calling
				// transferFocus moves focus to the next component instead.
				if (e.getKeyCode() == KeyEvent.VK_TAB)
				{
					e.consume();
					
					// Force focus to transfer
					recentTable.transferFocus();
				}
			}
		});
		
		// Pick the first row highlighted by default
		if (recentTable.getModel().getRowCount() > 0)
		{
			// Selecting row 0 fires the selection listener, which copies the first entry in the
			// file into the fields.
			recentTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		// If no recent data exists on disk, load up the recent with the Out-of-box defaults
		else
		{
			initializeWithOutOfTheBoxDefaults();
		}
        
        p.add(sp, BorderLayout.CENTER);
        getContentPane().add(p);        
	}
	
	protected void initializeWithOutOfTheBoxDefaults()
	{
		// Default address and port, used when the recent file is missing or yields no valid rows.
		ipAddressTextField.setText("192.168.10.1");
		portTextField.setText("9784");		
	}
	
	/**
	 * Reads lines of the form ip,port. Blank lines and lines that don't split into exactly two
	 * fields are skipped, and both parts are trimmed. A missing file gives an empty matrix, and a
	 * read error keeps whatever rows were collected before it.
	 */
	private Object[][] loadRecentData()
	{
		ArrayList<Object[]> dataList = new ArrayList<Object[]>();
				
		FileInputStream fis = null;
		BufferedReader br = null;
		try
		{			
			File recentFile = getRecentFile();
			if (recentFile.exists())
			{
				fis = new FileInputStream(recentFile);	
				br = new BufferedReader(new InputStreamReader(fis));
				
				String line = null;
				while ((line = br.readLine()) != null)
				{
					line = line.trim();
					
					if (line.length() > 0)
					{
						String[] splt = line.split(",");
						if (splt.length == 2)
						{
							Object[] rowObjs = new Object[2];
							rowObjs[0] = splt[0].trim();
							rowObjs[1] = splt[1].trim();
							dataList.add(rowObjs);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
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
		
		// Now convert the array list into the matrix we need for the table model
		Object[][] rowMatrix = new Object[dataList.size()][];
		for (int i = 0; i<dataList.size(); i++)
		{
			rowMatrix[i] = dataList.get(i);
		}
				
		// Return the row data matrix
		return rowMatrix;
	}
	
	private static File getRecentFile()
	{
		// Resolved against the jar directory reported by DecimatorLogger, and shared by
		// loadRecentData and saveRecentData so both use the same path.
		return new File(DecimatorLogger.getJarDir().getAbsolutePath(), "recentConnections.txt");
	}
	
	/**
	 * Rewrites the file from scratch: the given card first, then the table's rows in order. Any
	 * row matching the card in both address and port is skipped, so a reused entry moves to the
	 * top instead of appearing twice. The table itself is not updated, so the new order only
	 * appears in a dialog built later.
	 */
	public void saveRecentData(CardId cardId)
	{
		FileWriter fw = null;
		BufferedWriter bw = null;
		try
		{
			File recentFile = getRecentFile();
			fw = new FileWriter(recentFile);
			bw = new BufferedWriter(fw);
			
			String newline = System.getProperty("line.separator");
			// numRows counts the lines already in the buffer, starting at 1 for the card. The
			// limit is checked before each row, so up to ten table rows are added and the file
			// holds at most eleven lines.
			int numRows = 0;			
			StringBuffer buffer = new StringBuffer();
			buffer.append(cardId.getIpAddress()); buffer.append(","); buffer.append(cardId.getPort());buffer.append(newline);
			numRows++;
			
			DefaultTableModel model = (DefaultTableModel) recentTable.getModel();
			for (int row = 0; row < model.getRowCount(); row++)
			{				
				// If the buffer exceeds ten rows, then don't write any more rows
				if (numRows > 10)
				{
					break;
				}
				
				String ipAddress = model.getValueAt(row, 0).toString();
				// If a port cell isn't an integer, this line throws and control jumps to the
				// catch, which logs it. The buffer is then never written.
				int port = new Integer(model.getValueAt(row, 1).toString());
				
				// Only add it to the buffer if this entry is not the same as what's passed into this saveRecentData method
				if (!ipAddress.equals(cardId.getIpAddress()) || port != cardId.getPort())
				{				            
					buffer.append(ipAddress); buffer.append(","); buffer.append(port); buffer.append(newline);
					numRows++;
				}
			}
			
			bw.write(buffer.toString());
			
		} 
		catch (Exception e)
		{
			_logger.log(Level.SEVERE, e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (bw != null)
				{
					bw.close();
				}
			}
			catch (Exception e){}
			
			try
			{
				if (fw != null)
				{
					fw.close();
				}
			}
			catch (Exception e){}
		}
	}
	
	// Make every cell in the table non-editable
	private void makeJTableNonEditable(JTable jTable)
	{
		// Make every cell non-editable
		for (int i = 0; i < jTable.getColumnCount(); i++)
		{
			// DefaultTableModel reports Object for every column, so this removes the default
			// editor for Object. With no editor available, JTable won't start editing a cell.
			jTable.setDefaultEditor(jTable.getColumnClass(i), null);
		}
	}
		
	private void layoutButtonPanel()
	{
		// Captured so the anonymous listeners can use the dialog as the parent of their message
		// boxes.
		final ConnectDialog dlg = this;
		JPanel buttonPanel = new JPanel();
		
		// OK
		okButton.setFocusable(true);
		buttonPanel.add(okButton);
		okButton.addActionListener(new ActionListener()
		{					
			@Override
			public void actionPerformed(ActionEvent e)
			{							
				// Validate input before allowing setting to be accepted
				
				// IP Address
				if (ipAddressTextField.getText().trim().length() == 0)
				{
					JOptionPane.showMessageDialog(dlg, "Enter a valid IP Address.", "Invalid Input", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Port
				if (portTextField.getText().trim().length() == 0)
				{
					JOptionPane.showMessageDialog(dlg, "Enter a valid Port. (typically 9784)", "Invalid Input", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				try
				{
					// This parses the untrimmed text, so " 9784" passes the blank check but fails
					// here and shows the integer message. No range check is made on the port. Any
					// exception thrown by CardId produces the same message.
					int port = Integer.valueOf(portTextField.getText());
					_cardId = new CardId(ipAddressTextField.getText(), port);
					_clickedOK = true;
					// Hiding the modal dialog returns control to the caller of showDialog.
					setVisible(false);
				}
				catch (Exception e1)
				{
					// Port isn't an integer
					JOptionPane.showMessageDialog(dlg, "Enter an integer value for Port. (typically 9784)", "Invalid Input", JOptionPane.ERROR_MESSAGE);
				}
			}});
		
		// Exit
		exitButton.setFocusable(true);
		buttonPanel.add(exitButton);
		exitButton.addActionListener(new ActionListener()
		{					
			@Override
			public void actionPerformed(ActionEvent e)
			{							
				// Leaves _clickedOK false and _cardId null, as showDialog set them.
				setVisible(false);
			}});
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
	
	private void centerDialogOnScreen()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses the 300x350 preferred size. On a 1920x1080 screen the top-left corner
		// lands at (810, 365).
		int x = (screenSize.width - this.getPreferredSize().width)/2;
		int y = (screenSize.height - this.getPreferredSize().height)/2;		
		this.setLocation(x, y);
	}
	
	private void updateTextFieldsBasedOnTableSelection()
	{
		// When the document listener clears the selection, this method also runs, gets -1 and does
		// nothing.
		int selectedRow = recentTable.getSelectedRow();
		if (selectedRow != -1)
		{
			// The listeners are detached while the fields are filled. Otherwise each setText would
			// fire them and clear the very selection being shown.
			ipAddressTextField.getDocument().removeDocumentListener(documentListener);
			portTextField.getDocument().removeDocumentListener(documentListener);
			
			ipAddressTextField.setText(recentTable.getValueAt(selectedRow, 0).toString());
			portTextField.setText(recentTable.getValueAt(selectedRow, 1).toString());
			
			ipAddressTextField.getDocument().addDocumentListener(documentListener);
			portTextField.getDocument().addDocumentListener(documentListener);
		}
	}
}
