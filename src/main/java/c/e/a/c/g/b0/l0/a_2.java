package c.e.a.c.g.b0.l0;

public abstract class a_2 implements d_2 {
    /**
     * Final, so every subclass reports 0, declaring no special contents such as file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }
}
