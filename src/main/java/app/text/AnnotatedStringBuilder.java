/*
 * Builds a SeriesScreenUpdater, which is text plus three span lists (styles, links and paragraph
 * spans), by appending plain or annotated text. Spans are recorded as RailItem entries in offsets
 * of the growing text, and spans brought by appended annotated text are shifted by the length
 * before the append. pushStyle opens a style at the current end and popTo closes open ones. The
 * stack holds the same RailItem objects as styleSpans, so closing a style updates the output too.
 * toAnnotatedString converts every entry with toRange and turns empty lists into null.
 */
package app.text;

import java.util.ArrayList;
import java.util.List;

public final class AnnotatedStringBuilder implements Appendable {
    public final ArrayList linkSpans;
    public final ArrayList paragraphSpans;
    /**
     * Open styles from pushStyle, innermost last; each entry is also in styleSpans, so the end
     * popTo sets shows in the result.
     */
    public final ArrayList stack;
    /**
     * Style spans in the order added, both fixed ones from addStyle and open or closed ones from
     * pushStyle.
     */
    public final ArrayList styleSpans;
    public final StringBuilder text;

    public AnnotatedStringBuilder() {
        this.text = new StringBuilder(16);
        this.styleSpans = new ArrayList();
        this.linkSpans = new ArrayList();
        this.paragraphSpans = new ArrayList();
        this.stack = new ArrayList();
    }

    /**
     * Callers pass offsets already shifted into this builder's text.
     */
    public final void addStyle(ContentType builder, int start, int end) {
        this.styleSpans.add(new RailItem(start, end, 8, builder));
    }

    public final void appendAnnotated(SeriesScreenUpdater annotated) {
        StringBuilder text = this.text;
        // Length before the append; every copied span is shifted by it, e.g. appending "ab" with a
        // style on [0,1) after "xyz" records a style on [3,4).
        int length = text.length();
        text.append(annotated.text);
        List styles = annotated.styleSpans;
        if (styles != null) {
            int size = styles.size();
            for (int index = 0; index < size; index++) {
                ScreenNavigationEffect range = (ScreenNavigationEffect) styles.get(index);
                addStyle((ContentType) range.item, range.start + length, range.end + length);
            }
        }
        // Links are copied the same way, each item cast to ActorDetailViewModel, so an item of
        // another type throws ClassCastException.
        List links = annotated.linkSpans;
        if (links != null) {
            int size2 = links.size();
            for (int index = 0; index < size2; index++) {
                ScreenNavigationEffect range = (ScreenNavigationEffect) links.get(index);
                ActorDetailViewModel actorDetailViewModel = (ActorDetailViewModel) range.item;
                this.linkSpans.add(new RailItem(range.start + length, range.end + length, 8, actorDetailViewModel));
            }
        }
        List annotations = annotated.paragraphSpans;
        if (annotations != null) {
            int size3 = annotations.size();
            for (int index = 0; index < size3; index++) {
                ScreenNavigationEffect range = (ScreenNavigationEffect) annotations.get(index);
                ArrayList arrayList = this.paragraphSpans;
                int start = range.start;
                int end = range.end;
                // Paragraph spans keep their tag and use the RailItem constructor that takes the
                // item first.
                arrayList.add(new RailItem(range.item, start + length, end + length, range.tag));
            }
        }
    }

    /**
     * Adds characters only; styles still open from pushStyle cover them, since their end is set
     * only when popped.
     */
    public final void appendText(String str) {
        this.text.append(str);
    }

    // Closes every pushed style from the top of the stack down to index, ending them at the current length.
    public final void popTo(int index) {
        ArrayList arrayList = this.stack;
        // index must name an open style: with 3 open styles popTo(3) throws, while popTo(1) closes
        // entries 2 and 1 and leaves entry 0 open.
        if (index >= arrayList.size()) {
            throw new IllegalStateException((index + " should be less than " + arrayList.size()).toString());
        }
        while (arrayList.size() - 1 >= index) {
            // Reached only for a negative index, after every open style has been closed.
            if (arrayList.isEmpty()) {
                throw new IllegalStateException("Nothing to pop.");
            }
            ((RailItem) arrayList.remove(arrayList.size() - 1)).end = this.text.length();
        }
    }

