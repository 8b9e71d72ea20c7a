/*
 * Processing step types, each with a distinct bit so that flags can be combined in one int mask.
 */
package org.valrito.noorreader.bookserivce;

public enum BookStateType {
    DOWNLOAD(1 << 0),
    IMPORT(1 << 1),
    INDEX(1 << 2);

    private int flag;

    private BookStateType(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
