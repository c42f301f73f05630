package app.home

/** The home screen's state held in a MutableState; [EmptyHomeState] is the cleared state. */
abstract class HomeState
