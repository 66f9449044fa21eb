/*
 * Keeps two separate tables from CommandId to KeyStroke, a primary one and a secondary one, plus a
 * name. ShortcutManager2 fills both tables from one properties file and names the registry after
 * that file. A getter returns null for a command that was never put, and putting the same command
 * again replaces its stroke.
 */
package unnamed;

import java.util.HashMap;

import javax.swing.KeyStroke;

public class KeyStrokeRegistry
{
    private HashMap primaryStrokes = new HashMap(0);
    private HashMap secondaryStrokes = new HashMap(0);
    /**
     * Set once by the constructor; ShortcutManager2.getPropertiesName returns it.
     */
    private String name = "";

    public KeyStrokeRegistry(String name)
    {
        this.name = name;
    }

    public KeyStroke getPrimaryStroke(CommandId c)
    {
        try {
            return (KeyStroke)primaryStrokes.get(c);
        } catch(KeyMapException kme) {
        }
        return null;
    }

    public KeyStroke getSecondaryStroke(CommandId c)
    {
        try {
            return (KeyStroke)secondaryStrokes.get(c);
        } catch(KeyMapException kme) {
        }
        return null;
    }

    public void putPrimaryStroke(CommandId c, KeyStroke k)
    {
        try {
            primaryStrokes.put(c, k);
        } catch(KeyMapException kme) {
        }
    }

    public void putSecondaryStroke(CommandId c, KeyStroke k)
    {
        try {
            secondaryStrokes.put(c, k);
        } catch(KeyMapException kme) {
        }
    }

    public String getName()
    {
        return this.name;
    }
}
