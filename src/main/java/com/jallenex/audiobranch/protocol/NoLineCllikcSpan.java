/*
 * Clickable span that draws its text in the paint's link color without an underline; a click does
 * nothing unless a subclass overrides onClick.
 */
package com.jallenex.audiobranch.protocol;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 去除链接下划线
 */
public class NoLineCllikcSpan extends ClickableSpan
{
    @Override
    public void onClick(View widget)
    {

    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
