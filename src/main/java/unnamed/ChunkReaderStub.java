/*
 * Its constructor takes a BudgetFile stream but neither reads nor keeps it.
 */
package unnamed;

public class ChunkReaderStub
{
    public ChunkReaderStub(BudgetFile stream)
    {
    }
}
