/*
 * Builds the Help menu. The constructor first loads a JavaHelp help set into helpBroker and then
 * adds items, so Contents opens help only if that load succeeded. How-To Videos opens a fixed web
 * address with java.awt.Desktop, or runs xdg-open when Desktop is unsupported. On Mac the About
 * entry is created through MacAboutApplication rather than as a menu item, and the license menu is
 * appended last.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.licensing.LicensePropertyManager;
import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Class that represents the Help menu of the budgeting application.
 */
public class HelpMenu extends JMenu
{
    /**
     * Null if building the menu stopped early on a HelpMenuException.
     */
    public JMenuItem contentsItem;
    /**
     * Stays null on Mac, where no About item is added to this menu.
     */
    public JMenuItem aboutItem;
    public JMenuItem helpCallsItem;
    public JMenuItem resourcesItem;
    public JMenuItem tipItem;
	public JMenuItem howToVideosItem;
    /**
     * helpSet and helpBroker stay null when createHelp fails; createHelpMenu checks helpBroker
     * before using it.
     */
    public HelpSet helpSet;
    public HelpBroker helpBroker;

	    
	/**
	 * Set once in the static block; it stays null if the lookup throws HelpMenuException, which is
	 * swallowed.
	 */
	private static  LoggerManager.LoggerWrapper logger;
    static 
    {
	    try { 
	    	logger = LoggerManager.getInstance().getLogger
	    		(HelpMenu.class.getName());
	    }	
	    catch (HelpMenuException ex) {}
    }

    
    /**
     * Constructor method. Builds up the item of the Help menu.
     */
    public HelpMenu()
    {
        super("Help");
        logger.debug("HelpMenu is initialized.");
        setMnemonic('H');
        
        // Order matters: createHelpMenu reads helpBroker, which createHelp sets.
        createHelp();
        createHelpMenu();
  
        addMenuListener(new MenuListener()
        {
                public void menuSelected(MenuEvent evt)
	            {
	            }
	            public void menuDeselected(MenuEvent evt)
	            {
	            }
	            // Closing the menu without a choice returns the focus to the current sheet.
	            public void menuCanceled(MenuEvent evt)
	            {
	                try
	                {
	                	BudgetAppState.getInstance().getStatusBar()
	                			.requestFocusOnFrame();
	                }
	                catch(HelpMenuException he){}
	            }
        });
        
    }

    /**
     * Method that initializes the <code>HelpBroker</code> object that will 
     * view the appropriate help file.
     */
    private final void createHelp()
    {
		logger.info("createHelp() method is called.");		
    	try
    	{
	        String   fileName, helpSetFile;
	        URL      hsURL;
	        // The help set is addressed with a jar: URL inside the help folder under the install
	        // path. findHelpSet gets a null class loader, and if it finds nothing the same string
	        // is parsed directly as a URL.
	        fileName = "jar:file:"+EPBudgeting.installPath+"/help/MMBhelp.jar!/MMBhelp.hs";//helpset
	        helpSetFile = fileName; 
	        hsURL = HelpSet.findHelpSet(null, helpSetFile);
	        if (hsURL == null) 
	        {
	            hsURL = new URL(helpSetFile);
	        }
	        
	        helpSet = new HelpSet(null, hsURL);
	        helpBroker = helpSet.createHelpBroker();
    	}
    	catch(Exception e)
    	{
        	// Any failure is shown as error 120 and leaves helpBroker null, so Contents gets no
        	// listener.
        	logger.error("HelpMenu - Error opening file. - [Error -120]. ");    
    		MessageUtil.showErrorDialog(
    	    		BudgetAppState.getInstance().getMainFrame(),
    	    		e,
    	    		"HelpMenu",
    	    		"120",
    	    		"Error opening file.");

    	}

    }

