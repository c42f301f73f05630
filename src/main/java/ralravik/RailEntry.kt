package ralravik

/** League rail entry pointing at its first chunk URL. */
private data class RailEntry(
    val chunk1Url: String
)
