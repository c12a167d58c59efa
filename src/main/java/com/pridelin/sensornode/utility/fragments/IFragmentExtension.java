/*
 * Implementers supply the title string shown for a fragment.
 */
package com.pridelin.sensornode.utility.fragments;

public interface IFragmentExtension {
    String getFragmentTitle();
}
