package store;

public interface DefaultsHolder {

    static M4.l_2 createDefault() {
        // Touching the holder makes sure it is initialized before the shared instance is read.
        ExtendedDefaults.INSTANCE_HOLDER.getClass();
        return Singletons.SHARED;
    }

    /**
     * An interface field, so it is set when DefaultsHolder initializes and holds
     * Singletons.SHARED.
     */
    M4.l_2 DEFAULT = createDefault();
}
