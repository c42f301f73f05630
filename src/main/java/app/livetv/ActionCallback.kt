package app.livetv

/** Told when a job of the Live TV screen is done (ChannelCheckJob: the played channel's rail has the focus). */
fun interface ActionCallback {
    fun onComplete()
}
