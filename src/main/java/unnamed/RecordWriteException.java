/*
 * Unchecked marker exception; ObjectRecordWriter2 catches it and returns, with null from
 * formatRecord.
 */
package unnamed;

public class RecordWriteException extends RuntimeException
{}
