// Stand-in for the maker's com.bradania.licensing.LicensePropertyManager. There is no licence
// server here, so every answer refuses: no anchor, no valid licence, no listener registered and
// no licence event ever fired. The program therefore exits after its window has shown.
package com.bradania.licensing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.bradania.licensing.antipiracy.Result;
import com.bradania.licensing.event.EPLicenseStateChangeListener;

public class LicensePropertyManager {

	private static final String REFUSAL = "No licence server is available; this copy is not licensed.";

	private static LicensePropertyManager instance;

	private Component owner;
	private String secureKey;

	public static synchronized LicensePropertyManager getInstance() {
		if (instance == null) {
			instance = new LicensePropertyManager();
		}
		return instance;
	}

	void setOwner(Component owner) {
		this.owner = owner;
	}

	/** No anchor is issued without a licence server. */
	public Result getAnchor() {
		return new Result(false, null);
	}

	public String getSecureAnchor() {
		return null;
	}

	public void setSecureKey(String key) {
		secureKey = key;
	}

	public String getSecureKey() {
		return secureKey;
	}

	public Result checkLicense(String hashedKey) {
		return new Result(false, REFUSAL);
	}

	/** Refused: there is no licence server whose changes could be listened to. */
	public Result addLicenseStateChangeListener(String hashedKey, EPLicenseStateChangeListener listener) {
		return new Result(false, REFUSAL);
	}

	public JMenu getLicenseMenu() {
		JMenu menu = new JMenu("License");
		JMenuItem status = new JMenuItem("License Status...");
		status.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(owner, REFUSAL, "License",
						JOptionPane.WARNING_MESSAGE);
			}
		});
		menu.add(status);
		return menu;
	}

	public LicenseProperties getLicenseProperties() {
		return new LicenseProperties();
	}

	public ProductProperties getProductProperties() {
		return new ProductProperties();
	}
}