    /**
     * Method that adds items and actions to the Help menu.
     */
    public void createHelpMenu()
    {
    	
    	try{
			logger.info("createHelpMenu() method is called.");
			contentsItem = add("Contents...");
			contentsItem.setIcon(IconCache.getInstance().loadIcon("common/help16.png"));
			contentsItem.setMnemonic('C');
			
			if(helpBroker != null)
			{
				// DisplayHelpFromSource opens the broker's help viewer when the item fires.
				contentsItem.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
			}

			howToVideosItem = add("How-To Videos...");
			howToVideosItem.setMnemonic('V');
			howToVideosItem.addActionListener( event ->
			{
				String url = "https://videos.example/how-to";
				//check to see if desktop is supported
				//if not, fall back to the xdg-open command
				if( Desktop.isDesktopSupported() )
				{
					//retrieve an instance
					Desktop desktop = Desktop.getDesktop();
					try
					{
						//convert string to URI
						URI uri = new URI(url);
						//use browse method
						desktop.browse(uri);
					}
					catch (IOException | URISyntaxException x)
					{
						logger.debug( "Error reading URL", x );
					}
				}
				else
				{
					//try using RunTime
					Runtime runtime = Runtime.getRuntime();
					try
					{
						// The command string is split on whitespace by Runtime.exec, so the
						// address is passed to xdg-open as its own argument. Failures here, like
						// those of Desktop.browse, are only logged at debug level.
						runtime.exec( "xdg-open " + url );
					}
					catch (IOException x)
					{
						logger.debug( "Runtime error", x );
					}
				}
			});
			if( EPBudgeting.isMac() )
			{
				//create the about section
				new MacAboutApplication();
			}
			else
			{
				aboutItem = add("About...");
				aboutItem.setIcon(IconCache.getInstance().loadIcon("common/information16.png"));
				aboutItem.setMnemonic('A');
				aboutItem.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent e)
					{
						try
						{
							logger.info("About... action is performed.");
							showAbout();
						}
						catch(HelpMenuException he){}
					}
				});
			}
			
			// The license menu is added after How-To Videos and About, at the end of this menu.
			add(LicensePropertyManager.getInstance().getLicenseMenu());
			// Runs last because it needs contentsItem. A HelpMenuException anywhere above skips
			// every item after the failing step.
			registerContentsShortcut();
    	}catch(HelpMenuException he){}
    }

    /**
     * Clears the Contents item's window-wide input and action maps first, so repeated calls
     * replace the binding rather than stacking it.
     */
    public void registerContentsShortcut(){
    	try{
			contentsItem.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
			.clear();
			contentsItem.getActionMap().clear();
			
    		AcceleratorManager.getInstance().bindAccelerator(contentsItem
    				, CommandId.forName("HELP_CONTENTS"));
    		
    	}catch(HelpMenuException he){}
    }
    
    /**
     * Method that creates the about dialog of the application and shows it.
     */
    public static void showAbout()  
    {
    	try
    	{
	    	logger.info("doHelpAbout() method is called.");
		        AboutDialog aboutDialog = new AboutDialog(null,
		                IconCache.getInstance().loadIcon("common/jpg/globalbudget.jpg"), 
		                "MM Budgeting", 
		                "2020");
		        aboutDialog.setProductName("Northwind Studio Services");
		        aboutDialog.setOwnerName("555-0100");
		        aboutDialog.setHeading("Production Office Suite");
		        aboutDialog.setVersion(EPBudgeting.VERSION.toString());
		        aboutDialog.setBuild("2228");
		        aboutDialog.setActivationId(LicensePropertyManager.getInstance()
		        		.getLicenseProperties().getActivationID());
				aboutDialog.setYear("WB : "+WorkBook.getVersion());
			
		        aboutDialog.applyTextColor(Color.white);
		        aboutDialog.applyBackgroundColor(Color.black);
		        // Packed before EPUI.center so the dialog has its final size when it is placed.
		        aboutDialog.pack();
		        
		        EPUI.center(aboutDialog);
		        aboutDialog.setVisible(true);
	    	
    	}catch(HelpMenuException he){}
    }

	public static  LoggerManager.LoggerWrapper getLogger() {
		return logger;
	}
}
