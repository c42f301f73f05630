package app.update2

/**
 * The step of the update screen: app.progress's IdleState, EmptyState (download starting),
 * Progress(percent), DoneState (downloaded), LoadingState (installer handed over), UpdateError.
 */
abstract class UpdateState
