/*
 * Wraps an input stream and reports each read or skipped byte count to a ProgressDialog. A read
 * fails with InterruptedIOException once the dialog's step size equals statusCancel.
 * checkCancelled runs around the reads, and closing the stream passes the cancellation on to the
 * dialog's task or to the dialog itself.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ProgressInputStream extends FilterInputStream {

    public ProgressInputStream( InputStream in,                             ProgressDialog monitor)
    {
        super(in);
        this.monitor = monitor;
    }

    public int read() throws IOException, InterruptedIOException
    {
        int b = in.read();

        // The -1 returned at end of stream is not counted.
        if(b >= 0) updateProgress(1);
        checkCancelled();

        return b;
    }

    public int read(byte[] buffer)                     throws IOException, InterruptedIOException
    {
        int bytesRead = in.read(buffer);

        if( bytesRead > 0 ) updateProgress(bytesRead);
        checkCancelled();

        return bytesRead;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount)                     throws IOException, InterruptedIOException
    {
        int bytesRead;

        // Checked before reading as well, so a cancelled transfer does not start another blocking
        // read.
        checkCancelled();

        bytesRead = in.read(buffer, byteOffset, byteCount);
        if( bytesRead > 0) updateProgress(bytesRead);

        checkCancelled();

        return bytesRead;
    }

    public long skip(long n)                     throws IOException, InterruptedIOException
    {
        long bytesSkipped;

        checkCancelled();

        bytesSkipped = in.skip(n);
        // The skipped count is narrowed to int before it is reported.
        if( bytesSkipped > 0) updateProgress((int)bytesSkipped);

        return bytesSkipped;
    }

    /**
     * After this, in is null, so any further read or skip on this stream fails. If the dialog has
     * a task, cancellation is requested on it; otherwise the dialog cancels its task and closes.
     */
    public void close()
        throws IOException
    {
        synchronized(this)
        {
            if(in != null) in = null;
        }

        if(monitor.getTask() != null)
        {
            monitor.getTask().requestCancel(true);
        }
        else
        {
            monitor.cancelTask();
            monitor.close();
        }
    }

    public synchronized void reset()
        throws IOException, InterruptedIOException
    {
        try
        {
        checkCancelled();

        int oldAvail = in.available();
        in.reset();

        // Progress is adjusted by the change in available() that the reset causes.
        updateProgress( in.available() - oldAvail );
    }
        catch (ProgressStreamException e )
        {
        }
   }

   private final void updateProgress(int count)
    {
        try
        {
        bytesRead += count;
        monitor.advanceProgress(count);
        }
        catch ( ProgressStreamException e )
        {
        }
    }

    private final void checkCancelled()
        throws InterruptedIOException, IOException
    {
        try
        {
        if(monitor.getStepSize() == ProgressDialog.statusCancel)
        {
            InterruptedIOException exception =
                    new InterruptedIOException("progress");
            // Callers learn how many bytes passed through before the cancel, and close() runs
            // first so the task or dialog is told of the cancel.
            exception.bytesTransferred = bytesRead;
            close();
            throw exception;
        }
    }
    catch ( ProgressStreamException e )
    {
    }
    }

   private ProgressDialog monitor;

   /**
    * Running total of counted bytes, used for bytesTransferred.
    */
   private int bytesRead = 0;
}
