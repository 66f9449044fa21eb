package unnamed;

/**
 * Class object to validate the license key.
 */
public class LicenseChecker extends RandomDiceHasher
  {
    /**
     * Checks to see if the encrypted string matches the key string.
     * @param validKey The encrypted string.
     * @param enteredKey The entered key string.
     * @return True if both strings match, false if it does not.
     */
    public Boolean verifyKey( String validKey, String enteredKey )

      {
      try
        {
        Boolean result = false;

        String encryptedKey;
        if ( ( validKey == null ) || ( enteredKey == null ) )
          {
            result = false;
          }
        else
          {
            encryptedKey = sha256( enteredKey );

            if ( validKey.compareTo( encryptedKey ) == 0 )
              {
                result = true;
              }
          }
        return result;
        }
      catch ( ValidationException7 e )
        {
        return null;
        }
      }

      public Boolean verifyOrExit( String validKey, String enteredKey, Boolean result )

        {
          Boolean result2 = new Boolean( false );

          if ( ( verifyKey( validKey, enteredKey ) == false ) ||
               ( result == false ) )
            {
              exitApp();
            }
          else
            {
              result2 = true;
            }
          return result2;
        }

      private final void exitApp()
        {
          System.exit( 0 );
        }

  }
