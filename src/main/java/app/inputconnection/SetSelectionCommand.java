/*
 * An edit command that sets the buffer's selection. It clamps both offsets into the text and puts
 * the smaller first, and unlike the composing command it still applies an empty range as a cursor.
 */
package app.inputconnection;

import range.MathUtils;

public final class SetSelectionCommand implements EditCommand {
    public final int end;
    public final int start;

    public SetSelectionCommand(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void applyTo(EditingBuffer editingBuffer) {
        int min = MathUtils.coerceIn(this.start, 0, editingBuffer.text.length());
        int max = MathUtils.coerceIn(this.end, 0, editingBuffer.text.length());
        // Reversed input is swapped. On length 10, start 8 and end -3 clamp to 8 and 0, giving
        // selection 0..8. Equal values fall to the else branch and set a collapsed selection.
        if (min < max) {
            editingBuffer.setSelection(min, max);
        } else {
            editingBuffer.setSelection(max, min);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SetSelectionCommand)) {
            return false;
        }
        SetSelectionCommand setSelectionCommand = (SetSelectionCommand) other;
        if (this.start != setSelectionCommand.start) {
            return false;
        }
        return this.end == setSelectionCommand.end;
    }

    @Override
    public int hashCode() {
        return (this.start * 31) + this.end;
    }

    @Override
    public String toString() {
        return "SetSelectionCommand(start=" + this.start + ", end=" + this.end + ')';
    }
}
