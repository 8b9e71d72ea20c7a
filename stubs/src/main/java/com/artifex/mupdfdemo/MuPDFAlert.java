/*
 * Stand-in for MuPDF's document alert (the MuPDF viewer library is not served): what a document's
 * script asks the user, and the button the user pressed.
 */
package com.artifex.mupdfdemo;

public class MuPDFAlert {
    public enum IconType {Error, Warning, Question, Status}

    public enum ButtonGroupType {Ok, OkCancel, YesNo, YesNoCancel}

    public enum ButtonPressed {None, Ok, Cancel, No, Yes}

    public IconType iconType;
    public ButtonGroupType buttonGroupType;
    public ButtonPressed buttonPressed;
    public String title;
    public String message;
}
