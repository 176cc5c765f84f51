/*
 * Hands out one shared manager that builds a Translator for a provider. Both enum values return a
 * new TranslatorMicrosoft for the given context, so the provider chosen does not change the
 * result.
 */
package com.jallenex.audiobranch.translate;

import android.content.Context;

import com.jallenex.audiobranch.translate.microsoft.TranslatorMicrosoft;

import java.io.File;

public class TranslatorMgr {
    private static TranslatorMgr gInstance = null;
    private File cacheDir = null;
    private static String TAG = "TranslatorMgr";

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static TranslatorMgr getInstance() {
        if (gInstance == null) {
            gInstance = new TranslatorMgr();
        }
        return gInstance;
    }

    public Translator create(TranslatorProvider provider, Context context) {
        switch (provider) {
            case Microsoft:
            case Google: {
                return createTranslatorMicrosoft(context);
            }
        }
        return null;
    }

    private TranslatorMicrosoft createTranslatorMicrosoft(Context context) {
        return new TranslatorMicrosoft(context);
    }
}
