/*
 * Holds the progress and cancellation state of a long-running task: its total, a running count, a
 * label, an index and the SwingWorker doing the work. Each hold() call absorbs one later cancel
 * request.
 */
package unnamed;

import com.bradania.ui.SwingWorker;

public class ProcessState
{	
	public static int STATE_INITIAL=1;
	public static int STATE_RUNNING=2;
	public static int STATE_DONE=3;
	private int total=0;
	private String label;
	private int count=0;
	private boolean cancelled;
	private int index;
	public SwingWorker worker;
	private int holdCount;
	
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index=index;
	}
	public ProcessState(int total)
	{
		this.total=total;
		cancelled=false;
	}
	
	public void update()
	{
		
	}
	
	public void hold()
	{
		holdCount++;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/**
	 * Each pending hold absorbs one request. After two hold() calls, the first two
	 * requestCancel(true) calls only decrement the counter and the third sets cancelled. Passing
	 * false clears the flag.
	 */
	public void requestCancel(boolean b)
	{
		if(holdCount > 0)
		{
			holdCount--;
		}	
		else
		{
			cancelled = b;
		}				
	}
		
	public int getTotal()
	{
		return total;
	}
	
	/**
	 * Sets count to the total, not to zero.
	 */
	public void resetCount()
	{
		count=total;
	}
	
	public String getLabel()
	{
		return label;
	}
	public int getCount()
	{
		return count;
	}
	
	public void setCount(int count)
	{	
		this.count=count;
	}
	
	public void addCount(int amt)
	{
		count=count+amt;
	}
		
	public void setLabel(String label)
	{	
		this.label=label;
	}
		
}
