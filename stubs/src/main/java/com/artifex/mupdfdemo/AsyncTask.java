/*
 * Stand-in for the MuPDF demo's copy of Android's AsyncTask (MuPDF is not served): the platform
 * AsyncTask under the name the callers import.
 */
package com.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
