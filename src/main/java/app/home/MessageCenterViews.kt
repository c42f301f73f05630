package app.home

/** Message-centre view marker: back to the message list (set by MarkMessageAction and LoadMessageStateAction). */
object MessageListView

/** Message-centre sheet marker: nothing open (set by MessageCenterKeyHandler outside mode 0). */
object MessageCenterIdle
