package app.core2;

/** Generated component holding one ServiceProvider per slot. */
public final class ComponentHolder implements m3.e_2, p3.a_2 {

    /**
     * All 22 slots are public and start null. Nothing in this class assigns them.
     */
    public ServiceProvider slot0;
    public ServiceProvider slot1;
    public ServiceProvider slot2;
    public ServiceProvider slot3;
    public ServiceProvider slot4;
    public ServiceProvider slot5;
    public ServiceProvider slot6;
    public ServiceProvider slot7;
    public ServiceProvider slot8;
    public ServiceProvider slot9;
    public ServiceProvider slot10;
    public ServiceProvider slot11;
    public ServiceProvider slot12;
    public ServiceProvider slot13;
    public ServiceProvider slot14;
    public ServiceProvider slot15;
    public ServiceProvider slot16;
    public ServiceProvider slot17;
    public ServiceProvider slot18;
    public ServiceProvider slot19;
    public ServiceProvider slot20;
    public ServiceProvider slot21;
}
