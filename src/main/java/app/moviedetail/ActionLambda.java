/*
 * Holds a click target and one PersonFilmography so that d() can hand that entry's tmdbId and name
 * to the target.
 */
package app.moviedetail;

public final class ActionLambda implements H3.a_2 {
    public final int kind;
    public final H3.n_2 onClick;
    public final PersonFilmography filmography;

    public ActionLambda(H3.n_2 function2, PersonFilmography personFilmography, int kind) {
        this.kind = kind;
        this.onClick = function2;
        this.filmography = personFilmography;
    }

    @Override
    public final Object d() {
        // Case 0 and every other kind run the same call, so kind does not change the outcome; the
        // shared s3.r_2.a value is returned either way.
        switch (this.kind) {
            case 0:
                this.onClick.invoke(this.filmography.tmdbId, this.filmography.name);
                return s3.r_2.a;
            default:
                this.onClick.invoke(this.filmography.tmdbId, this.filmography.name);
                return s3.r_2.a;
        }
    }
}
