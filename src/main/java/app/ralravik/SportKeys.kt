package app.ralravik

/**
 * Key of one league rail of the live sports screen: its sport and league names joined by "_"
 * (the rail's saved-focus category and the restore target's categoryId).
 */
internal fun combineKeys(sportName: String, leagueName: String): String = "${sportName}_$leagueName"
