// Stand-in for Play services' com.google.android.gms.tasks.OnFailureListener (used by the code scanner stand-in).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
