package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides the ability to load properties resources using the class loader
 * of this class.
 */
public class PropertiesLoader
{

   /**
    * Loads a properties resource.
    * @param property_name The resource name of the properties to load
    * @return The loaded properties, or null if a ConfigLoadError occurs
    * @exception IOException If the properties cannot be read.
    */

   public static synchronized Properties loadProperties
                                         (final String property_name)
                                         throws IOException
   {
      // Static synchronized, so loads through this method run one at a time across the whole
      // class.
      try
      {
         final String prop_fn = property_name;
         final Properties props = new Properties();
         // The class loader resolves the name from the classpath root, not relative to this
         // package.
         final InputStream in = PropertiesLoader.class
               .getClassLoader().getResourceAsStream(prop_fn);
         try
         {
            props.load(in);
         }
         finally
         {
            if (in != null)
            {
               in.close();
            }
         }
         return props;
      }
      catch (ConfigLoadError ex)
      {
         return null;
      }
   }

}
