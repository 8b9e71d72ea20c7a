package org.valrito.noorreader.search.service;

/**
 * What a search thread reports to the screen's handler; Message.what holds the ordinal.
 */
public enum SearchMessages {
    Error_IO, Error_Parser, Error_Inefficient_Query, Error_Nothing_Indexed, END
}
