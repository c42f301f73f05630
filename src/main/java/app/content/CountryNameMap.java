/*
 * Maps lower-case country names and their common abbreviations to the adjective used for people or
 * things from that country, built once when the class loads.
 */
package app.content;

import kotlin.collections.MapsKt;
import kotlin.Pair;

public abstract class CountryNameMap {
    /**
     * Typed as Object, so callers must cast it to a Map before a lookup; Kotlin's mapOf gives a
     * read-only map that keeps insertion order.
     */
    public static final Object countryAliases;

    static {
        // Keys are lower case and some keep their dots, so a lookup matches only exact forms such
        // as "u.s.a." and not "U.S.A."; several keys share a value, e.g. "us" and "united states"
        // both give "American", while "uk" gives "British" and "england" gives "English".
        countryAliases = MapsKt.mapOf(new Pair("usa", "American"), new Pair("u.s.a.", "American"), new Pair("united states", "American"), new Pair("united states of america", "American"), new Pair("us", "American"), new Pair("uk", "British"), new Pair("u.k.", "British"), new Pair("united kingdom", "British"), new Pair("england", "English"), new Pair("scotland", "Scottish"), new Pair("wales", "Welsh"), new Pair("northern ireland", "Northern Irish"), new Pair("ireland", "Irish"), new Pair("canada", "Canadian"), new Pair("australia", "Australian"), new Pair("new zealand", "New Zealander"), new Pair("france", "French"), new Pair("germany", "German"), new Pair("italy", "Italian"), new Pair("spain", "Spanish"), new Pair("portugal", "Portuguese"), new Pair("mexico", "Mexican"), new Pair("brazil", "Brazilian"), new Pair("argentina", "Argentine"), new Pair("india", "Indian"), new Pair("china", "Chinese"), new Pair("japan", "Japanese"), new Pair("south korea", "South Korean"), new Pair("korea", "Korean"), new Pair("russia", "Russian"), new Pair("ussr", "Russian"), new Pair("soviet union", "Russian"), new Pair("sweden", "Swedish"), new Pair("norway", "Norwegian"), new Pair("denmark", "Danish"), new Pair("netherlands", "Dutch"), new Pair("belgium", "Belgian"), new Pair("switzerland", "Swiss"), new Pair("austria", "Austrian"), new Pair("poland", "Polish"), new Pair("greece", "Greek"), new Pair("turkey", "Turkish"), new Pair("egypt", "Egyptian"), new Pair("south africa", "South African"), new Pair("nigeria", "Nigerian"), new Pair("israel", "Israeli"), new Pair("iran", "Iranian"), new Pair("cuba", "Cuban"), new Pair("colombia", "Colombian"), new Pair("chile", "Chilean"), new Pair("philippines", "Filipino"));
    }
}
