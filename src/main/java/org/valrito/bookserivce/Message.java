/*
 * Plain mutable message record with public id, type and text fields, and a no-argument constructor
 * that leaves all three null. The id enum can be derived from a book processing state.
 */
package org.valrito.bookserivce;

import org.valrito.noorreader.bookserivce.BookStateType;

public class Message {

    public enum MessageID {

        DOWNLOAD, IMPORT, INDEX,;

        /**
         * Each processing state with a matching name maps to that id; any other state falls back
         * to DOWNLOAD.
         */
        public static MessageID getIdByProcessType(BookStateType processType) {
            MessageID messageID = null;
            switch (processType) {
                case DOWNLOAD:
                    messageID = DOWNLOAD;
                    break;
                case IMPORT:
                    messageID = IMPORT;
                    break;
                case INDEX:
                    messageID = INDEX;
                    break;
                default:
                    messageID = DOWNLOAD;
                    break;
            }
            return messageID;
        }

    }

    public enum MessageType {
        NOTE, SUCCESS, FAIL
    }

    public MessageID id;
    public MessageType type;
    public String text;

    public Message() {
        this(null, null, null);
    }

    public Message(MessageID id, MessageType type, String text) {
        super();
        this.id = id;
        this.type = type;
        this.text = text;
    }

}
