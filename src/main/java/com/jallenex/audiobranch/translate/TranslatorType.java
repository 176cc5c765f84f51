/*
 * Two translation kinds: text input and audio input, each producing text.
 */
package com.jallenex.audiobranch.translate;

public enum TranslatorType {
    Text2Text,
    Audio2Text
}
