/*
 * Member-less unchecked exception caught by TemplateImporter's static setup and runImport.
 */
package unnamed;

public class ImportException2 extends RuntimeException {

}
