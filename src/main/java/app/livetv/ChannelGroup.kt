package app.livetv

/**
 * One group of the live TV channel list (LiveTvViewModel.buildLetterGroups): the adult letter rail,
 * its title the letter ("#", or Recently Watched), its id the rail id.
 */
typealias ChannelGroup = AdultLetterRail
