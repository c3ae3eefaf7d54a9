/*
 * Edits the shared Properties in a dialog with one labelled text field per property key, each
 * prefilled with its current value. Save writes each field's text back into the same Properties
 * object, asks gameMasterScreen to persist them and closes. Cancel closes and leaves the
 * properties untouched. Values are stored as typed text.
 */
package com.galrovex.gmscreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertiesDialog extends JDialog {
	/**
	 * Raw map from property key to its text field, filled by addField and read only by
	 * saveProperties.
	 */
	private Map fieldMap = new HashMap();
	private final Properties properties;
	private JPanel content = new JPanel();
	private final GameMasterScreen gameMasterScreen;
	
	public PropertiesDialog(Properties properties, GameMasterScreen gameMasterScreen) {
		super(gameMasterScreen.getGmFrame());
		this.properties = properties;
		this.gameMasterScreen = gameMasterScreen;
		setLayout(new BorderLayout());

		// The constructor builds components only; it neither sizes nor shows the dialog.
		BoxLayout boxLayout = new BoxLayout(content, BoxLayout.Y_AXIS);
		content.setLayout(boxLayout);
		
		createNameValuePairPanel("Player Display Resolution X", "playerDisplayResolutionX");
		createNameValuePairPanel("Player Display Resolution Y", "playerDisplayResolutionY");
		createNameValuePairPanel("Player Display Physical Width", "playerDisplayPhysicalWidth");
		createNameValuePairPanel("Player Display Physical Height", "playerDisplayPhysicalHeight");
		createNameValuePairPanel("Image Pixels Per Map Inch", "imagePixelsPerMapInch");
		createNameValuePairPanel("Units Per Map Inch", "unitsPerMapInch");
		createNameValuePairPanel("Unit Label", "unitLabel");
		createNameValuePairPanel("Player Display Screen", "playerDisplayScreen");
		createNameValuePairPanel("Animation Enabled", "animationEnabled");
		createNameValuePairPanel("Remove Player Window Menu", "removePlayerWindowMenu");

		add(content, BorderLayout.CENTER);
		
		JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveProperties();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(cancelButton);
		buttonPanel.add(saveButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	private void saveProperties() {
		try {
			// Iteration order is arbitrary, which does not matter because each key is set on its
			// own.
			Set keys = fieldMap.keySet();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String propertyName = (String) iterator.next();
				JTextField field = (JTextField)fieldMap.get(propertyName);
				properties.setProperty(propertyName, field.getText());
			}
			
			// Runs after all fields are copied, so everything edited is persisted in one call.
			gameMasterScreen.saveProperties();

			closeDialog();
		} catch (Exception e) {
			throw new RuntimeException("Failed to save properties.", e);
		}
	}

	private void createNameValuePairPanel(String displayName, String propertyName) {
		// An absent key gives an empty field, and saving then stores an empty string for it.
		JTextField componentField = new JTextField(properties.getProperty(propertyName), 10);
		addField(componentField, displayName, propertyName);
	}

	private void addField(JComponent componentField, String displayName, String propertyName) {
		JLabel label = new JLabel(displayName);
		JPanel panel = new JPanel();
		panel.add(label);
		panel.add(componentField);
		fieldMap.put(propertyName, componentField);
		content.add(panel);
	}

	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}


}
