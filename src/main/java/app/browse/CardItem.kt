package app.browse

/** The browse screens' card model: the same class as [BrowseCard] (one card, two names in the code). */
typealias CardItem = BrowseCard
