package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.eplicenser.client.BrowserLauncher;
import com.bradania.licensing.LicensePropertyManager;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog {

	/**
	 * Title font is used only for the product name; body font for the main details; small font for
	 * runtime, footer and link text.
	 */
	public Font titleFont    = new Font("Verdana"    , Font.BOLD  , 15);	
	public Font bodyFont     = new Font("Verdana"    , Font.PLAIN , 12);
	public Font smallFont    = new Font("Verdana"    , Font.PLAIN , 9 );

	/**
	 * These three are created in the constructor from its arguments, so they are null until the
	 * constructor body runs.
	 */
	public JLabel productNameLabel 	= null;
	public JLabel copyrightLabel	= null;
	public JLabel iconLabel			= null;
	  
	public JLabel heading      		= new JLabel()                    ;
	public JLabel owner      		= new JLabel()                    ;
	/**
	 * Field initializers run before the constructor body, so the install path is read once, when
	 * the dialog is created; no setter changes this label.
	 */
	public JLabel pathLabel         = new JLabel("Path : " + EPBudgeting.installPath);
	public JLabel version      		= new JLabel()                    ;
	public JLabel build      		= new JLabel()                    ;
	public JLabel activationId 		= new JLabel()                    ;
	public JLabel licensee      	= new JLabel()                    ;
	/**
	 * The initial link text comes from the license product properties; the click handler opens
	 * whatever text the label holds at click time.
	 */
	public JLabel purchaseUrl      	= new JLabel(LicensePropertyManager.getInstance().getProductProperties().getPurchaseURL());
	public JLabel serialNumber 		= new JLabel()                    ;
	public JLabel footerLeft        = new JLabel()                    ;
	public JLabel footerRight       = new JLabel()                    ;
	public JLabel detailLabel       = new JLabel()                    ;
	public JLabel productLine  		= new JLabel()                    ;
	public JLabel year  			= new JLabel()                    ;
	/**
	 * Runtime labels are prefilled from JVM system properties, e.g. "JDK : " followed by
	 * java.version. setVm and setVendor rewrite them with the same prefix, while setJdk replaces
	 * the whole text with no prefix.
	 */
	public JLabel vendor  			= new JLabel("Vendor : " + System.getProperty("java.vm.vendor"));
	public JLabel jdk       		= new JLabel("JDK : "    + System.getProperty("java.version"));			
	public JLabel vm      			= new JLabel("VM : "     + System.getProperty("java.vm.name"));			

	/**
	 * leftColumn and rightColumn are filled by Column.makePanel and then nested into eastPanel;
	 * applyBackgroundColor recolors all five of these panels.
	 */
	public JPanel leftColumn 		= new JPanel();
	public JPanel rightColumn 		= new JPanel();
	public JPanel eastPanel 		= new JPanel();
	public JPanel westPanel			= new JPanel();
	public JPanel southPanel		= new JPanel();

	/**
	 * Looked up once when the class loads; if the lookup throws LicenseException the field stays
	 * null.
	 */
	private static LoggerManager.LoggerWrapper log;
	static {
		try {
			log = LoggerManager.getInstance().getLogger(AboutDialog.class.getName());
		} catch (LicenseException e) {
		}
	}

	public AboutDialog(final JFrame parentFrame, ImageIcon imgLogo, String productName, String year) {
		super(parentFrame, productName);
		log.debug("AboutDialog(final JFrame owner, ImageIcon imgLogo, String productName, String year) is initialized.");

		setResizable(false);
		if(EPBudgeting.verbose){
			System.out.println("vendor:" + vendor.getText() + ", jdk:" + jdk.getText() + ", vm:" + vm.getText());
		}

		productNameLabel = new JLabel(productName);
		copyrightLabel   = new JLabel("Copyright " + "\u00A9" + " " + year);
		copyrightLabel.setHorizontalTextPosition(JLabel.CENTER);

		copyrightLabel.setFont(bodyFont);
		productNameLabel.setFont(titleFont);

		heading      .setFont(bodyFont)     ;
		version      .setFont(bodyFont)     ;
		build        .setFont(bodyFont)     ;
		activationId .setFont(bodyFont)     ;
		serialNumber .setFont(smallFont)    ;
		footerLeft   .setFont(smallFont)    ;
		footerRight  .setFont(smallFont)    ;
		productLine  .setFont(smallFont)    ;
		this.year    .setFont(smallFont)    ;
		jdk.setFont(smallFont)              ;
		vm.setFont(smallFont)               ;
		vendor.setFont(smallFont)           ;
		licensee     .setFont(bodyFont)     ;
		purchaseUrl  .setFont(smallFont)    ;
		owner        .setFont(smallFont)    ;

		this.pathLabel.setFont(smallFont);
		// Fixed preferred sizes set the width and height each label requests from the layouts, so
		// longer texts set later do not change those requests.
		footerRight.setPreferredSize(new Dimension(200,10));
		footerLeft.setPreferredSize(new Dimension(200,10));

		serialNumber .setPreferredSize(new Dimension(220,10));
		build        .setPreferredSize(new Dimension(100,13));
		activationId .setPreferredSize(new Dimension(300,13));
		version      .setPreferredSize(new Dimension(100,13));
		productNameLabel  .setPreferredSize(new Dimension(150,17));
		heading      .setPreferredSize(new Dimension(150,10));
		productLine  .setPreferredSize(new Dimension(100,10));
		this.year    .setPreferredSize(new Dimension(100,10));
		jdk          .setPreferredSize(new Dimension(150,10));
		vm           .setPreferredSize(new Dimension(200,10));
		vendor       .setPreferredSize(new Dimension(200,10));
		licensee     .setPreferredSize(new Dimension(200,10));
		purchaseUrl  .setPreferredSize(new Dimension(270,10));
		owner        .setPreferredSize(new Dimension(200,10));
		copyrightLabel    .setPreferredSize(new Dimension(400,15));

		// Left column: title and heading, then version and build, then activation id, with
		// 20-pixel struts between the groups.
		Column c = new Column(Box.createVerticalStrut(20), productNameLabel, heading, Box.createVerticalStrut(20), version, build, Box.createVerticalStrut(20), activationId);
		c.setAnchor(Part.LEFT).makePanel(leftColumn);

		// Vendor and path share a two-row grid so they sit as one block in the right column; its
		// black background is set only here and applyBackgroundColor does not touch it.
		JPanel vendorPanel = new JPanel(new GridLayout(2, 1));
		vendorPanel.setBackground(Color.black);
		vendorPanel.add(vendor);
		vendorPanel.add(pathLabel);
		c = new Column(Box.createVerticalStrut(15), productLine, this.year, jdk, vm, vendorPanel, Box.createVerticalStrut(40), licensee, purchaseUrl, owner);
		c.setAnchor(Part.LEFT).makePanel(rightColumn);
		// Both finished column panels become the two parts of a third Column, which fills
		// eastPanel.
		c = new Column(leftColumn, rightColumn);
		c.setAnchor(Part.LEFT).makePanel(eastPanel);
		
		eastPanel.setBorder(new EmptyBorder(0,5,0,10));

		iconLabel = new JLabel(imgLogo);
		westPanel.add(iconLabel);
		
		// The west panel reserves a 350 by 359 area for the logo, and BorderLayout uses its
		// preferred width for the west region.
		westPanel.setPreferredSize(new Dimension(350,359));
		westPanel.setBorder(new EmptyBorder(0,10,20,5));

		southPanel.add(copyrightLabel);
		
		// Styled white on black; clicking shows a modal message centered on parentFrame.
		JButton credits = new JButton("  Credits...");
		credits.setBackground(Color.black);
		credits.setForeground(Color.white);
		credits.setFocusPainted(false);
		credits.setBorder(BorderFactory.createLineBorder(Color.white.darker(),1));
		credits.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
					JOptionPane.showMessageDialog(parentFrame,
					"The current version of Movie Magic Budgeting was designed and developed by Acme Studio Software.\n" + 
					"To ease user transition to the current version of Movie Magic Budgeting, certain short-cuts,\n" + 
					"terminology, and user interface features were based upon Classic Movie Magic Budgeting.\n" +
					"Classic Movie Magic Budgeting was designed by Alex Carter and Jamie Morgan.\n\n" +
					"The current version of Movie Magic Budgeting is a hundred percent java technology.\n" +
					"Java is owned by Sun Microsystems, Inc.\n\n" +
					"Other technologies that are use in this product are the following:\n" +
					"Style Report Pro, owned by InetSoft Technology Corp, Copyright \u00A9 2003, All rights reserved.\n" +
					"Alloy L & F by INCORS GmbH, Copyright \u00A9 2001-2003, All rights reserved.\n" +
					"Xerces by The Apache Software Foundation, Copyright \u00A9 1999, All rights reserved.\n");
				} catch (LicenseException le) { }
			}
		});
		
		JPanel left = new JPanel(new BorderLayout());
		left.add(southPanel, BorderLayout.CENTER);
		left.add(credits   , BorderLayout.EAST);
		left.setBackground(Color.black);
		left.setBorder(new EmptyBorder(15,0,0,0));
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(eastPanel, BorderLayout.EAST);
		contentPane.add(westPanel, BorderLayout.WEST);
		contentPane.add(left, BorderLayout.SOUTH);

		// Any loss of activation closes the dialog, including opening the Credits message, which
		// takes activation away from this dialog.
		addWindowListener(new WindowAdapter(){
			public void windowDeactivated(WindowEvent e){
				try {
					dispose();
				} catch (LicenseException le) {
				}
			}
		});

		// Unless a default or no skin is active, update the dialog with the cross-platform look and feel, then restore the current one
		SkinMenu skin = BudgetAppState.getInstance().getStatusBar().getOptionsMenu().getWindow();
		// A null window means no skin information is available, so the dialog keeps the current
		// look and feel.
		if(skin != null){
			// The global look and feel is saved so it can be restored in the finally block. Only
			// this dialog's tree is refreshed under the cross-platform look, and components
			// created later use the restored one.
			LookAndFeel laf = UIManager.getLookAndFeel();
			try {
				String skinName = skin.getCurrentSkin();
				if(!SkinMenu.defaultSkinName.equals(skinName) && !SkinMenu.noSkinName.equals(skinName)) {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); 
					SwingUtilities.updateComponentTreeUI(this);
				}
			} catch (ClassNotFoundException e) {
				log.logException(e);
				e.printStackTrace();
			} catch (InstantiationException e) {
				log.logException(e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				log.logException(e);
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				log.logException(e);
				e.printStackTrace();
			} finally {
				// Restoring runs whether or not the switch succeeded, so a failed switch still
				// leaves the global look and feel as it was.
				try {
					UIManager.setLookAndFeel(laf);
				} catch (UnsupportedLookAndFeelException e1) {
					log.logException(e1);
					e1.printStackTrace();
				}				
			}
		}

		// Makes the purchase label act as a link. A click opens its current text through
		// BrowserLauncher, hovering turns it red and leaving turns it white.
		purchaseUrl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				try {
					BrowserLauncher.openURL(purchaseUrl.getText());
				} catch (LicenseException le) {
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			public void mouseEntered(MouseEvent e) {
				try {
					// setCursor here belongs to the dialog, so the whole dialog shows the hand
					// cursor while the pointer is over the link.
					setCursor(new Cursor(Cursor.HAND_CURSOR));
					purchaseUrl.setForeground(Color.RED);
				} catch (LicenseException le) {
				}
			}
			public void mouseExited(MouseEvent e) {
				try {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					// Always white, so a color set with applyTextColor is lost after the first
					// hover.
					purchaseUrl.setForeground(Color.WHITE);
				} catch (LicenseException le) {
				}
			}
		});
	}

	/**
	 * Reads productLine, the small right-column label, not the title label built from the
	 * constructor's productName.
	 */
	public String getProductName() {
		try {
			return productLine.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setProductName(String productName) {
		try {
			productLine.setText(productName);
		} catch (LicenseException le) {
		}
	}

	public String getYear() {
		try {
			return year.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setYear(String year) {
		try {
			this.year.setText(year);
		} catch (LicenseException le) {
		}
	}

	public String getOwnerName() {
		try {
			return owner.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setOwnerName(String owner) {
		try {
			this.owner.setText(owner);
		} catch (LicenseException le) {
		}
	}

	public String getHeading() {
		try {
			return heading.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setHeading(String heading) {
		try {
			this.heading.setText(heading);
		} catch (LicenseException le) {
		}
	}

	public String getLicensee() {
		try {
			return licensee.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setLicensee(String foo) {
		try {
			copyrightLabel.setText(copyrightLabel.getText() + ", " + foo + ", All Rights Reserved");
			this.licensee.setText(foo);
		} catch (LicenseException le) {
		}
	}

	public String getPurchaseUrl() {
		try {
			return purchaseUrl != null ? purchaseUrl.getText() : null;
		} catch (LicenseException le) {
			return null;
		}
	}
	/**
	 * The click handler reads the label text when clicked, so this also changes the link target.
	 */
	public void setPurchaseUrl(String foo) {
		try {
			this.purchaseUrl.setText(foo);
		} catch (LicenseException le) {
		}
	}

	public String getCopyright() {
		try {
			return copyrightLabel != null ? copyrightLabel.getText() : null;
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setCopyright(String foo) {
		try {
			copyrightLabel.setText(foo);
		} catch (LicenseException le) {
		}
	}

	public String getJdk() {
		try {
			return jdk != null ? jdk.getText() : null;
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setJdk(String foo) {
		try {
			this.jdk.setText(foo);
		} catch (LicenseException le) {
		}
	}

	public String getSerialNumber() {
		try {
			return serialNumber != null ? serialNumber.getText() : null;
		} catch (LicenseException le) {
			return null;
		}
	}

	public void setSerialNumber(String foo) {
		try {
			this.serialNumber.setText(foo);
		} catch (LicenseException le) {
		}
	}

	public String getBuild() {
		try {
			return build.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	/**
	 * Build, activation id and version setters add a prefix, and the getters return it too:
	 * setVersion("5") then getVersion returns "Version : 5".
	 */
	public void setBuild(String foo) {
		try {
			this.build.setText("Build : " + foo);
		} catch (LicenseException le) {
		}
	}
	public String getActivationId() {
		try {
			return activationId.getText();
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setActivationId(String foo) {
		try {
			this.activationId.setText("Activation ID : " + foo);
		} catch (LicenseException le) {
		}
	}
	public String getVersion() {
		return version != null ? version.getText() : null;
	}
	public void setVersion(String foo) {
		try {
			this.version.setText("Version : " + foo);
		} catch (LicenseException le) {
		}
	}

	public String getVm() {
		try {
			return vm != null ? vm.getText() : null;
		} catch (LicenseException le) {
			return null;
		}
	}
	public void setVm(String foo) {
		try {
			this.vm.setText("VM : " + foo);
		} catch (LicenseException le) {
		}
	}

	public String getVendor() {
		return vendor != null ? vendor.getText() : null;
	}
	public void setVendor(String foo) {
		try {
			this.vendor.setText("Vendor : " + foo);
		} catch (LicenseException le) {
		}
	}

	/**
	 * Sets text color on every label, including iconLabel. The three labels built in the
	 * constructor are null before it runs, which applyForeground checks for.
	 */
	public void applyTextColor(Color col){
		try {
			applyForeground(copyrightLabel, col);
			applyForeground(iconLabel, col);
			applyForeground(heading, col);
			applyForeground(owner, col);
			applyForeground(pathLabel, col);
			applyForeground(version, col);
			applyForeground(build, col);
			applyForeground(activationId, col);
			applyForeground(licensee, col);
			applyForeground(purchaseUrl, col);
			applyForeground(serialNumber, col);
			applyForeground(footerLeft, col);
			applyForeground(footerRight, col);
			applyForeground(productLine, col);
			applyForeground(year, col);
			applyForeground(vendor, col);
			applyForeground(jdk, col);
			applyForeground(vm, col);
			applyForeground(productNameLabel, col);
		} catch (LicenseException le) {
		}
	}
	
	/**
	 * Covers only the five layout panels; vendorPanel, the south strip and the Credits button stay
	 * black.
	 */
	public void applyBackgroundColor(Color col){
		try {
			leftColumn.setBackground(col);
			rightColumn.setBackground(col);
			eastPanel.setBackground(col);
			westPanel.setBackground(col);
			southPanel.setBackground(col);
		} catch (LicenseException le) {
		}
	}
	
	private final void applyForeground(Component cmp, Color col){
		if(cmp != null)
			cmp.setForeground(col);
	}
}
