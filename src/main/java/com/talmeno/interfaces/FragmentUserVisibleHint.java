package com.talmeno.interfaces;

/**
 * Told when the whiteboard view becomes visible to the user.
 */
public interface FragmentUserVisibleHint {
    void setUserVisibleHint();
}
