/*
 * An abstract SwingWorker that keeps the ProcessState given at construction in a public field.
 */
package unnamed;

import com.bradania.ui.SwingWorker;

public abstract class ProgressWorker extends SwingWorker
{
    public ProcessState state;
    
    public ProgressWorker(ProcessState state)
    {
        this.state=state;
    }       
}