    public final int pushStyle(ContentType builder) {
        // Starts at the current text length; the end stays 0 until popTo sets it.
        RailItem railItem = new RailItem(this.text.length(), 0, 12, builder);
        ArrayList arrayList = this.stack;
        arrayList.add(railItem);
        this.styleSpans.add(railItem);
        // Returns the stack index to give popTo later to close this style and any opened after it.
        return arrayList.size() - 1;
    }

    public final SeriesScreenUpdater toAnnotatedString() {
        StringBuilder text = this.text;
        String string = text.toString();
        ArrayList styleSpans = this.styleSpans;
        ArrayList styles = new ArrayList(styleSpans.size());
        int size = styleSpans.size();
        for (int index = 0; index < size; index++) {
            // Each RailItem is converted with the current text length; the builder is only read,
            // so it can keep appending after this call.
            styles.add(((RailItem) styleSpans.get(index)).toRange(text.length()));
        }
        // Empty lists become null, here and for links and paragraph spans below, matching the null
        // checks in the append methods.
        if (styles.isEmpty()) {
            styles = null;
        }
        ArrayList linkSpans = this.linkSpans;
        ArrayList links = new ArrayList(linkSpans.size());
        int size2 = linkSpans.size();
        for (int index = 0; index < size2; index++) {
            links.add(((RailItem) linkSpans.get(index)).toRange(text.length()));
        }
        if (links.isEmpty()) {
            links = null;
        }
        ArrayList paragraphSpans = this.paragraphSpans;
        ArrayList annotations = new ArrayList(paragraphSpans.size());
        int size3 = paragraphSpans.size();
        for (int index = 0; index < size3; index++) {
            annotations.add(((RailItem) paragraphSpans.get(index)).toRange(text.length()));
        }
        return new SeriesScreenUpdater(string, styles, links, !annotations.isEmpty() ? annotations : null);
    }

    @Override
    public Appendable append(CharSequence charSequence) {
        // An annotated sequence brings its spans along; any other CharSequence adds only its
        // characters.
        if (charSequence instanceof SeriesScreenUpdater) {
            appendAnnotated((SeriesScreenUpdater) charSequence);
        } else {
            this.text.append(charSequence);
        }
        return this;
    }

    @Override
    public Appendable append(char c) {
        this.text.append(c);
        return this;
    }

