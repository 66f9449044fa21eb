package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

/**
 * A lock class that will lock a file in a directory shareable with other users.
 */
public class LockFileManager
  {
    public LockFileManager()
      {
      }

    /**
     * Tries to lock a file in the directory.
     * @param file File to be locked.
     * @return True if file can be locked, else false.
     */
    public static boolean tryLock( File file )
      {
      boolean status = true;
      File lockFile = new File( file.getAbsolutePath() + ".lock" );
      if ( lockFile.exists() == true )
        {
        status = false;
        int status2 = BudgetAppState.getInstance().getStatusBar().getNavigationState().getReport().getProtectionLevel();
        if ( status2 != -3 )
          {
          // The file is locked by somebody else, so it is opened read-only
          JOptionPane.showMessageDialog(null, "\"" + file.getName() + "\" is currently in use by another user and has been opened in \"read-only\" mode", "Warning", JOptionPane.PLAIN_MESSAGE);
          }
        }
      else
        {
        try
          {
          if ( lockFile.createNewFile() == false )
            {
            return false;
            }
          lockFile.deleteOnExit();

          // Delete the lock files when the application terminates
          final Thread hook = new Thread()
            {
              public void run()
              {
              try
                {
                ArrayList al = LockFileManager.getLockedFiles();
                Iterator iterator = al.iterator();
                while ( ( iterator != null ) && ( iterator.hasNext() == true ) )
                  {
                  File temp = (File) iterator.next();
                  if ( temp != null )
                    {
                    temp.delete();
                    }
                  }
                }
              catch ( DeleteException e )
                {

                }
              }
            };
          Runtime.getRuntime().addShutdownHook( hook );
          // Store lock file for later removal
          if ( lockedFiles == null )
            {
            lockedFiles = new ArrayList<File>();
            }
          lockedFiles.add( lockFile );
          }
        catch (Exception e)
          {
          status = false;
          System.err.println( "LockFileManager: User does not have write access to directory" );
          }
        }
      return status;
      }

    /**
     * Unlock a file in the directory.
     * @param file File to be unlocked.
     */
    public static void unlock( File file )
      {
      File lockFile = new File( file.getAbsolutePath() + ".lock" );
      if ( lockedFiles != null )
        {
        int index = lockedFiles.indexOf( lockFile );
        if ( index != -1 )
          {
          lockFile = lockedFiles.get( index );
          if ( lockFile != null )
            {
            lockFile.delete();
            }
          lockedFiles.remove( index );
          }
        }
      }

    public static int getLockCount()
      {
    return lockCount;
      }


    public static ArrayList getLockedFiles()
      {
      return lockedFiles;
      }

    private static ArrayList<File> lockedFiles;
    private static int lockCount;
  }
