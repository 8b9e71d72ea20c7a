package org.valrito.nse.client.retrieve;

/** A piece of a query string and how it must occur.
 *
 */
public final class QueryChunk {

    /**
     * The chunk text with its sign and quotes removed.
     */
    public final String text;
    public ChunkType type;

    public QueryChunk(String text, ChunkType type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public final String toString() {
        // Prints type then text, for example PLUS : a.
        return this.type.toString() + " : " + this.text;
    }

    public static enum ChunkType {

        PLUS,
        MINUS,
        SHOULD;
    }
}