    @Override
    public Appendable append(CharSequence charSequence, int start, int end) {
        StringBuilder text = this.text;
        if (charSequence instanceof SeriesScreenUpdater) {
            SeriesScreenUpdater annotated = (SeriesScreenUpdater) charSequence;
            // Length before the append, used to shift every copied span.
            int length = text.length();
            // Text goes in before any span is copied, so an invalid start or end throws
            // IndexOutOfBoundsException here with no spans added.
            text.append(annotated.text, start, end);
            // Styles are picked by SpanQueries.stylesInRange, while links and paragraph spans are
            // filtered below.
            List styles = SpanQueries.stylesInRange(annotated, start, end);
            if (styles != null) {
                int size = styles.size();
                for (int index = 0; index < size; index++) {
                    ScreenNavigationEffect range = (ScreenNavigationEffect) styles.get(index);
                    addStyle((ContentType) range.item, range.start + length, range.end + length);
                }
            }
            String str = annotated.text;
            // Spans of a partial copy are limited to those touching [start, end) and shifted to start at 0.
            List links;
            // An empty range copies no links.
            if (start != end) {
                links = annotated.linkSpans;
                if (links != null) {
                    // A range covering the whole text (start 0, end at or past its length) takes
                    // the links unchanged; only a partial range filters and rebases them.
                    if (start != 0 || end < str.length()) {
                        ArrayList intersecting = new ArrayList(links.size());
                        int size2 = links.size();
                        for (int index = 0; index < size2; index++) {
                            Object element = links.get(index);
                            ScreenNavigationEffect range = (ScreenNavigationEffect) element;
                            if (SpanQueries.intersect(start, end, range.start, range.end)) {
                                intersecting.add(element);
                            }
                        }
                        ArrayList clipped = new ArrayList(intersecting.size());
                        links = clipped;
                        int size3 = intersecting.size();
                        for (int index = 0; index < size3; index++) {
                            ScreenNavigationEffect range = (ScreenNavigationEffect) intersecting.get(index);
                            Object item = range.item;
                            // Bounds pass through M3.e_2.r with the range and are then made
                            // relative to start; with start 2 and length 10, a bound M3.e_2.r
                            // returns as 4 is stored as 4 - 2 + 10 = 12.
                            int clippedStart = M3.e_2.r(range.start, start, end) - start;
                            int clippedEnd = M3.e_2.r(range.end, start, end) - start;
                            clipped.add(new ScreenNavigationEffect(clippedStart, clippedEnd, item));
                        }
                    }
                }
            } else {
                links = null;
            }
            if (links != null) {
                int size4 = links.size();
                for (int index = 0; index < size4; index++) {
                    ScreenNavigationEffect range = (ScreenNavigationEffect) links.get(index);
                    ActorDetailViewModel actorDetailViewModel = (ActorDetailViewModel) range.item;
                    this.linkSpans.add(new RailItem(range.start + length, range.end + length, 8, actorDetailViewModel));
                }
            }
            List annotations;
            // Paragraph spans follow the same rules as links: none for an empty range, unchanged
            // for the whole text, otherwise filtered by SpanQueries.intersect and rebased to
            // start.
            if (start != end && (annotations = annotated.paragraphSpans) != null) {
                if (start != 0 || end < str.length()) {
                    ArrayList intersecting = new ArrayList(annotations.size());
                    int size5 = annotations.size();
                    for (int index = 0; index < size5; index++) {
                        Object element = annotations.get(index);
                        ScreenNavigationEffect range = (ScreenNavigationEffect) element;
                        if (SpanQueries.intersect(start, end, range.start, range.end)) {
                            intersecting.add(element);
                        }
                    }
                    ArrayList clipped = new ArrayList(intersecting.size());
                    annotations = clipped;
                    int size6 = intersecting.size();
                    for (int index = 0; index < size6; index++) {
                        ScreenNavigationEffect range = (ScreenNavigationEffect) intersecting.get(index);
                        String tag = range.tag;
                        int clippedStart = M3.e_2.r(range.start, start, end) - start;
                        int clippedEnd = M3.e_2.r(range.end, start, end) - start;
                        Object item = range.item;
                        // The tag is carried over unchanged.
                        clipped.add(new ScreenNavigationEffect(item, clippedStart, clippedEnd, tag));
                    }
                }
            } else {
                annotations = null;
            }
            if (annotations != null) {
                int size7 = annotations.size();
                for (int index = 0; index < size7; index++) {
                    ScreenNavigationEffect range = (ScreenNavigationEffect) annotations.get(index);
                    this.paragraphSpans.add(new RailItem(range.item, range.start + length, range.end + length, range.tag));
                }
            }
        } else {
            // Plain sequences go straight to the StringBuilder, which throws
            // IndexOutOfBoundsException for an invalid range.
            text.append(charSequence, start, end);
        }
        return this;
    }

    /**
     * Starts with the text and all spans of annotated, at their original offsets.
     */
    public AnnotatedStringBuilder(SeriesScreenUpdater annotated) {
        this();
        appendAnnotated(annotated);
    }
}
