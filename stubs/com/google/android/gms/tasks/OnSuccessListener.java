// Stand-in for Play services' com.google.android.gms.tasks.OnSuccessListener (used by the code scanner stand-in).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
