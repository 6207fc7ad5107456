// Stand-in for Play services' com.google.android.gms.tasks.OnCanceledListener (used by the code scanner stand-in).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
