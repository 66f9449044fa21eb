package unnamed;

/**
 * Piece of a file, kept with its position.
 */
public class SerializedChunk implements java.io.Serializable {
    /**
     * Position of file chunk at the time it was saved.
     */
    private int sequence = 0;

    /**
     * Raw data from file chunk.
     */
    private byte[] data = null;


    /**
     * Creates a new <code>SerializedChunk</code> instance.
     *
     * @param sequence position of file chunk at the time it was saved.
     * @param data     raw data from file chunk.
     */
    public SerializedChunk(int sequence, byte[] data) {
        super();

        this.sequence = sequence;
        // The array is kept as passed, not copied, so later changes made by the caller show
        // through.
        this.data = data;
    }


    /**
     * Gets the position of file chunk at the time it was saved.
     *
     * @return position of file chunk at the time it was saved.
     * @see SerializedChunk#sequence
     */
    public int getSequence() {
        return this.sequence;
    }


    /**
     * Gets the value of the <code>data</code> property.
     *
     * @return the raw data from file chunk.
     * @see SerializedChunk#data
     */
    public byte[] getData() {
        // Returns the stored array itself, so writing into it changes this chunk.
        return this.data;
    }
}
