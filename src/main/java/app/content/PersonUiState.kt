/*
 * Holds a person's id and name, with every other profile field optional and null by default.
 */
package app.content

data class PersonUiState(
    val id: Int,
    val name: String,
    val biography: String? = null,
    val birthday: String? = null,
    val deathday: String? = null,
    val placeOfBirth: String? = null,
    val nationality: String? = null,
    val profilePath: String? = null,
    val knownForDepartment: String? = null,
    val alsoKnownAs: List<String>? = null
) {
    /**
     * Prints under the label "PersonDetails", not the class name, and writes null fields as
     * "null".
     */
    override fun toString(): String =
        "PersonDetails(id=$id, name=$name, biography=$biography, birthday=$birthday, deathday=$deathday" +
            ", placeOfBirth=$placeOfBirth, nationality=$nationality, profilePath=$profilePath" +
            ", knownForDepartment=$knownForDepartment, alsoKnownAs=$alsoKnownAs)"
}
