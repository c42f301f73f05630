package app.home;

public final class CloseTask implements H3.a_2 {
    public final int $r8$classId;
    public final b0.o_2 $requester;

    public CloseTask(b0.o_2 requester, int i) {
        this.$r8$classId = i;
        this.$requester = requester;
    }

    /**
     * Calls the requester's b() and swallows any exception from it. It always returns the unit
     * value.
     */
    @Override
    public final Object d() {
        b0.o_2 focusRequester = this.$requester;
        try {
            focusRequester.b();
        } catch (Exception unused) {
        }
        return s3.r_2.a;
    }
}
