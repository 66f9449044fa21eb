/*
 * Helpers that build a string of random dice digits and hash text with SHA-256.
 */
package unnamed;

import java.security.MessageDigest;

public class RandomDiceHasher
  {
    /**
     * Methods to roll random dice.
     * @param count Number of dice rolls.
     * @return Returns the random number.
     */
    public String rollDice( int count )
      {
      try
        {
        int dice = 0;
        StringBuffer sb = new StringBuffer();
        for ( int t = 0; t < count; t++ )
          {
          // Math.random() is in [0,1), so scaling by 6, truncating and adding 1 gives 1 to 6; for
          // example 0.5 gives 3 + 1 = 4.
          dice = (int)( Math.random() * 6 ) + 1;
          sb.append( new Integer( dice ) );
          }
        return sb.toString();
        }
      catch ( RollException e )
        {
        return null;
        }
      }

    public String sha256( String s )
      {
      MessageDigest md;
      String shaBytes = "";
      String result;

      try
        {
        md = MessageDigest.getInstance( "SHA-256" );
        md.update( s.getBytes("UTF-8") );
        byte[] digest = md.digest();
        // The raw digest bytes are decoded with the platform default charset, not written as hex.
        result = new String( digest );
        }
      catch ( Exception e )
        {
        // On any exception the input text itself is returned unhashed.
        result = s;
        }
      return result;
      }
  }
