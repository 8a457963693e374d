package eu.davidea.flexibleadapter.b;

/**
 * Java runs this constructor before any subclass constructor body, so a subclass can still
 * override the b and c values set here.
 */
public abstract class b_2<VH extends eu.davidea.a.b_2> extends a_2<VH>
        implements g<VH> {

    public b_2() {
        b(true);
        c(false);
    }

}
