package semaphore

/** Creates the semaphore segment with the given id that follows [prev]. */
object SegmentCreator : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    /**
     * Builds segments the same way as SegmentFactory, always passing 0 last.
     */
    override fun invoke(id: Long, prev: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(id, prev, 0)
}
