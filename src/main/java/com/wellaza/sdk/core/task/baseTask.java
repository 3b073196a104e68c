/*
 * Base for the SDK's network tasks: an AsyncTask taking F values in execute and producing K.
 * Subclasses also build their request body of type T through getRequestParam.
 */
package com.wellaza.sdk.core.task;

import android.os.AsyncTask;

import com.wellaza.sdk.core.proguardkeep.Proguard;

public abstract class baseTask<T, F, K> extends AsyncTask<F, Integer, K> implements Proguard {

    abstract public T getRequestParam();

    public baseTask() {
    }

    @Override
    protected K doInBackground(F... params) {
        // A subclass that does not override this passes null to onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(K s) {
        super.onPostExecute(s);
    }
}
