/*
 * Providers accepted by TranslatorMgr.create; both map to the same Microsoft-backed translator.
 */
package com.jallenex.audiobranch.translate;

public enum TranslatorProvider {
    Microsoft,
    Google
}
