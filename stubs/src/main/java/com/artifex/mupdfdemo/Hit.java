/*
 * Stand-in for MuPDF's tap result (the MuPDF viewer library is not served): what a tap on a page
 * landed on.
 */
package com.artifex.mupdfdemo;

public enum Hit {Nothing, Widget, Annotation}
