package app.home

/** What the message centre asks the screen to do; [Detail] opens one message. */
abstract class MessageEffect
