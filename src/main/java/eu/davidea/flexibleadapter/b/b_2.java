package eu.davidea.flexibleadapter.b;

/**
 * Java runs this constructor before any subclass constructor body, so a subclass can still
 * override the b and c values set here.
 */
public abstract class b_2<VH extends eu.davidea.viewholders.FlexibleViewHolder> extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<VH>
        implements g<VH> {

    public b_2() {
        b(true);
        c(false);
    }

}
