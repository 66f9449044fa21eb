package unnamed;

public class ThreadFlag {

    /**
     * Per-thread flag. pasteCells sets it to TRUE during a paste and then resets it to null,
     * never false.
     */
    private static ThreadLocal<Boolean> threadFlag = new ThreadLocal<Boolean>();

    public static void setFlag(Boolean v){
        threadFlag.set(v);
    }

    public static Boolean getFlag(){
        return threadFlag.get();
    }

}
