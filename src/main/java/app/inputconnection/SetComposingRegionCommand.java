/*
 * An edit command that marks a composing region in the editing buffer. It clamps both offsets into
 * the text and orders them so the smaller comes first, and equal offsets leave the composition
 * cleared.
 */
package app.inputconnection;

import buffer.TextSource;

import range.MathUtils;

public final class SetComposingRegionCommand implements EditCommand {
    public final int end;
    public final int start;

    public SetComposingRegionCommand(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void applyTo(EditingBuffer editingBuffer) {
        // Drop any existing composition before setting the new region.
        if (editingBuffer.compositionStart != -1) {
            editingBuffer.compositionStart = -1;
            editingBuffer.compositionEnd = -1;
        }
        TextSource text = editingBuffer.text;
        // Both ends are clamped to 0..length first. For text of length 5, start 7 and end 2 become
        // 5 and 2, and the region is set as 2..5.
        int min = MathUtils.coerceIn(this.start, 0, text.length());
        int max = MathUtils.coerceIn(this.end, 0, text.length());
        // An empty range leaves the composition cleared rather than setting a zero-length one.
        if (min != max) {
            if (min < max) {
                editingBuffer.setComposition(min, max);
            } else {
                editingBuffer.setComposition(max, min);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SetComposingRegionCommand)) {
            return false;
        }
        SetComposingRegionCommand setComposingRegionCommand = (SetComposingRegionCommand) other;
        if (this.start != setComposingRegionCommand.start) {
            return false;
        }
        return this.end == setComposingRegionCommand.end;
    }

    @Override
    public int hashCode() {
        return (this.start * 31) + this.end;
    }

    @Override
    public String toString() {
        return "SetComposingRegionCommand(start=" + this.start + ", end=" + this.end + ')';
    }
}
