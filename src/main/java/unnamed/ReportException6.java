/*
 * Unchecked exception with only a no-argument constructor and no message.
 */
package unnamed;

public class ReportException6 extends RuntimeException {
    public ReportException6(){
        super();
    }
}
