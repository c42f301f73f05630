/*
 * Spannable wrapper that forwards every read to the wrapped text and, on the first span change,
 * may first swap that text for a SpannableString copy so later span edits go to the copy. The copy
 * decision runs once per instance, on an SDK-dependent check.
 */
package app.spannable;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.lifecycle.X_2;

import j$.util.stream.IntStream$Wrapper;

import java.util.stream.IntStream;

public final class CopyOnWriteSpannable implements Spannable {
    public Spannable delegate;
    /**
     * Set after the first check whether or not a copy was made, so the check never runs twice.
     */
    public boolean copied = false;

    public CopyOnWriteSpannable(Spannable delegate) {
        this.delegate = delegate;
    }

    // Before the first span change, replaces the wrapped text with a plain copy when the check asks for it.
    public final void ensureCopied() {
        if (!copied) {
            // Below API 28 the check object is an X_2, otherwise a SpanCopyCheck, both built with
            // 12; its i(delegate) result decides whether to copy.
            if ((Build.VERSION.SDK_INT < 28 ? new X_2(12) : new SpanCopyCheck(12)).i(delegate)) {
                delegate = new SpannableString(delegate);
            }
            copied = true;
        }
    }

    @Override
    public void removeSpan(Object obj) {
        ensureCopied();
        delegate.removeSpan(obj);
    }

    @Override
    public void setSpan(Object obj, int start, int end, int flags) {
        ensureCopied();
        delegate.setSpan(obj, start, end, flags);
    }

    @Override
    public char charAt(int index) {
        return delegate.charAt(index);
    }

    @Override
    public IntStream chars() {
        // Converts the j$ stream from CharSeqStreams into a java.util.stream.IntStream;
        // desugaredChars returns the j$ stream unconverted.
        return IntStream$Wrapper.convert(CharSeqStreams.chars(delegate));
    }

    @Override
    public IntStream codePoints() {
        return IntStream$Wrapper.convert(CodePointStreams.codePoints(delegate));
    }

    @Override
    public int getSpanEnd(Object obj) {
        return delegate.getSpanEnd(obj);
    }

    @Override
    public int getSpanFlags(Object obj) {
        return delegate.getSpanFlags(obj);
    }

    @Override
    public int getSpanStart(Object obj) {
        return delegate.getSpanStart(obj);
    }

    @Override
    public Object[] getSpans(int start, int end, Class type) {
        return delegate.getSpans(start, end, type);
    }

    @Override
    public int length() {
        return delegate.length();
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return delegate.nextSpanTransition(start, limit, type);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return delegate.subSequence(start, end);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public final j$.util.stream.IntStream desugaredChars() {
        return CharSeqStreams.chars(delegate);
    }

    public final j$.util.stream.IntStream desugaredCodePoints() {
        return CodePointStreams.codePoints(delegate);
    }

    /**
     * Leaves delegate null, so every forwarding method throws NullPointerException until the
     * public delegate field is assigned.
     */
    public CopyOnWriteSpannable() {}
}
